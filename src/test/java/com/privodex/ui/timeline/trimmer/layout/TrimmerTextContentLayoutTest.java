/*
 * Checks that a text addon whose text is just a line break shows an empty first line in its
 * trimmer. The content layout is inflated from its resource, given a timeline item wrapping the
 * addon and refreshed. Its TextView is then found by walking its children.
 */
package com.privodex.ui.timeline.trimmer.layout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.privodex.R;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.function.letter.LetterText;
import com.privodex.ui.timeline.item.TimelineAddonItem;
import com.privodex.util.UIUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A text addon's trimmer shows the first line of its text.
 */
@RunWith(RobolectricTestRunner.class)
public class TrimmerTextContentLayoutTest {

    @Test
    public void textOfLineBreaksOnlyShowsAnEmptyFirstLine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TrimmerTextContentLayout layout = (TrimmerTextContentLayout) activity.getLayoutInflater().inflate(R.layout.av_editor_text_trimmer_content_layout, null);
        TimelineAddonItem item = new TimelineAddonItem(new TextAddon(new LetterText("\n", "Default", new AGSizeF(200, 100))), 0);

        layout.setItem(item);
        layout.refresh(item);

        AtomicReference<TextView> text = new AtomicReference<>();
        // Keeps the last TextView visited, so the assertion reads the one the walk reaches last.
        UIUtil.enumerateChild(layout, (view, index) -> {
            if (view instanceof TextView) text.set((TextView) view);
        });
        // The first line of "\n" is the empty string before the break.
        assertEquals("", text.get().getText().toString());
    }
}
