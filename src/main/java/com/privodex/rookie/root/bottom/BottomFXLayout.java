/*
 * Builds the FX category's bottom bar with three buttons: filter, texture and light leak. It
 * passes the action types, their icons, a shared child size and the inside and outside spacing to
 * the inherited createBottomLayoutFactory. A click on a child passes the child's tag to
 * delegate.onChangeActionTo as an ActionType.
 */
package com.privodex.rookie.root.bottom;

import android.content.Context;
import android.view.View;

import com.privodex.rookie.R;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.root.delegate.RootControllerDelegate;
import com.privodex.rookie.util.old.Size;

public class BottomFXLayout extends BottomLayout {


    public BottomFXLayout(Context context, RootControllerDelegate delegate) {
        super(context, RookieType.ActionCategoryType.FX, delegate);
    }

    @Override
    public void createBottomLayout(Context context) {

        // Position i must line up with icon i in getBottomRes.
        RookieType.ActionType[] actionTypes = {
                RookieType.ActionType.ACTION_FX_FILTER,
                RookieType.ActionType.ACTION_FX_TEXTURE,
                RookieType.ActionType.ACTION_FX_LIGHT_LEAK
        };

        // These dimensions are shared with the decoration bar, and each cast drops any fractional
        // pixel.
        int width = (int) context.getResources().getDimension(R.dimen.main_sub_bot_icon_width);
        int height = (int) context.getResources().getDimension(R.dimen.main_sub_bot_icon_height);
        int insideSpacing = (int) context.getResources().getDimension(R.dimen.main_sub_bot_icon_inside_spacing);
        int outsideSpacing = (int) context.getResources().getDimension(R.dimen.main_sub_bot_icon_outside_spacing);
        Size<Integer> childSize = new Size<Integer>(width, height);

        super.createBottomLayoutFactory(context, actionTypes, getBottomRes(), childSize, insideSpacing, outsideSpacing);
    }

    @Override
    protected void onClickChild(View view) {
        // The cast expects every child's tag to be an ActionType.
        delegate.onChangeActionTo((RookieType.ActionType) view.getTag());
    }


    @Override
    public Integer[] getBottomRes() {
        Integer[] resList= {
                R.drawable.main_fx_fx,
                R.drawable.main_fx_texture,
                R.drawable.main_fx_lightleak
        };
        return resList;
    }
}
