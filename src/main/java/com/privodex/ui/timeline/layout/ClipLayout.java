/*
 * Shows one clip on a timeline as a trimmable strip of thumbnail views, cut to a slanted outline
 * where transitions overlap, with a duration badge that appears while the clip is selected.
 * setClipAndIndex binds the clip and setPool supplies the shared ReusablePool. Each front layout
 * relay turns the visible span into thumbnail index keys and hands them to the pool, which calls
 * back into refreshRemove, refreshAdd, refreshNew and refreshValue to attach, size and fill
 * ThumbnailViews. Editing must run modeBeginEdit, then any number of modeChangePassRange calls,
 * then modeEndEdit, because the later calls read the snapshots the first one takes. Every
 * setTimeRange or setItem re-measures the content width, rebuilds the clipping path and requests
 * layout.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRect;
import com.privodex.av.AVFeature;
import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ReusablePool;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.relay.RelayHelper;
import com.privodex.ui.timeline.TimelineInterface;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.ui.timeline.view.ThumbnailView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ClipLayout extends TrimmerLayout
            implements TimelineInterface.ClipAndIndexInterface, TimelineInterface.FocusingInterface, RelayHelper.Callback, ReusablePool.Callback<ThumbnailView> {

    /**
     * Shared by every instance; when true, loadThumbnail returns before computing or requesting
     * any keys.
     */
    private static boolean staticDebugThumbnailDisabled;
    /**
     * Built lazily by the first instance's init and reused by all later ones: white, anti-aliased,
     * 12 converted pixels, with a black shadow.
     */
    private static Paint staticTextPaint;

    protected Clip mClip;
    protected int mClipIndex;
    protected String mClipHashString;

    /**
     * Supplied through setPool; loadThumbnail, invalidateThumbnail and refreshLayout dereference
     * it, so it must be set before any of them run.
     */
    protected ReusablePool<ThumbnailView> mPool;

    /**
     * Ruler-point width of the current time range's duration, set in measureContent;
     * getContentWidth truncates it to an int.
     */
    protected double mContentWidth;
    protected double mContentHeight;

    private AtomicBoolean mRefreshThumbnail;
    /**
     * Absolute ruler-point bounds from the last loadThumbnail, already shifted by the clip start,
     * so loadThumbnailRefresh can pass them back with isRefresh and avoid adding the offset twice.
     */
    private double mRefreshedTargetLeft, mRefreshedTargetRight;

    public boolean mLoadThumbnailEnabled;

    /**
     * Cached by each loadThumbnail; refreshValue reads the margin start offset when the pool calls
     * back, so a pool refresh sizes views against the offsets from the most recent load.
     */
    private double mRefreshedMarginStartOffset;
    private double mRefreshedStartPoint;
    private double mRefreshedMeasuringPaddingLeftPoint;
    private double mRefreshedMeasuringPaddingRightPoint;
    private double mRefreshedEndPoint;

    protected TrimmerClipContentLayout mClipContentLayout;

    protected TrimmerThumbnailLayout mThumbnailLayout;

    protected RefFrameLayout mTimeLayout;
    protected View mTimeLayoutBackgroundView;
    protected TextView mTimeTextView;

    private boolean mFocusing;

    protected TimelineInterface.Mode mMode;
    /**
     * Snapshots taken in modeBeginEdit; the editing pass range starts as a clone of the began one
     * and is overwritten in place by each modeChangePassRange.
     */
    protected TimeRange mModeBeganTimeRange;
    protected PassRange mModeBeganPassRange;
    protected PassRange mModeEditingPassRange;

    /**
     * With SCALE set, a zero-width load request is skipped.
     */
    private TimelineLayout.TouchDirection mCurrentTouchDirection = TimelineLayout.TouchDirection.NONE;


    public static void registerDebugThumbnailDisabled(boolean disabled) {
        staticDebugThumbnailDisabled = disabled;
    }


    public ClipLayout(Context context, int type) {
        super(context, type);
    }

    @Override
    public int getTrimmerContentLayoutId() {
        return GlobalResource.getId("layout", "av_editor_clip_trimmer_content_layout");
    }

    @Override
    protected void init(AttributeSet attrs, int defStyle) {
        super.init(attrs, defStyle);

        mLoadThumbnailEnabled = true;
        mMode = TimelineInterface.Mode.NORMAL;
        mRefreshThumbnail = new AtomicBoolean(true);

        // Must be a MainLayoutParams: the setLayoutParams override drops any other type, and
        // getLayoutParams callers here read its fields directly.
        MainLayoutParams layoutParams = new MainLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        setLayoutParams(layoutParams);


        // STATIC

        if (staticTextPaint == null) {
            // Created once per process because the field is static.
            staticTextPaint = new Paint();
            staticTextPaint.setAntiAlias(true);
            staticTextPaint.setTextSize(GlobalResource.getPx(12F));
            staticTextPaint.setShadowLayer(3.0f, 0.0f, 0.0f, Color.BLACK);
            staticTextPaint.setColor(Color.WHITE);
        }
    }

    @Override
    protected void initContentLayout() {
        super.initContentLayout();

        // The thumbnail layout is resolved before the time badge is added to the same content
        // layout.
        initThumbnailLayout();
        initTimeLayout();
    }

    protected void initThumbnailLayout() {
        // When the content layout is another type, mClipContentLayout and mThumbnailLayout stay
        // null; the pool add callbacks and refreshDiagonalPath use mThumbnailLayout, so they
        // depend on this cast succeeding.
        if (!(mContentLayout instanceof TrimmerClipContentLayout)) return;

        mClipContentLayout = (TrimmerClipContentLayout) mContentLayout;

        mThumbnailLayout = mClipContentLayout.getThumbnailLayout();
    }

    protected void initTimeLayout() {
        // The badge is pinned to the top-right corner of the content layout and takes its size
        // from dimension resources.
        FrameLayout.LayoutParams timeLayoutParams = new FrameLayout.LayoutParams(getTimeLayoutWidth(), getTimeLayoutHeight());
        timeLayoutParams.gravity = (Gravity.RIGHT | Gravity.TOP);

        mTimeLayout = new RefFrameLayout(getContext());
        mTimeLayout.setId(View.generateViewId());
        mTimeLayout.setLayoutParams(timeLayoutParams);
        mContentLayout.addView(mTimeLayout);

        FrameLayout.LayoutParams timeLayoutBackgroundViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Fills the badge at 35% alpha; the text view is added after it, so it draws on top.
        mTimeLayoutBackgroundView = new View(getContext());
        mTimeLayoutBackgroundView.setId(View.generateViewId());
        mTimeLayoutBackgroundView.setLayoutParams(timeLayoutBackgroundViewLayoutParams);
        mTimeLayoutBackgroundView.setAlpha(0.35F);
        mTimeLayoutBackgroundView.setBackground(getTimeLayoutBackgroundDrawable());
        mTimeLayout.addView(mTimeLayoutBackgroundView);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        mTimeTextView = new TextView(getContext());
        mTimeTextView.setId(View.generateViewId());
        mTimeTextView.setLayoutParams(layoutParams);
        mTimeTextView.setTypeface(getTimeTextFont());
        mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTimeTextSize());
        mTimeTextView.setGravity(Gravity.CENTER);
        mTimeTextView.setTextColor(Color.WHITE);
        mTimeLayout.addView(mTimeTextView);

        // Starts hidden; setSelected shows it only while the clip is selected.
        showHideTimeLayout(false);
    }

    public void destroy() {
        // Asks the pool to invalidate every entry under this clip's group key, with this view as
        // the callback.
        invalidateThumbnail();
    }

    protected int getTimeLayoutWidth() {
        return GlobalResource.getDimensionInt("av_clip_content_time_layout_width");
    }

    protected int getTimeLayoutHeight() {
        return GlobalResource.getDimensionInt("av_clip_content_time_layout_height");
    }

    protected Typeface getTimeTextFont() {
        return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
    }

    protected float getTimeTextSize() {
        return GlobalResource.getDimension("av_clip_content_time_text_size");
    }

    protected Drawable getTimeLayoutBackgroundDrawable() {
        return GlobalResource.getDrawable("av_clip_content_time_layout_rounded");
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Any params type other than MainLayoutParams is logged and ignored, so the view keeps the
        // params set in init.
        if (params instanceof MainLayoutParams) {
            super.setLayoutParams(params);

        } else {
            Log.logInfo("IGNORING SET LAYOUT PARAMS:" + params.getClass().getName());
        }
    }

    @Override
    public MainLayoutParams getLayoutParams() {

        // Returns null for other types; loadThumbnail, measureParams and dispatchDraw dereference
        // the result directly, so they rely on the params set in init.
        ViewGroup.LayoutParams layoutParams = super.getLayoutParams();
        if (layoutParams instanceof MainLayoutParams) {
            return (MainLayoutParams) layoutParams;

        } else {
            return null;
        }
    }

    @Override
    public AGRect getNaturalRect() {

        Rect rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
        return new AGRect(rect);
    }

    public TrimmerThumbnailLayout getThumbnailLayout() {
        return mThumbnailLayout;
    }

    @Override
    public void onRelayLayoutBack(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    @Override
    public void onRelayLayoutFront(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Relays that arrive before a clip is bound are ignored.
        if (mClip == null) return;

        if (mLoadThumbnailEnabled) {
            // The relay passes layout-relative edges; loadThumbnail shifts them by the clip's
            // start point.
            loadThumbnail(left, right);
        }
    }

    private void loadThumbnailRefresh() {
        loadThumbnail(mRefreshedTargetLeft, mRefreshedTargetRight, true);
    }

    public void loadThumbnail(int targetLeft, int targetRight) {
        loadThumbnail(targetLeft, targetRight, false);
    }

    /**
     * Turns a target span into inclusive thumbnail index keys and sends them to the pool. Floor
     * and ceiling catch partly visible thumbnails, one extra slot is added on each side, and
     * negative paddings widen the range further. For example, startIndex 3.0 and endIndex 5.5 give
     * 3 and 6, then 2 and 7 after the extra slots, so keys "2" through "7" (six keys) are sent.
     */
    public void loadThumbnail(double targetLeft, double targetRight, boolean isRefresh) {

        if (staticDebugThumbnailDisabled) return;
        // A zero-width span during a scale gesture leaves the pool untouched. Outside scaling, a
        // zero width still runs and sends an empty key list, because diff is 0.
        if (targetLeft == targetRight && mCurrentTouchDirection == TimelineLayout.TouchDirection.SCALE) return;

        // Dereferences mClip; only onRelayLayoutFront checks for null, so direct callers must bind
        // a clip first.
        double targetStartPoint = mRuler.getPointFromTime(mClip.getPassStart());
        double targetMeasuringPaddingPoint = getLayoutParams().measuringPaddingLeft;
        double targetRightPaddingPoint = getLayoutParams().measuringPaddingRight;
        double targetMarginStartOffset = targetStartPoint + targetMeasuringPaddingPoint;

        if (!isRefresh) {
            // Converts to absolute ruler points. With a pass start of 300 and a left padding of
            // -50, edit mode maps left 0 to 250, while normal mode maps it to 300. The right edge
            // in edit mode also adds the right padding: with -40, 400 becomes 400+250-40=610.
            targetLeft = mMode.isEdit() ? targetLeft + targetMarginStartOffset : targetLeft + targetStartPoint;
            targetRight = mMode.isEdit() ? targetRight + targetMarginStartOffset + targetRightPaddingPoint : targetRight + targetStartPoint;
        }

        // Javadoc( 새로갱신한 Point 값 입력 )
        mRefreshedMarginStartOffset = targetMarginStartOffset;
        // Cached so that refreshValue, which the pool calls later, uses the same offsets as this
        // key computation.
        mRefreshedStartPoint = targetStartPoint;
        mRefreshedMeasuringPaddingLeftPoint = targetMeasuringPaddingPoint;
        mRefreshedMeasuringPaddingRightPoint = targetRightPaddingPoint;

        // Javadoc( 이미지 인덱스 계산 )
        double startIndex = mRuler.getThumbnailIndexFromPoint(targetLeft);
        double endIndex = mRuler.getThumbnailIndexFromPoint(targetRight);

        // Javadoc( 범위 할당 )
        int start = (int) Math.floor(startIndex);
        int end = (int) Math.ceil(endIndex);

        // A negative left padding pushes the start back by the number of thumbnails it spans,
        // rounded up. For example, a padding that maps to index 0.8 removes one more slot.
        if(targetMeasuringPaddingPoint < 0) {
            start -= (int) Math.ceil(mRuler.getThumbnailIndexFromPoint(-targetMeasuringPaddingPoint));
        }

        // Adds one leading slot and clamps it so no key is ever below "0".
        if(--start < 0) start = 0;

        // Mirrors the left case: a negative right padding extends the end by its span in
        // thumbnails, rounded up.
        if(targetRightPaddingPoint < 0) {
            end += (int) Math.ceil(mRuler.getThumbnailIndexFromPoint(-targetRightPaddingPoint));
        }

        // Javadoc( End index 1 증가 )
        ++end;

        // Javadoc( 이미지 인덱스 추가 )
        List<String> keys = new ArrayList<>();

        // Javadoc( Thumbnail in 이미지뷰 생성 )
        double diff = Math.abs(targetRight - targetLeft);
        if(diff > 0) for(int i = start; i <= end; i++) keys.add(String.valueOf(i));

        // Stored after the shift so that a refresh reuses absolute values.
        mRefreshedTargetLeft = targetLeft;
        mRefreshedTargetRight = targetRight;

        // Javadoc( Pool refresh and load )
        mPool.refreshKeysUnException(getGroupKey(), keys, null, this);
    }

    public void invalidateThumbnail() {
        mPool.invalidateUnException(getGroupKey(), null, this);
    }

    public void addTitleContentLayout(ViewGroup contentLayout, boolean assign) {
        addContentLayout(contentLayout, assign);

        // Adds the title layout to the trimmer content and keeps a reference in the inherited
        // title field.
        mTitleContentLayout = contentLayout;
    }

    @Override
    public double getTrimmerMinimumLimitSeconds() {
        // Fixed minimum trim length of 0.034 seconds for every clip of this class.
        return 0.034;
    }

    public void measureContent() {

        // Width is the ruler-point length of the duration and height is the ruler's thumbnail
        // height; the path is rebuilt because its right edge depends on this width.
        mContentWidth = mRuler.getPointFromTime(getTimeRange().getDuration());
        mContentHeight = mRuler.getThumbnailHeight();

        refreshDiagonalPath();
    }

    public void measureParams(int measuringWidth, int measuringHeight, int marginStart, int marginTop, double measuringPaddingLeft, double measuringPaddingRight) {

        // Writes size, margins and both paddings into the MainLayoutParams, then measures and lays
        // out this view, mWrapLayout and mBaseLayout at once with EXACTLY specs, without waiting
        // for a normal layout pass. Each stage catches IllegalStateException on its own, so one
        // failure does not stop the others. loadThumbnail later reads the paddings stored here.
        MainLayoutParams layoutParams = getLayoutParams();
        layoutParams.width = measuringWidth;
        layoutParams.height = measuringHeight;
        layoutParams.leftMargin = marginStart;
        layoutParams.topMargin = marginTop;
        layoutParams.measuringPaddingLeft = measuringPaddingLeft;
        layoutParams.measuringPaddingRight = measuringPaddingRight;
        setLayoutParams(layoutParams);
        try {
            measure(View.MeasureSpec.makeMeasureSpec(measuringWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(measuringHeight, View.MeasureSpec.EXACTLY));
            // Placed in parent coordinates at its margins: marginStart 120 with width 300 gives
            // left 120 and right 420.
            layout(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin + layoutParams.height);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        ViewGroup.LayoutParams wrapLayoutParams = mWrapLayout.getLayoutParams();
        wrapLayoutParams.width = measuringWidth;
        wrapLayoutParams.height = measuringHeight;
        mWrapLayout.setLayoutParams(wrapLayoutParams);
        try {
            mWrapLayout.measure(View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY));
            // The wrap and base layouts fill this view from its own origin at the same size.
            mWrapLayout.layout(0, 0, mWrapLayout.getLayoutParams().width, mWrapLayout.getLayoutParams().height);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        ViewGroup.LayoutParams base2LayoutParams = mBaseLayout.getLayoutParams();
        base2LayoutParams.width = measuringWidth;
        base2LayoutParams.height = measuringHeight;
        mBaseLayout.setLayoutParams(base2LayoutParams);
        try {
            mBaseLayout.measure(View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY));
            mBaseLayout.layout(0, 0, mBaseLayout.getLayoutParams().width, mBaseLayout.getLayoutParams().height);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    // MARK: - Mode functions

    public void modeBeginEdit() {

        // Casts mClip to AssetClip without a check, so only asset clips can enter edit mode.
        mMode = TimelineInterface.Mode.BEGAN;

        if (((AssetClip) mClip).getAsset().type == Asset.Type.IMAGE) {

            // update time range with basic asset duration( if it's exist )
            Time imageClipMaximumDuration = AVFeature.getImageClipMaximumDuration();
            mModeBeganTimeRange = getTimeRange();
            // For images, the front pass is empty and the back pass begins at the current
            // duration, spanning the maximum minus the natural duration. With a 10 s maximum and a
            // 3 s natural length, it runs 7 s past 3 s. The clip is then stretched to the maximum
            // so the trimmer can reach the full allowed length.
            mModeBeganPassRange = PassRange.valueOf(TimeRange.zero(), new TimeRange(mModeBeganTimeRange.getDuration(),  imageClipMaximumDuration.subtract(getClip().getNaturalDuration())));

            mClip.setDuration(imageClipMaximumDuration);
            mClip.setPassRange(mModeBeganPassRange);

        } else {

            mModeBeganTimeRange = getTimeRange();

            // align for TimeRange type if passRange is null
            TimeRange naturalTimeRange = TimeRange.valueOf(Time.zero(), getClip().getNaturalDuration());
            // A clip without a pass range gets one spanning its natural start to end, so editing
            // always has a non-null range.
            if (getClip().getPassRange() == null) {
                mModeBeganPassRange = PassRange.valueOf(naturalTimeRange.getStart(), naturalTimeRange.getEnd());

            } else {
                // Cloned so the clip's own pass range stays unchanged until modeEndEdit writes the
                // final one.
                mModeBeganPassRange = getClip().getPassRange().clone();
            }
        }

        // set editing to began
        mModeEditingPassRange = mModeBeganPassRange.clone();
    }

    public void modeChangePassRange(TimelineInterface.Mode mode, PassRange editingPassRange) {

        // Non-edit modes are ignored. mModeEditingPassRange is updated in place, so modeBeginEdit
        // must already have run.
        if (!mode.isEdit()) return;

        // change mode
        mMode = mode;

        // update editing pass range every time
        mModeEditingPassRange.set(editingPassRange);

        if (((AssetClip) mClip).getAsset().type == Asset.Type.IMAGE) {

            Time imageClipMaximumDuration = AVFeature.getImageClipMaximumDuration();
            // The image duration is the maximum minus both pass lengths: 10 s with 0 s in front
            // and 6 s behind gives 4 s, kept at the began start. setTimeRange then re-measures and
            // updates the badge text.
            Time duration = imageClipMaximumDuration.subtract(editingPassRange.getPrimaryRange().getDuration().add(editingPassRange.getSecondaryRange().getDuration()));
            setTimeRange(new TimeRange(mModeBeganTimeRange.getStart(), duration));

        } else {

            // for video( set time range to passed range )
            TimeRange naturalTimeRange = TimeRange.valueOf(Time.zero(), getClip().getNaturalDuration());
            // For video, the shown range is whatever remains of the natural range after the front
            // and back passes.
            setTimeRange(mModeEditingPassRange.getPassedFrontBackRange(naturalTimeRange));
        }
    }

    public void modeEndEdit(PassRange endPassRange) {
        
        mMode = TimelineInterface.Mode.ENDED;
        mRefreshThumbnail.set(true);

        if (((AssetClip) mClip).getAsset().type == Asset.Type.IMAGE) {

            Time imageClipMaximumDuration = AVFeature.getImageClipMaximumDuration();
            // Same duration formula as modeChangePassRange, but here it is committed: the clip
            // gets the trimmed duration and its pass range is cleared, so an image clip leaves
            // editing with no pass range.
            Time duration = imageClipMaximumDuration.subtract(endPassRange.getPrimaryRange().getDuration().add(endPassRange.getSecondaryRange().getDuration()));

            TimeRange newTimeRange = new TimeRange(mModeBeganTimeRange.getStart(), duration);
            setTimeRange(newTimeRange);

            mClip.setDuration(newTimeRange.getDuration());
            mClip.setPassRange(null);

        } else {

            // for video( add to clip )
            mClip.setPassRange(endPassRange);
            // For video, the clip keeps the pass range and the view reads its trimmed range back
            // from the clip.
            setTimeRange(mClip.getTimeRangePassRanged());
        }

        // Reloads using the absolute bounds cached by the last loadThumbnail.
        loadThumbnailRefresh();
    }

    public TimeRange modeGetBeganTimeRange() {
        // These return clones, so callers cannot alter the snapshots; they are valid only after
        // modeBeginEdit has run.
        return mModeBeganTimeRange.clone();
    }

    public PassRange modeGetBeganPassRange() {
        return mModeBeganPassRange.clone();
    }

    public PassRange getEditingPassRange() {
        return mModeEditingPassRange.clone();
    }


    // MARK: - setter / getter

    @Override
    public void setSelected(boolean selected) {

        super.setSelected(selected);

        setLayoutClipBounds();
        // The badge is visible exactly while the view is selected.
        showHideTimeLayout(selected);
    }

    @Override
    public void setClipAndIndex(Clip clip, int clipIndex) {
        // The index also becomes the pool group key through getGroupKey, so thumbnails are grouped
        // by position, not by clip identity.
        mClip = clip;
        mClipIndex = clipIndex;
        mClipHashString = clip.hashString();

        // The tag is set to the clip identifier.
        setTag(mClip.getIdentifier());

        // The badge shows the trimmed (pass-ranged) duration.
        setTimeText(mClip.getTimeRangePassRanged().getDuration());
    }

    public void setPool(ReusablePool<ThumbnailView> pool) {
        mPool = pool;
    }

    protected void setTimeText(Time time) {

        // Null until initTimeLayout has built the badge.
        if (mTimeTextView != null) {
            mTimeTextView.setText(time.toTimeString(Time.TimeStringType.TIME_FORMAT));
        }
    }

    public void setLoadThumbnailEnabled(boolean enabled) {
        mLoadThumbnailEnabled = enabled;
    }

    public void setTouchDirection(TimelineLayout.TouchDirection touchDirection) {
        mCurrentTouchDirection = touchDirection;
    }


    // MARK: - getter

    public int getClipIndex() {
        return mClipIndex;
    }

    protected Time getStartTime() {

        // Non-zero only on a NORMAL ruler. In edit mode it is the front pass length of the editing
        // range; otherwise it is the clip's own front pass length, or zero when the clip has none.
        Time startTime = Time.zero();

        TimeRange timeRange = getClip().getTimeRangePassRanged();
        if (mRuler.getType() == TimelineRuler.Type.NORMAL) {

            if (mMode.isEdit()) {

                if (mModeEditingPassRange != null) {
                    startTime = mModeEditingPassRange.getPrimaryRange().getDuration();
                }

            } else {

                if (getClip().getPassRange() != null) {
                    startTime = getClip().getPassRange().getPrimaryRange().getDuration();
                }
            }
        }

        return startTime;
    }

    protected Time getEndTime() {

        // Same choice as getStartTime, but it reads the start of the back pass range.
        Time endTime = Time.zero();
        if (mRuler.getType() == TimelineRuler.Type.NORMAL) {

            if (mMode.isEdit()) {

                if (mModeEditingPassRange != null) {
                    endTime = mModeEditingPassRange.getSecondaryRange().getStart();
                }

            } else {

                if (getClip().getPassRange() != null) {
                    endTime = getClip().getPassRange().getSecondaryRange().getStart();
                }
            }
        }

        return endTime;
    }

    public TimeRange getTimeRangePassRanged() {

        if (mClip != null) {
            // Returns null when no clip is bound, while getNaturalTimeRange returns a zero range
            // instead.
            return mClip.getTimeRangePassRanged();
        }

        return null;
    }

    public TimeRange getNaturalTimeRange() {

        if (mClip != null) {
            return mClip.getNaturalTimeRange();
        }

        return TimeRange.zero();
    }

    public String getGroupKey() {
        return String.valueOf(mClipIndex);
    }

    public Clip getClip() {
        return mClip;
    }

    public int getContentWidth() {
        // The double width is truncated: 412.9 becomes 412.
        return (int) mContentWidth;
    }

    public int getContentHeight() {
        return (int) mContentHeight;
    }

    /**
     * Picks the front pass length in the same way as getStartTime and converts it to ruler points.
     */
    protected double getThumbnailOffset() {

        Time offset = Time.zero();
        if (mRuler.getType() == TimelineRuler.Type.NORMAL) {

            if (mMode.isEdit()) {

                if (mModeEditingPassRange != null) {
                    offset = mModeEditingPassRange.getPrimaryRange().getDuration();
                }

            } else {

                if (getClip().getPassRange() != null) {
                    offset = getClip().getPassRange().getPrimaryRange().getDuration();
                }
            }
        }

        // Javadoc( Time -> Point )
        return mRuler.getPointFromTime(offset);
    }

    public int getSpacingLength() {

        // Only NORMAL rulers leave a gap between clips; other ruler types use none.
        if (mRuler.getType() == TimelineRuler.Type.NORMAL) {
            return GlobalResource.getPxInt(2.0F);

        } else {
            return 0;
        }
    }

    @Override
    public int getContentLayoutTransitionMargin() {

        // When the previous clip has a transition on a NORMAL ruler, the margin is that
        // transition's width in points; otherwise the superclass value is used.
        if (mClip != null) {

            Clip previousClip = getPreviousClip(1);
            if (previousClip != null) {

                boolean isNormal = mRuler.getType() == TimelineRuler.Type.NORMAL;
                boolean hasTransition = previousClip.hasTransition() && isNormal;
                if (hasTransition && isNormal) {
                    return (int) getTransitionWidth(previousClip);
                }
            }
        }

        return super.getContentLayoutTransitionMargin();
    }

    protected int getFrontTransitionSpacingLength() {
        return GlobalResource.getPxInt(1.0F);
    }

    protected int getBackTransitionSpacingLength() {
        return GlobalResource.getPxInt(1.0F);
    }

    public double getTransitionWidth() {
        return getTransitionWidth(mClip);
    }

    public double getTransitionWidth(Clip clip) {

        // Zero without a transition; otherwise the transition's duration is converted to ruler
        // points.
        double transitionWidth = 0;
        if (clip.hasTransition()) {
            Time transitionTime = Time.valueOf(clip.getTransition().getTimeRange().getDuration().getValue());
            transitionWidth = mRuler.getPointFromTime(transitionTime);
        }

        return transitionWidth;
    }

    protected Clip getPreviousClip(int offset) {

        // Javadoc( 이전 클립 검색 )
        ArrayList<Clip> clips = (ArrayList<Clip>) mRuler.getTrack().getClips();
        if (clips != null) {

            int index = mRuler.getTrack().getClips().indexOf(mClip);
            // Finds this clip by indexOf and steps back offset places; the first clip, or a clip
            // not found (index -1), yields null.
            if (index >= offset) {
                return clips.get(index - offset);
            }
        }

        return null;
    }

    protected Clip getNextClip(int offset) {

        // Javadoc( 다음 클립 검색 )
        ArrayList<Clip> clips = (ArrayList<Clip>) mRuler.getTrack().getClips();
        if (clips != null) {

            int index = mRuler.getTrack().getClips().indexOf(mClip) + offset;
            // Returns null when the step passes the end: with three clips, this clip at 2 and
            // offset 1, index 3 gives null.
            if (index < clips.size()) {
                return clips.get(index);
            }
        }

        return null;
    }

    // MARK: - ReusablePool callback

    @Override
    public void refreshLayout() {

        // Has the pool refresh every entry in this group, then schedules a layout pass.
        mPool.refreshAll(getGroupKey(), null, this);
        requestLayout();
    }

    @Override
    public void refreshRemove(ThumbnailView thumbnailView, OptionMap object) {
        // Detaches the view from whatever ViewGroup holds it, so the pool can reuse it elsewhere.
        if (thumbnailView.getParent() instanceof ViewGroup) {
            ((ViewGroup) thumbnailView.getParent()).removeView(thumbnailView);
        }
    }

    @Override
    public void refreshAdd(String groupKey, String item, ThumbnailView thumbnailView, OptionMap object) {
        // Inserted at child index 0, so each newly added thumbnail draws beneath those already
        // present.
        mThumbnailLayout.addView(thumbnailView, 0);
    }

    @Override
    public void refreshNew(String groupKey, String item, ThumbnailView thumbnailView, OptionMap object) {
        mThumbnailLayout.addView(thumbnailView, 0);
    }

    @Override
    public void refreshValue(String groupKey, String item, ThumbnailView thumbnailView, OptionMap object) {

        // The key is parsed back to the int index that loadThumbnail produced. The width is one
        // thumbnail times the index minus the cached margin offset: 100×5−250 gives 250.
        int itemIndex = Integer.valueOf(item);
        int thumbnailIndex = mRuler.getThumbnailIndexFromKey(itemIndex);
        // Uses the clip's start time, not its pass start.
        double startPoint = mRuler.getPointFromTime(mClip.getStart());
        int oneWidth = (int) mRuler.getThumbnailWidth();

        // set layout & load
        int measuringWidth = (int) (oneWidth * itemIndex - mRefreshedMarginStartOffset);

        thumbnailView.forceLayout();
        thumbnailView.measureParams(measuringWidth);

        // select thumbnail feeding method (Image or Video Asset)
        if (mClip instanceof AssetClip) {

            // Images always load frame index 0, whatever the key; videos and non-asset clips use
            // the ruler's mapped index.
            if (((AssetClip) mClip).getAsset().type == Asset.Type.IMAGE) {

                // image case
                thumbnailView.loadThumbnailView(mClip, startPoint, 0);

            } else {

                // video case
                thumbnailView.loadThumbnailView(mClip, startPoint, thumbnailIndex);
            }

        } else {

            // other clips
            thumbnailView.loadThumbnailView(mClip, startPoint, thumbnailIndex);
        }
    }

    /**
     * Builds a polygon in thumbnail-layout coordinates and installs it as the clipping path. On a
     * NORMAL ruler, the left edge slants when the previous clip has a transition and the right
     * edge slants when this clip has one. Example: width 500, height 60, own transition 40, back
     * spacing 1, next gap 2 give a top-right corner at 497 and a bottom-right corner at 458.
     */
    public void refreshDiagonalPath() {

        mEdgeView.setBackSpacingLength(getBackTransitionSpacingLength());

        boolean isNormal = mRuler.getType() == TimelineRuler.Type.NORMAL;
        double contentWidth = mRuler.getPointFromTime(getTimeRange().getDuration());
        double contentHeight = mRuler.getThumbnailHeight();

        boolean hasTransition = mClip.hasTransition() && isNormal;
        double oneTransitionWidth = getTransitionWidth();
        double backTransitionSpacingLength = getBackTransitionSpacingLength();
        double frontTransitionSpacingLength = getFrontTransitionSpacingLength();

        Clip previousClip = getPreviousClip(1);
        Clip nextClip = getNextClip(1);
        double nextClipSpacingLength = getSpacingLength();
        // The last clip leaves no trailing gap.
        if (nextClip == null) nextClipSpacingLength = 0;


        boolean hasPreviousTransition = false;

        double previousClipStartPoint = 0;
        double previousClipTransitionWidth = 0;

        if (previousClip != null) {
            previousClipStartPoint = mRuler.getPointFromTime(previousClip.getStart());
            hasPreviousTransition = previousClip.hasTransition() && isNormal;
            if (hasPreviousTransition) previousClipTransitionWidth = getTransitionWidth(previousClip);
        }

        Path path = new Path();
        float pathHeight = (float) contentHeight;
        if (mRuler.getType() == TimelineRuler.Type.NORMAL) {

            boolean hasPathOnBegin = false;
            int leadingWidth = 0;

            // When the previous clip starts to the right of this view's left edge, the left side
            // begins that far in instead of at 0.
            if (previousClipStartPoint > getLeft()) {
                leadingWidth = (int) (previousClipStartPoint - getLeft());
                hasPathOnBegin = true;
            }

            if (hasPreviousTransition) {

                // A previous transition of 30 with a front spacing of 1 puts the top-left corner
                // at x = 29.
                float previousTransitionEnd = (float) (previousClipTransitionWidth - frontTransitionSpacingLength);

                if (hasPathOnBegin) {
                    path.moveTo(leadingWidth, pathHeight);
                    // The start height scales with the leading width: height 60, leading 10 and a
                    // transition end of 29 give y = 20 after truncation.
                    path.lineTo(leadingWidth, (int) ((double) pathHeight * leadingWidth / previousTransitionEnd));

                } else {
                    path.moveTo(0, pathHeight);
                }

                path.lineTo(previousTransitionEnd, 0);

            } else {

                path.moveTo(0, pathHeight);
                path.lineTo(0, 0);
            }

            if (hasTransition) {
                path.lineTo((float) ((float) (contentWidth - backTransitionSpacingLength) - nextClipSpacingLength), 0);
                path.lineTo((float) ((float) (contentWidth - oneTransitionWidth) - nextClipSpacingLength), pathHeight);

            } else {
                path.lineTo((float) ((float) contentWidth - nextClipSpacingLength), 0);
                path.lineTo((float) ((float) contentWidth - nextClipSpacingLength), pathHeight);
            }

            path.close();

        } else {

            // Other ruler types draw a plain rectangle with no slants, shortened only by the
            // trailing gap.
            path.moveTo(0, pathHeight);
            path.lineTo(0, 0);
            path.lineTo((float) ((float) contentWidth - nextClipSpacingLength), 0);
            path.lineTo((float) ((float) contentWidth - nextClipSpacingLength), pathHeight);
        }

        mThumbnailLayout.setClippingPath(path);
    }


    // MARK: - Border

    private void setLayoutClipBounds() {
    }

    // MARK: - TimeLayout

    public void showHideTimeLayout(boolean show) {

        // Javadoc( 텍스스레이아웃 show/hide )
        if(show) mTimeLayout.setVisibility(VISIBLE);
        else mTimeLayout.setVisibility(GONE);
    }

    // MARK: - Focus

    @Override
    public void setFocusing(boolean focusing) {
        mFocusing = focusing;
    }

    @Override
    public boolean isFocusing() {
        return mFocusing;
    }

    // MARK: - Draw

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // clip the area above the view when it is shifted up by a negative top margin
        if (getLayoutParams().topMargin < 0) {
            // With a negative top margin such as -20 and a height of 100, drawing is clipped to
            // the band from y 20 to y 80.
            canvas.save();
            canvas.clipRect(new Rect(0, -getLayoutParams().topMargin, getWidth(), getLayoutParams().topMargin + getHeight()));
            super.dispatchDraw(canvas);
            canvas.restore();

        } else {
            super.dispatchDraw(canvas);
        }
    }

    // MARK: - Position & Size

    @Override
    public void setItem(TimelineItem item) {
        super.setItem(item);

        // A new item re-measures the content and rebuilds the path before layout.
        measureContent();
        requestLayout();
    }

    @Override
    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);

        // All time range changes, including those from the edit mode methods, re-measure, rebuild
        // the path, request layout and refresh the badge text through this method.
        measureContent();
        requestLayout();

        // update time text view
        setTimeText(timeRange.getDuration());
    }
}
