/*
 * Checks, under Robolectric with a plain Application, that GuidelineCommander's default content
 * and control heights equal the pixel sizes of their own dimension resources, truncated to int and
 * read from the same context the commander returns.
 */
package com.privodex.av.edit.commander;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.privodex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GuidelineCommanderTest {

    @Test
    public void defaultHeightsComeFromTheirOwnAreasDimensions() {
        Context context = RuntimeEnvironment.getApplication();
        // An anonymous subclass supplies the context, because the default heights are read through
        // getContext.
        GuidelineCommander commander = new GuidelineCommander() {
            @Override
            public Context getContext() {
                return context;
            }
        };

        // Content is 160dp and control 120dp in res/values/av.xml.
        assertEquals((int) context.getResources().getDimension(R.dimen.av_guideline_commander_content_height), commander.defaultContentHeight());
        // The two heights differ, so the assertions fail if the two resources are swapped.
        assertEquals((int) context.getResources().getDimension(R.dimen.av_guideline_commander_control_height), commander.defaultControlHeight());
    }
}
