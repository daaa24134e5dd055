package com.privodex.function.sticker.ui;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;

public class StickerMeasureUtil {

    public static final AGSize DEFAULT_STICKER_SIZE = new AGSize(500, 500);

    /**
     * Returns the on-screen size for an addon. A VIDEO asset keeps its width and takes the other
     * side from its ratio.
     */
    public static AGSize measureSizeFromAddon(StickerAddon stickerAddon) {
        AGSize stickerAssetSize = stickerAddon.getSize();
        if (stickerAddon.getAlphaEnabled() && stickerAddon.getColorDefault() == null) {
            // Halves the height, e.g. 500 x 1000 becomes 500 x 500.
            stickerAssetSize = new AGSize(stickerAssetSize.width, stickerAssetSize.height / 2);
        }
        if (stickerAddon.getAssetType() == StickerAddon.Type.VIDEO) {
            // 기존 비율 기반으로 사이즈를 다시 측정합니다.
            AGRatio ratio = stickerAddon.getRatio();
            int measureWidth = stickerAssetSize.width;
            // Example with width 500: ratio 16:9 gives 500 x 281, and 9:16 gives 281 x 500. Equal
            // sides take the else branch and give 500 x 500.
            if (ratio.horizontal > ratio.vertical) {
                // 가로형 비율
                stickerAssetSize = new AGSize(measureWidth, measureWidth * ratio.vertical / ratio.horizontal);
            } else {
                // 세로형 비율
                stickerAssetSize = new AGSize(measureWidth * ratio.horizontal / ratio.vertical, measureWidth);
            }
        }
        return stickerAssetSize;
    }

    /**
     * 두가지의 화면 크기와 배경이 되는 이미지의 비율에 따라 실제 스티커가 보여지는 사이즈를 측정합니다.
     *
     * @param viewSize        배경에 따라오는 해당 영상이 보여지는 실제 뷰 사이즈
     * @param originalBgSize  배경 이미지 자체에 대한 사이즈
     * @param originalBgRatio 배경 이미지 비율
     */
    public static AGSize measureViewSize(AGSize viewSize, AGSize originalBgSize, AGRatio originalBgRatio) {
        // Scale is measured against the HD video size for the background's ratio, not against the
        // background's own size.
        AGSize hdOriginBgSize = GlobalFeature.getQualityVideoSize(originalBgRatio, GlobalFeature.Quality.HD);

        // 먼저 원본 사이즈와 HD 사이즈의 비율을 구합니다. Sticker 는 HD 사이즈 비율에 맞춰 세팅을 진행합니다.
        AGSizeF ratioSize = new AGSizeF(
                (float) viewSize.width / (float) hdOriginBgSize.width,
                (float) viewSize.height / (float) hdOriginBgSize.height
        );

        // 스티커의 뷰 사이즈를 원본 사이즈의 비율대로 측정합니다.
        int padding = GlobalResource.getPxInt(2.0f); // 2.0 만큼의 여백을 추가합니다.
        // Example: a 640 x 360 view against 1280 x 720 HD gives a 0.5 scale, so a 1920 x 1080
        // background becomes 960 x 540 plus padding on each side. Rounding up never yields a
        // smaller size.
        AGSize stickerViewSize = new AGSize(
                (int) (Math.ceil(originalBgSize.width * ratioSize.width) + padding),
                (int) Math.ceil(originalBgSize.height * ratioSize.height) + padding
        );
        return stickerViewSize;
    }

}
