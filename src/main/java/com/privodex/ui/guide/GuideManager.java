/*
 * Keeps one guide manager per activity class and records in shared preferences which hints and
 * tutorials the user has already dismissed. The static pushManager and popManager maintain a map
 * keyed by the activity's simple class name, plus a deque whose head is the manager that
 * getManager returns, so the most recently pushed class is current. Each instance tracks the
 * tap-here views it added. addTapHere skips keys already marked done and places a new view above
 * its target once layout completes. hideTapHere marks the key done and fades the view out before
 * didFinishUsingTapHere detaches it. Two static flags override stored values: one reports every
 * key as done, the other reports every key as not done.
 */
package com.privodex.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.util.PositionUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GuideManager {

    private static String TAG = "GuideManager";

    /**
     * Holds one manager per activity simple class name; an entry exists only between pushManager
     * and popManager for that name.
     */
    private static HashMap<String, GuideManager> sharedObjectMap;
    /**
     * Keys ordered most recent first, and the head picks getManager's result. A key appears at
     * most once, because pushManager moves an existing key instead of adding it again.
     */
    private static Deque<String> sharedKeyDeque;
    /**
     * Created in pushManager, so popManager must only be called after at least one pushManager
     * call.
     */
    private static Object sharedLock;

    public static GuideManager getManager() {

        // Returns null before any push, and after every pushed manager has been popped.
        if (sharedKeyDeque != null && sharedKeyDeque.size() > 0) {
            return sharedObjectMap.get(sharedKeyDeque.peekFirst());
        }

        return null;
    }

    public static void pushManager(Activity activity) {

        if (sharedObjectMap == null) {
            sharedObjectMap = new HashMap<>();
        }

        if (sharedKeyDeque == null) {
            sharedKeyDeque = new ArrayDeque<>();
        }

        if (sharedLock == null) {
            sharedLock = new Object();
        }

        synchronized (sharedLock) {

            // Two activity instances of the same class share this key and therefore one manager.
            String key = activity.getClass().getSimpleName();

            // A new key gets a fresh manager at the front. An existing key keeps its manager and
            // that manager's tracked views, and is only moved to the front: with a deque of [B,
            // A], pushing A gives [A, B].
            if (!sharedKeyDeque.contains(key)) {
                GuideManager manager = new GuideManager(key);
                sharedObjectMap.put(key, manager);
                sharedKeyDeque.addFirst(key);
            }
            else {
                sharedKeyDeque.remove(key);
                sharedKeyDeque.addFirst(key);
            }
        }
    }

    public static void popManager(Activity activity) {

        synchronized (sharedLock) {

            String key = activity.getClass().getSimpleName();

            GuideManager manager = sharedObjectMap.get(key);

            if (manager != null) {

                // Releases the manager's views first so they are detached from their layouts.
                // Popping a class that is not at the head leaves the current manager unchanged.
                manager.release();

                sharedObjectMap.remove(key);
                sharedKeyDeque.remove(key);
            }
        }
    }

    private String mTag;

    /**
     * A copy-on-write list, so didFinishUsingTapHere can remove entries while release or its own
     * loop iterates over a snapshot.
     */
    private CopyOnWriteArrayList<GuideTapHereView> mTapHereViews;

    public static boolean staticPass = false; // 투토리얼러이 무조건 패스되도록 하는 값
    public static boolean staticAlwaysShow = false; // 투토리얼러이 무조건 항상 나오도록 하는 값

    public enum TapHereType {
        DEFAULT, IMAGE, VIDEO, TEXT_FADE, IMAGE_SEQUENCE, CUSTOM
    }

    // staticPass
    public static void registerGuidePass(boolean aPass) {
        // Each setter clears the other flag, so calls through these setters never leave both flags
        // true.
        staticPass = aPass;
        staticAlwaysShow = false;
    }
    
    // registerGuideAlwaysShow
    public static void registerGuideAlwaysShow(boolean aAlwaysShow) {
        staticPass = false;
        staticAlwaysShow = aAlwaysShow;
    }

    public GuideManager() {
        init("");
    }

    public GuideManager(String tag) {
        init(tag);
    }

    public void init(String aTag) {

        mTapHereViews = new CopyOnWriteArrayList<>();

        mTag = aTag;
    }

    public void release() {

        if (mTapHereViews != null) {

            synchronized (mTapHereViews) {
                // Iterates a snapshot, and each call detaches the view and removes it from the
                // list. Exceptions are caught per view so that one failure does not skip the
                // remaining views.
                for (GuideTapHereView tapHereView : mTapHereViews) {

                    try {
                        didFinishUsingTapHere(tapHereView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            mTapHereViews.clear();
        }
    }

    public String getSharedPreferencesGuideKey(String key) {
        // Returns the key unchanged, so hint keys and preference keys are the same string; a null
        // key becomes the text null.
        return String.format("%s", key);
    }

    public String getTapHereKey(String key) {
        return String.format("%s", key);
    }

    public boolean getTapHereBoolValue(Context context, String key) {
        return getBoolValue(context, getTapHereKey(key));
    }

    public boolean getBoolValue(Context context, String key) {

        // The pass flag wins over always-show. With neither flag set, the stored value is used,
        // and a missing key reads as false, meaning not yet dismissed.
        if (staticPass) {
            return true;
        } else if (staticAlwaysShow) {
            return false;
        }

        SharedPreferences sharedPreferences = GlobalPreferences.getSharedPreferences(context);
        return sharedPreferences.getBoolean(getSharedPreferencesGuideKey(key), false);
    }
    
    public GuideTapHereView getTapHereView(String key) {
        if ((mTapHereViews != null) && !mTapHereViews.isEmpty()) {
            for (GuideTapHereView tapHereView : mTapHereViews) {
                String tapHereKey = getTapHereKey(key);
                // Case is ignored and the first match is returned; null means this manager has no
                // view with that key.
                if (tapHereView.getKey().equalsIgnoreCase(tapHereKey)) {
                    return tapHereView;
                }
            }
        }

        return null;
    }

    public void setBoolValue(Context context, boolean aBool, String key) {

        SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(context).edit();
        editor.putBoolean(getSharedPreferencesGuideKey(key), aBool);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    /**
     * Completion callback that receives the placed view. Inside this class the name Runnable means
     * this interface, which is why hideTapHere spells out java.lang.Runnable.
     */
    public interface Runnable {
        void run(GuideTapHereView guideTapHereView);
    }

    public void addTapHere(final Context context, final ViewGroup layout, final View targetView, String key) {
        addTapHere(context, layout, targetView, key, TapHereType.DEFAULT, null, null);
    }

    public void addTapHere(final Context context,
                           final ViewGroup layout,
                           final View targetView,
                           final String key,
                           TapHereType tapHereType,
                           HashMap<String, Object> options,
                           final Runnable completion) {

        // A dismissed key, or the pass flag, adds nothing, and the completion is never called.
        if (getBoolValue(context, getTapHereKey(key))) {
            return;
        }

        // A missing layout or target also returns without calling the completion.
        if (layout == null || targetView == null) {
            return;
        }

        String tapHereKey = getTapHereKey(key);

        if (options == null) {
            options = new HashMap<>();
        }

        AGSize size;

        // A "size" option must hold an AGSize; otherwise the view takes the global content size.
        if (options.containsKey("size")) {
            size = (AGSize) options.get("size");
        }
        else {
            size = new AGSize(GlobalFeature.getContentSize().width, GlobalFeature.getContentSize().height);
        }

        // The key is written into the options so the view's constructor reads it as its own key. A
        // map supplied by the caller is modified here.
        options.put("key", tapHereKey);

        GuideTapHereView tapHereView;

        // The type selects the view subclass; DEFAULT falls to the last branch.
        if (tapHereType == TapHereType.IMAGE) {
            tapHereView = new GuideImageTapHereView(context, options);
        }
        else if (tapHereType == TapHereType.VIDEO) {
            tapHereView = new GuideVideoTapHereView(context, options);
        }
        else if (tapHereType == TapHereType.TEXT_FADE) {
            tapHereView = new GuideTextFadeTapHereLayout(context, options);
        }
        else if (tapHereType == TapHereType.IMAGE_SEQUENCE) {
            tapHereView = new GuideImageSequenceTapHere(context, options);
        }
        else if (tapHereType == TapHereType.CUSTOM) {
            tapHereView = new GuideCustomTapHereView(context, options);
        }
        else {
            tapHereView = new GuideDefaultTapHereView(context, options);
        }

        final HashMap<String,Object> detailOptions = options;

        tapHereView.setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
        // The view stays invisible until the layout callback positions it.
        tapHereView.setVisibility(View.INVISIBLE);
        layout.addView(tapHereView);

        // Tracked before layout, so release and popManager can remove it even if it was never
        // shown.
        mTapHereViews.add(tapHereView);

        tapHereView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // The listener removes itself first, so placement and the completion run only
                // once.
                tapHereView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                AGRect superFrame = new AGRect(PositionUtil.getRectFInWindow(layout));
                AGRect frame = new AGRect(PositionUtil.getRectFInWindow(targetView));

                // centered horizontally above the target, relative to the container
                float posX = frame.centerX() - tapHereView.getMeasuredWidth()/2.0f - superFrame.left();
                // The view is centred over the target with its bottom edge on the target's top.
                // For example, a target spanning x 100 to 300 with top 500, a container at (0, 40)
                // and an 80x60 view give posX = 200 - 40 - 0 = 160 and posY = 500 - 60 - 40 = 400.
                float posY = frame.top() - tapHereView.getMeasuredHeight() - superFrame.top();

                tapHereView.setX(posX);
                tapHereView.setY(posY);
                tapHereView.setVisibility(View.VISIBLE);

                // An "alphaAnimation" value must be a Boolean and decides whether the pulse
                // follows the fade-in; without it, show() pulses.
                if (detailOptions.containsKey("alphaAnimation")) {
                    boolean useAlphaAnimation = (boolean)detailOptions.get("alphaAnimation");
                    tapHereView.show(useAlphaAnimation);
                }
                else {
                    tapHereView.show();
                }

                if (completion != null) {
                    completion.run(tapHereView);
                }
            }
        });
    }

    public void hideTapHere(final GuideTapHereView tapHereView) {

        if (tapHereView != null) {

            // Under always-show the key is stored as not done, so the hint appears again next
            // time; otherwise it is stored as done.
            if (GuideManager.staticAlwaysShow) {
                setBoolValue(tapHereView.getContext(), false, tapHereView.getKey());
            } else {
                setBoolValue(tapHereView.getContext(), true, tapHereView.getKey());
            }

            // Detaching waits until the fade-out has finished.
            tapHereView.hideWithCompletion(new java.lang.Runnable() {
                @Override
                public void run() {
                    GuideManager.this.didFinishUsingTapHere(tapHereView);
                }
            });
        }
    }

    public void didFinishUsingTapHere(GuideTapHereView tapHereView) {

        // A view is released and detached only if this manager tracks it. It is removed from the
        // list in every case.
        for (GuideTapHereView targetView : mTapHereViews) {

            if (targetView == tapHereView) {

                tapHereView.release();

                if (targetView.getParent() != null && targetView.getParent() instanceof ViewGroup) {
                    ((ViewGroup)targetView.getParent()).removeView(targetView);
                    break;
                }
            }
        }

        mTapHereViews.remove(tapHereView);
    }

}
