/*
 * A sticker grid cell that always measures square and exposes the image view it finds once
 * inflation is done.
 */
package com.privodex.function.sticker.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;

public class StickerItemLayout extends RefConstraintLayout {


    /**
     * 가장 기본 ImageView 요소입니다.
     */
    protected ImageView mImageView;


    ///// Life Cycle

    public StickerItemLayout(Context context) {
        super(context);
    }

    public StickerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The width spec is reused for the height, so each cell's height follows the column width the
     * grid gives it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 가로를 기준으로 세로를 동일하게 만듭니다.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Set only after inflation finishes, so for a cell built in code mImageView stays null and
        // setImageDrawable does nothing.
        mImageView = findViewById(R.id.av_sticker_item_image_view);
    }


    ///// Public Method

    public ImageView getImageView() {
        return mImageView;
    }

    public void setImageDrawable(Drawable drawable) {
        if (mImageView != null) {
            mImageView.setImageDrawable(drawable);
        }
    }

}
