/*
 * Checks the rate-or-invite unlock dialog for the "Filter" key. OK runs the opener, which starts
 * an activity, and then shows a thank-you dialog. Only after that dialog's OK is the callback
 * given true and the key freed. Later gives false, starts nothing and leaves the key locked. The
 * callback appends each result to a list, so the tests can count the calls.
 */
package com.privodex.payment.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.privodex.GlobalControl;
import com.privodex.GlobalResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Rate or tell a friend to unlock, as the app's start registers it: the dialog
 * CapturePremiumService.showFreeDialog opens for the "Filter" key.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppFreeTest {

    /**
     * A plain Activity set as the current one, so the dialog has a window to attach to and started
     * activities are recorded on it.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // the app's start registered the dialog texts and the opener that shares the invite
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalControl.setCurrentActivity(activity);
    }

    /**
     * Idling runs the posted dialog show before the latest dialog is read back.
     */
    private AlertDialog showFreeDialog(List<Boolean> results) {
        InAppFree.showDialog(results::add, "Filter", "Filter", "FilterFree", true, 0f);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void okRunsTheOpenerAndFreesTheFilterKey() {
        List<Boolean> results = new ArrayList<>();
        AlertDialog dialog = showFreeDialog(results);

        assertEquals(GlobalResource.getString("rate_unlock"), shadowOf(dialog).getTitle().toString());
        // The key is still locked while the dialog is only open.
        assertFalse(InAppFree.getFreedForKey("Filter"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The opener started an activity from the current one.
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(GlobalResource.getString("thank_you"), shadowOf(thanks).getTitle().toString());
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one result: the first dialog's OK gives nothing on its own, and only the
        // thank-you OK reports.
        assertEquals(1, results.size());
        assertTrue(results.get(0));
        assertTrue(InAppFree.getFreedForKey("Filter"));
        // The overall freed flag turns on together with the key's flag.
        assertTrue(InAppFree.getFreed());
    }

    @Test
    public void laterLeavesTheKeyLockedAndOpensNothing() {
        List<Boolean> results = new ArrayList<>();
        AlertDialog dialog = showFreeDialog(results);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        // results.get(0) also proves the callback ran; it would throw if the list were empty.
        assertFalse(results.get(0));
        assertFalse(InAppFree.getFreedForKey("Filter"));
    }
}
