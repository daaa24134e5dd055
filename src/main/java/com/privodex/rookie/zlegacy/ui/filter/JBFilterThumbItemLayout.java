/*
 * Builds one fixed-size thumbnail cell for a filter or texture strip: a dark root frame holds a
 * square image area with overlay icons, with a text band below it, and an optional round badge
 * sits outside the root frame. The constructor reads sizes from dimension resources, and init
 * measures every child once with exact specs. onMeasure only reports that fixed size plus the
 * inner padding rect, and onLayout places the children only when the bounds change. The badge
 * exists only if the "Filter" key was not freed at construction. After that, refreshView toggles
 * its visibility, and the alpha setter and animator fade it together with the content frame.
 */
package com.privodex.rookie.zlegacy.ui.filter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalResource;
import com.privodex.payment.inapp.InAppFree;
import com.privodex.rookie.R;
import com.privodex.rookie.filter.ThemeObject;
import com.privodex.ui.text.TextAutoResizeLayout;

public class JBFilterThumbItemLayout extends ViewGroup {

    private static final String TAG = "ThumbItemLayout";

    /**
     * Width of the root frame in px and also the side of the square image area, so the text band
     * gets layoutHeight minus layoutWidth.
     */
    private int layoutWidth;
    private int layoutHeight;
    private int layoutLeftPadding;
    private int layoutRightPadding;
    /**
     * Text band height from resources; here it is only used to stretch the list icon overlay for
     * filters.
     */
    private int textH;

    public ImageView image;
    public TextAutoResizeLayout textLayout;
    public ImageView listIconImage;
    public ImageView icon;
    public ImageView badgeView;

    private FrameLayout rootLayout;
    private FrameLayout contentLayout;

    private boolean isFilter = true;

    /**
     * Shared by all instances and built by the first one that needs a badge, so its size and color
     * are fixed at that first call.
     */
    private static ShapeDrawable badgeDrawable;
    /**
     * Extra space around the root frame: left and top shift the root in onLayout, and all four
     * sides add to the measured size.
     */
    private Rect innerPaddingRect = new Rect();
    /**
     * Only setContentViewAlpha updates this; the animator from getContentViewAlphaAnimator changes
     * view alpha without touching it.
     */
    private float contentViewAlpha = 1f;

    public JBFilterThumbItemLayout(Context context, boolean isFilter) {

        super(context);

        // 필터 플래그 저장.
        this.isFilter = isFilter;

        // 레이아웃 길이 설정.
        if(isFilter) {
            layoutHeight = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_height);
            layoutWidth = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_width);
        }
        else {
            layoutHeight = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_list_height);
            // Non-filter cells are 65% as wide as they are tall, e.g. a height of 100 px gives a
            // width of 65 px.
            layoutWidth = (int) (layoutHeight*0.65f);
        }

        // 텍스트뷰 길이 설정.
        textH = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_text_height);

        // 레이아웃 패딩 설정.
        int layoutPadding = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_height_padding);
        // The padding is split with the odd pixel going right, e.g. 7 gives left 3 and right 4,
        // and getLayoutPadding returns 7 again.
        layoutLeftPadding = layoutPadding / 2;
        layoutRightPadding = layoutLeftPadding + (layoutPadding % 2);

        // 레이아웃 초기화.
        init(context);
    }

    /***********************************************************************************************
     * initialize
     */

    private void init(Context context) {

        //
        // 뷰 생성.
        //

        // 루트 레이아웃 생성.
        rootLayout = new FrameLayout(context);
        rootLayout.setBackgroundColor(0xFF292929);
        // Children get exact specs here because this ViewGroup's onMeasure never measures them,
        // and onLayout reads the root's measured width and height.
        rootLayout.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
        addView(rootLayout);

        // 컨텐츠 레이아웃 생성.
        contentLayout = new FrameLayout(context);
        contentLayout.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
        rootLayout.addView(contentLayout);


        // 이미지뷰 생성.
        image = new ImageView(context);
        // The image is square, layoutWidth on each side, and sits above the text band.
        image.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // 텍스트레이아웃 생성.
        int padding = (int) (layoutWidth*0.05f);
        textLayout = new TextAutoResizeLayout(context);
        // The text band's height is whatever remains below the square; onLayout places it starting
        // at y = layoutWidth.
        textLayout.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(layoutHeight-layoutWidth, MeasureSpec.EXACTLY));
        textLayout.setPadding(padding, 0, padding, 0);
        textLayout.setId(GlobalControl.generateViewId());
        textLayout.textView.setIncludeFontPadding(false);

        textLayout.textView.setSingleLine();
        textLayout.textView.setTextColor(Color.WHITE);
        textLayout.textView.setGravity(Gravity.CENTER);
        textLayout.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getDimension("filter_bot_sub_text_size"));
        textLayout.textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        // Fake bold is ORed onto the existing paint flags so the other flags are kept.
        textLayout.textView.setPaintFlags(textLayout.textView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

        // 리스트 아이콘 이미지 생성.
        listIconImage = new ImageView(context);
        // For filters the list icon overlay covers the square plus textH; otherwise it covers only
        // the square.
        int iconH = this.isFilter ? layoutWidth + textH : layoutWidth;
        listIconImage.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconH, MeasureSpec.EXACTLY));
        listIconImage.setImageResource(R.drawable.fx_filterlist);
        listIconImage.setScaleType(ImageView.ScaleType.CENTER);
        // The overlay starts hidden, and no code in this class shows it.
        listIconImage.setVisibility(INVISIBLE);

        // 아이콘 생성.
        icon = new ImageView(context);
        icon.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY));
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setImageResource(R.drawable.fx_thumb_on);

        // 텍스트레이아웃 추가.
        rootLayout.addView(textLayout);

        // 컨텐츠 레이아웃 하위뷰 추가.
        contentLayout.addView(image);
        // The image is added first, so icon and listIconImage draw on top of it.
        contentLayout.addView(icon);
        contentLayout.addView(listIconImage);

        Log.i(TAG, "InAppFree.getFreedForKey() : " + InAppFree.getFreedForKey("Filter"));
        // The badge is created only when the key is not freed at this moment; refreshView can
        // later hide an existing badge but cannot create one.
        if(!InAppFree.getFreedForKey("Filter")) {

            // 뱃지 길이.
            int badgeLength = getBadgeLength();

            // 기본 뱃지 모양 설정.
            if (badgeDrawable == null) {
                badgeDrawable = new ShapeDrawable(new OvalShape());
                badgeDrawable.setIntrinsicWidth(badgeLength);
                badgeDrawable.setIntrinsicHeight(badgeLength);
                badgeDrawable.getPaint().setColor(getPointColor());
                badgeDrawable.getPaint().setStyle(Paint.Style.FILL);
                badgeDrawable.getPaint().setAntiAlias(true);
            }

            // 뱃지 뷰 생성.
            badgeView = new ImageView(context);
            badgeView.measure(MeasureSpec.makeMeasureSpec(badgeLength, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(badgeLength, MeasureSpec.EXACTLY));
            badgeView.setMinimumWidth(badgeLength);
            badgeView.setMinimumHeight(badgeLength);
            badgeView.setImageDrawable(badgeDrawable);
            // The badge starts fully transparent and stays invisible until setContentViewAlpha or
            // the alpha animator raises it.
            badgeView.setAlpha(0f);

            // The badge is added to this ViewGroup rather than the root frame, so it can straddle
            // the root's corner.
            addView(badgeView);
        }

        // Sets the measured size right away, before any parent measure pass.
        refreshMeasure();
    }

    /***********************************************************************************************
     * override: measure & layout
     */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // super is not called and the specs are ignored; the reported size is always the fixed
        // cell size plus the inner padding.
        refreshMeasure();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Children are placed only when the bounds change; a padding change that leaves the bounds
        // unchanged keeps the old positions.
        if(changed) {
            // 외곽, 회색 여백 보정.
            int layoutLeft = innerPaddingRect.left;
            // The root frame is offset by the left and top inner padding, and right and bottom
            // padding only enlarge the measured size.
            int layoutTop = innerPaddingRect.top;
            int layoutRight = layoutLeft + layoutWidth;
            int layoutBottom = layoutTop + layoutHeight;

            // 루트 레이아웃 위치 / 크기 설정.
            rootLayout.layout(layoutLeft, layoutTop, layoutRight, layoutBottom);

            // 컨텐츠 레이아웃 위치 / 크기 설정.
            contentLayout.layout(0, 0, layoutWidth, layoutHeight);

            // 텍스트레이아웃 위치 / 크기 설정.
            textLayout.layout(0, rootLayout.getMeasuredWidth(), rootLayout.getMeasuredWidth(), rootLayout.getMeasuredHeight());

            // 이미지 위치 / 크기 설정.
            image.layout(0, 0, contentLayout.getMeasuredWidth(), contentLayout.getMeasuredWidth());

            // 위치 / 크기 설정.
            icon.layout(0, 0, icon.getMeasuredWidth(), icon.getMeasuredHeight());

            // 이미지 위치 / 크기 설정.
            listIconImage.layout(0, 0, listIconImage.getMeasuredWidth(), listIconImage.getMeasuredHeight());

            // 뱃지 위치 설정.
            if(badgeView != null) {
                int badgeLength = getBadgeLength();
                int commonRadius = badgeLength/2;
                // The badge is centred on the root's top-right corner, e.g. layoutRight 70 and a
                // length of 8 gives x from 66 to 74.
                int badgeX = layoutRight - commonRadius;
                int badgeY = layoutTop - commonRadius;
                badgeView.layout(badgeX, badgeY, badgeX+badgeLength, badgeY+badgeLength);
            }
        }
    }

    /***********************************************************************************************
     * GET: getter
     */

    public Animator getContentViewAlphaAnimator(float duration, float alpha) {

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator animator = GlobalAnimator.getObjectAnimator(contentLayout, true, new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(alpha)});
        // Duration is given in seconds and converted to milliseconds, e.g. 0.25 becomes 250.
        animator.setDuration((long) (duration * 1000f));

        if(badgeView != null) {
            ObjectAnimator badgeAnimator = GlobalAnimator.getObjectAnimator(badgeView, true, new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(alpha)});
            badgeAnimator.setDuration((long) (duration * 1000f));

            // Content and badge fade in parallel with the same duration, so they stay matched.
            animatorSet.playTogether(animator, badgeAnimator);
        } else {
            animatorSet.playTogether(animator);
        }

        return animatorSet;
    }

    /***********************************************************************************************
     * SET: setter
     */

    public void setContentViewAlpha(float alpha) {

        contentViewAlpha = alpha;
        contentLayout.setAlpha(alpha);

        if(badgeView != null) {
            badgeView.setAlpha(alpha);
        }
    }

    /**
     * Updates the measured size but requests no layout itself.
     */
    public void setInnerPadding(int left, int top, int right, int bottom) {

        innerPaddingRect.left = left;
        innerPaddingRect.top = top;
        innerPaddingRect.right = right;
        innerPaddingRect.bottom = bottom;

        refreshMeasure();
    }

    public void setContentBackgroundColor(int color) {
        contentLayout.setBackgroundColor(color);
    }

    private int getBadgeLength() {
        // One length is used for the drawable's intrinsic size, the badge view's measure, and its
        // layout box.
        return GlobalResource.getPxInt(8f);
    }

    /***********************************************************************************************
     * GET: getter
     */

    public float getContentViewAlpha() {
        return contentViewAlpha;
    }

    public int getLayoutPadding() {
        // Rejoins the split padding, giving back the resource value.
        return layoutLeftPadding + layoutRightPadding;
    }

    /***********************************************************************************************
     * refresh subviews method
     */

    public void refreshView(ThemeObject themeObject, int filterIndex) {

        // The badge shows only when the theme is under free review, the key is not freed, and the
        // index is below the filter count, e.g. count 5 with index 5 gives GONE.
        if(badgeView != null) {
            // 필터 리뷰 대상 여부.
            // 유료 사용자 여부.
            // 필터 인덱스가 필터 개수 범위 안인지 여부.
            if(themeObject.isFreeReview()&&
                    !InAppFree.getFreedForKey("Filter")&&
                    filterIndex < themeObject.getFilterCount()) {
                badgeView.setVisibility(VISIBLE);
            }
            else {
                badgeView.setVisibility(GONE);
            }
        }
    }

    /***********************************************************************************************
     * refresh measure method
     */

    protected void refreshMeasure() {

        // The measured size is the cell plus the padding on both sides, e.g. width 60 with left 2
        // and right 3 gives 65.
        int layoutMeasureWidth = layoutWidth+innerPaddingRect.left+innerPaddingRect.right;
        int layoutMeasureHeight = layoutHeight+innerPaddingRect.top+innerPaddingRect.bottom;

        // 외곽, 회색 레이아웃 크기.
        setMeasuredDimension(layoutMeasureWidth, layoutMeasureHeight);
    }

    /***********************************************************************************************
     * privates methods
     */

    private static int getPointColor() {
        // Opaque ARGB fill color used for the badge oval.
        return 0xFF3FB1DC;
    }

}
