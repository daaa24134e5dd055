/*
 * Checks AGSize and AGRatio arithmetic and the AGBezier easing curves against numbers worked out
 * by hand.
 */
package com.privodex.ag.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AGGeometryTest {

    @Test
    public void sizesScaleToTheirStandardSideAndLimit() {
        // 4000x3000 scaled to a standard side of 1080: the width becomes 1080 and the height 3000
        // * 1080 / 4000 = 810.
        AGSize standard = AGSize.getStandardSize(4000, 3000, 1080, true);
        assertEquals(1080, standard.width);
        assertEquals(810, standard.height);

        // The long side of 4000 is limited to 2000, a factor of 0.5, giving 1500x2000.
        AGSize limited = AGSize.getLimitedSize(3000, 4000, 2000);
        assertEquals(1500, limited.width);
        assertEquals(2000, limited.height);

        // Already inside the limit: unchanged.
        AGSize small = AGSize.getLimitedSize(300, 400, 2000);
        assertEquals(300, small.width);
        assertEquals(400, small.height);

        // A 16:9 fit inside 1000x1000 fills the width; the height is 1000 * 9 / 16 = 562.5, stored
        // as 562.
        AGSize fit = new AGSize(1000, 1000).getInnerFitSize(new AGSize(16, 9));
        assertEquals(1000, fit.width);
        assertEquals(562, fit.height);
    }

    @Test
    public void ratiosGiveSizesOnMultiplesOfFourWithinTheMaximum() {
        // 1000 / 16 * 9 = 562.5 lies nearer 564 than 560.
        AGSizeF portrait = AGRatio.getSizeF(new AGRatio(9, 16), 1000, 10000, true);
        assertEquals(564f, portrait.width, 0f);
        assertEquals(1000f, portrait.height, 0f);

        // The short side 1080 would make the long side 1920, over the maximum 1024.
        AGSizeF capped = AGRatio.getSizeF(new AGRatio(9, 16), 1080, 1024, false);
        // Capped at a long side of 1024, the short side is 1024 * 9 / 16 = 576, already a multiple
        // of four.
        assertEquals(576f, capped.width, 0f);
        assertEquals(1024f, capped.height, 0f);

        // 1080x1920 maps to the standard 9:16 ratio.
        AGRatio standard = AGRatio.getStandardRatio(new AGSizeF(1080, 1920));
        assertEquals(9, standard.horizontal);
        assertEquals(16, standard.vertical);

        // 1920x1080 divided by their common factor 120 gives 16:9.
        AGRatio reduced = AGRatio.getRatio(new AGSizeF(1920, 1080));
        assertEquals(16, reduced.horizontal);
        assertEquals(9, reduced.vertical);
    }

    @Test
    public void bezierEasingRunsFromZeroToOne() {
        // Forces on the end points: a straight line.
        assertEquals(0.25, new AGBezierRatio().getRatioValue(0.25), 0.01);

        // The transition default starts fast and settles: ahead of linear in the middle, and
        // rising all the way.
        AGBezier ease = new AGBezier();
        // The curve starts at 0; the end is allowed a looser 0.02 tolerance.
        assertEquals(0.0, ease.getRatioValue(0.0), 0.01);
        assertTrue(ease.getRatioValue(0.5) > 0.6);
        assertEquals(1.0, ease.getRatioValue(1.0), 0.02);
        // Samples every 0.05; each value must be no lower than the one before, so the curve never
        // dips back.
        double previous = -1;
        for (double x = 0; x <= 1.0; x += 0.05) {
            double value = ease.getRatioValue(x);
            assertTrue(value >= previous);
            previous = value;
        }

        // An ease-in curve lags behind linear.
        assertTrue(AGBezierRatio.curve(AGBezierRatio.CurveType.QUAD_IN).getRatioValue(0.5) < 0.5);
    }
}
