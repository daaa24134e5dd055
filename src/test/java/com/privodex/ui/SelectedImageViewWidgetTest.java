/*
 * Checks that a SelectedImageView swaps between a pair of drawables on selection and dims only its
 * image alpha when pressed or disabled. Setting a single drawable afterwards ends the swapping.
 */
package com.privodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// A base class test: the plain Application, not the app start.
@Config(application = Application.class)
public class SelectedImageViewWidgetTest {

    @Test
    public void playButtonSwapsImageAndDimsByState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectedImageView button = new SelectedImageView(activity);
        Drawable play = new ColorDrawable(0xff00ff00);
        Drawable pause = new ColorDrawable(0xffff0000);

        // The first drawable is shown when unselected, the second when selected.
        button.setImageDrawable(play, pause);
        assertSame(play, button.getDrawable());
        button.setSelected(true);
        assertSame(pause, button.getDrawable());
        button.setSelected(false);
        assertSame(play, button.getDrawable());

        // Pressed and disabled dim the image, not the view.
        button.setClickable(true);
        button.setStatePressedMultiplier(0.5f);
        button.setPressed(true);
        // 0.5 × 255 = 127.5, which the view rounds to 128.
        assertEquals(128, button.getImageAlpha());
        button.setPressed(false);
        assertEquals(255, button.getImageAlpha());
        button.setEnabled(false);
        // Set after disabling, so the image alpha is recomputed when the multiplier changes: 0.6 ×
        // 255 = 153.
        button.setStateDisabledMultiplier(0.6f);
        assertEquals(153, button.getImageAlpha());
        // The view's own alpha stays at 1.
        assertEquals(1.0f, button.getAlpha(), 0f);

        // A single image ends the pair: selection no longer swaps it.
        button.setImageDrawable(play);
        button.setSelected(true);
        assertSame(play, button.getDrawable());
    }
}
