/*
 * Base for capture theme buttons. Static helpers give a phone scale, a square button size and a
 * padding, and each instance holds one GLIOCaptureTheme reference. release and setTheme only
 * change that reference, and the image-loading and view-refresh hooks are empty in this class.
 */
package com.privodex.zlegacy.glio.capture.ui.theme;

import android.content.Context;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.zlegacy.control.ui.ControlViewGroup;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureTheme;

public class GLIOCaptureThemeButton extends ControlViewGroup {

    public static float themeButtonScale;

    public static float getThemeButtonScale() {

        if(GlobalFeature.getScreenType().isPhone() == false)
            return 1.0f;

        // Computed once on phones as the content's short side divided by getPx(320) and kept in
        // the static field; zero means not yet set. Other screen types get 1, uncached.
        if(themeButtonScale == 0.0f) {
            themeButtonScale = GlobalFeature.getContentSize().getShortLength() / GlobalResource.getPx(320.0f);
        }

        return themeButtonScale;
    }

    public static AGSize getThemeButtonSize() {

        // The scale multiplies a plain 49 here. Example: scale 1.25 gives floor(61.25) = 61, and
        // getPxInt(19) is added to make each side.
        float defaultButtonSize = (float) Math.floor(getThemeButtonScale() * 49);
        return new AGSize((int) (defaultButtonSize + GlobalResource.getPxInt(19.0f)), (int) (defaultButtonSize + GlobalResource.getPxInt(19.0f)));
    }

    public static float getThemeButtonPadding() {
        return GlobalResource.getPxInt(11.0f);
    }

    //==============================================================================================
    // MARK: - Member
    //==============================================================================================

    protected GLIOCaptureTheme theme;

    //==============================================================================================
    // MARK: - Initialize
    //==============================================================================================

    public GLIOCaptureThemeButton(Context context) {
        super(context);
    }

    //==============================================================================================
    // MARK: - Release
    //==============================================================================================

    public void release() {

        // Only clears the reference; nothing is released on the theme itself.
        if ( theme != null ) {
            theme = null;
        }
    }

    //==============================================================================================
    // MARK: - Theme
    //==============================================================================================

    public void setTheme(GLIOCaptureTheme aTheme) {

        // Once these steps finish, theme equals aTheme, null included; the earlier theme is just
        // dropped.
        if ( theme != null ) {
            theme = null;
        }

        if ( aTheme != null ) {
            theme = aTheme;
        }
        else {
            theme = null;
        }
    }

    //==============================================================================================
    // MARK: - Images
    //==============================================================================================

    public void loadThemeImage() {
    }

    /**
     * Empty here, like loadThemeImage and refreshViews, so calling it on this class has no effect.
     */
    public void unloadThemeImage() {
    }

    //==============================================================================================
    // MARK: - View
    //==============================================================================================

    public void refreshViews() {
    }
}
