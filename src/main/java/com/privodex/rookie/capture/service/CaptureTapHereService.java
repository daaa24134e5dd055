/*
 * Shows and hides the capture screen's "tap here" guide markers on the filter and layout buttons
 * through the shared GuideManager, which looks markers up by name. Show calls make an existing
 * marker visible and add a new one only when none exists. Hide calls only change visibility, while
 * removeAllTapHere hands both markers back to the manager. The layout marker is shown or hidden
 * only when the manager's stored value for the filter key is true.
 */
package com.privodex.rookie.capture.service;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuideTapHereView;
import com.privodex.zlegacy.glio.capture.manager.GLIOCaptureViewManager;
import com.privodex.zlegacy.glio.capture.service.GLIOCaptureTapHereService;

import java.util.HashMap;

public class CaptureTapHereService extends GLIOCaptureTapHereService {

    @Override
    public void removeAllTapHere(HashMap<String, String> options) {

        // The options argument is unused; each marker is released only if the manager still holds
        // it.
        GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView("cameraFilterButton");
        if (tapHereView != null) {
            GuideManager.getManager().didFinishUsingTapHere(tapHereView);
        }

        tapHereView = GuideManager.getManager().getTapHereView("cameraLayoutButton");
        if (tapHereView != null) {
            GuideManager.getManager().didFinishUsingTapHere(tapHereView);
        }

    }

    @Override
    public void showFilterTapHere() {

        Context context = GLIOCaptureViewManager.getManager().getRootLayout().getContext();
        GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView("cameraFilterButton");

        if (tapHereView != null) {

            tapHereView.setVisibility(View.VISIBLE);

        } else {

            // Tablets add the marker with default placement. Phones pass a right-pointing arrow
            // and a callback that repositions the marker.
            if (GlobalFeature.getScreenType().isTablet()) {

                GuideManager.getManager().addTapHere(context, GLIOCaptureViewManager.getManager().getRootLayout(), GLIOCaptureViewManager.getManager().getOptionLayout().getThemeView(), "cameraFilterButton");

            } else {

                HashMap<String, Object> options = new HashMap<>();
                options.put("arrowType", "right");

                GuideManager.getManager().addTapHere(context, GLIOCaptureViewManager.getManager().getRootLayout(), GLIOCaptureViewManager.getManager().getOptionLayout().getThemeView(), "cameraFilterButton", GuideManager.TapHereType.DEFAULT, options, new GuideManager.Runnable() {
                    @Override
                    public void run(GuideTapHereView compareView) {

                        // Moves the marker left by half its measured width, right by getPx(21),
                        // and up by getPx(4). For example, width 100 at x 300 with getPx(21) of 42
                        // gives 300 - 50 + 42 = 292. Integer division means a width of 101 also
                        // subtracts 50.
                        int width = compareView.getMeasuredWidth();
                        PointF point = new PointF(compareView.getX(), compareView.getY());

                        compareView.setX(point.x - width / 2 + GlobalResource.getPx(21));
                        compareView.setY(point.y - GlobalResource.getPx(4));

                    }
                });
            }
        }
    }

    @Override
    public void hideFilterTapHere() {

        GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView("cameraFilterButton");

        if (tapHereView != null) {
            tapHereView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void showLayoutTapHere() {

        Context context = GLIOCaptureViewManager.getManager().getRootLayout().getContext();
        // The layout marker depends on the stored value for cameraFilterButton; when that value is
        // false nothing is shown or added.
        boolean isShow = GuideManager.getManager().getTapHereBoolValue(context, "cameraFilterButton");

        if (isShow) {
            GuideTapHereView layoutTapHereView = GuideManager.getManager().getTapHereView("cameraLayoutButton");

            if (layoutTapHereView != null) {
                layoutTapHereView.setVisibility(View.VISIBLE);
            } else {
                GuideManager.getManager().addTapHere(context, GLIOCaptureViewManager.getManager().getRootLayout(), GLIOCaptureViewManager.getManager().getOptionLayout().getLayoutView(), "cameraLayoutButton");
            }
        }

    }

    @Override
    public void hideLayoutTapHere() {

        Context context = GLIOCaptureViewManager.getManager().getRootLayout().getContext();
        // Uses the same gate, so when the filter value is false an existing layout marker is left
        // as it is.
        boolean isShow = GuideManager.getManager().getTapHereBoolValue(context, "cameraFilterButton");

        if (isShow) {
            GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView("cameraLayoutButton");

            if (tapHereView != null) {
                tapHereView.setVisibility(View.INVISIBLE);
            }
        }

    }

}
