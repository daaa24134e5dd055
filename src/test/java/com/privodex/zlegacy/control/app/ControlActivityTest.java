/*
 * Checks ControlActivity's result routing. Activity results go to the one listener that is set.
 * Permission results go only to the listener put for their request code, and only until it is
 * removed. A list of call descriptions records what each listener saw and is compared once at the
 * end.
 */
package com.privodex.zlegacy.control.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// A base class test: the plain Application, not the app start.
@Config(application = Application.class)
public class ControlActivityTest {

    @Test
    public void routesActivityResultsAndPermissionResultsToListeners() {
        ControlActivity activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
        List<String> calls = new ArrayList<>();

        // As the app does: the listener takes one result, then clears itself.
        activity.setOnActivityResultListener((requestCode, resultCode, data) -> {
            calls.add("result " + requestCode + " " + resultCode + " " + data.getStringExtra("k"));
            // Clearing the listener here means the second result below reaches no one.
            activity.setOnActivityResultListener(null);
        });

        Intent request = new Intent(Intent.ACTION_SEND);
        // Started with code 7 so the shadow can deliver results for this intent.
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("k", "v"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, new Intent());

        // Permission results go to the listener put for their request code only.
        activity.putOnRequestPermissionResult(0, (requestCode, permissions, grantResults) -> {
            calls.add("permission " + requestCode + " " + permissions[0] + " " + grantResults[0]);
            assertArrayEquals(new int[]{PackageManager.PERMISSION_DENIED}, grantResults);
        });
        // Code 1 never gets a result, so "other" must not appear.
        activity.putOnRequestPermissionResult(1, (requestCode, permissions, grantResults) -> calls.add("other"));

        String[] permissions = {"android.permission.CAMERA"};
        activity.onRequestPermissionsResult(0, permissions, new int[]{PackageManager.PERMISSION_DENIED});

        // After removal, the second result for code 0 must go unrecorded.
        activity.removeOnRequestPermissionResult(0);
        activity.onRequestPermissionsResult(0, permissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // Exactly two entries: the first activity result and the first permission result.
        assertEquals(List.of("result 7 " + Activity.RESULT_OK + " v", "permission 0 android.permission.CAMERA " + PackageManager.PERMISSION_DENIED), calls);
    }
}
