/*
 * Builds one camera screen's view tree per newManager call: a RelativeLayout holding a TextureView
 * that fills it and an option bar pinned to its bottom. The static field keeps only the newest
 * instance, so getManager returns null until newManager has run.
 */
package com.privodex.zlegacy.glio.capture.manager;

import android.content.Context;
import android.view.TextureView;
import android.widget.RelativeLayout;

import com.privodex.GlobalControl;
import com.privodex.GlobalResource;
import com.privodex.zlegacy.glio.capture.ui.GLIOCaptureOptionLayout;

/**
 * Views of the camera screen: the root, the preview surface and the option bar at the bottom.
 * newManager builds them for one activity; getManager returns the last built.
 */
public class GLIOCaptureViewManager {

    private static GLIOCaptureViewManager sharedManager;

    private final RelativeLayout rootLayout;
    private final TextureView previewView;
    private final GLIOCaptureOptionLayout optionLayout;

    public static GLIOCaptureViewManager newManager(Context context) {
        // Overwrites the shared instance; earlier managers stay usable only through references
        // callers already hold.
        sharedManager = new GLIOCaptureViewManager(context);
        return sharedManager;
    }

    public static GLIOCaptureViewManager getManager() {
        return sharedManager;
    }

    private GLIOCaptureViewManager(Context context) {

        rootLayout = new RelativeLayout(context);

        // Preview: frames come from the camera device through this surface.
        previewView = new TextureView(context);
        previewView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Added first, so the option bar added after it is drawn on top of the preview.
        rootLayout.addView(previewView);

        optionLayout = new GLIOCaptureOptionLayout(context);
        // A generated id gives the bar an identity that RelativeLayout rules can refer to.
        optionLayout.setId(GlobalControl.generateViewId());
        RelativeLayout.LayoutParams optionParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(56));
        // Since the preview fills the root, the bar overlaps its lower edge instead of shrinking
        // it.
        optionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        optionLayout.setLayoutParams(optionParams);
        rootLayout.addView(optionLayout);
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public TextureView getPreviewView() {
        return previewView;
    }

    public GLIOCaptureOptionLayout getOptionLayout() {
        return optionLayout;
    }
}
