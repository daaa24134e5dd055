/*
 * Shows one album's photos as a scrolling grid of 3 or 4 square thumbnails per row, with a
 * fast-scroll bar beside it and an optional ad banner inside the grid. The outer view stacks a
 * ScrollView, padded at the top by the title height, that holds a vertical LinearLayout, which in
 * turn holds the inner ContentLayout; the scroll bar sits over the right edge. ContentLayout keeps
 * a fixed pool of 150 item layouts and binds only those for rows near the scroll offset, recycling
 * the rest whenever the offset or the column count changes. Thumbnails for bound cells are decoded
 * either on the calling thread or by a queue-polling LoadThread, which hands work to a small
 * thread pool and drops results for cells that were rebound in the meantime. Scroll changes, album
 * loads and sort-mode switches all go through ContentLayout.refreshCells and refreshPosition, and
 * the album shown is selected on the shared GalleryPictureInfoList singleton.
 */
package com.privodex.support.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.util.Size;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.support.gallery.ad.GalleryAd;
import com.privodex.support.gallery.manager.GalleryStoreManager;
import com.privodex.support.gallery.manager.GalleryViewManager;
import com.privodex.support.gallery.model.GalleryPictureInfo;
import com.privodex.support.gallery.model.GalleryPictureInfoList;
import com.privodex.ui.ScrollView;
import com.privodex.zlegacy.GlobalInteraction;
import com.privodex.zlegacy.control.ui.ControlBaseLayout;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Load completion and item clicks call the OnPhotoListListener directly, so it has to be set
 * before an album is loaded or clicked.
 */
public class GalleryPhotoListView extends ViewGroup {
    private static final String TAG = "PhotoListView";
    private static final String[] THUMB_PROJECTION = {MediaStore.Images.Media.DATA};
    private OnPhotoListListener onPhotoListListener;
    ScrollView scrollView;
    LinearLayout scrollContentLayout;
    GalleryFastScrollBar scrollBar;
    ContentLayout photoContentLayout;

    /**
     * Scroll offset stored by performSavePhotoListOffset and read back by
     * loadPhotoListAtSavedOffset and loadPhotoList(index, true); it stays 0 until first saved.
     */
    public int scrollPhotoListOffsetY = 0;
    /**
     * Height of the title area: it is the scroll view's top padding, it is excluded from the
     * scroll bar's height and placement, and it is subtracted from the minimum grid height.
     */
    private int scrollTitleConditionHeight;
    /**
     * Album index and photo index of the item last marked selected by a click; they are kept
     * together so the old mark is cleared only while that same album is still shown.
     */
    private int selectedAlbumIndex = -1;
    private final static int NO_POSITION = -1;
    private int selectedPhotoItemIndex = NO_POSITION;
    /**
     * Shared singleton whose current index decides which album every lookup by position reads
     * from.
     */
    private GalleryPictureInfoList pictureInfoList = GalleryPictureInfoList.getInstance();

    public interface OnPhotoListListener {
        void onAdClick();

        void onItemClick(View view, int index);

        void onLoaded();
    }

    private interface OnContentListener {
        void onContentClick(View view, int index);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // True only after a detach released the loader. On reattach a new one is started, and
        // every bound cell is returned to the pool and rebound at the current scroll offset, which
        // queues fresh thumbnail loads.
        if (photoContentLayout.loadThread.releaseThread) {
            photoContentLayout.loadThread = photoContentLayout.new LoadThread();
            photoContentLayout.loadThread.start();
            photoContentLayout.clearReusableLayouts();
            photoContentLayout.refreshPosition(scrollView.getScrollY(), false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Lets the loader loop end and the pool's idle threads time out; onAttachedToWindow starts
        // a replacement.
        photoContentLayout.loadThread.release();
        super.onDetachedFromWindow();
    }

    /**
     * superView must already be measured. Its measured width fixes the cell sizes, and its
     * measured height fixes the scroll bar height and the minimum grid height; none of these are
     * recomputed later.
     */
    public GalleryPhotoListView(Context context, View superView, int cellSpacingLength, int scrollTitleConditionHeight) {
        super(context);

        this.scrollTitleConditionHeight = scrollTitleConditionHeight;

        scrollView = new ScrollView(context);
        scrollView.setClipToPadding(false);
        scrollView.setVerticalScrollBarEnabled(false);
        // Top padding with clipToPadding off lets the grid scroll under the title area while its
        // first row still starts below it.
        scrollView.setPadding(0, scrollTitleConditionHeight, 0, 0);
        scrollView.setOnScrollListener(new ScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt) {
                onScrollViewScrollChanged(l, t, oldl, oldt);
            }

            @Override
            public void onScrollStarted() {
                onScrollViewScrollStarted();
            }

            @Override
            public void onScrollEnded() {
                onScrollViewScrollEnded();
            }
        });
        addView(scrollView);

        scrollContentLayout = new LinearLayout(context);
        scrollContentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollContentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(scrollContentLayout);

        scrollBar = new GalleryFastScrollBar(context);
        scrollBar.setOnFastScrollChangeListener(new GalleryFastScrollBar.OnFastScrollChangeListener() {
            @Override
            public void onThumbChanged(GalleryFastScrollBar bar, float position) {
                onScrollBarThumbChanged(position);
            }
        });
        scrollBar.setViewHeightAndMargin(superView.getMeasuredHeight() - scrollTitleConditionHeight,
                (int) GlobalResource.getDimension("gallery_photo_fast_scroll_top_and_bottom_margin"),
                (int) GlobalResource.getDimension("gallery_photo_fast_scroll_right_margin"));
        addView(scrollBar);

        photoContentLayout = new ContentLayout(context,
                superView.getMeasuredWidth(),
                superView.getMeasuredHeight(),
                scrollTitleConditionHeight,
                cellSpacingLength
        );
        photoContentLayout.setOnContentListener(new OnContentListener() {
            @Override
            public void onContentClick(View view, int index) {
                onPhotoContentClick(view, index);
            }
        });
        scrollContentLayout.addView(photoContentLayout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The scroll view fills this view exactly, while the bar receives this view's own specs
        // and sizes itself.
        scrollView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));

        scrollBar.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        scrollView.layout(0, 0,
                getMeasuredWidth(), getMeasuredHeight());

        // The bar sits at the right edge, centered vertically in the area below the title; for
        // example, height 2000, title 200 and bar 1000 give y = 200 + (2000 - 1000 - 200) / 2 =
        // 600.
        int x = getMeasuredWidth() - scrollBar.getMeasuredWidth();
        int y = scrollTitleConditionHeight + (getMeasuredHeight() - scrollBar.getMeasuredHeight() - scrollTitleConditionHeight) / 2;
        scrollBar.layout(x, y,
                x + scrollBar.getMeasuredWidth(),
                y + scrollBar.getMeasuredHeight()
        );
    }

    protected void onScrollViewScrollStarted() {

    }

    protected void onScrollViewScrollEnded() {

    }

    protected void onScrollViewScrollChanged(int l, int t, int oldl, int oldt) {
        // An async refresh binds cells from 1.5 cell lengths above to 1.5 below the visible area
        // and queues their thumbnails on the loader thread.
        photoContentLayout.refreshPosition(t, false);
        // Thumb ratio is the scroll offset over the scrollable range, which is content height
        // minus the visible height below the padding. For example, content 5000, scroll view 2000
        // and padding 200 give a range of 3200, so t = 1600 puts the thumb at 0.5.
        scrollBar.setThumbPositionRatio((float) t / (scrollContentLayout.getHeight() - (scrollView.getHeight() - scrollView.getPaddingTop())));
        scrollBar.showAndHideAnimated(1.0F);
    }

    protected void onScrollBarThumbChanged(float position) {
        // Inverse of the ratio in onScrollViewScrollChanged: the thumb's position over the track
        // length is scaled to the same scrollable range, so a thumb halfway down the track scrolls
        // to half the range.
        float offset = (position / (float) scrollBar.getTrackLength())
                * (float) (scrollContentLayout.getHeight() - (scrollView.getHeight() - scrollView.getPaddingTop()));

        scrollView.scrollTo(0, (int) (offset));
    }

    protected void onPhotoContentClick(View view, int index) {
        onPhotoListListener.onItemClick(view, index);
    }

    /**
     * True only when the grid is taller than the area below the title, meaning there is something
     * to scroll.
     */
    protected boolean useScrollBar() {
        return scrollContentLayout.getHeight() > (scrollView.getHeight() - scrollTitleConditionHeight);
    }

    /**
     * The sort mode's int value is used as the column count; ContentLayout uses the 3-column
     * geometry for 3 and the 4-column geometry for any other value.
     */
    protected int getPhotoSortModeCount() {
        return GalleryViewManager.getManager().getSortMode().asInt();
    }

    public GalleryFastScrollBar getScrollBar() {
        return scrollBar;
    }

    public void setOnPhotoListListener(OnPhotoListListener onPhotoListListener) {
        this.onPhotoListListener = onPhotoListListener;
    }

    public void smoothScrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Re-lays the grid for the current sort mode while keeping the first visible photo's row at
     * the top, and returns false without changing anything while a scroll is in progress. Events
     * stay ignored until the synchronous rebind and the scroll have finished.
     */
    public boolean refreshPhotoSortMode() {
        if (!scrollView.isScrolling()) {
            GlobalInteraction.beginIgnoringAllEvents();

            int sortModeCount = getPhotoSortModeCount();

            // Read before refreshCells, because this index is computed with the old column count.
            int index = photoContentLayout.getFirstVisibleIndex(scrollView.getScrollY());
            photoContentLayout.refreshCells(sortModeCount);
            // Offset of that photo's row in the new layout; for example, index 8 moving from 4 to
            // 3 columns lands in row 2, so scrollY = 2 * (spacing + 3-column cell length).
            int scrollY = photoContentLayout.getScrollY(index);

            photoContentLayout.refreshPosition(scrollY, true, new Runnable() {
                @Override
                public void run() {
                    // Scrolling is deferred to the completion, which refreshPosition posts behind
                    // its layout request, so the rebound cells are positioned first.
                    scrollView.scrollTo(scrollView.getScrollX(), scrollY);
                    showAndRefreshScrollBar();
                    GlobalInteraction.endIgnoringAllEvents();
                }
            });

            return true;
        } else {
            return false;
        }
    }

    public void showAndRefreshScrollBar() {
        // Flashes the bar, then hides it entirely when the grid does not overflow the visible
        // area.
        scrollBar.showAndHideAnimated(1.5F);

        if (useScrollBar()) {
            scrollBar.setVisibility(VISIBLE);
        } else {
            scrollBar.setVisibility(INVISIBLE);
        }
    }

    public void loadPhotoList(int index) {
        loadPhotoList(index, false);
    }

    public void loadPhotoList(int index, boolean isFade) {
        // isFade restores the saved offset; otherwise the album opens at the top.
        if (isFade) {
            loadPhotoList(index, scrollPhotoListOffsetY);
        } else {
            loadPhotoList(index, 0);
        }
    }

    public void loadPhotoList(int index, int position) {
        // Scrolls to the target offset first, then loads; events stay ignored until the load's
        // posted completion runs.
        scrollView.scrollTo(scrollView.getScrollX(), position);
        GlobalInteraction.beginIgnoringAllEvents();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                GlobalInteraction.endIgnoringAllEvents();
            }
        };

        // Before the first measure, the load waits for a layout change that leaves this view with
        // a nonzero measured height, then removes its listener so the load happens once.
        if (getMeasuredHeight() == 0) {
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (getMeasuredHeight() != 0) {
                        performLoadPhotoList(index, position, runnable);
                        removeOnLayoutChangeListener(this);
                    }
                }
            });
        } else {
            performLoadPhotoList(index, position, runnable);
        }
    }

    /**
     * Loads the album at the saved offset and reapplies that offset on the scroll view's next
     * global layout, which is also where ignored events end, instead of in the load's completion.
     */
    public void loadPhotoListAtSavedOffset(int index) {
        GlobalInteraction.beginIgnoringAllEvents();

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so later layouts do not snap the scroll back to the saved offset.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.scrollTo(scrollView.getScrollX(), scrollPhotoListOffsetY);
                GlobalInteraction.endIgnoringAllEvents();
            }
        });

        // While this view is unmeasured, a new background thread polls its measured height with
        // short sleeps and then posts the load to the main thread. It keeps polling for as long as
        // the height stays 0.
        if (getMeasuredHeight() == 0) {
            GlobalThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    while (getMeasuredHeight() == 0) {
                        GlobalThread.sleepCurrentThreadUnException(0.025F);
                    }

                    GlobalThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            performLoadPhotoList(index, scrollPhotoListOffsetY, null);
                        }
                    });
                }
            }, GlobalThread.Type.NEW);
        } else {
            performLoadPhotoList(index, scrollPhotoListOffsetY, null);
        }
    }

    private void performLoadPhotoList(int index, final Runnable completion) {
        performLoadPhotoList(index, 0, completion);
    }

    /**
     * Selects the album on the shared list, resizes the grid for its picture count and rebinds
     * cells synchronously at scrollOffset. It then posts the completion, the onLoaded callback,
     * the scroll bar refresh and the ad load to run after the current main-thread work.
     */
    private void performLoadPhotoList(int index, int scrollOffset, final Runnable completion) {
        pictureInfoList.setIndex(index);

        photoContentLayout.refreshCells(getPhotoSortModeCount(), pictureInfoList.getPictureInfoSize());
        // Removing and re-adding the content layout makes the LinearLayout lay it out again at its
        // new measured height.
        scrollContentLayout.removeView(photoContentLayout);
        scrollContentLayout.addView(photoContentLayout);
        photoContentLayout.refreshPosition(scrollOffset, true);

        post(new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    completion.run();
                }

                onPhotoListListener.onLoaded();

                showAndRefreshScrollBar();

                photoContentLayout.refreshSubviewsForLoaded();
            }
        });
    }

    public void performShowCompleted() {
        photoContentLayout.refreshSubviewsForShowCompleted();
    }

    public void performHideCompleted() {
        photoContentLayout.refreshSubviewsForHideCompleted();
    }

    public void performSavePhotoListOffset() {
        // Stores the current scroll offset, which loadPhotoListAtSavedOffset and
        // loadPhotoList(index, true) read later.
        scrollPhotoListOffsetY = scrollView.getScrollY();
    }

    /**
     * Virtualized grid: its height covers all rows, but only pooled item layouts tagged with a
     * photo index are visible and positioned. A layout's tag is its bound index, or NO_POSITION
     * while it sits in the pool, and cellUsedLayouts and cellUsedLayoutMap hold the same bound
     * layouts.
     */
    private class ContentLayout extends ViewGroup {
        /**
         * Height actually measured: the grid plus the ad banner plus one bottom spacing, or
         * defaultContentHeight when that sum would be shorter.
         */
        private int viewContentHeight;
        private int defaultContentHeight;

        private Stack<GalleryPhotoListItemLayout> cellReusableLayouts;
        private LinkedList<GalleryPhotoListItemLayout> cellUsedLayouts;
        private Map<Integer, GalleryPhotoListItemLayout> cellUsedLayoutMap;

        private int cellContentCount;
        /**
         * Columns per row; getCellLength and the layout code treat 3 as three columns and anything
         * else as four.
         */
        private int cellContentSortCount;
        private int cellContentLineCount;
        private int cellContentHeight;
        private int cellSpacingLength;

        private LoadThread loadThread;

        private OnContentListener onContentListener;

        private int[] cell3PositionStart = new int[3];
        private int[] cell3PositionEnd = new int[3];
        private int[] cell3Width = new int[3];
        private int[] cell3Height = new int[3];
        private int cell3Length;

        private int[] cell4PositionStart = new int[4];
        private int[] cell4PositionEnd = new int[4];
        private int[] cell4Width = new int[4];
        private int[] cell4Height = new int[4];
        private int cell4Length;
        private int adBannerHeight = 0;
        private View adBannerView;
        private ControlBaseLayout adBannerLayout;

        public int getCellLength() {
            if (cellContentSortCount == 3) {
                return cell3Length;
            } else {
                return cell4Length;
            }
        }

        /**
         * Top offset of the row holding index; for example, index 10 with 4 columns, cell 265 and
         * spacing 4 gives 2 * 269 = 538.
         */
        public int getScrollY(int index) {
            return (index / cellContentSortCount) * (cellSpacingLength + getCellLength());
        }

        /**
         * First index of the row at offset top, with negative offsets clamped to 0; for example,
         * top 600 with a row pitch of 269 is row 2, which is index 8 in 4 columns.
         */
        public int getFirstVisibleIndex(int top) {
            if (top < 0) {
                top = 0;
            }

            int line = (int) Math.floor(
                    (float) top / (float) (cellSpacingLength + getCellLength())
            );

            return line * cellContentSortCount;
        }

        /**
         * Returns the first index of the row after the one reaching the viewport bottom, clamped
         * to the last photo. For example, top 0, viewport 1920 and pitch 269 give ceil(7.14) = 8
         * rows, which is index 32 in 4 columns, or 19 if there are only 20 photos; with no photos
         * it returns -1 and the caller binds nothing.
         */
        public int getLastVisibleIndex(int top) {
            int scrollViewHeight = 0;

            // The viewport height comes from the grandparent, the view that contains the
            // LinearLayout; it stays 0 while detached, which narrows the range to rows near top.
            if (getParent() != null &&
                    getParent() instanceof ViewGroup &&
                    ((ViewGroup) getParent()).getParent() != null &&
                    ((ViewGroup) getParent()).getParent() instanceof ViewGroup) {
                scrollViewHeight = ((ViewGroup) ((ViewGroup) getParent()).getParent()).getHeight();
            }

            int line = (int) Math.ceil(
                    (float) (top + scrollViewHeight) / (float) (cellSpacingLength + getCellLength())
            );

            int lastIndex = line * cellContentSortCount;

            if (lastIndex < cellContentCount) {
                return lastIndex;
            } else {
                return cellContentCount - 1;
            }
        }

        public void clearReusableLayouts() {
            clearReusableLayouts(-1, -1);
        }

        /**
         * Returns to the pool every bound layout whose index lies outside minIndex..maxIndex; the
         * default -1..-1 releases all of them. Layouts are collected first so that cellUsedLayouts
         * is not modified while it is being iterated.
         */
        public void clearReusableLayouts(int minIndex, int maxIndex) {
            List<GalleryPhotoListItemLayout> tempList = new LinkedList<>();

            for (GalleryPhotoListItemLayout mItemLayout : cellUsedLayouts) {
                int index = (int) mItemLayout.getTag();
                if (!(index >= minIndex && index <= maxIndex)) {
                    tempList.add(mItemLayout);
                }
            }

            for (GalleryPhotoListItemLayout mItemLayout : tempList) {
                cellUsedLayouts.remove(mItemLayout);
                cellUsedLayoutMap.remove(mItemLayout.getTag());

                cellReusableLayouts.push(mItemLayout);
                // Resetting the tag to NO_POSITION makes any pending loader work for this layout
                // skip it.
                mItemLayout.setTag(NO_POSITION);
                mItemLayout.setVisibility(INVISIBLE);
                mItemLayout.clearBitmap();
            }
        }

        public void refreshSubviewsForLoaded() {
            if (adBannerView != null) {
                GalleryAd.getAdapter().loadPhotoListAdView(adBannerView, null, null, true);
            }
        }

        public void refreshSubviewsForShowCompleted() {
        }

        public void refreshSubviewsForHideCompleted() {
            if (adBannerView != null) {
                GalleryAd.getAdapter().resetPhotoListAdView(adBannerView);
            }
        }

        public void refreshCells(int sortCount) {
            refreshCells(sortCount, cellContentCount);
        }

        /**
         * Recomputes the grid height for a new column count or photo count, remeasures at that
         * height, unbinds every cell and bumps the loader generation so queued thumbnails for the
         * old grid are dropped. Callers rebind with refreshPosition afterwards.
         */
        public void refreshCells(int nSortCount, int nContentCount) {
            cellContentCount = nContentCount;
            cellContentSortCount = nSortCount;
            // For example, 10 photos in 4 columns make 3 rows, and with 265-pixel cells and
            // spacing 4 the height is 3 * 265 + 4 * 4 = 811, since each row has spacing above it
            // and the last row also has spacing below.
            cellContentLineCount = (int) Math.ceil((float) cellContentCount / (float) cellContentSortCount);
            cellContentHeight = ((getCellLength() * cellContentLineCount) +
                    (cellSpacingLength * (cellContentLineCount + 1)));

            // A grid plus ad that is shorter than the visible area is stretched to fill it;
            // otherwise one extra spacing is added below.
            if ((cellContentHeight + adBannerHeight) < defaultContentHeight) {
                viewContentHeight = defaultContentHeight;
            } else {
                viewContentHeight = (cellContentHeight + adBannerHeight) + cellSpacingLength;
            }

            measure(getMeasuredWidthAndState(), MeasureSpec.makeMeasureSpec(viewContentHeight, MeasureSpec.EXACTLY));

            clearReusableLayouts();

            loadThread.clearBitmapThread();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height is always forced to viewContentHeight. Each bound layout gets its column's
            // width and the cell height, and is remeasured only when its size changed.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewContentHeight, MeasureSpec.EXACTLY));

            for (GalleryPhotoListItemLayout mItemLayout : cellUsedLayouts) {
                int index = (int) mItemLayout.getTag();
                int indexReminder = index % cellContentSortCount;

                int width = 0;
                int height = 0;
                if (cellContentSortCount == 3) {
                    width = cell3Width[indexReminder];
                    height = cell3Height[indexReminder];
                } else {
                    width = cell4Width[indexReminder];
                    height = cell4Height[indexReminder];
                }

                if (mItemLayout.getMeasuredWidth() != width || mItemLayout.getMeasuredHeight() != height) {
                    mItemLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                }
            }
            if (adBannerLayout != null && adBannerHeight > 0) {
                adBannerLayout.measure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(adBannerHeight, MeasureSpec.EXACTLY));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (GalleryPhotoListItemLayout mItemLayout : cellUsedLayouts) {
                int index = (int) mItemLayout.getTag();
                int indexReminder = index % cellContentSortCount;
                // Column comes from index % columns and row from index / columns, so top = spacing
                // + row * (cell + spacing).
                int indexMultiplier = (int) Math.floor((float) index / (float) cellContentSortCount);

                int left = 0;
                int right = 0;
                int top = 0;
                int bottom = 0;

                if (cellContentSortCount == 3) {
                    left = cell3PositionStart[indexReminder];
                    right = cell3PositionEnd[indexReminder];
                    top = cellSpacingLength + (indexMultiplier * (cell3Length + cellSpacingLength));
                    bottom = top + cell3Length;
                } else {
                    left = cell4PositionStart[indexReminder];
                    right = cell4PositionEnd[indexReminder];
                    top = cellSpacingLength + (indexMultiplier * (cell4Length + cellSpacingLength));
                    bottom = top + cell4Length;
                }

                // Rows from the fourth on are pushed below the ad banner
                if (adBannerHeight > 0 && viewContentHeight > defaultContentHeight && indexMultiplier >= 3) {
                    int adTopOffset = adBannerHeight + cellSpacingLength;
                    top += adTopOffset;
                    bottom += adTopOffset;
                }

                mItemLayout.layout(left, top, right, bottom);
            }
            if (adBannerLayout != null && adBannerHeight > 0) {
                // In a tall grid the banner sits right under row 2, for example at 3 * (4 + 265) +
                // 4 = 811, matching the shift applied to rows from the fourth on. In a grid no
                // taller than the visible area it is pinned to the bottom.
                int adTop = (viewContentHeight > defaultContentHeight) ? ((cellSpacingLength + getCellLength()) * 3) + cellSpacingLength : viewContentHeight - (adBannerHeight);
                adBannerLayout.layout(0, adTop,
                        getMeasuredWidth(), adTop + (adBannerHeight));
            }
        }

        public void refreshPosition(int offset, boolean isSync) {
            refreshPosition(offset, isSync, null);
        }

        /**
         * Binds pooled layouts to every index in a window around offset and unbinds the rest. Sync
         * mode covers 1.5 cells above through the viewport and decodes the first two rows of newly
         * bound cells on the calling thread; async mode also covers 1.5 cells below and queues
         * every decode. At most 150 cells can be bound at once, and Stack.pop throws
         * EmptyStackException if the window needs more.
         */
        public void refreshPosition(int offset, boolean isSync, final Runnable completion) {
            int syncCount = 0;
            int firstIndex = 0;
            int lastIndex = 0;

            if (isSync) {
                firstIndex = getFirstVisibleIndex((int) (offset - (1.5F * getCellLength())));
                lastIndex = getLastVisibleIndex(offset);
            } else {
                firstIndex = getFirstVisibleIndex((int) ((float) offset - (1.5F * getCellLength())));
                lastIndex = getLastVisibleIndex((int) ((float) offset + (1.5F * getCellLength())));
            }

            clearReusableLayouts(firstIndex, lastIndex);

            for (int i = firstIndex; i <= lastIndex; i++) {
                // Cells that are already bound keep their layout and bitmap; only indexes entering
                // the window are bound and loaded.
                if (!cellUsedLayoutMap.containsKey(i)) {
                    final GalleryPhotoListItemLayout mItemLayout = cellReusableLayouts.pop();
                    cellUsedLayouts.add(mItemLayout);
                    cellUsedLayoutMap.put(i, mItemLayout);

                    // Tag, Visibility 변경
                    mItemLayout.setTag(i);
                    mItemLayout.setVisibility(VISIBLE);

                    // Image 설정
                    mItemLayout.clearBitmap();
                    mItemLayout.setSelected(false);

                    if (isSync && syncCount < cellContentSortCount * 2) {
                        loadThread.addLoadBitmapSync(mItemLayout);
                        syncCount++;
                    } else {
                        loadThread.addLoadBitmap(mItemLayout);
                    }
                }
            }

            // The layout request runs on a later pass, and the completion is posted from inside
            // it, so the completion runs after the request is made.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                    if (completion != null) {
                        post(completion);
                    }
                }
            });
        }

        public void setOnContentListener(OnContentListener onContentListener) {
            this.onContentListener = onContentListener;
        }

        /**
         * Background dispatcher: item layouts are queued together with the index they had when
         * queued, and the loop hands each one that still matches to the pool. A result is applied
         * on the main thread only if the layout keeps that index and no refreshCells has run
         * since, which clearBitmapThreadCount tracks.
         */
        private class LoadThread extends Thread {
            private Queue<LoadThreadObject> loadLayoutQueue = new ConcurrentLinkedQueue<LoadThreadObject>();
            private volatile boolean releaseThread;

            /**
             * Generation counter bumped by refreshCells; each task captures it and drops its work
             * if it has changed.
             */
            private int clearBitmapThreadCount = 0;

            public void clearBitmapThread() {
                clearBitmapThreadCount++;
            }

            /**
             * Uses 3 core and 6 maximum threads with an unbounded queue; because that queue never
             * fills, no more than the 3 core threads are started.
             */
            private ThreadPoolExecutor bitmapThreadPool = new ThreadPoolExecutor(3, 6, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

            /**
             * Decodes on the calling thread and applies the bitmap immediately, for the first rows
             * of a synchronous refresh.
             */
            public void addLoadBitmapSync(final GalleryPhotoListItemLayout itemLayout) {
                BitmapResult bitmapResult = getBitmapResult(itemLayout);

                refreshLoadLayoutView(itemLayout);
                itemLayout.setBitmap(bitmapResult.bitmap, bitmapResult.loaded);
            }

            public void addLoadBitmap(final GalleryPhotoListItemLayout itemLayout) {
                refreshLoadLayoutView(itemLayout);
                addLoadThreadObject(new LoadThreadObject(itemLayout));
            }

            /**
             * Returns the cached thumbnail if there is one. Otherwise it loads the system
             * thumbnail (ContentResolver.loadThumbnail at 256 x 256 on Android Q and later,
             * MINI_KIND before), falls back to decoding the file at 1/4 sampling, then downscales
             * and rotates the result and caches it under "P" plus the picture id. A failed load
             * yields the gallery_none placeholder with loaded false, while an unbound layout or an
             * outer exception returns null.
             */
            private BitmapResult getBitmapResult(GalleryPhotoListItemLayout itemLayout) {
                Bitmap bitmap = null;

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    BitmapFactory.Options optionsShortest = new BitmapFactory.Options();
                    optionsShortest.inSampleSize = 4;

                    int imageOrientation = 0;
                    int sampleSizeByShortLength;
                    float scale = 1;
                    int position = (int) itemLayout.getTag();

                    if (position != NO_POSITION) {
                        GalleryPictureInfo pictureInfo = pictureInfoList.getPictureInfo(position);

                        imageOrientation = pictureInfo.getOrientation();
                        String pictureIdentifier = "P" + String.valueOf(pictureInfo.getId());
                        if (GalleryStoreManager.getManager().existsCacheBitmap(pictureIdentifier)) {
                            bitmap = GalleryStoreManager.getManager().getCacheBitmap(pictureIdentifier);
                        } else {
                            try {
                                Bitmap originalBitmap = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    originalBitmap = itemLayout.getContext().getContentResolver().loadThumbnail(pictureInfo.getUri(), new Size(256, 256), new CancellationSignal());
                                    // On this path no rotation is applied; only the size-based
                                    // scaling below.
                                    imageOrientation = 0;
                                } else {
                                    originalBitmap =  MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), pictureInfo.getId(), MediaStore.Images.Thumbnails.MINI_KIND, options);
                                }
                                if (originalBitmap == null)
                                    originalBitmap = BitmapFactory.decodeFile(pictureInfo.getUriPath(), optionsShortest);
                                if (originalBitmap == null)
                                    throw new RuntimeException();
                                
                                // Holds the longer side. Above 512 the bitmap is scaled to 1/4 and
                                // above 256 to 1/2, so 640 x 480 becomes 160 x 120, 300 x 200
                                // becomes 150 x 100, and 200 x 150 stays as it is.
                                sampleSizeByShortLength = Math.max(originalBitmap.getWidth(), originalBitmap.getHeight());

                                if (sampleSizeByShortLength > 512) {
                                    scale = .25F;
                                } else if (sampleSizeByShortLength > 256) {
                                    scale = .5F;
                                }

                                // A new bitmap is built only when rotation or scaling is needed.
                                // The matrix scales first, then rotates about the scaled image's
                                // center, and createBitmap applies both with filtering.
                                if (imageOrientation != 0 || scale != 1.0F) {
                                    int scaledWidth = (int) (originalBitmap.getWidth() * scale);
                                    int scaledHeight = (int) (originalBitmap.getHeight() * scale);

                                    Matrix matrix = new Matrix();
                                    matrix.setScale(scale, scale);
                                    matrix.postRotate(imageOrientation, (float)scaledWidth/(float)2, (float)scaledHeight/(float)2);
                                    bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
                                    
                                    // createBitmap can return the source itself, which must then
                                    // stay unrecycled.
                                    if (originalBitmap != bitmap) {
                                        originalBitmap.recycle();
                                    }
                                }
                                else {
                                    bitmap = originalBitmap;
                                }

                                // Cached even when unchanged, so the next bind of this picture
                                // skips decoding.
                                GalleryStoreManager.getManager().saveCacheBitmap(bitmap, pictureIdentifier);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        return null;
                    }

                    if (bitmap != null) {
                        return new BitmapResult(bitmap, true);
                    } else {
                        // The placeholder is returned with loaded false, marking the cell as not
                        // showing a real thumbnail.
                        int drawableId = GlobalResource.getId("drawable", "gallery_none");
                        bitmap = BitmapFactory.decodeResource(getContext().getResources(), drawableId);

                        return new BitmapResult(bitmap, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            class BitmapResult {
                Bitmap bitmap;
                Boolean loaded;

                BitmapResult(Bitmap bitmap, Boolean loaded) {
                    this.bitmap = bitmap;
                    this.loaded = loaded;
                }
            }

            /**
             * Sets the cell's bitmap size from the picture's dimensions, which are read once from
             * the file header with inJustDecodeBounds and stored on the picture info. For
             * orientations other than 0 and 180, width and height are swapped, so a 4000 x 3000
             * photo at 90 degrees is sized 3000 x 4000. Three-column cells get fill off and
             * four-column cells get fill on.
             */
            private void refreshLoadLayoutView(GalleryPhotoListItemLayout itemLayout) {
                // setTag 먼저 호출될 것이므로 itemLayout.getTag() 사용 가능
                int position = (int) itemLayout.getTag();
                GalleryPictureInfo pictureInfo = pictureInfoList.getPictureInfo(position);
                int imageOrientation = pictureInfo.getOrientation();

                if (!pictureInfo.isSized()) {
                    BitmapFactory.Options optionsForSize = new BitmapFactory.Options();
                    optionsForSize.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(pictureInfo.getUriPath(), optionsForSize);
                    pictureInfo.setSize(optionsForSize.outWidth, optionsForSize.outHeight);
                }

                if (imageOrientation == 0 || imageOrientation == 180) {
                    itemLayout.setBitmapSize(pictureInfo.getWidth(), pictureInfo.getHeight());
                } else {
                    itemLayout.setBitmapSize(pictureInfo.getHeight(), pictureInfo.getWidth());
                }

                if (cellContentSortCount == 3) {
                    itemLayout.setFill(false);
                } else {
                    itemLayout.setFill(true);
                }

                itemLayout.refreshBaseLayout();
            }

            /**
             * Captures the tag at enqueue time so the loop can tell whether the layout was rebound
             * before its turn came.
             */
            private class LoadThreadObject {
                private GalleryPhotoListItemLayout itemLayout;
                private Object tag;

                public LoadThreadObject(GalleryPhotoListItemLayout itemLayout) {
                    this.itemLayout = itemLayout;
                    this.tag = itemLayout.getTag();
                }

                public GalleryPhotoListItemLayout getItemLayout() {
                    return this.itemLayout;
                }

                public int getItemPosition() {
                    return (int) tag;
                }
            }

            /**
             * Only sets the flag: run exits at its next check and shuts the pool down, and core
             * threads may then time out after the one-second keep-alive.
             */
            public void release() {
                releaseThread = true;
                bitmapThreadPool.allowCoreThreadTimeOut(true);
            }

            public LoadThreadObject getLoadThreadObject() {
                return loadLayoutQueue.poll();
            }

            public void addLoadThreadObject(LoadThreadObject obj) {
                loadLayoutQueue.add(obj);
            }

            @Override
            public void run() {
                // Polls the queue with short sleeps, both when it is empty and when a poll returns
                // nothing.
                while (!releaseThread) {
                    if (!loadLayoutQueue.isEmpty()) {
                        LoadThreadObject loadThreadObject = null;

                        try {
                            loadThreadObject = getLoadThreadObject();
                        } catch (Exception ex) {
                        }

                        if (loadThreadObject != null) {
                            final GalleryPhotoListItemLayout loadLayout = loadThreadObject.getItemLayout();
                            final int currentPosition = loadThreadObject.getItemPosition();
                            final int nowPosition = (int) loadThreadObject.getItemLayout().getTag();
                            final int nowBitmapThreadCount = clearBitmapThreadCount;

                            // Skip layouts that were reused for another position since being queued
                            if (nowPosition != NO_POSITION && currentPosition == nowPosition) {
                                bitmapThreadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Index and generation are checked before decoding, after
                                        // decoding and again on the main thread, because the
                                        // layout can be rebound or the grid rebuilt at each of
                                        // those points.
                                        if (currentPosition == (int) loadLayout.getTag()) {
                                            if (nowBitmapThreadCount == clearBitmapThreadCount) {
                                                BitmapResult bitmapResult = getBitmapResult(loadLayout);
                                                if (currentPosition == (int) loadLayout.getTag()) {
                                                    if (nowBitmapThreadCount == clearBitmapThreadCount) {
                                                        GlobalThread.runSyncOnMain(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (currentPosition == (int) loadLayout.getTag()) {
                                                                    if (nowBitmapThreadCount == clearBitmapThreadCount) {
                                                                        loadLayout.setBitmap(bitmapResult.bitmap, bitmapResult.loaded);
                                                                        loadLayout.showPictureImageView();
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                        GlobalThread.sleepCurrentThreadUnException(0.0025F);
                                    }
                                });
                            }
                        } else {
                            GlobalThread.sleepCurrentThreadUnException(0.05F);
                        }
                        continue;
                    }

                    GlobalThread.sleepCurrentThreadUnException(0.05F);
                }
                bitmapThreadPool.shutdown();
            }
        }

        /**
         * Precomputes pixel geometry for both column modes from the given width. Cell length is
         * (width - spacing * (columns + 1)) / columns, floored, with the outer columns fixed to
         * the edges and an inner column absorbing the remainder. For example, width 1080, spacing
         * 4 and 3 columns give a 354 cell, with columns starting at 4, 362 and 722 and measuring
         * 354, 356 and 354 wide.
         */
        public ContentLayout(Context context, int width, int height, int scrollTopConditionHeight, int cellSpacingLength) {
            super(context);

            this.cellSpacingLength = cellSpacingLength;
            // Visible height below the title; the grid is never measured shorter than this.
            this.defaultContentHeight = height - scrollTopConditionHeight;
            this.cell3Length = (int) Math.floor(((float) (width - (cellSpacingLength * 4)) / (float) 3));

            this.cell3PositionStart[0] = this.cellSpacingLength;
            this.cell3PositionEnd[0] = this.cell3PositionStart[0] + this.cell3Length;
            this.cell3PositionStart[2] = width - this.cellSpacingLength - this.cell3Length;
            this.cell3PositionEnd[2] = width - this.cellSpacingLength;
            this.cell3PositionStart[1] = this.cell3PositionEnd[0] + this.cellSpacingLength;
            this.cell3PositionEnd[1] = this.cell3PositionStart[2] - this.cellSpacingLength;

            for (int i = 0; i < 3; i++) {
                this.cell3Width[i] = this.cell3PositionEnd[i] - this.cell3PositionStart[i];
                this.cell3Height[i] = this.cell3Length;
            }

            // For example, width 1080 and spacing 4 give a 265 cell with starts at 4, 273, 542 and
            // 811, all 265 wide; here the third column takes any remainder.
            this.cell4Length = (int) Math.floor(((float) (width - (cellSpacingLength * 5)) / (float) 4));

            this.cell4PositionStart[0] = this.cellSpacingLength;
            this.cell4PositionEnd[0] = this.cell4PositionStart[0] + this.cell4Length;
            this.cell4PositionStart[1] = this.cell4PositionEnd[0] + this.cellSpacingLength;
            this.cell4PositionEnd[1] = this.cell4PositionStart[1] + this.cell4Length;
            this.cell4PositionStart[3] = width - this.cellSpacingLength - this.cell4Length;
            this.cell4PositionEnd[3] = width - this.cellSpacingLength;
            this.cell4PositionStart[2] = this.cell4PositionEnd[1] + this.cellSpacingLength;
            this.cell4PositionEnd[2] = this.cell4PositionStart[3] - this.cellSpacingLength;

            for (int i = 0; i < 4; i++) {
                this.cell4Width[i] = this.cell4PositionEnd[i] - this.cell4PositionStart[i];
                this.cell4Height[i] = this.cell4Length;
            }

            cellContentSortCount = getPhotoSortModeCount();
            cellReusableLayouts = new Stack<GalleryPhotoListItemLayout>();
            cellUsedLayouts = new LinkedList<GalleryPhotoListItemLayout>();
            cellUsedLayoutMap = new LinkedHashMap<Integer, GalleryPhotoListItemLayout>();

            // Clicks count only on cells that report a loaded bitmap. When the activity's latest
            // request is the home-gallery one, the previously selected cell is unmarked if it
            // belongs to the current album and is still bound, then this cell is marked and
            // recorded. The click is then passed on with the cell's index.
            OnClickListener itemViewClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view instanceof GalleryPhotoListItemLayout) {
                        if (((GalleryPhotoListItemLayout) view).isBitmapLoaded()) {
                            if (GalleryActivity.getLatestRequestCode() == GalleryActivity.defaultRequestCode("REQ_HOME_GALLERY_INTENT")) {
                                if (pictureInfoList.getIndex() == selectedAlbumIndex) {
                                    for (GalleryPhotoListItemLayout mItemLayout : cellUsedLayouts) {
                                        if ((int) mItemLayout.getTag() == selectedPhotoItemIndex) {
                                            mItemLayout.setSelected(false);
                                            break;
                                        }
                                    }
                                }

                                view.setSelected(true);
                                selectedAlbumIndex = pictureInfoList.getIndex();
                                selectedPhotoItemIndex = (int) view.getTag();
                            }

                            if (onContentListener != null) {
                                onContentListener.onContentClick(view, (int) view.getTag());
                            }
                        }
                    }
                }
            };
            // Fixed pool of 150 layouts, all added as children once and afterwards only hidden or
            // shown; it caps how many cells can be bound at the same time.
            for (int i = 0; i < 150; i++) {
                GalleryPhotoListItemLayout mItemLayout = new GalleryPhotoListItemLayout(context);
                mItemLayout.setOnClickListener(itemViewClickListener);
                mItemLayout.setTag(NO_POSITION);
                mItemLayout.debugTag = i;
                mItemLayout.setVisibility(INVISIBLE);

                addView(mItemLayout);
                cellReusableLayouts.push(mItemLayout);
            }

            // The banner height set here shifts rows and sizes the grid in refreshCells, onMeasure
            // and onLayout; with no ad it stays 0 and none of that applies.
            if (GalleryAd.useAd()) {
                adBannerHeight = GalleryAd.getAdapter().getPhotoListAdViewHeight();
                adBannerView = GalleryAd.getAdapter().getPhotoListAdView(context);
                adBannerLayout = new ControlBaseLayout(context);
                adBannerLayout.addView(adBannerView);
                adBannerLayout.setViewAlignment(ControlBaseLayout.ViewAlignment.FILL);
                addView(adBannerLayout);
            }

            // The loader starts together with the view; release and onAttachedToWindow replace it
            // across a detach and a reattach.
            loadThread = new LoadThread();
            loadThread.start();
        }
    }
}
