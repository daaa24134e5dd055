package com.privodex.aimg.engine.preset;

import android.content.Context;
import android.content.SharedPreferences;

import com.privodex.GlobalPreferences;

/**
 * A filter as the filter list shows it: its name, thumbnail image, and the premium and
 * newly-updated badges. The "new" badge is cleared once seen (stored per filter name).
 */
public class PresetFilter {

    public String name;
    public String imageName;
    public boolean premium = false;
    public boolean updateNew = false;
    public boolean updateNewChecked = false;

    public PresetFilter(Context context, String name, String imageName, boolean premium, boolean updateNew) {
        this.name = name;
        this.imageName = imageName;
        this.premium = premium;
        this.updateNew = updateNew;
        this.updateNewChecked = GlobalPreferences.getSharedPreferences(context).getBoolean(getUpdateNewCheckedKey(), false);
    }

    public void setUpdateNewChecked(Context context, boolean checked) {
        this.updateNewChecked = checked;
        SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(context).edit();
        editor.putBoolean(getUpdateNewCheckedKey(), checked);
        editor.apply();
    }

    private String getUpdateNewCheckedKey() {
        return "PresetFilter-updateNewChecked-" + name;
    }
}
