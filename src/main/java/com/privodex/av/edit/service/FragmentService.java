/*
 * Keeps one process-wide record of a FragmentManager and the FrameLayout that holds the editor's
 * fragment container; register sets it and unregister clears it. replaceContainer swaps the
 * fragment in CONTAINER_ID without a back stack entry. addContainer does the same swap, pushes it
 * on the back stack and can add a shared-element enter transition, and popBackStack undoes it. All
 * three do nothing while no manager is registered. The service also receives the registered
 * manager's fragment lifecycle callbacks, of which only detach does anything (it logs).
 */
package com.privodex.av.edit.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privodex.R;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.lang.Log;

import java.util.List;

public class FragmentService extends FragmentManager.FragmentLifecycleCallbacks {

    private static final String TAG = "FragmentService";

    /**
     * The view id that replaceContainer and addContainer put fragments into, so the registered
     * manager's host must contain a view with this id when a transaction runs.
     */
    public final static Integer CONTAINER_ID = R.id.av_container_fragment;

    private FragmentManager mFragmentManager;
    private FrameLayout mFragmentLayout;

    /**
     * Holder idiom: the JVM initialises Holder, and with it the single instance, only on the first
     * call here.
     */
    public static FragmentService service() {
        return Holder.SINGLETON_INSTANCE;
    }

    private FragmentService() {

    }

    private static class Holder {
        public static final FragmentService SINGLETON_INSTANCE = new FragmentService();
    }

    /**
     * Call this before the container methods, which do nothing while mFragmentManager is null. The
     * false flag limits lifecycle callbacks to fragments held directly by this manager, leaving
     * out their child fragments.
     */
    public void register(FragmentManager fragmentManager, FrameLayout fragmentLayout) {
        mFragmentManager = fragmentManager;
        mFragmentManager.registerFragmentLifecycleCallbacks(this, false);
        mFragmentLayout = fragmentLayout;
    }

    /**
     * State is cleared only for the manager that was registered, so a host that unregisters after
     * another host has registered leaves the newer registration in place.
     */
    public void unregister(FragmentManager fragmentManager) {
        if(mFragmentManager == fragmentManager) {
            mFragmentManager.unregisterFragmentLifecycleCallbacks(this);
            mFragmentManager = null;
            mFragmentLayout = null;
        }
    }

    public FrameLayout getFragmentLayout() { return mFragmentLayout; }

    /**
     * Renders whatever the registered container layout currently shows; before register or after
     * unregister the layout passed in is null.
     */
    public Bitmap getFragmentBitmap() { return BitmapEngine.createViewBitmap(mFragmentLayout); }

    /**
     * No back stack entry is added, so Back does not bring back the replaced fragment, and commit
     * only schedules the change.
     */
    public void replaceContainer(Fragment fragment) {
        if(mFragmentManager != null) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(CONTAINER_ID, fragment);
            fragmentTransaction.commit();
        }
    }

    public void addContainer(Fragment fragment, Transition transition, View sharedView, String sharedName) {
        if(mFragmentManager != null) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // The shared element is added only with a transition; in that case sharedView and
            // sharedName must be supplied as well.
            if(transition != null) {
                fragment.setSharedElementEnterTransition(transition);
                fragmentTransaction.addSharedElement(sharedView, sharedName);
            }
            fragmentTransaction.replace(CONTAINER_ID, fragment);
            // The unnamed back stack entry is what popBackStack later reverses.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Treats the last fragment in the manager's list as the top and returns it, or null with no
     * manager or an empty list. The return transition is set before popping so the pop uses it,
     * and the pop itself is queued rather than immediate.
     */
    public Fragment popBackStack(Transition transition) {
        Fragment top = null;
        int count = mFragmentManager != null ? mFragmentManager.getFragments().size() : 0;
        if(mFragmentManager != null && count > 0) {
            top = mFragmentManager.getFragments().get(count - 1);
            top.setSharedElementReturnTransition(transition);
            mFragmentManager.popBackStack();
        }
        return top;
    }

    // FragmentLifecycleCallbacks.

    @Override public void onFragmentPreAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) { }

    @Override public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) { }

    @Override public void onFragmentPreCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) { }

    @Override public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) { }

    @Override public void onFragmentActivityCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) { }

    @Override public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) { }

    @Override public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) { }

    @Override public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) { }

    @Override public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) { }

    @Override public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) { }

    @Override public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) { }

    @Override public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) { }

    @Override public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) { }

    /**
     * The only lifecycle callback with a body, logging each fragment that leaves its host at error
     * level.
     */
    @Override
    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
        Log.e(TAG, "DETACH FRAGMENT:" + f.getClass().getSimpleName());
    }

}
