/*
 * Checks how RefConstraintLayout reads its ref_ attributes into a RefStyle. It covers dimensions,
 * plain integers, a color, booleans, a string type, a resource reference with its height,
 * per-state enabled flags, alpha values and font names. It also checks that unset values keep
 * their defaults.
 */
package com.privodex.ui.ref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.util.AttributeSet;

import com.privodex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// A base class test: the plain Application, not the app start.
@Config(application = Application.class)
public class RefStyleTest {

    @Test
    public void readsTheRefAttributesOfTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric builds the attribute set from strings, much as if they came from layout XML.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ref_width, "120px")
                .addAttribute(R.attr.ref_length, "3")
                .addAttribute(R.attr.ref_horizontal, "16")
                .addAttribute(R.attr.ref_vertical, "9")
                .addAttribute(R.attr.ref_color, "#ff00ff00")
                .addAttribute(R.attr.ref_enabled, "true")
                .addAttribute(R.attr.ref_type, "content")
                .addAttribute(R.attr.ref_resource, "@string/language_code")
                .addAttribute(R.attr.ref_resourceHeight, "24px")
                .addAttribute(R.attr.ref_secondaryEnabled, "false")
                .addAttribute(R.attr.ref_selectedAlpha, "0.5")
                .addAttribute(R.attr.ref_selectedFont, "regular_700")
                .addAttribute(R.attr.ref_normalFont, "no_such_font")
                .build();

        // The style is read when the layout is constructed.
        RefConstraintLayout layout = new RefConstraintLayout(activity, attrs);
        RefStyle style = layout.getStyle();

        // "120px" resolves to 120 pixels.
        assertEquals(120, style.width);
        assertEquals(3, style.length);  // a plain integer stays as written
        assertEquals(16, style.horizontal);
        assertEquals(9, style.vertical);
        // #ff00ff00 is opaque green, which equals Color.GREEN.
        assertEquals(Color.GREEN, style.color);
        assertTrue(style.enabled);
        assertEquals("content", style.type);
        // The resource reference resolves to the string's id, and its height of "24px" to 24.
        assertEquals(R.string.language_code, style.resource.id);
        assertEquals(24f, style.resource.height, 0f);

        // Only the flag that is written counts as set, even when it is false.
        assertTrue(style.secondary.hasEnabled);
        assertFalse(style.secondary.enabled);
        assertFalse(style.primary.hasEnabled);

        // Alpha is set only for the selected state, at 0.5.
        assertTrue(style.selected.hasAlpha());
        assertEquals(0.5f, style.selected.alpha, 0f);
        assertFalse(style.normal.hasAlpha());
        // A known font name gives a typeface.
        assertNotNull(style.selected.getTypeface());
        // An unknown font name is still "set" but gives no typeface, so callers keep theirs.
        assertTrue(style.normal.hasFont());
        assertNull(style.normal.getTypeface());

        // Unset values keep their defaults.
        assertEquals(0, style.height);
        assertNull(style.title);
    }
}
