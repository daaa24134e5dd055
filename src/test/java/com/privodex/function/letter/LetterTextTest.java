/*
 * Checks that destroying a clone of a LetterText in EDITING state does not recycle the bitmap that
 * the original still holds.
 */
package com.privodex.function.letter;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.preset.font.FontPresetItem;
import com.privodex.ui.app.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LetterTextTest {

    @Test
    public void destroyingACloneKeepsTheEditingBitmap() throws InterruptedException {
        // The text's value reads the animation presets, which the application loads at start.
        for (int i = 0; i < 200 && !AppApplication.isSharedLoaded(); i++) Thread.sleep(50);
        // The null is cast to FontPresetItem to choose that constructor over the one taking a font
        // name String.
        LetterText text = new LetterText("ab", (FontPresetItem) null, new AGSizeF(200, 100));
        text.setState(LetterText.State.EDITING);
        text.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Taken before cloning, so the check reads the original's bitmap whatever the clone holds.
        Bitmap bitmap = text.getBitmap();

        text.clone().destroy();

        assertFalse(bitmap.isRecycled());
    }
}
