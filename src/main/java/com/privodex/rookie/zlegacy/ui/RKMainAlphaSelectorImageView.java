package com.privodex.rookie.zlegacy.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * 메인 버튼 선택 동작 Alpha값 보정을 하는 Image View Class
 */
public class RKMainAlphaSelectorImageView extends ImageView {

    // 선택 or 클릭했을때 상태 알파값
    private int srcAlpha = 255;
    private int bgAlpha = 255;

    public RKMainAlphaSelectorImageView(Context context) {
        super(context);

    }

    /**
     * Values range from 0 to 255. They apply on the next selected or pressed change, not at once.
     */
    public void setSelectorWithAlpha(int srcAlpha, int bgAlpha) {
        this.srcAlpha = srcAlpha;
        this.bgAlpha = bgAlpha;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // 알파 보정 설정
        toggleAlphaState(selected);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // 알파 보정 설정
        toggleAlphaState(pressed);
    }

    /**
     * Selected and pressed both call this, so the last change wins: releasing a press on a
     * selected view resets both alphas to 255.
     */
    private void toggleAlphaState(boolean isPressed) {
        if (isPressed) {
            // 소스 알파값 처리
            if (getDrawable() != null) {
                getDrawable().setAlpha(srcAlpha);
            }

            // 배경 알파값 처리
            if (getBackground() != null) {
                getBackground().setAlpha(bgAlpha);
            }

        } else {
            // 소스 일반값 처리
            if (getDrawable() != null) {
                getDrawable().setAlpha(255);
            }

            // 배경 일반값 처리
            if (getBackground() != null) {
                getBackground().setAlpha(255);
            }

        }
    }

}
