/*
 * Base view for the Giphy pane. It holds a download-request listener for subclasses to call and
 * offers the visibility and scroll-to-top hooks that the sticker screen calls.
 */
package com.privodex.function.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class StickerGiphyBaseLayout extends ConstraintLayout {


    protected OnGiphyDownloadRequestListener mListener;


    ///// Life Cycle

    public StickerGiphyBaseLayout(Context context) {
        super(context);
    }

    public StickerGiphyBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerGiphyBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    ///// Public Method

    public void setOnDownloadReqeustListener(OnGiphyDownloadRequestListener l) {
        mListener = l;
    }

    /**
     * True makes the layout VISIBLE; false makes it GONE, so a hidden layout takes no space in its
     * parent.
     */
    public void showHideLayout(boolean isVisible) {
        if (isVisible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public interface OnGiphyDownloadRequestListener {
        void onGiphyDownloadRequest(String id, String url);
    }

    /**
     * 스크롤 업하는 함수입니다.
     */
    public void scrollToTop() {}
}
