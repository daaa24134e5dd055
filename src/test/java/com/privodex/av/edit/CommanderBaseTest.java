/*
 * Checks one CommanderBase rule: onChangeTask with the option refresh_track set to false still
 * calls the pending finalize callback, exactly once, with true.
 */
package com.privodex.av.edit;

import static org.junit.Assert.assertEquals;

import com.privodex.lang.OptionMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommanderBaseTest {

    @Test
    public void aChangeThatKeepsTheTrackUnrefreshedStillRunsThePendingFinalizeCallback() {
        List<Boolean> results = new ArrayList<>();
        CommanderBase commander = new CommanderBase();
        // The callback is placed in refTaskFinalizeCallback; each boolean it receives is added to
        // results.
        commander.refTaskFinalizeCallback = new AtomicReference<>(results::add);

        // Only the option map matters here; the other arguments are null or 1.
        commander.onChangeTask(null, 1, null, null, new OptionMap("refresh_track", false));

        // A singleton list of true means one call, with true, and no second call.
        assertEquals(Collections.singletonList(true), results);
    }
}
