/*
 * A full-screen texture picker that slides a two-column grid of thumbnails up over a background
 * image and later slides it back down. The constructor builds the background, the layered scroll
 * layout, the two shadows and a close button, and leaves the view invisible.
 * setListScrollLayoutAdapter creates the adapters, so it has to run before showLayout, the caching
 * methods or any item tap. Both show and hide block all input while they run. Item taps and the
 * close button go out through OnListener, and the end of hide reports whether an item was tapped
 * since the last show.
 */
package com.privodex.rookie.zlegacy.ui.texture;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.rookie.R;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.util.animation.AnimationCommon;
import com.privodex.rookie.util.animation.AnimatorCreator;
import com.privodex.rookie.util.old.Size;
import com.privodex.ui.LayeredScrollLayout;
import com.privodex.zlegacy.GlobalInteraction;

import java.util.ArrayList;

public class JBTextureListLayout extends RelativeLayout {

    private static final String TAG = "JBTextureListLayout";

    /**
     * Grid column count, used for setAdapter, spacing and cache sizing; setListScrollLayoutAdapter
     * also passes a literal 2 to the scroll adapter's init, so change both together.
     */
    private static final int LAYOUT_COLUMNS_NUM = 2;

    // listener
    private OnListener onListener;

    // animationSet
    private AnimatorSet listAnimatorSet;

    // list
    private LayeredScrollLayout listScrollLayout;
    /**
     * Created once on the first setListScrollLayoutAdapter call and reused after that; clear()
     * empties it when the hide animation ends.
     */
    private JBTextureListScrollAdapter listScrollAdapter;
    private JBTextureListHeaderAdapter listHeaderAdapter;
    /**
     * Holds a single 0 from the constructor and is handed to listScrollLayout.setAdapter on every
     * adapter setup.
     */
    private ArrayList<Integer> listScrollRowIndexes;

    /**
     * Set once in the constructor from the shorter display side. For example, 1080x1920 gives 972
     * for the width and 108 for the spacing.
     */
    private int scrollLayoutWidth = 0;
    private int scrollItemSpacing = 0;

    // handler
    private Handler listCacheHandler;

    // view
    private ImageView backgroundView;

    /**
     * False while showLayout runs and set to true by an item tap; it is reported through
     * onTextureListLayoutEnded after hiding.
     */
    private boolean selectedItem;
    /**
     * Passed to both adapters when they are first created.
     */
    private String name;

    public interface OnListener {

        /**
         * The completion handed over here releases the forced pressed state of the tapped item.
         */
        void onTextureListLayoutClicked(int position, Runnable completion);

        void onTextureListLayoutClosed(boolean isFinished, Runnable completion);

        void onTextureListLayoutEnded(boolean isFinished);
    }

    public JBTextureListLayout(Context context, String textureListName) {
        super(context);

        this.name = textureListName;

        // Stays invisible until the show animation starts, so the view cannot be seen while it is
        // being built.
        this.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams layoutParams;

        // Background Initialization
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        backgroundView = new ImageView(this.getContext());
        backgroundView.setLayoutParams(layoutParams);
        backgroundView.setAdjustViewBounds(true);
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);

        this.addView(backgroundView);

        // Scroll List Width Ratio

        int displayWidth = GlobalFeature.getDisplaySize().width;
        int displayHeight = GlobalFeature.getDisplaySize().height;

        // The width is 90% of the shorter display side, and the spacing is the remaining 10% of
        // that side.
        scrollLayoutWidth = (int) (Math.min(displayWidth, displayHeight) * 0.9f);
        scrollItemSpacing = Math.min(displayWidth, displayHeight) - scrollLayoutWidth;

        // RelativeLayout Initialization
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        listScrollRowIndexes = new ArrayList<>();
        listScrollRowIndexes.add(0);

        // List Scroll Layout Initialization
        listScrollLayout = new LayeredScrollLayout(context);
        listScrollLayout.getGridView().setClipToPadding(true);
        listScrollLayout.getGridView().setGravity(Gravity.CENTER_HORIZONTAL);
        listScrollLayout.getGridView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // For Top Shadow Effect
        int topShadowHeight = GlobalResource.getPxInt(100f);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, topShadowHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView topShadowView = new ImageView(context);
        topShadowView.setLayoutParams(layoutParams);
        topShadowView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Tiling only horizontally lets a narrow shadow bitmap fill the full width while FIT_XY
        // stretches it to height.
        Drawable topShadowDrawable = GlobalResource.getDrawable("shadow_top");
        if (topShadowDrawable instanceof BitmapDrawable) {
            ((BitmapDrawable) topShadowDrawable).setTileModeX(Shader.TileMode.REPEAT);
        }
        topShadowView.setImageDrawable(topShadowDrawable);

        // For Bottom Shadow Effect
        int bottomShadowHeight = topShadowHeight;

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomShadowHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView bottomShadowView = new ImageView(context);
        bottomShadowView.setLayoutParams(layoutParams);
        bottomShadowView.setScaleType(ImageView.ScaleType.FIT_XY);

        Drawable bottomShadowDrawable = GlobalResource.getDrawable("shadow_bottom");
        if (bottomShadowDrawable instanceof BitmapDrawable) {
            ((BitmapDrawable) bottomShadowDrawable).setTileModeX(Shader.TileMode.REPEAT);
        }
        bottomShadowView.setImageDrawable(bottomShadowDrawable);

        // Close Button Initialization
        int closeBottomPadding = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_bottom_padding);

        int closeThumbWidth = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_width);
        int closeThumbHeight = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_height);

        // The row is two button heights plus the bottom padding tall. The top padding takes one
        // button height and the bottom padding takes its own, which leaves one button height for
        // the image. For example, a 40px button with 20px padding gives a 100px row.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, closeThumbHeight * 2 + closeBottomPadding);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView closeImageView = new ImageView(context);
        Drawable closeDrawable = GlobalResource.getDrawable("bottom_close");
        closeImageView.setLayoutParams(layoutParams);
        closeImageView.setPadding(0, closeThumbHeight, 0, closeBottomPadding);
        closeDrawable.setBounds(0, 0, closeThumbWidth, closeThumbHeight);
        closeImageView.setImageDrawable(closeDrawable);

        closeImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                onCloseButtonClick();
            }
        });

        // Adding Shadows and Close Button to List Scroll Layout
        listScrollLayout.getMiddleLayout().addView(topShadowView);
        // The top shadow goes in the middle layer, while the bottom shadow and the close button go
        // in the top layer.
        listScrollLayout.getTopLayout().addView(bottomShadowView);
        listScrollLayout.getTopLayout().addView(closeImageView);

        // Adding List Scroll View
        this.addView(listScrollLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    //*********************************************************************************************
    //
    // Setter
    //
    //*********************************************************************************************

    public void setOnListener(OnListener onListener) {

        this.onListener = onListener;
    }

    /**
     * Cleared again to null when the hide animation completes.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {

        this.backgroundView.setImageBitmap(bitmap);
    }

    //*********************************************************************************************
    //
    // Initializing List Scroll Layout Adapter
    //
    //*********************************************************************************************

    public void setListScrollLayoutAdapter(int scrollCount) {

        // The preview size supplies the aspect ratio used to derive the item height below.
        Size scrollItemThumbSize = ImageService.sharedInstance().getPreviewSize();

        int displayWidth = GlobalFeature.getDisplaySize().width;

        int scrollItemWidth = 0;
        int scrollItemHeight = 0;

        int scrollItemTopMargin = 0;
        int scrollItemBottomMargin = 0;

        int scrollHeaderHeight = 0;

        // Phone and non-phone screens use different fixed dp sizes for the item width, the margins
        // and the header height.
        if (GlobalFeature.getScreenType().isPhone()) {

            scrollItemWidth = GlobalResource.getPxInt(132f);
            scrollItemTopMargin = GlobalResource.getPxInt(22f);
            scrollItemBottomMargin = GlobalResource.getPxInt(66f);
            scrollHeaderHeight = GlobalResource.getPxInt(49f);
        }
        else {

            scrollItemWidth = GlobalResource.getPxInt(220f);
            scrollItemTopMargin = GlobalResource.getPxInt(26f);
            scrollItemBottomMargin = GlobalResource.getPxInt(78f);
            scrollHeaderHeight = GlobalResource.getPxInt(80f);
        }

        // The preview is scaled to the item width with its aspect ratio kept. For example, a
        // 640x480 preview with a 264px item width gives a ratio of 0.4125 and a height of 198.
        float scrollItemThumbRatio = (float) scrollItemWidth / (Integer) scrollItemThumbSize.width;
        scrollItemHeight = (int) ((Integer) scrollItemThumbSize.height * scrollItemThumbRatio);

        // Spacing
        float remainMarginWidth = displayWidth - scrollItemWidth * LAYOUT_COLUMNS_NUM;
        // With 1080px display width and 264px items, the remainder is 552. Then 552/3 is 184 and
        // 552/2 is 276, so the difference is -92. The int cast keeps -92, and multiplying by 2
        // columns gives a horizontal spacing of -184.
        int itemWidthMargin = (int) (remainMarginWidth / (3) - remainMarginWidth / 2) * LAYOUT_COLUMNS_NUM;

        this.listScrollLayout.setClipToPadding(false);

        // The adapters are only created when missing, so repeated setup calls reuse them and just
        // re-run init with the new sizes and count.
        if (this.listScrollAdapter == null) {

            this.listScrollAdapter = new JBTextureListScrollAdapter(getContext(), name);
        }

        if (this.listHeaderAdapter == null) {

            this.listHeaderAdapter = new JBTextureListHeaderAdapter(name);
        }

        // ScrollAdapter Initialization
        // JBTextureListScrollAdapter, JBTextureListHeaderAdapter

        listScrollAdapter.init(scrollItemWidth, scrollItemHeight, scrollItemTopMargin, scrollItemBottomMargin, 2, scrollCount);

        listScrollLayout.setAdapter(listScrollAdapter, listHeaderAdapter, scrollHeaderHeight, listScrollRowIndexes, LAYOUT_COLUMNS_NUM);

        listScrollLayout.getGridView().setHorizontalSpacing(itemWidthMargin);

        // A transparent selector hides the grid's default highlight; tap feedback comes from the
        // item view's forced pressed state instead.
        listScrollLayout.getGridView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        listScrollLayout.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                onListScrollLayoutItemClick(parent, view, position, id);

            }
        });
    }

    //*********************************************************************************************
    //
    // Animation
    //
    //*********************************************************************************************

    private ArrayList<Animator> getShowAnimatorList() {

        ArrayList<Animator> animators = new ArrayList<Animator>();

        // Both the list and the background start one full view height below their rest position
        // and slide to 0. getMeasuredHeight is 0 before the view is measured, and in that case
        // nothing visibly moves.
        Animator animator = AnimatorCreator.createTranslateYAnimator(listScrollLayout, getMeasuredHeight(), 0, null);
        Animator animator2 = AnimatorCreator.createTranslateYAnimator(backgroundView, getMeasuredHeight(), 0, null);

        animator.setDuration(400);
        animator2.setDuration(400);

        animators.add(animator);
        animators.add(animator2);

        return animators;
    }

    /**
     * Returns the set without starting it; showLayout starts it and keeps it in listAnimatorSet.
     */
    public AnimatorSet getShowLayoutAnimatorSet(final int selectedIndex, final Runnable completion) {

        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(getShowAnimatorList());

        animation.addListener(new GlobalAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animator) {

                Log.i(TAG, "showLayout onAnimationStart");
                // Input is blocked from the start until the completion callback. The view becomes
                // visible only now, and it scrolls to the selected index before sliding in.
                GlobalInteraction.beginIgnoringAllEvents();
                JBTextureListLayout.this.setVisibility(View.VISIBLE);

                scrollToPosition(selectedIndex);
            }

            @Override
            public void onAnimationCompleted(Animator animator) {

                Log.i(TAG, "showLayout onAnimationCompleted");

                // The caller's completion runs before input is enabled again.
                if (completion != null) {

                    completion.run();
                }

                GlobalInteraction.endIgnoringAllEvents();
            }
        });

        return animation;
    }

    private ArrayList<Animator> getHideAnimatorList() {

        ArrayList<Animator> animators = new ArrayList<Animator>();

        // This mirrors the show animation, sliding both views from 0 down by the measured height
        // over the same 400 ms.
        Animator animator = AnimatorCreator.createTranslateYAnimator(listScrollLayout, 0, getMeasuredHeight(), null);
        Animator animator2 = AnimatorCreator.createTranslateYAnimator(backgroundView, 0, getMeasuredHeight(), null);

        animator.setDuration(400);
        animator2.setDuration(400);

        animators.add(animator);
        animators.add(animator2);

        return animators;
    }

    public AnimatorSet getHideLayoutAnimatorSet(final Runnable completion) {

        AnimatorSet animation = new AnimatorSet();

        animation.playTogether(getHideAnimatorList());
        animation.addListener(new GlobalAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                Log.i(TAG, "hideLayout onAnimationStart");
                GlobalInteraction.beginIgnoringAllEvents();
            }

            @Override
            public void onAnimationCompleted(Animator animation) {

                Log.i(TAG, "hideLayout onAnimationCompleted");
                // After it is hidden, the adapter contents, the grid adapter and the background
                // bitmap are released. setListScrollLayoutAdapter and setBackgroundBitmap must be
                // called again before the next show.
                JBTextureListLayout.this.setVisibility(View.INVISIBLE);
                GlobalInteraction.endIgnoringAllEvents();

                if (listScrollAdapter != null) {

                    listScrollAdapter.clear();
                }

                listScrollLayout.clearAdapter();
                backgroundView.setImageBitmap(null);

                if (completion != null) {

                    completion.run();
                }

                // This is reported last, after the caller's completion. It passes true only if an
                // item was tapped since the last showLayout.
                if (JBTextureListLayout.this.onListener != null) {

                    JBTextureListLayout.this.onListener.onTextureListLayoutEnded(selectedItem);
                }
            }
        });

        return animation;
    }

    //*********************************************************************************************
    //
    // Event
    //
    //*********************************************************************************************

    public void onCloseButtonClick() {

        // onListener must be set before the close button is tapped, because it is called here
        // without a check.
        onListener.onTextureListLayoutClosed(false, null);
    }

    public void onListScrollLayoutItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps are dropped while any animation is flagged as running, which keeps a tap from
        // landing during the show or hide slide.
        if (AnimationCommon.isAnimationWorking) {
            return;
        }

        // Get Base Position.
        final int itemPosition = listScrollLayout.getBasePosition(position);

        selectedItem = true;

        // Progress Bar Working
        final JBTextureListItemView listItemView = (JBTextureListItemView) view;
        listItemView.setForcePressed(true);
        listItemView.progressBar.startProgress();

        onListener.onTextureListLayoutClicked(itemPosition, new Runnable() {

            @Override
            public void run() {

                listItemView.setForcePressed(false);
            }
        });
    }

    //*********************************************************************************************
    //
    //      Caching Method
    //
    //*********************************************************************************************

    // Caching by Count Parameter.
    public void cacheVisibleViewCount(int modelCount, final Runnable completion) {

        // The loop is inclusive, so modelCount + 1 bitmaps are cached, indexes 0 through
        // modelCount. For example, 5 caches six items.
        for (int i = 0; i <= modelCount; i++) {

            listScrollAdapter.cacheBitmap(i);
        }

        if (completion != null) {

            // The completion is not called directly; it is handed to GlobalThread.runAsync after
            // all cacheBitmap calls have been issued.
            GlobalThread.runAsync(new Runnable() {

                @Override
                public void run() {

                    completion.run();
                }
            }, 0.01f);
        }
    }

    // Caching Top View.
    public void cacheVisibleViews(int scrollAreaHeight, final Runnable completion) {

        // Caching starts at the first visible item rather than at 0, so only the items around the
        // current scroll position are loaded.
        int topVisibleViewPosition = listScrollLayout.getFirstVisibleBasePosition();

        // The number of whole rows that fit in the given height is multiplied by the column count.
        // For example, 1600px with 400px items gives 4 rows and 8 items; with only 6 items in the
        // adapter it is capped at 5.
        int bufferCount = (int) ((float) scrollAreaHeight / listScrollAdapter.getItemHeight()) * LAYOUT_COLUMNS_NUM;

        if (bufferCount > listScrollAdapter.getCount() - 1) {

            bufferCount = listScrollAdapter.getCount() - 1;
        }

        // The upper bound is inclusive, so bufferCount + 1 positions starting at the top item are
        // cached.
        for (int i = topVisibleViewPosition; i <= topVisibleViewPosition + bufferCount; i++) {

            listScrollAdapter.cacheBitmap(i);
        }

        if (completion != null) {

            GlobalThread.runAsync(new Runnable() {

                @Override
                public void run() {

                    completion.run();
                }
            }, 0.01f);
        }
    }

    /***
     * Show Layout
     */
    public void showLayout(final int targetPosition, final Runnable completion) {

        // Resetting the flag here means onTextureListLayoutEnded reflects only taps made during
        // this showing.
        this.selectedItem = false;

        // Each call replaces the stored set; earlier sets are not cancelled here.
        listAnimatorSet = this.getShowLayoutAnimatorSet(targetPosition, completion);

        listAnimatorSet.start();
    }

    /***
     * Hide Layout
     */
    public void hideLayout(final Runnable completion) {

        listAnimatorSet = this.getHideLayoutAnimatorSet(completion);

        listAnimatorSet.start();
    }

    /***
     * Scrolling to Position
     */
    public void scrollToPosition(int position) {

        // setSelection jumps straight to the item, and the zero-duration smooth scroll then aligns
        // it to the top edge with offset 0.
        this.listScrollLayout.getGridView().setSelection(position);
        this.listScrollLayout.getGridView().smoothScrollToPositionFromTop(position, 0, 0);
    }

}
