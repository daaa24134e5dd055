/*
 * Checks that a LetterTextValueAnimation parsed from an option map with no item name gives the
 * default text-dependent duration.
 */
package com.privodex.function.letter;

import static org.junit.Assert.assertEquals;

import com.privodex.lang.OptionMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LetterTextValueAnimationTest {

    @Test
    public void parsedAnimationWithoutItemNameGivesTheDefaultTextDependentDuration() {
        // The map holds only speed 2, so the parsed animation has no item name.
        LetterTextValueAnimation animation = new LetterTextValueAnimation(OptionMap.getMap("speed", 2.0f));

        // Default calculator at speed 2: front 0.5 + middle 0.5 + back 0.5 + last 0.3.
        assertEquals(1.8, animation.getDuration(null, LetterTextValueAnimation.DurationType.LETTERTEXT_DEPENDENT).getSeconds(), 0.001);
    }
}
