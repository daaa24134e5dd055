/*
 * A share panel holding a grid of icon buttons and, when available, a promotion view at its
 * bottom. init builds three lists by index: image names, labels and tags. They must stay aligned
 * so that each button shows the right icon and reports the right tag. init also fixes the panel's
 * measured size. onLayout arranges the buttons in rows of getButtonCount() and pins the promotion
 * view to the bottom. onTouchEvent hit-tests the buttons itself, tracks the pressed one and
 * reports its tag to OnShareClickedListener on release. Tablet sizes are scaled by a cached ratio.
 */
package com.privodex.support.social;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.util.PositionUtil;
import com.privodex.zlegacy.GlobalInteraction;
import com.privodex.zlegacy.control.ui.ControlImageView;
import com.privodex.zlegacy.control.ui.ControlTextView;
import com.privodex.zlegacy.control.ui.ControlViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SocialShareView extends ControlViewGroup implements SocialSharePromotionView.OnPromotionListener {
    protected static final String TAG = "JBSocialShareView";

    /**
     * These are computed once, when the class initializes. A later change to the tablet ratio does
     * not resize buttons already configured from them.
     */
    protected static final int SHARE_BUTTON_WIDTH = (int) (GlobalResource.getPxInt(58) * getTabletScaleRatio());
    protected static final int SHARE_BUTTON_ICON_HEIGHT = (int) (GlobalResource.getPxInt(42) * getTabletScaleRatio());
    protected static final int SHARE_BUTTON_TEXT_HEIGHT = (int) (GlobalResource.getPxInt(22) * getTabletScaleRatio());

    public interface OnShareClickedListener {
        void onShareClicked(String tag);
        void onSharePromotionClicked(String appName);
    }

    protected List<ShareButtonView> buttonViewList = new ArrayList<>();

    /**
     * -1 means no button is currently pressed. Otherwise the value is an index into
     * buttonViewList.
     */
    protected int touchedButtonViewIndex = -1;

    protected SocialSharePromotionView promotionView;

    /**
     * Both constructors overwrite this in init before any list is built, so NONE is only the
     * field's starting value.
     */
    protected SocialSaveView.EditButtonMode editButtonMode = SocialSaveView.EditButtonMode.NONE;

    /**
     * On tablets, 0 means not yet computed. On phones, every call overwrites it with 1.
     */
    protected static float tabletScaleRatio = 0;


    protected OnShareClickedListener onShareListener;

    public SocialShareView(Context context) {
        super(context);
        init(context, SocialSaveView.EditButtonMode.SHARE_MENU);
    }

    public SocialShareView(Context context, SocialSaveView.EditButtonMode editButtonMode) {
        super(context);
        init(context, editButtonMode);
    }

    /**
     * On a tablet, the ratio is 70% of the shorter content side divided by getPx(420). It is
     * computed on the first tablet call and reused afterwards. For example, with a shorter side of
     * 1600 and getPx(420) returning 840, the ratio is 1120 / 840 ≈ 1.33.
     */
    public static float getTabletScaleRatio() {
        if (GlobalFeature.getScreenType().isTablet()) {
            if(tabletScaleRatio == 0) {
                float scaleWidth = GlobalFeature.getContentSize().width < GlobalFeature.getContentSize().height ? GlobalFeature.getContentSize().width : GlobalFeature.getContentSize().height;
                scaleWidth = scaleWidth * 0.7f;
                tabletScaleRatio = (scaleWidth) / GlobalResource.getPx(420);
            }
        } else {
            tabletScaleRatio = 1.0f;
        }

        return tabletScaleRatio;
    }

    protected float getButtonViewHeight() {
        if (GlobalFeature.getScreenType().isTablet()) {
            // The panel height is the button area plus the promotion height. That height is 0 when
            // no promotion is available.
            return GlobalResource.getPx(241) * getTabletScaleRatio() + getPromotionViewHeight();
        } else {
            return GlobalResource.getPx(220) + getPromotionViewHeight();
        }
    }

    /**
     * The result is the smaller of the maximum width and the available content width. For example,
     * on a phone with content width 320, getPx(340) = 340 and getPx(20) = 20 give min(340, 300) =
     * 300.
     */
    protected float getButtonWidth() {
        float maxWidth = getButtonMaxWidth();
        float contentWidth;
        if (GlobalFeature.getScreenType().isTablet()) {
            contentWidth = GlobalFeature.getContentSize().width / getTabletScaleRatio();
        } else {
            contentWidth = GlobalFeature.getContentSize().width - GlobalResource.getPx(20.0f);
        }

        return maxWidth < contentWidth ? maxWidth : contentWidth;
    }

    protected float getButtonMaxWidth() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPx(420) * getTabletScaleRatio();
        } else {
            return GlobalResource.getPx(340);
        }
    }

    protected float getButtonPaddingOffsetX() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPx(35) * getTabletScaleRatio();
        } else {
            return GlobalResource.getPx(20);
        }
    }

    protected float getButtonPaddingOffsetY() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPx(32.5f) * getTabletScaleRatio();

        } else {
            return GlobalResource.getPx(28);
        }

    }

    protected float getLineMargin() {
        return GlobalResource.getPx(17);
    }

    protected float getLineHeight() {
        return GlobalResource.getPx(1);
    }

    protected float getPromotionViewHeight() {
        if (SocialSharePromotionView.getAvailablePromotionView()) {
            return SocialSharePromotionView.getPromotionViewHeight();
        }
        return 0;
    }

    protected RectF getPromotionViewFrame() {
        return new RectF(0, getButtonViewHeight(), getButtonWidth(), getPromotionViewHeight());
    }

    protected RectF getButtonViewFrame() {
        return new RectF(0, 0, getButtonWidth(), getPromotionViewHeight());
    }

    protected RectF getViewBounds() {
        return new RectF(0, 0, getButtonWidth(), getButtonViewHeight());
    }

    /**
     * The edit entry is added only in SHARE_MENU or ALL mode, so these lists have either seven or
     * six entries. getButtonTags and getButtonImageNames follow the same order.
     */
    protected List<String> getButtonNames() {
        List<String> nameList = new ArrayList<>();

        if (editButtonMode == SocialSaveView.EditButtonMode.SHARE_MENU || editButtonMode == SocialSaveView.EditButtonMode.ALL) {
            nameList.add(GlobalResource.getString("share_edit"));
        }

        nameList.add("Instagram");
        nameList.add("Facebook");
        nameList.add("Twitter");
        nameList.add("Tumblr");
        nameList.add("Flickr");
        nameList.add(GlobalResource.getString("share_more"));

        return nameList;
    }

    protected List<String> getButtonTags() {
        List<String> tagList = new ArrayList<>();

        if (editButtonMode == SocialSaveView.EditButtonMode.SHARE_MENU || editButtonMode == SocialSaveView.EditButtonMode.ALL) {

            tagList.add("edit");
        }

        tagList.add("instagram");
        tagList.add("facebook");
        tagList.add("twitter");
        tagList.add("tumblr");
        tagList.add("flickr");
        tagList.add("more");

        return tagList;
    }

    protected List<String> getButtonImageNames() {
        List<String> imageNameList = new ArrayList<>();

        if (editButtonMode == SocialSaveView.EditButtonMode.SHARE_MENU || editButtonMode == SocialSaveView.EditButtonMode.ALL) {
            imageNameList.add("save_edit");
        }

        imageNameList.add("save_insta");
        imageNameList.add("save_facebook");
        imageNameList.add("save_twitter");
        imageNameList.add("save_tumblr");
        imageNameList.add("save_flickr");
        imageNameList.add("save_more");

        return imageNameList;
    }

    protected PointF getButtonPaddingOffset() {
        // Button 의 너비가 줄어들어야 할 경우
        // max width 와 button view 의 너비가 달라지는데,
        // 그렇다면 패딩은 기준 패딩을 포함하는 max width 에 기준해서 줄여줘야 한다.

        float maxButtonWidth = getButtonMaxWidth();
        float currentButtonWidth = getButtonWidth();

        // Exact float equality holds when the max width was the smaller value in getButtonWidth,
        // which returns it unchanged.
        if(maxButtonWidth == currentButtonWidth) {
            return new PointF(getButtonPaddingOffsetX(), getButtonPaddingOffsetY());

        } else {
            // The shortfall is spread over count + 1 gaps and truncated to an int. For example,
            // max 340 and current 300 with count 4 give 40 / 5 = 8, so horizontal padding 20
            // becomes 12. Vertical padding is unchanged.
            int reducePadding = (int) ((maxButtonWidth - currentButtonWidth) / (getButtonCount() + 1));
            return new PointF(getButtonPaddingOffsetX() - reducePadding, getButtonPaddingOffsetY());
        }
    }

    private float getButtonMarginTop() {
        float result;

        if (GlobalFeature.getScreenType().isTablet()) {
            result = GlobalResource.getPx(38) * getTabletScaleRatio();
        } else {
            result = GlobalResource.getPx(32);
        }

        return result;
    }

    private float getButtonViewMarginLeft() {
        // This reads getMeasuredWidth, which init set. For example, a width of 300, buttons of 58
        // and padding of 12 give (300 − 232 − 36) / 2 = 16.
        int buttonViewWidthSum = SHARE_BUTTON_WIDTH * getButtonCount();
        float buttonPaddingSumWidth = getButtonPaddingOffset().x * (getButtonCount() - 1);

        // (전체 너비 - 버튼의 총 너비 - 버튼간 여백의 총 너비) 의 반을 계산하여 시작 위치로 결정함.
        return (getMeasuredWidth() - buttonViewWidthSum - buttonPaddingSumWidth) / 2.0f;
    }

    protected void init(Context context, SocialSaveView.EditButtonMode editButtonMode) {
        // The mode is stored first because the three list getters below branch on it.
        this.editButtonMode = editButtonMode;

        List<String> shareButtonImageList = getButtonImageNames();
        List<String> shareButtonNameList = getButtonNames();
        List<String> shareButtonTagList = getButtonTags();

        // These same sizes are passed to the promotion view and to setMeasuredDimension, so the
        // panel is sized before any layout pass.
        int width = (int) getButtonWidth();
        int height = (int) getButtonViewHeight();

        // Add ShareButtonView
        for (int i = 0; i < shareButtonNameList.size(); i++) {
            ShareButtonView buttonView = new ShareButtonView(context, GlobalResource.getDrawableForTablet(shareButtonImageList.get(i), DisplayMetrics.DENSITY_HIGH), shareButtonNameList.get(i));
            buttonView.setTag(shareButtonTagList.get(i));

            buttonViewList.add(buttonView);
            addView(buttonView);
        }

        // Add Promotion View.
        if (SocialSharePromotionView.getAvailablePromotionView()) {
            promotionView = new SocialSharePromotionView(context, width);
            promotionView.setOnPromotionListener(this);

            addView(promotionView);
        }

        setClipChildren(false);
        setClipToPadding(false);

        setBackgroundColor(0xA50F0F0F);

        // Setting the measured size here is what getButtonViewMarginLeft later reads when centring
        // the buttons.
        setMeasuredDimension(width, height);
    }

    public void setOnShareClickedListener(OnShareClickedListener onShareClickedListener) {
        this.onShareListener = onShareClickedListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        /*
         * Share Buttons
         */

        int width = right - left;
        int height = bottom - top;

        int shareButtonStartX = (int) getButtonViewMarginLeft();

        for (int i = 0; i < buttonViewList.size(); i++) {
            ShareButtonView buttonView = buttonViewList.get(i);

            // x is the column and y the row in a grid four wide. With seven buttons, indices 0–3
            // fill row 0 and indices 4–6 fill row 1. Row 1 starts at the same left edge as row 0.
            int x = i % getButtonCount();
            int y = i / getButtonCount();

            // Each column advances by the button's measured width plus the reduced horizontal
            // padding from getButtonPaddingOffset.
            int buttonViewLeft = (int) (shareButtonStartX + (buttonView.getMeasuredWidth() + getButtonPaddingOffset().x) * x);
            int buttonViewTop = (int) (getButtonMarginTop() + (buttonView.getMeasuredHeight() + getButtonPaddingOffset().y) * y);

            buttonView.layout(buttonViewLeft, buttonViewTop, buttonViewLeft + buttonView.getMeasuredWidth(), buttonViewTop + buttonView.getMeasuredHeight());
        }

        /*
         * Ad Promotions
         */

        if (promotionView != null) {
            // The promotion view is centred horizontally and its bottom edge sits at the panel's
            // bottom.
            int promotionViewLeft = (width - promotionView.getMeasuredWidth()) / 2;

            promotionView.layout(promotionViewLeft, height - promotionView.getMeasuredHeight(), promotionViewLeft + getMeasuredWidth(), height);
        }
    }

    /**
     * The fixed column count also feeds the padding reduction and the left margin, so changing it
     * shifts all three.
     */
    private int getButtonCount(){
        return 4;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getActionMasked();

        // Button view touch.
        int findIndex = -1;
        // The scan takes the first button whose frame, in this view's coordinates, contains the
        // touch point; it stays -1 when the touch is between buttons.
        for (int i = 0; i < buttonViewList.size(); i++) {
            if (buttonViewList.get(i).containsParentTouchEvent(event)) {
                findIndex = i;
                break;
            }
        }

        // While the finger is down or moving, leaving one button releases it and entering another
        // presses that one. Sliding off every button clears the pressed index.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (touchedButtonViewIndex != findIndex) {
                if (touchedButtonViewIndex != -1) {
                    buttonViewList.get(touchedButtonViewIndex).refreshTouchEvent(GlobalInteraction.Action.UP);
                    touchedButtonViewIndex = -1;
                }
                if (findIndex != -1) {
                    touchedButtonViewIndex = findIndex;
                    buttonViewList.get(findIndex).refreshTouchEvent(GlobalInteraction.Action.DOWN);
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A click fires only on ACTION_UP while the finger is still over a pressed button.
            // ACTION_CANCEL just releases the button's visual state.
            if (touchedButtonViewIndex != -1) {
                ShareButtonView buttonView = buttonViewList.get(touchedButtonViewIndex);
                if (action == MotionEvent.ACTION_UP) {
                    onShareButtonView(buttonView, touchedButtonViewIndex);
                }
                buttonView.refreshTouchEvent(GlobalInteraction.Action.UP);
                touchedButtonViewIndex = -1;
            }
        }

        // Returning true for every event keeps the gesture's later MOVE and UP events coming to
        // this view after DOWN.
        return true;
    }

    public void onShareButtonView(ShareButtonView buttonView, int index) {

        if (onShareListener != null) {

            // The tag is the string set in init from getButtonTags, for example "instagram" or
            // "more".
            onShareListener.onShareClicked((String) buttonView.getTag());
        }
    }

    @Override
    public void onPromotionViewClicked(String appName) {
        // Click share promotion view.
        if (onShareListener != null)
            onShareListener.onSharePromotionClicked(appName);
    }


    /*************************
     * ShareButtonView
     *************************/

    protected class ShareButtonView extends ControlViewGroup {

        private ControlImageView iconView;
        private ControlTextView nameView;

        /**
         * The label is measured at a fixed size before it is added. The button's own measured size
         * is set to the shared width and the combined icon and label heights.
         */
        public ShareButtonView(Context context, Drawable drawable, String name) {
            super(context);

            iconView = new ControlImageView(context);
            nameView = new ControlTextView(context);

            iconView.setImageDrawable(drawable);
            nameView.setText(name);
            nameView.setTextColor(Color.WHITE);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
            nameView.setGravity(Gravity.CENTER);
            nameView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            nameView.setIncludeFontPadding(false);

            nameView.measure(MeasureSpec.makeMeasureSpec(SHARE_BUTTON_WIDTH, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(SHARE_BUTTON_TEXT_HEIGHT, MeasureSpec.EXACTLY));

            setClipToPadding(false);
            setClipChildren(false);

            addView(iconView, SHARE_BUTTON_WIDTH, SHARE_BUTTON_ICON_HEIGHT);
            addView(nameView, SHARE_BUTTON_WIDTH, SHARE_BUTTON_TEXT_HEIGHT);

            setMeasuredDimension(SHARE_BUTTON_WIDTH, SHARE_BUTTON_ICON_HEIGHT + SHARE_BUTTON_TEXT_HEIGHT);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            int nameOffset = getNameOffset();

            iconView.layout(0, 0, width, SHARE_BUTTON_ICON_HEIGHT);
            // The label is placed directly below the icon, shifted by getNameOffset, which is 0
            // here. It is then fitted to one line after its bounds are known.
            nameView.layout(0, SHARE_BUTTON_ICON_HEIGHT + nameOffset, width, bottom - top + nameOffset);
            nameView.adjustTextSingleLine();
        }

        /**
         * The size is in dip: 12 on phones and 12 times the tablet ratio on tablets, matching the
         * scaled button dimensions.
         */
        private float getTextSize() {
            float textSize;
            if (GlobalFeature.getScreenType().isTablet()) {
                textSize = 12.0f * getTabletScaleRatio();
            } else {
                textSize = 12.0f;
            }

            return textSize;
        }

        @Override
        public void refreshTouchEvent(GlobalInteraction.Action action) {
            iconView.refreshTouchEvent(action);
            nameView.refreshTouchEvent(action);
        }

        private int getNameOffset() {
            return 0;
        }

        /**
         * The frame is taken relative to the parent, so this only works with events in the
         * parent's coordinates, as SocialShareView passes them.
         */
        public boolean containsParentTouchEvent(MotionEvent event) {
            // Get frame.
            RectF frame = PositionUtil.getRectFOnParent(this);
            return frame.contains(event.getX(), event.getY());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Declining touches leaves hit-testing and press state to
            // SocialShareView.onTouchEvent.
            return false;
        }
    }
}
