/*
 * Supplies a three-page pager with one PickerGridFragment per tab title, all built once in the
 * constructor and kept in a fixed list. Each page fragment is either the one the fragment manager
 * restored under the pager's tag or a new instance of the given type. Both listeners are
 * registered on it in either case. createFragment and getFragment hand out these held instances,
 * and enumerateFragment and refreshFragments walk the same list in page order.
 */
package com.privodex.support.picker.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.privodex.GlobalResource;
import com.privodex.support.picker.fragment.PickerGridFragment;

import java.util.ArrayList;
import java.util.List;

public class PickerGridFragmentAdapter extends FragmentStateAdapter {

    /**
     * The titles are resolved once, when the class is first loaded, and their count of three sets
     * the page count.
     */
    public static final String[] TITLES = new String[] { GlobalResource.getString("gallery_all"), GlobalResource.getString("videos"), GlobalResource.getString("photos") };

    private List<PickerGridFragment> mFragments;
    private PickerGridFragment mFragmentAll;
    private PickerGridFragment mFragmentVideo;
    private PickerGridFragment mFragmentImage;

    public PickerGridFragmentAdapter(@NonNull FragmentManager fragmentManager,
                                     @NonNull Lifecycle lifecycle,
                                     PickerGridFragment.OnAssetItemClickListener onAssetItemClickListener,
                                     PickerGridFragment.OnAssetItemPreviewClickListener onAssetItemPreviewClickListener) {
        super(fragmentManager, lifecycle);

        // Reuse fragments the manager restored after recreation so they get the listeners too.
        mFragmentAll = findOrCreate(fragmentManager, 0, 2);

        mFragmentAll.registerOnGalleryItemClickListener(onAssetItemClickListener);
        mFragmentAll.registerOnGalleryItemPreviewClickListener(onAssetItemPreviewClickListener);

        mFragmentVideo = findOrCreate(fragmentManager, 1, 3);
        mFragmentVideo.registerOnGalleryItemClickListener(onAssetItemClickListener);
        mFragmentVideo.registerOnGalleryItemPreviewClickListener(onAssetItemPreviewClickListener);

        mFragmentImage = findOrCreate(fragmentManager, 2, 4);
        mFragmentImage.registerOnGalleryItemClickListener(onAssetItemClickListener);
        mFragmentImage.registerOnGalleryItemPreviewClickListener(onAssetItemPreviewClickListener);

        // The list order is the page order, so indexes 0, 1 and 2 match the positions that were
        // passed to findOrCreate.
        mFragments = new ArrayList<>();
        mFragments.add(mFragmentAll);
        mFragments.add(mFragmentVideo);
        mFragments.add(mFragmentImage);
    }

    @NonNull
    @Override
    public Fragment createFragment(int i) {
        // Returns the held instance instead of building a new one, so the pager shows the fragment
        // that received the listeners.
        return getFragment(i);
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }

    public Fragment getFragment(int i) {
        // Any index at or past the list size falls back to the first page, so 5 returns
        // mFragmentAll; a negative index makes ArrayList.get throw.
        if (i < mFragments.size()) {
            return mFragments.get(i);
        }

        return mFragmentAll;
    }

    public void enumerateFragment(FragmentRunnable runnable) {
        // A null runnable leaves every fragment untouched.
        for (PickerGridFragment fragment : mFragments) {
            if (runnable != null) runnable.runFragment(fragment);
        }
    }

    public void refreshFragments() {
        for (PickerGridFragment fragment : mFragments) {
            // Restarts media loading in all three fragments, including pages not currently shown.
            fragment.restartLoadMedia();
        }
    }

    public interface FragmentRunnable {
        void runFragment(PickerGridFragment fragment);
    }

    /**
     * Positions 0 to 2 match the pager's item ids; type is used only when no restored fragment is
     * found.
     */
    private static PickerGridFragment findOrCreate(FragmentManager fragmentManager, int position, int type) {
        // The pager tags each page fragment with "f" plus its item id, which is the position here.
        Fragment restored = fragmentManager.findFragmentByTag("f" + position);
        if (restored instanceof PickerGridFragment) {
            return (PickerGridFragment) restored;
        }
        return PickerGridFragment.newInstance(type);
    }
}
