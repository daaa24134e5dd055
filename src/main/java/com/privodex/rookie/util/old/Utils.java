package com.privodex.rookie.util.old;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class Utils {

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    /**
     * Resource id of the named resource of the given type ("drawable", "string", ...) in the app
     * package; 0 when there is none.
     */
    public static int getResourceIdFromFileName(Context context, String fileName, String type) {
        if (fileName == null) {
            return 0;
        }
        String name = fileName;
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
