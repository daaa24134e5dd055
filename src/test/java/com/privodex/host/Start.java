/*
 * Boots the app under Robolectric and picks the activity to start: the start.activity property, or
 * else the first launcher activity of the app's package. String extras come from start.extras. The
 * activity is started, and then up to three more activities it starts explicitly are followed,
 * with the main looper idled about three seconds each time. The choreographer is paused before the
 * first start, so frames come only as the idled clock moves. The top activity's window is copied
 * to a bitmap and saved as a PNG under target/screens, and every visible non-empty text in it is
 * printed, depth first.
 */
package com.privodex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start (the host's part, not the app's): boots the app from the manifest, starts the launcher
 * activity or -Dstart.activity=NAME with -Dstart.extras="key=value;key=value", follows the
 * activities it starts, runs the main looper, writes target/screens/Activity.png and prints the
 * texts on screen. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        android.content.Context context = RuntimeEnvironment.getApplication();
        System.out.println("application: " + context.getClass().getName());
        Intent intent = new Intent();
        // An empty value means the property was not given, so the launcher lookup below chooses
        // the activity.
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(main, 0);
            // Only the first match is used; an app with no launcher activity gives an empty list,
            // get(0) throws, and the run stops here.
            name = infos.get(0).activityInfo.name;
        }
        // The package comes from the context and the class name is taken as written, so
        // start.activity must be the full class name.
        intent.setComponent(new ComponentName(context, name));
        // The split is only on the first '=', so "a=1;b=x=y" gives a="1" and b="x=y". An empty
        // property yields one empty pair (eq is -1), and a pair like "=v" has eq 0; both are
        // skipped. Every extra is a String.
        for (String pair : System.getProperty("start.extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        // blinking hints keep the looper busy for ever: frames come as the clock moves, in 16 ms steps
        ShadowChoreographer.setPaused(true);
        Activity activity = null;
        // At most four activities are started; the chain ends early once no explicit start is
        // left.
        for (int hop = 0; hop < 4 && intent != null; hop++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("starting: " + type.getName());
            // setup drives the activity through to resumed, and visible attaches its window so it
            // lays out and draws.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().visible();
            activity = controller.get();
            // 190 steps of 16 ms move the clock 3040 ms; each step runs the tasks due by then, and
            // the paused choreographer gives one frame.
            for (int frame = 0; frame < 190; frame++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Only the oldest intent started from this activity is followed; any later ones are
            // dropped.
            intent = shadowOf(activity).getNextStartedActivity();
            // An implicit intent names no class to load, so it ends the chain instead of failing
            // in Class.forName.
            if (intent != null && intent.getComponent() == null) intent = null;
        }
        System.out.println("on top: " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        // Math.max keeps a zero-size decor at 1x1, since createBitmap rejects zero dimensions.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        // The window is drawn as the device's renderer would draw it (hardware-accelerated windows
        // such as the intro's draw nothing into a plain Canvas).
        PixelCopy.request(activity.getWindow(), bitmap, result -> System.out.println("pixel copy: " + result),
                new Handler(Looper.getMainLooper()));
        // The copy's callback is posted to the main looper, so one more idle step lets it run
        // before the bitmap is written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Named by the activity's simple name, so a later run that ends on the same activity
        // overwrites the file.
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getPath());
        printTexts(decor);
    }

    /**
     * Walks the tree in pre-order. A view that is not VISIBLE hides its whole subtree, so texts
     * under a GONE or INVISIBLE parent are never printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
