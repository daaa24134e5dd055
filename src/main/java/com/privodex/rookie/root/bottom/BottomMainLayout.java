package com.privodex.rookie.root.bottom;

import android.content.Context;

import com.privodex.rookie.R;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.root.delegate.RootControllerDelegate;
import com.privodex.rookie.util.old.Size;

/**
 * The editor's mode bar (categoryType NONE: load, FX, adjust, deco, save, history), always shown,
 * and the load mode's bar (LOAD: camera, picture, setting).
 */
public class BottomMainLayout extends BottomLayout {


    public BottomMainLayout(Context context, RookieType.ActionCategoryType categoryType, RootControllerDelegate delegate) {
        super(context, categoryType, delegate);
    }

    @Override
    public void createBottomLayout(Context context) {

        // Same order as getBottomRes.
        RookieType.ActionType[] actionTypes;
        if (categoryType == RookieType.ActionCategoryType.LOAD) {
            actionTypes = new RookieType.ActionType[]{
                    RookieType.ActionType.ACTION_LOAD_CAMERA,
                    RookieType.ActionType.ACTION_LOAD_PICTURE,
                    RookieType.ActionType.ACTION_LOAD_SETTING
            };
        } else {
            actionTypes = new RookieType.ActionType[]{
                    RookieType.ActionType.ACTION_LOAD,
                    RookieType.ActionType.ACTION_FX,
                    RookieType.ActionType.ACTION_ADJUST_BASIC,
                    RookieType.ActionType.ACTION_ADJUST_DECO,
                    RookieType.ActionType.ACTION_SAVE,
                    RookieType.ActionType.ACTION_TASK_HISTORY
            };
        }

        int width = (int) context.getResources().getDimension(R.dimen.main_bot_icon_width);
        int insideSpacing = (int) context.getResources().getDimension(R.dimen.main_bot_icon_inside_spacing);
        int outsideSpacing = (int) context.getResources().getDimension(R.dimen.main_bot_icon_outside_spacing);
        Size<Integer> childSize = new Size<Integer>(width, width);

        super.createBottomLayoutFactory(context, actionTypes, getBottomRes(), childSize, insideSpacing, outsideSpacing);
    }

    @Override
    public Integer[] getBottomRes() {
        if (categoryType == RookieType.ActionCategoryType.LOAD) {
            return new Integer[]{
                    R.drawable.main_load_camera,
                    R.drawable.main_load_picture,
                    R.drawable.main_load_setting
            };
        }
        return new Integer[]{
                R.drawable.main_bot_load,
                R.drawable.main_bot_fx,
                R.drawable.main_bot_adjust,
                R.drawable.main_bot_deco,
                R.drawable.main_bot_save,
                R.drawable.main_bot_history
        };
    }
}
