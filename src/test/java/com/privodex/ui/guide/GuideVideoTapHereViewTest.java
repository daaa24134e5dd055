/*
 * Checks that GuideVideoTapHereView starts its video once its TextureView's surface becomes
 * available. Missing drawables are mapped to a framework drawable by reflection, and Robolectric's
 * media player shadow is set up to accept any file and report the player it creates. The view is
 * measured and laid out, the surface arrival is reported by hand, and the captured player must be
 * in the STARTED state.
 */
package com.privodex.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GuideVideoTapHereViewTest {

    /**
     * Depth-first over the view tree, returning the first TextureView found, or null if there is
     * none.
     */
    private static TextureView findTextureView(View view) {
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextureView found = findTextureView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void videoStartsOnceItsTextureSurfaceIsAvailable() {
        // The host has none of the guide's drawables; a framework one stands in for each.
        Map<String, Integer> ids = ReflectionHelpers.getStaticField(GlobalResource.class, "staticResourceIdStore");
        for (String name : new String[] {"taphere_video_shadow_01", "taphere_video_shadow_02", "taphere_video_arrow"}) {
            // Keys take the form "drawable:" plus the name, each mapped to a framework drawable
            // id.
            ids.put("drawable:" + name, android.R.drawable.btn_default);
        }
        // The shadow player decodes nothing, so any asset serves as the video file.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Keeps the shadow of the player the view creates so its state can be checked.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        HashMap<String, Object> options = new HashMap<>();
        // The file name given to the view through its options map.
        options.put("videoFileResourceName", "intro.jpg");
        GuideVideoTapHereView view = new GuideVideoTapHereView(RuntimeEnvironment.getApplication(), options);

        // AT_MOST 400 in both directions, then laid out at the measured size so the TextureView
        // has real bounds.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        TextureView textureView = findTextureView(view);
        assertNotNull("no texture view to show the video", textureView);
        // The host never makes the surface, so its arrival is reported by hand.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), textureView.getWidth(), textureView.getHeight());
        // Runs any work the view posted in response to the surface.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
    }
}
