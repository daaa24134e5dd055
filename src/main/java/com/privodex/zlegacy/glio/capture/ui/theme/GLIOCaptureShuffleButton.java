/*
 * Supplies static sizing for the shuffle button: a scale on phones, a square size derived from it,
 * and a fixed padding. The button adds nothing to its bordered image view base.
 */
package com.privodex.zlegacy.glio.capture.ui.theme;

import android.content.Context;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.zlegacy.glio.capture.ui.GLIOBorderedImageView;

public class GLIOCaptureShuffleButton extends GLIOBorderedImageView {

    public static float shuffleButtonScale;

    /**
     * Off phones the scale is 1 and nothing is cached. On phones it is the content's short side
     * divided by getPx(320), stored after the first call; zero marks it as not yet computed.
     */
    public static float shuffleButtonScale() {

        if(GlobalFeature.getScreenType().isPhone() == false)
            return 1.0f;

        if(shuffleButtonScale == 0.0f) {
            shuffleButtonScale = GlobalFeature.getContentSize().getShortLength() / GlobalResource.getPx(320.0f);
        }

        return shuffleButtonScale;
    }

    public static AGSize shuffleButtonSize() {

        // Example: scale 1.5 with getPx(49) of 49 gives floor(73.5) = 73, then getPxInt(19) is
        // added to both width and height.
        float defaultButtonSize = (float) Math.floor(GlobalResource.getPx(49.0f) * shuffleButtonScale());
        return new AGSize((int) (defaultButtonSize + GlobalResource.getPxInt(19.0f)), (int) (defaultButtonSize + GlobalResource.getPxInt(19.0f)));
    }

    public static float shuffleButtonPadding() {
        return GlobalResource.getPxInt(11.0f);
    }

    public static boolean useDefaultInitialize() {
        return true;
    }


    public GLIOCaptureShuffleButton(Context context) {
        super(context);

    }
}
