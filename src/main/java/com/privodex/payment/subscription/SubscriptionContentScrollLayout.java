/*
 * A horizontally auto-scrolling strip of subscription feature tiles. The constructor inflates
 * CONTENT_LENGTH copies of a tile for each of the eight types. onFinishInflate finds the
 * RelayHorizontalScrollView child, inserts a FrameLayout content layer, creates the shared loader,
 * and posts tile layout, the scroll listener and the start of scrolling. Each frame callback
 * advances a float offset by elapsed time times speed and wraps it into the second cycle, so the
 * strip does not run out of repeated content; a drag pauses auto-scrolling and its end resumes it.
 * Owners call willDismiss, then didDismiss, to stop frames and animations and release drawables.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.R;
import com.privodex.lang.time.Time;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class SubscriptionContentScrollLayout extends RefConstraintLayout implements GlobalThread.FrameCallback {

    /**
     * Constant names are compared case-insensitively with the type strings that the layouts and
     * loader pass around; the lists here use toString().
     */
    public enum ThumbnailType {
        BGM, FILTER, HD, NO_ADS, STICKER, TEXT, TRANSITION, DESIGN_ASSET;

        public String asString() {

            if (this == BGM) {
                return "BGM";
            } else if (this == FILTER) {
                return "FILTER";
            } else if (this == HD) {
                return "HD";
            } else if (this == NO_ADS) {
                return "NO_ADS";
            } else if (this == STICKER) {
                return "STICKER";
            } else if (this == TEXT) {
                return "TEXT";
            } else if (this == TRANSITION) {
                return "TRANSITION";
            } else if (this == DESIGN_ASSET) {
                return "DESIGN_ASSET";
            }

            // Every declared constant returns above, so none of them reaches this line.
            return "";
        }
    }

    /**
     * The full type sequence is repeated this many times: 4 × 8 types = 32 tiles.
     */
    private final static int CONTENT_LENGTH = 4;

    /**
     * mFrameCallbackEnabled starts true and is only ever set false, by stopAutoScrolling and
     * willDismiss; once it is false, the frame chain ends and no shown code turns it back on.
     */
    private AtomicBoolean mAutoScrollingEnabled, mFrameCallbackEnabled;
    /**
     * A float accumulator keeps sub-pixel progress that an int would lose: 38 units/s at 60 frames
     * per second is about 0.63 per frame.
     */
    private float mScrollOffsetX = 0.0f;
    /**
     * An invalid time means the next frame only records a baseline, so the first step is zero.
     */
    private Time mFrameTime;
    private SubscriptionContentItemLoader mContentItemLoader;

    private RelayHorizontalScrollView mScrollView;
    private FrameLayout mScrollLayout;
    private ArrayList<SubscriptionContentItemLayout> mContentItemList;

    private int mFirstCreateItemCount = 0;

    /**
     * Pixel width of one pass through all eight types; set in initThumbnailViews.
     */
    private int mScrollWidth;

    private ArrayList<String> mThumbnailTypeList;
    private ArrayList<String> mThumbnailOrderList;
    private int mThumbnailTypeCount = 0;

    public SubscriptionContentScrollLayout(Context context) {
        super(context);

        initContentLayouts();
    }
    public SubscriptionContentScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initContentLayouts();
    }
    public SubscriptionContentScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initContentLayouts();
    }

    /**
     * The type list must exist before the loop, whose bound depends on its size; mScrollLayout is
     * still null here, so the tiles are inflated with no parent and attached later.
     */
    private void initContentLayouts() {

        initThumbnailTypeList();
        initItemDataList();

        mContentItemList = new ArrayList<>();
        for (int i=0; i<CONTENT_LENGTH*mThumbnailTypeList.size(); i++) {

            LayoutInflater inflateService = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            SubscriptionContentItemLayout contentItemLayout = (SubscriptionContentItemLayout) inflateService.inflate(R.layout.subscription_content_layout, mScrollLayout, false);
            mContentItemList.add(contentItemLayout);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (subView, subId) -> {
            if (subView instanceof RelayHorizontalScrollView) {
                mScrollView = (RelayHorizontalScrollView) subView;
            }
        });

        // Invalid, so the first frame sets the baseline.
        mFrameTime = Time.invalid();

        mScrollLayout = new FrameLayout(getContext());
        mScrollView.addView(mScrollLayout);
        mScrollView.setHorizontalScrollBarEnabled(false);

        mAutoScrollingEnabled = new AtomicBoolean(false);
        mFrameCallbackEnabled = new AtomicBoolean(true);

        mContentItemLoader = new SubscriptionContentItemLoader();
        // A preload count of 0 sends every tile's animation through the background executor.
        mContentItemLoader.setPreloadCount(0);

        // Posting defers this work until after inflation, so getLayoutParams() can be read; tiles
        // must exist before the listener, and both before scrolling starts.
        post(() -> {
            initThumbnailViews();
            addScrollListener();
            scrollingStart();
        });
    }

    private void initThumbnailTypeList() {
        mThumbnailTypeList = new ArrayList<>();

        mThumbnailTypeList.add(ThumbnailType.FILTER.toString());
        mThumbnailTypeList.add(ThumbnailType.TEXT.toString());
        mThumbnailTypeList.add(ThumbnailType.TRANSITION.toString());
        mThumbnailTypeList.add(ThumbnailType.STICKER.toString());
        mThumbnailTypeList.add(ThumbnailType.DESIGN_ASSET.toString());
        mThumbnailTypeList.add(ThumbnailType.BGM.toString());
        mThumbnailTypeList.add(ThumbnailType.HD.toString());
        mThumbnailTypeList.add(ThumbnailType.NO_ADS.toString());
    }

    private void initItemDataList() {

        mThumbnailTypeCount = mThumbnailTypeList.size();
        mFirstCreateItemCount = mThumbnailTypeCount * 10;

        mThumbnailOrderList = new ArrayList<>();

        for (int i=0; i<mFirstCreateItemCount; i++) {

            int currentOffset = i % mThumbnailTypeCount;
            String key = mThumbnailTypeList.get(currentOffset);
            mThumbnailOrderList.add(key);
        }
    }

    private void initThumbnailViews() {

        if (mScrollLayout == null) {
            return;
        }

        int startMarginPx = GlobalResource.getPxInt(7.0f);
        int endMarginPx = GlobalResource.getPxInt(8.0f);

        int topMarginPx = GlobalResource.getPxInt(15.0f);
        int bottomMarginPx = GlobalResource.getPxInt(15.0f);

        // Uses the declared layout height, so that height is expected to be a fixed pixel value;
        // example: height 200 and margins 15/15/7/8 px give a 170 px tile in a 185 px slot.
        int itemHeightPx = getLayoutParams().height;

        itemHeightPx = itemHeightPx - topMarginPx - bottomMarginPx;
        int itemWidthPx = itemHeightPx + startMarginPx + endMarginPx;

        int currentWidth = 0;

        for (int i=0; i<CONTENT_LENGTH*mThumbnailTypeList.size(); i++) {

            // i % 8 cycles the types, so FILTER through NO_ADS repeats four times.
            int currentOffset = i % mThumbnailTypeList.size();

            FrameLayout.LayoutParams dataLayoutParams = new FrameLayout.LayoutParams(itemWidthPx, itemHeightPx);
            dataLayoutParams.setMarginStart(currentWidth);

            SubscriptionContentItemLayout subView = mContentItemList.get(i);
            ViewGroup.LayoutParams subViewLayoutParams = subView.getLayoutParams();

            // The loader must be set before setThumbnailType, which reads it.
            subView.initDrawableMap(mContentItemLoader);
            subView.setLayoutParams(dataLayoutParams);
            subView.setThumbnailType(mThumbnailTypeList.get(currentOffset));
            // The tile height serves as the width budget for the caption.
            subView.setTitleText(mThumbnailTypeList.get(currentOffset), itemHeightPx);

            mScrollLayout.addView(subView);

            // Each slot advances by itemWidthPx, which already includes both margins.
            currentWidth = currentWidth + startMarginPx + endMarginPx + itemHeightPx;

            // After the eighth tile, currentWidth covers one full cycle: 8 × 185 = 1480 in the
            // example.
            if ((i == mThumbnailTypeList.size() - 1)) {

                // Scroll width 설정.
                mScrollWidth = currentWidth;
            }
        }

        // The content layer spans all 32 slots: 5920 px in the example.
        FrameLayout.LayoutParams dataLayoutParams = new FrameLayout.LayoutParams(currentWidth, itemHeightPx);
        mScrollLayout.setLayoutParams(dataLayoutParams);
    }

    private void scrollingStart() {
        mAutoScrollingEnabled.set(true);
        GlobalThread.postFrameCallback(this);
    }

    private void scrollingEnd() {
        mAutoScrollingEnabled.set(false);
    }

    /**
     * Offsets below n cycles are kept; larger ones become one cycle plus the remainder, which
     * lands in [W, 2W). Example: W = 1480, n = 2, offset 3000.5 → floor 3000, 3000 % 1480 = 40,
     * plus 0.5 → 1520.5.
     */
    private float scrollingGetWrapX(float fullScrollX, int n){

        if (fullScrollX < mScrollWidth * n){
            return fullScrollX;
        }

        int scrollX = (int) Math.floor(fullScrollX);
        float distTo0 = scrollX % mScrollWidth + (fullScrollX - scrollX);
        return mScrollWidth + distTo0;
    }

    private void scrollingTime(Time scrollingTime) {

        // Seconds × speed × the pixel value of 1; a 16 ms frame at 1 px per unit moves 0.608 px.
        mScrollOffsetX += scrollingTime.getSeconds() * defaultScrollSpeed() * GlobalResource.getPx(1.0f);
        mScrollOffsetX = scrollingGetWrapX(mScrollOffsetX, 2);
        mScrollView.setScrollX((int) mScrollOffsetX, false, false);
    }

    private void addScrollListener() {

        mScrollView.setOnScrollEventListener(new RelayHorizontalScrollView.OnScrollEventListener() {
            @Override
            public void onScrollEvent(View scrollView, int scrollX, int scrollY, int scrollOffsetX, int scrollOffsetY, RelayHorizontalScrollView.EventState eventState) {
                // The end state resumes auto-scrolling; every other state pauses it and resyncs
                // the offset to the user's position. The frame time is invalidated so the resume
                // does not jump by the length of the pause.
                if (eventState.isEnded()) {

                    scrollingStart();

                } else {

                    scrollingEnd();

                    mScrollOffsetX = scrollingGetWrapX(mScrollView.getScrollX(), 1);
                    mFrameTime = Time.invalid();
                }
            }
        });
    }

    @Override
    public void doFrameTime(Time frameTime) {

        if (mFrameTime.isInvalid()) {

            mFrameTime = frameTime.clone();
        }

        // The callback reposts itself only while both flags are true; otherwise the chain ends
        // after this frame.
        if (mAutoScrollingEnabled.get() && mFrameCallbackEnabled.get()) {
            scrollingTime(frameTime.subtract(mFrameTime));
            mFrameTime = frameTime.clone();
            GlobalThread.postFrameCallback(this);
        }
    }

    /**
     * Units per second, scaled by getPx(1.0f) in scrollingTime; protected, so a subclass can
     * change it.
     */
    protected float defaultScrollSpeed() {
        return 38.0f;
    }

    /**
     * Stops frames and animations but keeps the drawables; call didDismiss afterward to release
     * them.
     */
    public void willDismiss() {
        mFrameCallbackEnabled.set(false);
        stopAllItemDrawable();
    }

    /**
     * Afterward mContentItemList is null, so later stop and clear calls skip the tiles.
     */
    public void didDismiss() {
        mContentItemLoader.destroy();
        clearAllItemLayout();
    }

    /**
     * Same effect as willDismiss: the frame chain ends and animations stop.
     */
    public void stop() {
        stopAutoScrolling();
        stopAllItemDrawable();
    }

    public void stopAutoScrolling() {
        mFrameCallbackEnabled.set(false);
    }

    public void stopAllItemDrawable() {

        if (mContentItemList != null) {
            for (SubscriptionContentItemLayout contentItemLayout : mContentItemList) {
                if (Objects.nonNull(contentItemLayout)) {
                    contentItemLayout.stopDrawable();
                }
            }
        }
    }

    public void clearAllItemLayout() {

        if (mContentItemList != null) {
            for (SubscriptionContentItemLayout contentItemLayout : mContentItemList) {
                if (Objects.nonNull(contentItemLayout)) {
                    contentItemLayout.clearDrawable();
                }
            }

            // Nulling the list makes later stopAllItemDrawable and clearAllItemLayout calls do
            // nothing.
            mContentItemList.clear();
            mContentItemList = null;
        }
    }
}
