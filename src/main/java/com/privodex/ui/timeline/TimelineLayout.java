package com.privodex.ui.timeline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.ui.ScrollView;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.ui.timeline.gesture.TimelineGesture;
import com.privodex.ui.timeline.gesture.TimelineGestureManager;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.layout.MainLayout;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.model.TimelineScrollViewManager;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.view.ClockLayout;
import com.privodex.util.PositionUtil;
import com.privodex.util.UIUtil;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Multi track timeline layout.
 *
 */
public class TimelineLayout extends RefFrameLayout implements TimelineGesture.OnListener ,
                                                                MainLayout.OnEventListener,
                                                                RelayHorizontalScrollView.OnScrollEventListener {

    // Tag
    private static final String TAG = "TimelineLayout";

    // Timeline layout type
    public enum Type {
        MAIN_RULER(0),
        MAIN_RULER_SUB(0x000f),
        MAIN_SUB(0x00f0),
        CUT(0x1000),
        TRIM(0x2000),
        SPLIT(0x3000),
        FOCUS_RULER(0x4000);


        private int mValue;

        Type(int value) {
            mValue = value;
        }

        int asInt() {
            return mValue;
        }

        /**
         * TRIM and CUT share the TRIM ruler. FOCUS_RULER and the main types use NORMAL.
         */
        TimelineRuler.Type asRulerType() {
            switch (this) {
                case TRIM:
                case CUT:
                    return TimelineRuler.Type.TRIM;
                case SPLIT:
                    return TimelineRuler.Type.SPLIT;
                default:
                    return TimelineRuler.Type.NORMAL;
            }
        }

        /**
         * Unknown values fall back to MAIN_RULER, the same as the value 0.
         */
        public static Type valueOf(int value) {

            for (Type elem : Type.values()) {
                if (elem.asInt() == value)
                    return elem;
            }

            // Return default value if invalid value received.
            return Type.MAIN_RULER;
        }

        public boolean isTrimCut() {
            return this == TimelineLayout.Type.TRIM || this == TimelineLayout.Type.CUT;
        }

        public boolean isShownTimeLayout() {
            return this == TimelineLayout.Type.MAIN_RULER || this == TimelineLayout.Type.SPLIT;
        }

        public boolean hasFocus() {
            return this == TimelineLayout.Type.FOCUS_RULER;
        }

        /**
         * Every type except FOCUS_RULER has a main layout.
         */
        public boolean hasMainLayout() {
            return this == TimelineLayout.Type.MAIN_RULER_SUB || this == TimelineLayout.Type.MAIN_RULER ||
                    this == TimelineLayout.Type.MAIN_SUB || this == TimelineLayout.Type.TRIM ||
                    this == TimelineLayout.Type.CUT || this == TimelineLayout.Type.SPLIT;
        }

        /**
         * Every type except MAIN_SUB has a ruler.
         */
        public boolean hasRulerLayout() {
            return this == TimelineLayout.Type.MAIN_RULER_SUB || this == TimelineLayout.Type.MAIN_RULER ||
                    this == TimelineLayout.Type.TRIM || this == TimelineLayout.Type.CUT ||
                    this == TimelineLayout.Type.SPLIT || this == TimelineLayout.Type.FOCUS_RULER;
        }

        public boolean hasSubLayout() {
            return this == TimelineLayout.Type.MAIN_RULER_SUB || this == TimelineLayout.Type.MAIN_SUB;
        }

        public boolean isTrimLayout() {
            return this == TimelineLayout.Type.TRIM || this == TimelineLayout.Type.CUT ||
                    this == TimelineLayout.Type.SPLIT;
        }
    }

    public enum BackgroundType {
        TYPE_0(0, R.drawable.av_timeline_background_0),
        TYPE_1(1, R.drawable.av_timeline_background_1),
        TYPE_2(2, R.drawable.av_timeline_background_2);

        private int mValue;
        private int mResourceId;

        BackgroundType(int value, int resourceId) {
            mValue = value;
            mResourceId = resourceId;
        }

        public int asInt() {
            return mValue;
        }

        public int asResourceId() {
            return mResourceId;
        }

        public static BackgroundType valueOf(int value) {

            for (BackgroundType elem : BackgroundType.values()) {
                if (elem.asInt() == value)
                    return elem;
            }

            // Unknown values fall back to TYPE_0.
            return BackgroundType.TYPE_0;
        }
    }

    // Touch Type
    public enum TouchDirection {
        NONE,
        HORIZONTAL,
        VERTICAL,
        SCALE;

        public boolean isScale() {
            return this == TimelineLayout.TouchDirection.SCALE;
        }
    }

    // Touch State
    public enum TouchState {
        NONE,
        CONFIRMED,
        FINALIZED;

        public boolean isConfirmed() {
            return this == TimelineLayout.TouchState.CONFIRMED;
        }

        public boolean isFinalized() {
            return this == TimelineLayout.TouchState.FINALIZED;
        }
    }



    // Detect finger touches
    private PointF mBeginPoint = new PointF(0.f, 0.f);

    // Counts move events; the touch is confirmed after 5 of them
    private int mTouchCount = 0;

    // Point count
    private int mPointCount = 0;

    // Store touch state
    private TouchState mTouchState = TouchState.NONE;

    // Determines if timeline is scrolling
    private boolean mScrolling = false;

    // Determines if should ignore update clock time
    private boolean mIgnoringUpdateClockTime = false;



    // Timeline parameter
    private TimelineContent mContent;
    private TimelineRuler mRuler;
    private TimelineScrollView mScrollView;


    // Layout
    private ImageView mAddClipView;
    private ImageView mLineGlowView;
    private View mLineView;
    private ClockLayout mClockLayout;

    // Tutorial
    private RefConstraintLayout mAddClipTapHereWrapLayout;
    private SingleLineTextView mAddClipTapHereView;
    protected AnimatorSet mAddClipTapHereAnimatorSet;


    private double mContentScrollWidth;


    // Event listener
    private TimelineLayout.OnEventListener mEventListener;
    private OnTimelineTrimmerEventListener mTimelineTrimmerEventListener;



    // Timeline layout type
    private TimelineLayout.Type mType;


    // Timeline layout background type
    private TimelineLayout.BackgroundType mBackgroundType;


    // Clip's border length
    private int mClipBorderLength;


    // Measured width
    private double mMeasuredWidth;


    // This variable is saved before scaled divisor.
    protected double mScaleDivisorBegan;

    // This variable is calculated how many called about scaling.
    protected AtomicInteger mScalingTotalIndex;

    // Current touch direction.
    private TouchDirection mTouchDirection = TouchDirection.NONE;

    // Determines if this layout is destroyed
    protected boolean mDestroyed;


    public TimelineLayout(Context context) {
        super(context);
    }

    public TimelineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attr) {

        super.initStyle(context, attr);

        Log.aInit();


        // Initialize attribute
        TypedArray array = getContext().obtainStyledAttributes(attr, R.styleable.TimelineLayoutBase);

        // Defaults of 0 map to MAIN_RULER and TYPE_0.
        int typeValue = 0;
        int backgroundTypeValue = 0;

        // Get value is needed for later processes.
        try {

            // Set measured width
            if (refStyle.width > 0) {
                // A positive style width fixes this view's width; otherwise the display width is
                // used. onMeasure enforces this width whatever the parent asks.
                mMeasuredWidth = (double)refStyle.width;
            } else {
                mMeasuredWidth = GlobalFeature.getDisplaySize().width;
            }

            typeValue = array.getInteger(R.styleable.TimelineLayoutBase_type, 0);
            backgroundTypeValue = array.getInteger(R.styleable.TimelineLayoutBase_backgroundType, 0);


        } finally {
            array.recycle();
        }

        // Initialize enum
        mType = TimelineLayout.Type.valueOf(typeValue);
        mBackgroundType = TimelineLayout.BackgroundType.valueOf(backgroundTypeValue);


        // Check border length
        if (refStyle.length == 0) {
            // A border length of 0 means unset and falls back to 1 px.
            mClipBorderLength = GlobalResource.getPxInt(1);
        } else {
            mClipBorderLength = refStyle.length;
        }


        // Init and set ruler
        mRuler = new TimelineRuler(mType.asRulerType());

        // Create manager
        String tag = getHashCodeString();
        // Both managers are keyed by this view's hash code string, and destroy() removes them with
        // the same key.
        TimelineScrollViewManager.newManager(tag);
        TimelineGestureManager.newManager(getContext(), tag);


        // Create scroll view.
        mScrollView = new TimelineScrollView(getContext());
        mScrollView.setOnScrollEventListener(this);

        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.initContent(mRuler, mType);

        mContent = mScrollView.getContent();
        mContent.setGestureListener(this);
        mContent.getMainLayout().setOnEventListener(this);


        mContent.getGestureManager().setTargetView(this);
        addView(mScrollView);


        // Initialize line glow view
        mLineGlowView = new ImageView(getContext());
        mLineGlowView.setAlpha(0.f);
        mLineGlowView.setImageDrawable(GlobalResource.getDrawable("trim_split_glow"));
        mLineGlowView.setLayoutParams(new FrameLayout.LayoutParams(
                (int)getLineGlowViewWidth(), (int)getLineViewHeight()));

        addView(mLineGlowView);


        // Initialize line view
        mLineView = new View(getContext());
        mLineView.setLayoutParams(new FrameLayout.LayoutParams(
                (int)getLineWidth(), (int)getLineViewHeight()));
        mLineView.setBackgroundColor(Color.WHITE);

        addView(mLineView);

        // Hidden for TRIM and CUT.
        showHideLineView(!mType.isTrimCut());


        // Initialize time layout
        mClockLayout = new ClockLayout(getContext());
        mClockLayout.setLayoutParams(new FrameLayout.LayoutParams(
                (int)getTimeViewWidth(), (int)getTimeViewHeight()));
        mClockLayout.setBackgroundResource(mBackgroundType.asResourceId());

        addView(mClockLayout);


        // Add clip button only for main ruler type.
        if (mType == TimelineLayout.Type.MAIN_RULER) {

            // Initialize add clip button
            mAddClipView = new ImageView(getContext());
            mAddClipView.setLayoutParams(new FrameLayout.LayoutParams(
                    getAddClipViewWidth(), getAddClipViewHeight()));
            mAddClipView.setImageDrawable(GlobalResource.getDrawable("edit_add"));

            addView(mAddClipView);

            // Init and create tutorial views and animation.
            initAddClipTapHere();
        }


        // Create count atomic integer
        mScalingTotalIndex = new AtomicInteger();
        TimelineGestureManager.manager().getTimelineGesture().setView(this);
        TimelineScrollViewManager.manager().setHorizontalScrollView(mScrollView);


        showHideAddClipTapHereView(false);

        mDestroyed = false;
    }

    private void initAddClipTapHere() {

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        mAddClipTapHereView = new SingleLineTextView(getContext());
        mAddClipTapHereView.setText(GlobalResource.getString("tap_here_make_video_edit"));
        mAddClipTapHereView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        mAddClipTapHereView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.f);
        mAddClipTapHereView.setPadding(GlobalResource.getPxInt(15),
                GlobalResource.getPxInt(6), 0, 0);
        mAddClipTapHereView.setTextColor(Color.WHITE);
        mAddClipTapHereView.setLayoutParams(params);

        mAddClipTapHereWrapLayout = new RefConstraintLayout(getContext());
        FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(
                getAddClipTutorialWidth(), LayoutParams.WRAP_CONTENT);

        mAddClipTapHereWrapLayout.setLayoutParams(wrapParams);
        mAddClipTapHereWrapLayout.setBackground(GlobalResource.getDrawable("taphere_side"));
        mAddClipTapHereWrapLayout.addView(mAddClipTapHereView);

        addView(mAddClipTapHereWrapLayout);

        showHideAddClipTapHereView(false);


        // Start animation
        startTapHereAnimation(mAddClipTapHereView);
    }

    public void startTapHereAnimation(SingleLineTextView singleLineTextView) {

        ObjectAnimator fadeOut = GlobalAnimator.getObjectAnimator(singleLineTextView,
                GlobalAnimator.Property.ALPHA, 1.f, 0.5f);
        fadeOut.setDuration(800L);

        ObjectAnimator pauseAnimation = GlobalAnimator.getObjectAnimator(singleLineTextView,
                GlobalAnimator.Property.ALPHA, 1.f, 1.f);
        pauseAnimation.setDuration(400L);

        ObjectAnimator fadeIn = GlobalAnimator.getObjectAnimator(singleLineTextView,
                GlobalAnimator.Property.ALPHA, 0.5f, 1.f);
        fadeIn.setDuration(800L);


        // Listeners must be removed before cancel(). cancel() also delivers onAnimationEnd, and
        // the listener below would then restart the set it is meant to stop.
        if (mAddClipTapHereAnimatorSet != null) {
            mAddClipTapHereAnimatorSet.removeAllListeners();
            mAddClipTapHereAnimatorSet.cancel();

            mAddClipTapHereAnimatorSet = null;
        }

        mAddClipTapHereAnimatorSet = new AnimatorSet();
        // One cycle is 800 ms fade out to half alpha, 800 ms fade in, then 400 ms hold, so 2000 ms
        // in total. The end listener restarts the set, so it loops until its listeners are
        // removed.
        mAddClipTapHereAnimatorSet.playSequentially(fadeOut, fadeIn, pauseAnimation);

        mAddClipTapHereAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mAddClipTapHereAnimatorSet.start();
            }
        });

        mAddClipTapHereAnimatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Same teardown as in startTapHereAnimation: listeners are dropped first so cancel()
        // cannot trigger the restart.
        if (mAddClipTapHereAnimatorSet != null) {
            mAddClipTapHereAnimatorSet.removeAllListeners();
            mAddClipTapHereAnimatorSet.cancel();

            mAddClipTapHereAnimatorSet = null;
        }
    }

    /**
     * Returning false lets alpha be applied per child without an offscreen layer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Destroy all values and objects in timeline layout.
     */
    public void destroy() {

        Log.aDestroy();

        if (mScrollView != null) {
            mScrollView.setOnScrollEventListener(null);
            mScrollView = null;
        }

        if (mContent != null) {
            mContent.destroy(mType);
            mContent = null;
        }

        mEventListener = null;
        mTimelineTrimmerEventListener = null;

        String hash = getHashCodeString();
        TimelineScrollViewManager.destroyManager(hash);
        TimelineGestureManager.destroyManager(hash);

        if (mAddClipTapHereAnimatorSet != null) {
            mAddClipTapHereAnimatorSet.removeAllListeners();
            mAddClipTapHereAnimatorSet.cancel();
        }
        mAddClipTapHereAnimatorSet = null;

        mDestroyed = true;
    }


    /**
     * Intercept all touch events.
     * @return Always true.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children never receive touches directly. onTouchEvent forwards each event by hand to the
        // main layout, the scroll views and the gesture manager.
        return true;
    }

    /**
     * Get unique value of this view.
     * @return a hash code string
     */
    public String getHashCodeString() {
        return String.valueOf(hashCode());
    }


    /***
     * This method is changed current track.
     * @param track Current track model
     */
    public void changeTrack(MultiTrack track) {
        changeTrack(track, null);
    }

    /**
     * This method is changed current track.
     * @param track Current track model
     * @param scrollTime Timeline scroll start time
     */
    public void changeTrack(MultiTrack track, Time scrollTime) {
        changeTrack(track, scrollTime, false, false, false);
    }

    /**
     * This method is changed current track.
     * @param track Current track model
     * @param resetScale Passed to the content when setting the track.
     * @param resetTime Determines if refresh and request layout.
     * @param invalidate Determines if reset thumbnails.
     */
    public void changeTrack(MultiTrack track, boolean resetScale, boolean resetTime, boolean invalidate) {
        changeTrack(track, null, resetScale, resetTime, invalidate);
    }

    /**
     * This method is changed current track.
     * @param track Current track model
     * @param scrollTime Timeline scroll start time
     * @param resetScale Passed to the content when setting the track.
     * @param resetTime Determines if refresh and request layout.
     * @param invalidate Determines if reset thumbnails.
     */
    public void changeTrack(MultiTrack track, Time scrollTime, boolean resetScale, boolean resetTime, boolean invalidate) {

        // The scroll position is read before the ruler and content take the new track. A given
        // scrollTime replaces it with that time's position.
        double currentScrollX = mScrollView.getScrollX();

        // Set target time scroll.
        if (scrollTime != null) {
            currentScrollX = calculateScrollX(scrollTime);
        }

        mRuler.setTrack(track);
        mContent.setTrack(track, resetScale);

        // Posted, so the clock reads the scroll position and track end after the refresh below has
        // run.
        mClockLayout.post(() -> {
            mClockLayout.setTime(mRuler.getSecondFromPoint(mScrollView.getScrollX()),
                    track.getTrackEndTimePassRanged().getSeconds());
        });

        // resetTime drives both the refresh and the layout request.
        refreshAndRequestLayout(resetTime, resetTime, getMeasuredHeight());


        // Reset thumbnails.
        if (invalidate) {
            mContent.getMainLayout().invalidateThumbnail();
        }

        // The thumbnail window starts half the screen's short side to the left of the scroll
        // position.
        mContent.getMainLayout().updateThumbnail((int)currentScrollX - (GlobalFeature.getScreenShortLength() / 2));



        // Jumps to scrollTime without animation once the new track is laid out.
        if (scrollTime != null) {
            setTime(scrollTime, false);
        }
    }

    /**
     * Change track, but all variables that are ruler etc. maintain scale value before it changed.
     * @param track
     * @param resetTime
     */
    public void changeTrackProtectScale(MultiTrack track, boolean resetTime) {

        // Keep current ruler scale divisor.
        double beforeScaleDivider = mRuler.getScaleDivisor();

        mRuler.setTrack(track);
        mRuler.changeScaleDivisor(beforeScaleDivider);
        mContent.setTrack(track);

        if (!resetTime) {
            mClockLayout.post(() -> mClockLayout.setTime(0, track.getTrackEndTimePassRanged().getSeconds()));
        }

        refreshAndRequestLayout(true, false, getMeasuredHeight());
    }

    public void changeTrackAndType(MultiTrack track, Type type) {

        if (mType != type) {
            mType = type;
        }

        mRuler.changeType(mType.asRulerType());
        showHideLineView(!mType.isTrimCut());
        // Unlike changeType, this also shows the clock for MAIN_RULER and SPLIT and hides it for
        // the other types.
        showHideTimeLayout(type.isShownTimeLayout());
        mRuler.setTrack(track);
        mContent.setTrack(track);

        refreshAndRequestLayout(true, true, getMeasuredHeight());
    }

    /**
     * Change timeline type.
      * @param type
     */
    public void changeType(TimelineLayout.Type type) {

        if (mType != type) {
            mType = type;
        }

        mRuler.changeType(mType.asRulerType());
        showHideLineView(!mType.isTrimCut());

        refreshAndRequestLayout(true, true, getMeasuredHeight());
    }

    /**
     * Change background type.
     * @param type
     */
    public void changeBackgroundType(TimelineLayout.BackgroundType type) {
        if (mBackgroundType != type) {
            mBackgroundType = type;
        }

        refreshBackground();
    }


    /**
     * Change clip border length.
     * @param borderLength
     */
    public void changeClipBorderLength(int borderLength) {
        mClipBorderLength = borderLength;
        refreshClipBorderLength();
    }


    /**
     * Change current scrolling x position.
     *
     * @param scrollRatioX x position ratio(0~1)
     */
    public void changeScrollX(double scrollRatioX) {
        changeScrollX(scrollRatioX, true);
    }

    public void changeScrollX(double scrollRatioX, boolean smoothScroll) {
        // The ratio is multiplied by the content width and truncated. For example, 0.25 × 1000.8
        // gives 250.
        changeScrollX((int)(getContentWidth() * scrollRatioX), smoothScroll);
    }

    public void changeScrollX(int scrollX) {
        changeScrollX(scrollX, true);
    }

    public void changeScrollX(int scrollX, boolean smoothScroll) {

        mScrollView.setScrollX(scrollX, smoothScroll, false);
        // The clock shows the target position at once, even while a smooth scroll is still moving.
        mClockLayout.setTime(mRuler.getSecondFromPoint(scrollX), mContent.getTrack().getTrackEndTimePassRanged().getSeconds());
    }

    /**
     * Change selected type for MainLayout.
     * @param type
     */
    public void changeMainLayoutSelectedType(MainLayout.SelectedType type) {
        mContent.changeMainLayoutSelectedType(type);
    }

    /**
     * Find matched ClipLayout from timeline contents, select clip layout. (No animation.)
     * @param clip Target clip.
     */
    public void performSelectClipLayoutFromClip(Clip clip) {
        performSelectClipLayout(mContent.getMainLayout().getClipLayoutByIdentifier(clip.getIdentifier()));
    }

    /**
     * Perform select. (No animation.)
     * @param clipLayout
     */
    public void performSelectClipLayout(ClipLayout clipLayout) {
        mContent.mMainLayout.setSelectedClipLayout(clipLayout);
    }


    /**
     * Set listener.
     * @param listener Listener about timeline event.
     */
    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    /**
     * Set trimmer event listener.
     * @param listener Listener about trimmer event.
     */
    public void setOnTimelineEventListener(OnTimelineTrimmerEventListener listener) {
        mTimelineTrimmerEventListener = listener;
    }


    /**
     * Get timeline type.
     * @return Current timeline layout type.
     */
    public Type getType() {
        return mType;
    }

    /**
     * Get event listener.
     * @return Event listener.
     */
    public OnEventListener getOnEventListener() {
        return mEventListener;
    }



    /**
     * This value includes all margin length.
     * @return Scrollable content's total timeline width.
     */
    public double getTotalWidth() {

        // TRIM and CUT pad the content with the ruler margin on each side. Other types pad it with
        // the full measured width. For example, content 3000 on a 1080-wide view gives a total of
        // 4080.
        if (mType == TimelineLayout.Type.TRIM || mType == TimelineLayout.Type.CUT) {
            return getContentWidth() + (mRuler.getMarginLength() * 2);
        }

        return (getContentWidth() + mMeasuredWidth);
    }

    /**
     * From first and last line's X positions.
     * @return Scrollable line content's width.
     */
    public double getContentWidth() {

        if (mType == TimelineLayout.Type.TRIM || mType == TimelineLayout.Type.CUT) {
            return mRuler.getTotalLength();
        }

        return mRuler.getTotalLengthPassRanged();
    }

    /**
     * Get ruler layout height.
     * @return
     */
    public double getRulerLayoutHeight() {

        if (mType.hasRulerLayout()) {
            return GR.dimen(R.dimen.av_timeline_ruler_height);
        }

        return 0.0;
    }

    /**
     * Get padding layout height.
     * @return
     */
    public double getPaddingHeight() {

        if (mType == Type.TRIM || mType == Type.CUT || mType == Type.SPLIT) {
            return GR.dimen(R.dimen.av_timeline_padding_height);
        }

        return 0.0;
    }

    /**
     * Get time view width.
     * @return
     */
    public double getTimeViewWidth() {
        return GR.dimen(R.dimen.av_timeline_time_view_width);
    }

    /**
     * Get time view height.
     * @return
     */
    public double getTimeViewHeight() {
        return GR.dimen(R.dimen.av_timeline_time_view_height);
    }

    /**
     * Get main layout height.
     * @return
     */
    public double getMainLayoutHeight() {

        if (mType.hasMainLayout()) {
            return mType.hasSubLayout() ? GR.dimen(R.dimen.av_timeline_main_short_height) : GR.dimen(R.dimen.av_timeline_main_long_height);
        }

        return 0.0;
    }

    /**
     *
     * Get thumbnail height.
     */
    public double getThumbnailLayoutHeight() {

        if (mType.hasMainLayout()) {
            return GR.dimen(R.dimen.av_timeline_thumbnail_height);
        }

        return 0.0;
    }

    /**
     * Get subLayout Height.
     * @param totalHeight
     * @return
     */
    public double getSubLayoutHeight(int totalHeight) {

        if (mType.hasSubLayout()) {
            return totalHeight - getRulerLayoutHeight() - getMainLayoutHeight();
        }

        return 0;
    }


    /**
     * Line view width.
     * @return
     */
    protected double getLineWidth() {
        return GlobalResource.getPx(1.0f);
    }

    /**
     * Line view height.
     * @return Line view height.
     */
    public double getLineViewHeight() {

        if (mType.hasMainLayout() && mType.hasSubLayout()) {
            return getHeight();
        }

        return GR.dimen(R.dimen.av_timeline_line_height);
    }

    /**
     * Line glow view width.
     * @return Line glow view width.
     */
    protected double getLineGlowViewWidth() { return GlobalResource.getPx(11.0f); }

    /**
     * Add clip view width.
     * @return Add clip view width.
     */
    public int getAddClipViewWidth() {
        return GlobalResource.getPxInt(60);
    }

    /**
     * Add clip view height.
     * @return Add clip view height.
     */
    public int getAddClipViewHeight() {
        return GlobalResource.getPxInt(48);
    }

    /**
     * Get add clip's tutorial layout width.
     * @return
     */
    public int getAddClipTutorialWidth() {
        if (mAddClipTapHereView != null) {
            return (int)mAddClipTapHereView.getMeasureText() + GlobalResource.getPxInt(24f);
        }

        return 0;
    }

    /**
     * Get add clip's tutorial layout height.
     * @return
     */
    public int getAddClipTutorialHeight() {
        if (mAddClipTapHereView != null) {
            return GlobalResource.getPxInt(29f);
        }

        return 0;
    }

    /**
     * Get add clip's tutorial layout left margin.
     * @return
     */
    public int getAddClipTutorialLayoutLeftMargin() {
        return GlobalResource.getPxInt(52);
    }

    /**
     * Get left margin length.
     * @return Left margin length.
     */
    public double getLeftMarginLength() {

        if (mType == TimelineLayout.Type.TRIM || mType == TimelineLayout.Type.CUT) {
            return GR.dimen(R.dimen.av_timeline_side_margin);
        }

        // For types other than TRIM and CUT, the left margin is the auto-scroll margin plus half
        // the view width. For example, a 1080 width with a 20 auto-scroll margin gives 560.
        return TimelineScrollViewManager.manager().getAutoScrollMargin() + (mMeasuredWidth / 2.0);
    }

    /**
     * Get right margin length.
     * @return Right margin length.
     */
    public double getRightMarginLength() {

        if (mType == TimelineLayout.Type.TRIM || mType == TimelineLayout.Type.CUT) {
            return GR.dimen(R.dimen.av_timeline_side_margin);
        }

        TimelineScrollViewManager.manager();
        return mMeasuredWidth / 2.0;
    }

    /**
     * Get timeline ruler.
     * @return Ruler.
     */
    public TimelineRuler getRuler() {
        return mRuler;
    }

    /**
     * Get timeline's selected clip's clip instance.
     * @return
     */
    public Clip getSelectedClip() {
        if (getTimelineSelectedClipLayout() != null) {
            return getTimelineSelectedClipLayout().getClip();
        }

        return null;
    }

    /**
     * Delegates to the main layout's selected index.
     */
    public int getSelectedClipIndex() {
        return getTimelineSelectedClipIndex();
    }

    public Clip getSelectedClipFrom(MultiTrack multiTrack) {

        Clip selectClip = getSelectedClip();

        if (selectClip != null) {
            for (Clip clip : multiTrack.getClips()) {
                if (clip.getIdentifier() == selectClip.getIdentifier()) {
                    return clip;
                }
            }
        }

        return null;
    }

    public Clip getTargetClipFrom(MultiTrack multiTrack) {

        // Falls back to the first clip when no clip covers the current time.
        Clip targetClip = multiTrack.getClipAt(getTime());
        if (targetClip == null) {
            targetClip = multiTrack.getClip(0);
        }

        return targetClip;
    }



    /**
     * Get scroll to time converted math function.
     * @param operation Math function.
     * @param time Scroll time.
     * @return
     */
    public double getMathFunctionScrollX(String operation, Time time) {

        double value = calculateScrollX(time);

        // The operation is matched by substring, and "ceil" is tested before "round". Null or any
        // other text floors the value.
        if (operation != null && operation.contains("ceil")) {
            value = Math.ceil(value);
        } else if (operation != null && operation.contains("round")) {
            value = Math.round(value);
        } else {
            value = Math.floor(value);
        }

        return value;
    }

    /**
     * Check if need to smooth scrolling.
     * @param time Destination time
     * @return Determines this is scrolling.
     */
    public boolean needToSmoothScroll(Time time) {

        // After destroy() the scroll view is null, so this reports no smooth scroll.
        if (!Objects.nonNull(mScrollView)) {
            return false;
        }

        double duration = mRuler.getTotalSecond();
        double ratio = time.getSeconds() / duration;
        double scrollX = ratio * getContentWidth();

        // Smooth scrolling is used only when the target is closer than GlobalResource.getPx(700f)
        // to the current scroll position. For example, 5 s of 20 s over 2000 px gives 500, which
        // is 400 away from 100.
        if (Math.abs(scrollX - mScrollView.getScrollX()) < (GlobalResource.getPx(700f))) {
            return true;
        }

        return false;
    }

    /**
     * Set currently position time.
     * @param time Current position
     * @param operation Math function(Can assign round, ceil or floor.)
     * @param smoothScroll boolean determining if scroll use smooth animation when
     */
    public void setTime(Time time, String operation, boolean smoothScroll) {

        // After destroy() setting the time does nothing.
        if (!Objects.nonNull(mScrollView)) {
            return;
        }

        double value = getMathFunctionScrollX(operation, time);
        int scrollX = (int)value;

        // Additional calculate for ceil operation: step forward (at most twice) while the point still maps to the same time.
        if (operation != null && operation.contains("ceil")) {

            Time valueTime = mRuler.getTimeFromPoint(value);
            // The loop body is empty and all work happens in the header. It moves scrollX forward
            // one pixel at a time, at most twice, while that pixel still maps to the requested
            // time. For example, if value is 120 and 120 maps to the requested time, the loop
            // tries 121. If 121 maps to a different time it stops there; otherwise it stops at
            // 122, which may still map to the requested time.
            for (int i = 0; (time.getValue() == valueTime.getValue()) && i < 2; i++,
                    scrollX += 1, valueTime = mRuler.getTimeFromPoint(scrollX))
                ;
        }

        // Smooth scroll.
        if (smoothScroll) {
            mScrollView.smoothScrollTo(scrollX, mScrollView.getScrollY());
        } else {
            mScrollView.scrollTo(scrollX, mScrollView.getScrollY());
        }


        // Thumbnail loading starts half the view width to the left of the new scroll position.
        mContent.getMainLayout().updateThumbnail(scrollX - (UIUtil.getViewWidth(this) / 2));
    }

    /**
     * Set currently floor position time.
     * @param time Current position
     * @param smoothScroll boolean determining if scroll use smooth animation when
     */
    public void setTimeFloor(Time time, boolean smoothScroll) {
        setTime(time, null, smoothScroll);
    }

    /**
     * Set currently round position time.
     * @param time Current position
     * @param smoothScroll boolean determining if scroll use smooth animation when
     */
    public void setTimeRound(Time time, boolean smoothScroll) {
        setTime(time, "round", smoothScroll);
    }

    /**
     * Set currently ceil position time.
     * @param time Current position
     * @param smoothScroll boolean determining if scroll use smooth animation when
     */
    public void setTimeCeil(Time time, boolean smoothScroll) {
        setTime(time, "ceil", smoothScroll);
    }

    /**
     * Set currently position time.
     * @param time Current position
     * @param smoothScroll boolean determining if scroll use smooth animation when
     */
    public void setTime(Time time, boolean smoothScroll) {

        setTime(time, null, smoothScroll);
    }

    /**
     * Calculate scroll X position from float time.
     * @param time Time
     * @return
     */
    public double calculateScrollX(Time time) {
        // This is the inverse of getTime(), but it uses the unfloored width, so a round trip can
        // drift by a fraction of a pixel. For example, 2.5 s of 10 s over 1000 px gives 250.
        return (time.getSeconds() / mRuler.getTotalSecond() * getContentWidth());
    }


    /**
     * Get current position time.
     * @return Current position time.
     */
    public Time getTime() {

        double duration = mRuler.getTotalSecond();
        double width = Math.floor(getContentWidth());

        // Seconds are total seconds × scrollX / floor(content width). For example, 10 s over a
        // width of 1000.6 (floored to 1000) at scrollX 250 gives 2.5 s. A floored width of 0 makes
        // this double division yield infinity or NaN.
        return Time.valueOf(duration * mScrollView.getScrollX() / width);
    }

    public TouchDirection getTouchDirection() {
        return mTouchDirection;
    }

    public TouchState getTouchState() {
        return mTouchState;
    }


    public void refreshAndRequestLayout(boolean refresh, boolean requestLayout, int measuredHeight) {

        // Measuring comes first so that performRefresh and the layout request see the new content
        // and margin sizes.
        measureParams(mMeasuredWidth, measuredHeight);

        // ScrollView's performRefresh()
        if (refresh && mScrollView != null) {
            mScrollView.performRefresh();
        }

        // Request layout
        if (requestLayout) {
            requestLayout();
        }
    }

    public void measureParams(double width, double height) {

        // Set all fixed scales of the view.
        try {
            // This view is always measured at mMeasuredWidth. The width argument is only forwarded
            // to the scroll view. An IllegalStateException from measuring is logged and the scroll
            // view and clock are still measured.
            measure(MeasureSpec.makeMeasureSpec((int)mMeasuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int)height, MeasureSpec.EXACTLY));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (mScrollView != null) {

            Time totalTime = Time.zero();
            for (ClipLayout clipLayout : getTimelineMainLayout().getClipLayouts()) {
                totalTime = totalTime.add(clipLayout.getTimeRangePassRanged().getDuration());
            }

            mScrollView.measureParams(width, getContentWidth(), getTotalWidth(),
                        getMainLayoutHeight(), getRulerLayoutHeight(), getSubLayoutHeight(getMeasuredHeight()),
                        getPaddingHeight(), getLeftMarginLength(), getRightMarginLength());
        }

        if (mClockLayout != null) {
            // AT_MOST lets the clock be narrower than the time view width and shorter than this
            // view.
            mClockLayout.measure(MeasureSpec.makeMeasureSpec((int)getTimeViewWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The width is forced to mMeasuredWidth whatever the parent's spec; only the height from
        // super is kept.
        setMeasuredDimension((int) mMeasuredWidth, getMeasuredHeight());

        try {
            if (mClockLayout != null) {
                mClockLayout.measure(MeasureSpec.makeMeasureSpec((int)getTimeViewWidth(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // destroy() nulls mContent, which the code below dereferences, so layout stops here once
        // destroyed.
        if (mDestroyed) {
            return;
        }


        if (mScrollView != null) {
            // The scroll view is placed at the origin at its own measured size.
            mScrollView.layout(0, 0, mScrollView.getMeasuredWidth(), mScrollView.getMeasuredHeight());
        }


        double width = mContent.getTotalWidth();
        double height = mContent.getTotalHeight();

        // Line positions are skipped until the content has a non-zero size.
        if (width != 0 && height != 0 && mLineView != null && mLineGlowView != null) {
            int lineViewLeft = (getWidth() - mLineView.getMeasuredWidth()) / 2;
            int lineGlowViewLeft = (getWidth() - mLineGlowView.getMeasuredWidth()) / 2;


            // With both main and sub layouts, the line starts 4 px above the ruler's bottom and
            // runs to getLineViewHeight(), which is the view height for these types. For example,
            // a ruler of 30 puts the top at 26.
            if (mType.hasMainLayout() && mType.hasSubLayout()) {

                int rulerLayoutHeight = (int) (getRulerLayoutHeight() - GlobalResource.getPxInt(4));

                mLineView.layout(lineViewLeft, rulerLayoutHeight,
                        lineViewLeft + mLineView.getMeasuredWidth(), (int) getLineViewHeight());

                mLineGlowView.layout(lineGlowViewLeft, rulerLayoutHeight,
                        lineGlowViewLeft + mLineGlowView.getMeasuredWidth(), (int) getLineViewHeight());

            } else {

                int lineViewTop = (int) (getRulerLayoutHeight() + ((getMainLayoutHeight() - getLineViewHeight()) / 2));
                mLineView.layout(lineViewLeft, lineViewTop,
                        lineViewLeft + mLineView.getMeasuredWidth(), lineViewTop + (int) getLineViewHeight());

                mLineGlowView.layout(lineGlowViewLeft, lineViewTop,
                        lineGlowViewLeft + mLineGlowView.getMeasuredWidth(), lineViewTop + (int) getLineViewHeight());
            }
        }


        if (mClockLayout != null) {
            mClockLayout.layout(0, 0, (int)getTimeViewWidth(), mClockLayout.getMeasuredHeight());
        }


        if (mAddClipView != null) {
            // The add clip button sits at the bottom-left corner of the content height.
            mAddClipView.layout(0, (int)(height - getAddClipViewHeight()),
                    getAddClipViewWidth(), (int)height);
        }

        if (mAddClipTapHereView != null && mAddClipTapHereWrapLayout != null) {
            int left = getAddClipTutorialLayoutLeftMargin();
            // The tutorial bubble is centred vertically on the add clip button. For example,
            // height 200, button 48 and bubble 29 give a top of 152 + 9.5, truncated to 161.
            int top = (int)((height - getAddClipViewHeight()) +
                    (getAddClipViewHeight() - getAddClipTutorialHeight()) / 2.0);
            int right = left + getAddClipTutorialWidth();
            int bottom = top + getAddClipTutorialHeight();

            // The text view is placed at the wrap layout's origin and given the bubble's full
            // size.
            mAddClipTapHereView.layout(0, 0, getAddClipTutorialWidth(), getAddClipTutorialHeight());
            mAddClipTapHereWrapLayout.layout(left, top, right, bottom);
        }
    }



    @Override
    public void onScaleBegin() {

        // Reset scaling total index
        mScalingTotalIndex.set(0);

        // The begin calls here are paired with the end calls in onScaleEnd. The divisor is
        // captured once so every onScale call scales from the same starting point.
        mTouchDirection = TouchDirection.SCALE;
        mTouchState = TouchState.CONFIRMED;
        mScaleDivisorBegan = mRuler.getScaleDivisor();

        mScrollView.beginCacheScrollRatioX();
        mScrollView.beginIgnoringScrollX();


        // The sub layout's trimmer content is hidden for the whole pinch and shown again in
        // onScaleEnd.
        mContent.showHideSubLayoutTrimmerContent(false);
        setTouchDirectionToClipLayout();
    }


    /**
     * Received gesture event when user touched touch points.
     * @param scaleDivisor Scale factor of the gesture.
     * @param isEnded Determines if layout is requested.
     */
    @Override
    public void onScale(double scaleDivisor, boolean isEnded) {

        // Process only every other call.
        int scalingIndex = mScalingTotalIndex.get();
        mScalingTotalIndex.set(scalingIndex + 1);
        // Even indices (0, 2, 4…) are processed and odd ones are skipped; onScaleBegin resets the
        // counter to 0. The divisor is relative to the value at gesture start. For example, a
        // starting divisor of 4.0 and a gesture scale of 2.0 give 2.0. If the call carrying
        // isEnded lands on an odd index, its layout request is skipped, but onScaleEnd always
        // applies the final divisor and does a full refresh.
        if (scalingIndex % 2 == 0) {

            // Change ruler's scale using scale divisor.
            mRuler.changeScaleDivisor((mScaleDivisorBegan / scaleDivisor));

            // Process refresh if is ended.
            if (isEnded) {
                refreshAndRequestLayout(false, true, getMeasuredHeight());
            }

            // Scroll ratio reprocess.
            refreshScroll();
        }
    }

    @Override
    public void onScaleEnd(double scaleDivisor) {

        // The final divisor is applied and fully refreshed before scroll caching and ignoring end.
        mContent.getMainLayout().loaderCancel(false);
        mRuler.changeScaleDivisor((mScaleDivisorBegan / scaleDivisor));

        refreshAndRequestLayout(true, true, getMeasuredHeight());

        // These must mirror the begin calls made in onScaleBegin.
        mScrollView.endCacheScrollRatioX();
        mScrollView.endIgnoringScrollX();

        mTouchState = TouchState.FINALIZED;
        mTouchDirection = TouchDirection.NONE;

        mContent.showHideSubLayoutTrimmerContent(true);
        setTouchDirectionToClipLayout();
    }


    /**
     * Adjust current scroll offset.
     */
    public void refreshScroll() {
        mContent.refreshScroll();
    }

    public void refreshLayout() {
        mContent.refreshLayout();
    }


    public void refreshBackground() {
        mClockLayout.setBackgroundResource(mBackgroundType.asResourceId());
    }

    public void refreshClipBorderLength() {
        for (ClipLayout clipLayout : mContent.mMainLayout.getClipLayouts()) {
            clipLayout.setBorderLength(mClipBorderLength);
            clipLayout.refreshEdgeView();
        }
    }


    public void setTouchDirectionToClipLayout() {
        for (ClipLayout clipLayout : mContent.mMainLayout.getClipLayouts()) {
            clipLayout.setTouchDirection(mTouchDirection);
        }
    }

    public void refreshCurrentTimeToTimeLayout() {
        mClockLayout.setTime(mRuler.getSecondFromPoint(mScrollView.getScrollX()),
                mContent.getTrack().getTrackEndTimePassRanged().getSeconds());
    }


    public void showHideLineView(boolean show) {
        // INVISIBLE keeps the line measured and laid out while it is hidden.
        if (show) {
            mLineView.setVisibility(View.VISIBLE);
        } else {
            mLineView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Show line glow view and hide view after duration.
     */
    public void showLineGlowView(Runnable action) {

        // The glow fades in, runs the action at full glow, then fades out.
        GlobalAnimator.animateViews(0.1f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> overrideAnimators) {
                vvhList.add(GlobalAnimator.getVVH(mLineGlowView, GlobalAnimator.getAlphaHolder(1.f)));
            }
        }, () -> {

            if (action != null) {
                action.run();
            }

            GlobalAnimator.animateView(mLineGlowView, 0.1f, new GlobalAnimator.AnimatorCallback() {

                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> phvList) {
                    phvList.add(GlobalAnimator.getAlphaHolder(0.f));
                }
            }, () -> {

            });
        });
    }

    public void setLineViewEnabled(boolean enabled) {
        if (enabled) {
            mLineView.setAlpha(1.f);
        } else {
            // The disabled line is drawn at half alpha, not hidden.
            mLineView.setAlpha(0.5f);
        }
    }

    /**
     * Set load thumbnail flag to all clip layouts except the given one.
     * @param exceptClipLayout Layout excluded from the change.
     * @param enabled Determines if load thumbnail.
     */
    public void setLoadThumbnailEnabled(ClipLayout exceptClipLayout, boolean enabled) {

        for (ClipLayout clipLayout : getTimelineMainLayout().getClipLayouts()) {
            // Layouts are compared by reference; a null exceptClipLayout changes every layout.
            if (clipLayout != exceptClipLayout) {
                clipLayout.setLoadThumbnailEnabled(enabled);
            }
        }
    }

    /**
     * Ignore clock time update on scroll.
     */
    public void setIgnoringUpdateClockTime(boolean ignoring) {
        mIgnoringUpdateClockTime = ignoring;
    }

    public void showHideAddClipView(boolean show) {
        if (mAddClipView != null) {
            if (show) {
                mAddClipView.setVisibility(View.VISIBLE);
            } else {
                // GONE, unlike the line view, so a hidden add clip button has no visible area to
                // hit.
                mAddClipView.setVisibility(View.GONE);
            }
        }
    }

    public void showHideTimeLayout(boolean show) {
        if (show) {
            mClockLayout.setTime(mRuler.getSecondFromPoint(mScrollView.getScrollX()),
                    mContent.getTrack().getTrackEndTimePassRanged().getSeconds());
            mClockLayout.setVisibility(View.VISIBLE);
        } else {
            mClockLayout.setVisibility(View.GONE);
        }
    }

    public void showHideAddClipTapHereView(boolean show) {

        if (mAddClipTapHereWrapLayout == null) {
            return;
        }

        if (show) {
            mAddClipTapHereWrapLayout.setVisibility(View.VISIBLE);
        } else {
            mAddClipTapHereWrapLayout.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Position current time to clip layout's priority range.
     */
    public void positionToCurrentTime() {

        // When the playhead is outside the selected clip's priority range, it moves to the start
        // of the clip's leading range. The move is posted to run after pending layout.
        if (getTimelineSelectedClipLayout() != null && !positionIsOnCurrentTime()) {

            ClipLayout clipLayout = getTimelineSelectedClipLayout();
            if (clipLayout != null) {
                Time targetTime = clipLayout.getClip().getLeadingRange().getStart();
                post(() -> {
                    setTimeCeil(targetTime, false);
                });
            }
        }
    }

    /**
     * Requires a selected clip layout, which is dereferenced without a null check.
     */
    public boolean positionIsOnCurrentTime() {

        Clip selectedClip = getTimelineSelectedClipLayout().getClip();
        Time time = getTime();

        if (selectedClip.getPriorityRange().contains(time)) {
            return true;
        }

        return false;
    }

    protected void positionPerformToCurrentTime() {

        ClipLayout clipLayout = getTimelineSelectedClipLayout();
        if (clipLayout != null) {
            Time targetTime = clipLayout.getClip().getLeadingRange().getStart();
            post(() -> {
                setTimeCeil(targetTime, false);
            });
        }
    }


    // -------------------------------------------------------------------------
    // region: Touch dispatch.
    // -------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mContent == null) {
            return false;
        }

        if (mContent.getMainLayout() == null) {
            return false;
        }


        // On add clip click event.
        if (onAddClipTouchEvent(event)) {
            return true;
        }


        // Clicked transition button on layout.
        if (event.getPointerCount() == 1) {
            mContent.getMainLayout().dispatchTouchEvent(event);
        } else {
            mContent.getMainLayout().setClickedTransitionButton(false);
        }

        boolean clickedTransitionButton = mContent.getMainLayout().isClickedTransitionButton();
        if (clickedTransitionButton) {
            mContent.getMainLayout().performOnTransitionButtonClicked();
        }


        // Process touch direction and state.
        PointF currentTouchPoint = new PointF(event.getX(), event.getY());
        int action = event.getAction();
        int pointCount = event.getPointerCount();

        // Kept for getTouchPointCount, including events consumed by the add clip button.
        mPointCount = pointCount;


        // Touch Event Delegate.
        if (action == MotionEvent.ACTION_DOWN) {

            // Reset process variables.
            mBeginPoint = currentTouchPoint;

            mTouchDirection = TouchDirection.NONE;
            mTouchState = TouchState.NONE;

            mTouchCount = 0;

        } else if (action == MotionEvent.ACTION_MOVE) {


            // Clip layout has sub layout, set touch direction horizontal or vertical.
            if (mType.hasSubLayout() && pointCount == 1) {

                PointF difference = new PointF(Math.abs(currentTouchPoint.x - mBeginPoint.x), Math.abs(currentTouchPoint.y - mBeginPoint.y));

                // Only the first five move events (counts 0 to 4) choose the direction. Each one
                // compares the total displacement since ACTION_DOWN, so the fifth decides. A tie
                // counts as horizontal.
                if (mTouchCount < 5) {

                    if (difference.x >= difference.y) {
                        mTouchDirection = TouchDirection.HORIZONTAL;
                    } else {
                        mTouchDirection = TouchDirection.VERTICAL;
                    }
                }

                // From the sixth move event on, the direction is fixed and the state becomes
                // CONFIRMED.
                if (mTouchCount >= 5) {
                    mTouchState = TouchState.CONFIRMED;
                }

                mTouchCount++;

            } else {

                if (mTouchCount < 5) {

                    if (pointCount > 1) {
                        mTouchDirection = TouchDirection.SCALE;
                    } else {
                        mTouchDirection = TouchDirection.HORIZONTAL;
                    }
                }

                if (mTouchCount >= 5) {
                    mTouchState = TouchState.CONFIRMED;
                }

                mTouchCount++;
            }

        } else if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL) {
            mTouchState = TouchState.FINALIZED;
        }


        TimelineScrollViewManager manager = TimelineScrollViewManager.manager();
        TimelineGestureManager gestureManager = TimelineGestureManager.manager(getHashCodeString());


        ScrollView verticalScrollView = null;
        if (manager != null) {
            verticalScrollView = manager.getVerticalScrollView();
        }


        if (gestureManager != null) {

            // Timeline gesture is prior, If known pinch gesture.
            if (!gestureManager.onInterceptTouchEvent(event) || clickedTransitionButton) {
                if (mType == Type.MAIN_SUB || mType == Type.MAIN_RULER_SUB) {

                    // Accept only one touch pointer event.
                    if (event.getPointerCount() == 1) {

                        // If direction is none, dispatch event horizontal and vertical.
                        if (mTouchDirection == TouchDirection.NONE ||
                                mTouchDirection == TouchDirection.HORIZONTAL) {
                            mScrollView.onTouchEvent(event);
                        }

                        if (verticalScrollView != null && (mTouchDirection == TouchDirection.VERTICAL ||
                                mTouchDirection == TouchDirection.NONE)) {
                            verticalScrollView.onTouchEvent(event);
                        }
                    }

                } else {
                    mScrollView.onTouchEvent(event);
                }
            }


            if (null != mEventListener) {
                mEventListener.onTimelineTouchEvent(this, mTouchDirection, mTouchState);
            }


            // A transition button click consumes the event without passing it to the gesture
            // manager.
            if (!clickedTransitionButton) {
                return gestureManager.onTouchEvent(event);
            }


            return true;
        }


        // Manage invoked UP
        if (mTouchState == TouchState.FINALIZED &&
                (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mTouchDirection = TouchDirection.NONE;
        }


        return super.onTouchEvent(event);
    }

    /**
     * Handle on add clip touch events manual. Add clip is located under timeline view.
     * @param event
     * @return
     */
    protected boolean onAddClipTouchEvent(MotionEvent event) {

        if (mAddClipView == null) {
            return false;
        }


        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            Rect rectOnParent = PositionUtil.getRectOnParent(mAddClipView);
            // The add clip button claims the gesture only on a down event inside its bounds while
            // shown. The parent is asked not to intercept until the up event.
            if (mAddClipView.isShown() && rectOnParent.contains((int)event.getX(), (int)event.getY())) {
                mAddClipView.getParent().requestDisallowInterceptTouchEvent(true);
                mAddClipView.setPressed(true);

                return true;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mAddClipView.isPressed()) {
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Interception is allowed again on every up event, whether or not this button was
            // pressed.
            mAddClipView.getParent().requestDisallowInterceptTouchEvent(false);

            Rect rectOnParent = PositionUtil.getRectOnParent(mAddClipView);
            if (mAddClipView.isPressed() && rectOnParent.contains((int)event.getX(), (int)event.getY())) {

                // With no listener, the click is not reported. The pressed state is cleared below
                // and the event continues to normal dispatch.
                if (mEventListener != null) {
                    mAddClipView.setPressed(false);
                    mEventListener.onAddClipButtonClicked(this);
                    return true;
                }
            }

            mAddClipView.setPressed(false);
        }


        return false;
    }



    // -------------------------------------------------------------------------
    // endregion: Touch dispatch.
    // -------------------------------------------------------------------------


    /**
     * Get horizontal timeline scroll layout.
     * @return
     */
    public TimelineScrollView getScrollView() {
        return mScrollView;
    }

    /**
     * Get content layout.
     * @return Content layout.
     */
    public TimelineContent getTimelineContent() {
        return mContent;
    }

    /**
     * Get main timeline layout.
     * @return Main timeline layout.
     */
    public MainLayout getTimelineMainLayout() {
        return mContent.getMainLayout();
    }

    /**
     * Get current selected clip layout.
     * @return Selected clip layout.
     */
    public ClipLayout getTimelineSelectedClipLayout() {
        return mContent.getMainLayout().getSelectedClipLayout();
    }

    /**
     * Get current selected clip layout's clip index.
     * @return
     */
    public int getTimelineSelectedClipIndex() {
        return mContent.getMainLayout().getSelectedClipIndex();
    }

    /**
     * Get timeline line view.
     * @return Timeline line view.
     */
    public View getLineView() {
        return mLineView;
    }




    // -------------------------------------------------------------------------
    // region: TimelineLayout event listener.
    // -------------------------------------------------------------------------

    /**
     * Received selected event from main layout.
     * @param timelineMainLayout main layout.
     * @param selectedView Selected view.
     * @param relatedClip Related clip.
     */
    @Override
    public void onMainLayoutTrimmerSelected(MainLayout timelineMainLayout, ClipLayout selectedView, Clip relatedClip) {

        if (mType == Type.MAIN_RULER || mType == Type.MAIN_RULER_SUB) {
            if (mEventListener != null) {
                mEventListener.onTimelineClipLayoutSelected(this, selectedView, relatedClip);
            }
        }
    }

    /**
     * Received unselected event from main layout.
     * @param timelineMainLayout main layout.
     * @param unselectedView Unselected view.
     * @param relatedClip Related clip.
     */
    @Override
    public void onMainLayoutTrimmerUnselected(MainLayout timelineMainLayout, ClipLayout unselectedView, Clip relatedClip) {

        // Unselection is forwarded only for MAIN_RULER, while selection is also forwarded for
        // MAIN_RULER_SUB.
        if (mType == Type.MAIN_RULER) {
            if (mEventListener != null) {
                mEventListener.onTimelineClipLayoutUnselected(this, unselectedView, relatedClip);
            }
        }
    }

    /**
     * Received trimmer events from main layout.
     * @param timelineMainLayout main layout.
     * @param movedView view that moved.
     * @param position moved edge position
     */
    @Override
    public void onMainLayoutTrimmerEdgeBegin(MainLayout timelineMainLayout, ClipLayout movedView, TrimmerEdgeView.Position position) {
        if (mTimelineTrimmerEventListener != null) {
            mTimelineTrimmerEventListener.onTimelineEdgeBegin(this, movedView, position);
        }
    }

    /**
     * Received trimmer events from main layout.
     * @param timelineMainLayout main layout
     * @param movedView view that moved.
     * @param position moved edge position
     */
    @Override
    public void onMainLayoutTrimmerEdgeMoved(MainLayout timelineMainLayout, ClipLayout movedView, TrimmerEdgeView.Position position, Time time) {
        if (mTimelineTrimmerEventListener != null) {
            mTimelineTrimmerEventListener.onTimelineEdgeMoved(this, movedView, position, time);
        }
    }

    @Override
    public void onMainLayoutTrimmerEdgeEnded(MainLayout timelineMainLayout, ClipLayout movedView, TrimmerEdgeView.Position position) {
        if (mTimelineTrimmerEventListener != null) {
            mTimelineTrimmerEventListener.onTimelineEdgeEnded(this, movedView, position);
        }
    }

    @Override
    public void onMainLayoutTransitionButtonClicked(MainLayout timelineMainLayout, ClipLayout clipLayout, int index, SelectedImageView buttonView) {

        if (mEventListener != null) {
            mEventListener.onTransitionButtonClicked(this, clipLayout.getClip(), index, buttonView);
        }
    }

    @Override
    public void onScrollEvent(View view, int l, int t, int oldL, int oldT, RelayHorizontalScrollView.EventState eventState) {


        // Canceled events clear the scrolling flag and then stop. They reach neither the clock nor
        // the listener.
        if (!eventState.isEnded() && !eventState.isCanceled()) {
            mScrolling = true;
        } else {
            mScrolling = false;
        }

        if (eventState.isCanceled()) {
            return;
        }


        // Adjust current offset.
        refreshScroll();

        // Update time value.
        if (mClockLayout != null && !mIgnoringUpdateClockTime) {
            mClockLayout.setTime(mRuler.getSecondFromPoint(l), mContent.getTrack().getTrackEndTimePassRanged().getSeconds());
        }

        if (mEventListener != null) {
            mEventListener.onTimelineScrollEvent(this, l, t, oldL, oldT, eventState);
        }
    }

    /**
     * Determines this is zooming.
     * @return
     */
    public boolean isZooming() {
        return (mTouchDirection == TouchDirection.SCALE);
    }

    /**
     * Determines this is scrolling.
     * @return
     */
    public boolean isScrolling() {
        return mScrolling;
    }

    /**
     * Get touch pointer count.
     * @return
     */
    public int getTouchPointCount() {
        return mPointCount;
    }


    /**
     * Provides a callback event of TimelineLayout.
     */
    public interface OnEventListener {

        void onTimelineTouchEvent(TimelineLayout timeline, TouchDirection direction, TouchState state);

        void onTimelineScrollEvent(TimelineLayout timeline, int l, int t, int oldL, int oldT, RelayHorizontalScrollView.EventState eventState);

        void onTimelineClipLayoutSelected(TimelineLayout timeline, ClipLayout selectedView, Clip relatedClip);

        void onTimelineClipLayoutUnselected(TimelineLayout timeline, ClipLayout unselectedView, Clip relatedClip);

        void onTransitionButtonClicked(TimelineLayout timeline, Clip clip, int index, SelectedImageView buttonView);

        void onAddClipButtonClicked(TimelineLayout timeline);
    }

    /**
     * Provides a callback event of TimelineLayout.
     */
    public interface OnTimelineTrimmerEventListener {

        void onTimelineEdgeBegin(TimelineLayout timeline, ClipLayout touchingView, TrimmerEdgeView.Position position);

        void onTimelineEdgeMoved(TimelineLayout timeline, ClipLayout touchingView, TrimmerEdgeView.Position position, Time time);

        void onTimelineEdgeEnded(TimelineLayout timeline, ClipLayout touchingView, TrimmerEdgeView.Position position);
    }


}
