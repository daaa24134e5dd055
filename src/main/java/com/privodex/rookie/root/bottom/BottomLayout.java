package com.privodex.rookie.root.bottom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.rookie.R;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.root.delegate.RootControllerDelegate;
import com.privodex.rookie.util.old.Size;
import com.privodex.rookie.util.old.Utils;

/**
 * One bottom bar of the editor (FX, adjust, deco). The bar builds its row in bottomLayout, which
 * the editor adds to its root RelativeLayout; a tap on an item reports that item's ActionType to
 * the delegate.
 */
public abstract class BottomLayout {

    public final RookieType.ActionCategoryType categoryType;
    public LinearLayout bottomLayout;

    protected final RootControllerDelegate delegate;

    public BottomLayout(Context context, RookieType.ActionCategoryType categoryType, RootControllerDelegate delegate) {
        this.categoryType = categoryType;
        this.delegate = delegate;

        createBottomLayout(context);
    }

    public static int getBottomHeight(Context context) {
        return (int) context.getResources().getDimension(R.dimen.main_bot_icon_height);
    }

    public abstract void createBottomLayout(Context context);

    public abstract Integer[] getBottomRes();

    /**
     * Whether the bar's action is reset when the bar is dismissed.
     */
    public boolean isResetDismiss() {
        return true;
    }

    protected void onClickChild(View view) {
        delegate.onChangeActionTo((RookieType.ActionType) view.getTag());
    }

    /**
     * Builds a centred row of icon buttons, one per action, each tagged with its ActionType:
     * outside spacing before the first and after the last, inside spacing between them.
     */
    protected void createBottomLayoutFactory(Context context, RookieType.ActionType[] actionTypes, Integer[] resList, Size<Integer> childSize, int insideSpacing, int outsideSpacing) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getBottomHeight(context));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setGravity(Gravity.CENTER);
        bottomLayout.setLayoutParams(layoutParams);
        bottomLayout.setBackgroundColor(Utils.getColor(context, R.color.adjust_bot_bg));

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickChild(view);
            }
        };

        for (int i = 0; i < actionTypes.length; i++) {
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(childSize.width, childSize.height);
            int left = i == 0 ? outsideSpacing : insideSpacing / 2;
            int right = i == actionTypes.length - 1 ? outsideSpacing : insideSpacing / 2;
            itemParams.setMargins(left, 0, right, 0);

            ImageView item = new ImageView(context);
            item.setLayoutParams(itemParams);
            item.setScaleType(ImageView.ScaleType.FIT_CENTER);
            item.setImageResource(resList[i]);
            item.setTag(actionTypes[i]);
            item.setOnClickListener(clickListener);
            bottomLayout.addView(item);
        }
    }
}
