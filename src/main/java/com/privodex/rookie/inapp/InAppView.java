/*
 * Builds and runs a full-screen dimmed upgrade panel: a centered white card with an endlessly
 * paging image carousel and page dots, a title, two description lines, and two stacked purchase
 * buttons of which only one is shown at a time, plus a close button in its own wrap layer. The
 * constructor runs init once, which sizes every piece from getContentScale and from the measured
 * sizes of views created earlier, so the creation order inside init matters. initCountDown picks
 * the button; while a limited-time countdown is available, a Timer ticks every 500 ms and posts
 * countDown to the UI thread, which refreshes the tag text and swaps to the regular button once
 * the countdown ends. present fades the panel in, purchase hands a product id to GlobalPayment and
 * reports success to inAppViewListener, and release stops the timer and carousel, fades out,
 * detaches the panel and recycles the carousel bitmaps.
 */
package com.privodex.rookie.inapp;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGSize;
import com.privodex.payment.billing.BillingEvent;
import com.privodex.payment.inapp.InAppFrameView;
import com.privodex.ui.AutoViewPager;
import com.privodex.ui.text.TextAutoResizeView;
import com.privodex.ui.text.TextLabel;
import com.privodex.util.AssetUtil;
import com.privodex.zlegacy.control.ui.ControlTextView;
import com.privodex.zlegacy.control.ui.ControlViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements AutoViewPager.Callback so the carousel reports page changes back here, where
 * pageChanged moves the highlighted dot.
 */
public class InAppView extends InAppFrameView implements AutoViewPager.Callback {

    private final String TAG = "InAppView";

    /**
     * White card centered in this view; most child bounds below are computed from its measured
     * width and height, so it must be measured before those bounds are read.
     */
    private RelativeLayout contentView;
    private TextLabel contentTitleLabel;
    /**
     * Exactly two labels, index 0 and 1, stacked under the title; init forces both to one shared
     * font size when either text is too wide.
     */
    private ControlTextView[] contentDescriptionLabel;
    private View contentLineX;
    private View contentLineY;
    /**
     * Occupies the same bounds as purchaseButton; refreshCountDown keeps exactly one of the two
     * visible, this one while the countdown is available.
     */
    private InAppButton limitedPurchaseButton;
    /**
     * Regular-price button, shown whenever the limited-time countdown is not available.
     */
    private InAppButton purchaseButton;

    private AutoViewPager autoViewPager;
    private LinearLayout indicatorContainer;
    /**
     * One dot per real carousel image, in image order, so pageChanged can index it directly by
     * position.
     */
    private ArrayList<InAppScrollIndicator> indicators;

    private ImageButton closeButton;
    /**
     * Separate full-screen layer holding only the close button; it is added before contentView and
     * later brought to the front so the button draws above the card.
     */
    private RelativeLayout closeButtonWrapView;
    /**
     * Non-null only while the countdown ticks; purchase also reads it to decide whether to log the
     * limited-time purchase field.
     */
    private Timer countDownTimer;

    public InAppView(Context context) {
        super(context);

        // Copies the layout params' width and height into the measured size before the children
        // are built; getLayoutParams must already be non-null at this point, or this line throws.
        this.setMeasuredDimension(getLayoutParams().width, getLayoutParams().height);

        init();
    }

    private void init() {
        /** Content View Setting */

        this.setOnTouchListener(noneTouchListener);
        // Alpha 235 of 255 gives a nearly opaque black backdrop behind the card; clip children is
        // turned off so children such as the close button and the pop animation may draw past
        // their parents' edges.
        this.setBackgroundColor(Color.argb(235, 0, 0, 0));
        this.setClipChildren(false);

        /** Close Button Wrap View Init */

        Rect closeButtonWrapViewBounds = getCloseButtonWrapViewBounds();
        RelativeLayout.LayoutParams closeButtonWrapViewParams = new RelativeLayout.LayoutParams(closeButtonWrapViewBounds.width(), closeButtonWrapViewBounds.height());

        // The wrap view is created and measured first because getContentScale calls
        // getCloseButtonBounds, which reads this view's measured width; computing the content
        // bounds before this point would dereference a null field.
        closeButtonWrapView = new RelativeLayout(getContext());
        closeButtonWrapView.measure(View.MeasureSpec.makeMeasureSpec(closeButtonWrapViewBounds.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(closeButtonWrapViewBounds.height(), View.MeasureSpec.EXACTLY));
        closeButtonWrapView.setLayoutParams(closeButtonWrapViewParams);

        addView(closeButtonWrapView);

        /** Content View Init */

        Rect contentViewBounds = getContentViewBounds();
        RelativeLayout.LayoutParams contentViewParams = new RelativeLayout.LayoutParams(contentViewBounds.width(), contentViewBounds.height());
        contentViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        contentView = new RelativeLayout(getContext());
        // Measured right away with EXACTLY specs so that getMeasuredWidth and getMeasuredHeight
        // return the final card size during init, long before a real layout pass; every later
        // bounds helper depends on those values.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(contentViewBounds.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(contentViewBounds.height(), View.MeasureSpec.EXACTLY));
        contentView.setLayoutParams(contentViewParams);
        // Shrinks the card to 0.9 only on displays whose long side matches one exact size; the
        // scale is applied as a view transform, so the bounds computed below stay in unscaled card
        // pixels.
        setContentViewMatrix(contentView);
        contentView.setBackgroundColor(Color.WHITE);
        contentView.setClipChildren(false);

        addView(contentView);

        /**  Auto Scroll View Init */

        Rect scrollViewBounds = getScrollViewBounds();
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(scrollViewBounds.width(), scrollViewBounds.height());
        scrollViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        scrollViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Plain wrapper pinned to the top center of the card; the pager fills it with the same
        // square size.
        RelativeLayout scrollWrapViewBounds = new RelativeLayout(getContext());
        scrollWrapViewBounds.setLayoutParams(scrollViewParams);
        contentView.addView(scrollWrapViewBounds);

        RelativeLayout.LayoutParams autoViewPagerParams = new RelativeLayout.LayoutParams(scrollViewBounds.width(), scrollViewBounds.height());

        autoViewPager = new AutoViewPager(getContext());
        autoViewPager.setLayoutParams(autoViewPagerParams);
        // The first page uses a shorter scrolling duration (1) than every later page (2.5); units
        // are those AutoViewPager expects.
        autoViewPager.setPageScrollingDuration(2.5f);
        autoViewPager.setFirstPageScrollingDuration(1f);
        autoViewPager.setCallback(this);

        scrollWrapViewBounds.addView(autoViewPager);

        /** Close Button Init */

        Rect closeButtonBounds = getCloseButtonBounds();
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(closeButtonBounds.width(), closeButtonBounds.height());

        closeButton = new ImageButton(getContext());
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setImageDrawable(GlobalResource.getDrawable("tutorial_close"));
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        // Children in this file are positioned by translation with setX and setY from the computed
        // bounds rather than by layout rules, so changing a bounds helper moves the view directly.
        closeButton.setX(closeButtonBounds.left);
        closeButton.setY(closeButtonBounds.top);
        closeButton.setOnClickListener(closeButtonClickListener);

        closeButtonWrapView.addView(closeButton);
        // Without this call the wrap layer, added before contentView, would sit beneath the card
        // and the card could cover the close button.
        closeButtonWrapView.bringToFront();

        /** Title Label Init */

        Rect contentTitleBounds = getContentTitleBounds();
        ViewGroup.LayoutParams contentTitleLabelParams = new ViewGroup.LayoutParams(contentTitleBounds.width(), contentTitleBounds.height());

        contentTitleLabel = new TextLabel(getContext());
        contentTitleLabel.setLayoutParams(contentTitleLabelParams);
        contentTitleLabel.setClipChildren(false);
        contentTitleLabel.setText(GlobalResource.getString("upgrade_pack"));
        contentTitleLabel.setTextSize(getContentTitleFontSize());
        contentTitleLabel.setTextColor(Color.argb(255, 47, 51, 53));
        contentTitleLabel.setTypeface(null, Typeface.BOLD);

        // setTextAlignment only exists from API 17, so older devices rely on setGravity alone for
        // centering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            contentTitleLabel.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
        }

        contentTitleLabel.setGravity(Gravity.CENTER);
        contentTitleLabel.setX(contentTitleBounds.left);
        contentTitleLabel.setY(contentTitleBounds.top);

        contentView.addView(contentTitleLabel);

        /** Price Description Label Init */

        float[] descriptionW = new float[2];

        contentDescriptionLabel = new ControlTextView[2];

        // Descriptions Label 0
        Rect contentDescription0Bounds = getContentDescriptionBounds(0);
        ViewGroup.LayoutParams contentDescription0LabelParams = new ViewGroup.LayoutParams(contentDescription0Bounds.width(), contentDescription0Bounds.height());

        contentDescriptionLabel[0] = new ControlTextView(getContext(), false);
        contentDescriptionLabel[0].setLayoutParams(contentDescription0LabelParams);
        contentDescriptionLabel[0].setText(GlobalResource.getString("iap_description_001"));
        contentDescriptionLabel[0].setTextColor(Color.argb(255, 67, 72, 70));
        contentDescriptionLabel[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContentDescriptionFontSize());
        contentDescriptionLabel[0].setX(contentDescription0Bounds.left);
        contentDescriptionLabel[0].setY(contentDescription0Bounds.top);
        contentDescriptionLabel[0].setGravity(Gravity.CENTER);

        contentView.addView(contentDescriptionLabel[0]);

        // Descriptions Label 1
        Rect contentDescription1Bounds = getContentDescriptionBounds(1);
        ViewGroup.LayoutParams contentDescription1LabelParams = new ViewGroup.LayoutParams(contentDescription1Bounds.width(), contentDescription1Bounds.height());

        contentDescriptionLabel[1] = new ControlTextView(getContext(), false);
        contentDescriptionLabel[1].setLayoutParams(contentDescription1LabelParams);
        contentDescriptionLabel[1].setText(GlobalResource.getString("iap_description_002"));
        contentDescriptionLabel[1].setTextColor(Color.argb(255, 67, 72, 70));
        contentDescriptionLabel[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContentDescriptionFontSize());
        contentDescriptionLabel[1].setX(contentDescription1Bounds.left);
        contentDescriptionLabel[1].setY(contentDescription1Bounds.top);
        contentDescriptionLabel[1].setGravity(Gravity.CENTER);

        contentView.addView(contentDescriptionLabel[1]);

        // Descriptions Label Text Scale
        Paint textPaint = new Paint();
        Rect contentDescription_0_TextBound = new Rect();
        String descriptionText_0 = GlobalResource.getString("iap_description_001");

        textPaint.setTextSize(getContentDescriptionFontSize());
        textPaint.getTextBounds(descriptionText_0, 0, descriptionText_0.length(), contentDescription_0_TextBound);

        Rect contentDescription_1_TextBound = new Rect();
        String descriptionText_1 = GlobalResource.getString("iap_description_002");

        textPaint.getTextBounds(descriptionText_1, 0, descriptionText_1.length(), contentDescription_1_TextBound);

        // Adds a two-unit margin to each measured width so text that exactly fills the label still
        // counts as too wide.
        descriptionW[0] = contentDescription_0_TextBound.width() + GlobalResource.getPx(2);
        descriptionW[1] = contentDescription_1_TextBound.width() + GlobalResource.getPx(2);

        // Both labels share one width because getContentDescriptionBounds ignores the index for
        // width, so comparing against label 0 covers both. Example: label width 560, texts 700 and
        // 600 give ratios 0.8 and about 0.93; the smaller, 0.8, is taken, so a 30 px font becomes
        // 24 px on both labels.
        if (descriptionW[0] > contentDescription0Bounds.width() || descriptionW[1] > contentDescription0Bounds.width()) {
            float scaleX_0 = contentDescription0Bounds.width() / descriptionW[0];
            float scaleX_1 = contentDescription1Bounds.width() / descriptionW[1];
            float fontSize = getContentDescriptionFontSize();

            // Picking the smaller ratio makes the wider text fit while keeping both lines at the
            // same size.
            if (scaleX_0 < scaleX_1) {
                fontSize *= scaleX_0;
            }
            else {
                fontSize *= scaleX_1;
            }

            contentDescriptionLabel[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            contentDescriptionLabel[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }

        /** Lines Init */

        // LineX
        Rect contentLineXBounds = getContentLineXBounds();
        ViewGroup.LayoutParams contentLineXParams = new ViewGroup.LayoutParams(contentLineXBounds.width(), contentLineXBounds.height());

        contentLineX = new View(getContext());
        contentLineX.setLayoutParams(contentLineXParams);
        contentLineX.setBackgroundColor(Color.argb(255, 240, 240, 240));
        contentLineX.setX(contentLineXBounds.left);
        contentLineX.setY(contentLineXBounds.top);

        contentView.addView(contentLineX);

        /** Purchase Button Init */

        // Purchase button Init
        Rect purchaseButtonBounds = getPurchaseButtonBounds();

        // Regular button: price from the first product, no description line, and a fixed
        // upper-cased action label; its margins and font come from the non-limited helpers.
        purchaseButton = new InAppButton(getContext(), purchaseButtonBounds,
                getPriceString("rookie.full2"),
                null,
                InAppButton.getButtonAttributedString(new TextAutoResizeView(getContext()), GlobalResource.getString("iap_buy_now").toUpperCase())
                ,getPurchaseDescriptionMarginTop()
                ,getPurchaseActionButtonMarginBottom()
                ,getPurchasePriceLabelMarginTop()
                ,getPurchaseFontSize());

        purchaseButton.setX(purchaseButtonBounds.left);
        purchaseButton.setY(purchaseButtonBounds.top);
        purchaseButton.setOnClickListener(purchaseButtonClickListener);

        contentView.addView(purchaseButton);

        // Limited Purchase Button Init
        RelativeLayout.LayoutParams limitedPurchaseButtonParams = new RelativeLayout.LayoutParams(purchaseButtonBounds.width(), purchaseButtonBounds.height());

        // Limited-time button with the second product's price; its description starts as a single
        // space so the line is laid out, and initCountDown later replaces it with the discount
        // text.
        limitedPurchaseButton = new InAppButton(getContext(), purchaseButtonBounds,
                getPriceString("rookie.full"),
                InAppButton.getDescriptionAttributedString(new TextAutoResizeView(getContext()), " "),
                InAppButton.getButtonAttributedString(new TextAutoResizeView(getContext()), GlobalResource.getString("iap_buy_now").toUpperCase())
                ,getLimitedPurchaseDescriptionMarginTop()
                ,getLimitedPurchaseActionButtonMarginBottom()
                ,getLimitedPurchasePriceLabelMarginTop()
                ,getLimitedPurchaseFontSize());
        // Given explicit RelativeLayout params of the shared button size so it stacks exactly over
        // purchaseButton.
        limitedPurchaseButton.setLayoutParams(limitedPurchaseButtonParams);
        limitedPurchaseButton.setClipChildren(false);
        limitedPurchaseButton.setX(purchaseButtonBounds.left);
        limitedPurchaseButton.setY(purchaseButtonBounds.top);
        limitedPurchaseButton.setOnClickListener(limitedPurchaseButtonClickListener);

        contentView.addView(limitedPurchaseButton);

        /**  Auto View Pager Init */

        initAutoPagerView();

        /**  Indicator Init */

        initIndicators();

        /**  Time init */

        initCountDown();
    }

    /**
     * Attaches the looping image adapter and tells the pager how many real images there are, then
     * picks a start page far from both ends of the near-endless range.
     */
    private void initAutoPagerView() {
        ImageAdapter adapter = new ImageAdapter(getContext());
        autoViewPager.setAdapter(adapter);
        autoViewPager.setAdapterItemCount(adapter.getRealItemCount());

        // getCount is Integer.MAX_VALUE, 2147483647, which is 1 modulo 7; so the start page is
        // 1073741823 minus 1 plus 1, which is 1073741823, itself divisible by 7, so the start page
        // maps to image 0, matching the first dot marked in initIndicators.
        int startPage = ((adapter.getCount() / 2) - (adapter.getCount() % adapter.getRealItemCount())) + 1;
        autoViewPager.setStartPageIndex(startPage);
    }

    /**
     * Builds a horizontal row of dots, one per real image, and centers the row horizontally in the
     * card a fixed margin below the top.
     */
    private void initIndicators() {
        indicatorContainer = new LinearLayout(getContext());
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);

        contentView.addView(indicatorContainer);

        int indicatorWidth = 0;

        indicators = new ArrayList<InAppScrollIndicator>();

        AGSize indicatorSize = getIndicatorSize();
        int indicatorPaddingWidth = getIndicatorPaddingWidth();

        // Each dot gets a right margin equal to the padding, including the last one; the running
        // width adds dot size plus padding per dot.
        for (int i = 0 ; i < ((ImageAdapter) autoViewPager.getAdapter()).getRealItemCount() ; i++) {
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(indicatorSize.width, indicatorSize.height);
            textParams.setMargins(0, 0, indicatorPaddingWidth, 0);

            InAppScrollIndicator scrollIndicator = new InAppScrollIndicator(getContext());
            scrollIndicator.setLayoutParams(textParams);

            indicatorContainer.addView(scrollIndicator);
            indicators.add(scrollIndicator);

            // Only the first dot starts marked, matching the start page chosen in
            // initAutoPagerView.
            if (i == 0) {
                scrollIndicator.setMarked(true);
            }

            indicatorWidth += indicatorSize.width + indicatorPaddingWidth;
        }

        // Removes the trailing padding from the running width. Example: 7 dots of 9 px with 12 px
        // padding give 7 times 21, 147, minus 12, 135 px.
        indicatorWidth -= indicatorPaddingWidth;

        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, indicatorSize.height);
        indicatorContainer.setLayoutParams(indicatorParams);

        // Centers using the computed width and the card's measured width; with a 608 px card and
        // 135 px of dots, x is 236.
        int indicatorX = (contentView.getMeasuredWidth() - indicatorWidth) / 2;
        int indicatorY = getIndicatorMarginTop();

        indicatorContainer.setX(indicatorX);
        indicatorContainer.setY(indicatorY);
    }

    /**
     * Decides which purchase button shows and starts the carousel; for an available countdown it
     * also builds and plays the discount pop-up and then starts the 500 ms ticker.
     */
    private void initCountDown() {

        // Flag time new
        GlobalPayment.countDownNewTime();

        // GlobalPayment is asked both to record a new time and whether the countdown is still
        // available for its duration; the countdownNewTime call must come first so the
        // availability check sees it.
        if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {

            // Swaps to the limited button immediately; refreshCountDown below sets the same state
            // from the same availability check.
            purchaseButton.setVisibility(View.INVISIBLE);
            limitedPurchaseButton.setVisibility(View.VISIBLE);

            refreshCountDown();

            autoViewPager.startAutoPageScroll();

            // Animation View Init

            final GlobalPayment.Price price1 = GlobalPayment.getPrice("rookie.full2");
            final GlobalPayment.Price price2 = GlobalPayment.getPrice("rookie.full");

            final String text1 = price1.getCurrencyText();
            price2.getCurrencyText();

            final RelativeLayout animateView = new RelativeLayout(getContext());

            // Turns the two prices into a discount rounded to the nearest ten percent. Example:
            // full price 10, limited price 6 gives a 0.6, b 0.4, round of 4.0 is 4, so c is 40. A
            // full price of 0 would make the division produce infinity or NaN.
            double a = price2.getValue() / price1.getValue();
            double b = 1 - a;
            int c = (int) Math.round (b * 10.0);
            c = c * 10;

            TextAutoResizeView textAutoResizeView = new TextAutoResizeView(getContext());
            // The first format slot receives the price1 object itself through %s, the second the
            // rounded percent followed by a literal percent sign; the text is built at the
            // animated font size.
            final TextView descriptionView = InAppButton.getDescriptionAttributedString(textAutoResizeView, String.format("%1$s %2$d%%", price1, c), getAnimatedTextFontSize());
            // Lays the description out inside the limited button's description layer; the first
            // child of that layer is the text label that receives the stroke below.
            ControlViewGroup descriptionLayerView = limitedPurchaseButton.getDescriptionView(descriptionView);
            TextLabel descriptionTextView = (TextLabel) descriptionLayerView.getChildAt(0);

            // Strokes the first text1.length() characters, the length of the full-price currency
            // text, in the description accent color, then appends the arrow image after the text.
            limitedPurchaseButton.addDescriptionStroke(0, text1.length(), InAppButton.getDescriptionPointColor(), descriptionTextView);
            limitedPurchaseButton.addDescriptionTailImage(GlobalResource.getDrawable("iap_arrow"), new Point(-GlobalResource.getPxInt(1), 0), getArrowSize(), descriptionLayerView);

            String buttonTagTitleText = String.format("%1$s  %2$s", GlobalResource.getString("iap_limited_time").toUpperCase(), GlobalPayment.countDownGetString(GlobalPayment.countDownGetDuration()));

            TextLabel buttonTagTitleView = limitedPurchaseButton.getTagTitleView(buttonTagTitleText);

            // Captures the laid-out rectangles of the description layer and tag title; offsetTo
            // then keeps only their sizes so they can be stacked in a new container.
            final Rect descriptionBounds = new Rect(
                    descriptionLayerView.getLeft(),
                    descriptionLayerView.getTop(),
                    descriptionLayerView.getRight(),
                    descriptionLayerView.getBottom());

            Rect buttonTagTitleBounds = new Rect(
                    buttonTagTitleView.getLeft(),
                    buttonTagTitleView.getTop(),
                    buttonTagTitleView.getRight(),
                    buttonTagTitleView.getBottom());

            buttonTagTitleBounds.offsetTo(0,0);
            descriptionBounds.offsetTo(0,0);

            // The pop-up container is as wide as the wider of the two pieces and as tall as both
            // plus a scaled vertical offset, so the tag sits on top and the description at the
            // bottom without overlap.
            final Rect animateViewBounds = new Rect(0, 0,
            Math.max(buttonTagTitleBounds.width(), descriptionBounds.width()),
            (int) ((buttonTagTitleBounds.height() + descriptionBounds.height()) + getAnimateViewOffsetY())
            );

            RelativeLayout.LayoutParams animateViewParams = new RelativeLayout.LayoutParams(
            animateViewBounds.width(),
            animateViewBounds.height());

            // Centers the pop-up horizontally on the card and places its top half a tag height
            // above the limited button's top edge, so the tag straddles the button's upper border.
            animateViewParams.setMargins((contentView.getMeasuredWidth() - animateViewBounds.width()) / 2,
                contentView.getMeasuredHeight() - limitedPurchaseButton.getMeasuredHeight() - buttonTagTitleBounds.height() / 2,
                0, 0);

            animateView.setLayoutParams(animateViewParams);

            final View backGroundView = getBackGroundView(descriptionBounds, 3);
            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
            buttonTagTitleBounds.width(),
            buttonTagTitleBounds.height());

            labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            buttonTagTitleView.setLayoutParams(labelParams);

            RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(
            descriptionBounds.width(),
            descriptionBounds.height());

            descriptionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            descriptionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            descriptionLayerView.setLayoutParams(descriptionParams);

            // The description layer and tag title are moved into the pop-up container here; the
            // final state is rebuilt on the button itself once the animation ends.
            animateView.addView(descriptionLayerView);
            animateView.addView(buttonTagTitleView);

            contentView.addView(animateView);

            // Starts fully transparent so the first animation step can fade it in.
            animateView.setAlpha(0);
            backGroundView.setAlpha(0);

            // Scheduled through GlobalThread.runAsync with a 0.3 argument, then chained: fade in
            // over 0.15, grow to 1.25 over 0.25, shrink back to 1.0 over 0.25, each step started
            // from the previous step's completion Runnable.
            GlobalThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    GlobalAnimator.animateView(animateView, 0.15f, new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                            holders.add(GlobalAnimator.getAlphaHolder(1));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            GlobalAnimator.animateView(animateView, 0.25f, new GlobalAnimator.AnimatorCallback() {
                                @Override
                                public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                                    holders.add(GlobalAnimator.getScaleXHolder(1.25f));
                                    holders.add(GlobalAnimator.getScaleYHolder(1.25f));
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    GlobalAnimator.animateView(animateView, 0.25f, new GlobalAnimator.AnimatorCallback() {
                                        @Override
                                        public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                                            holders.add(GlobalAnimator.getScaleXHolder(1.0f));
                                            holders.add(GlobalAnimator.getScaleYHolder(1.0f));
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {

                                            // After the pop ends the temporary container is
                                            // removed and the same description text, stroke and
                                            // arrow are applied to the limited button itself, so
                                            // the final look matches the animated one.
                                            contentView.removeView(animateView);

                                            limitedPurchaseButton.setDescriptionAttributedString(descriptionView);
                                            limitedPurchaseButton.addDescriptionStroke(0, text1.length(), InAppButton.getDescriptionPointColor());
                                            limitedPurchaseButton.addDescriptionTailImage(GlobalResource.getDrawable("iap_arrow"), new Point(-GlobalResource.getPxInt(1), 0), getArrowSize());

                                            // Runs one tick at once so the tag shows the remaining
                                            // time without waiting for the first 500 ms timer
                                            // period.
                                            countDown();

                                            countDownTimer = new Timer();
                                            // Fires every 500 ms after an initial 500 ms delay on
                                            // the Timer's own background thread.
                                            countDownTimer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    // Timer callbacks are not on the UI thread, so each
                                                    // tick is posted to this view's thread before
                                                    // countDown touches any view.
                                                    post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            countDown();
                                                        }
                                                    });
                                                }
                                            }, 500, 500);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            }, 0.3f);
        }
        else {
            // Shows whichever button matches the current availability and starts the carousel
            // without the pop-up animation.
            refreshCountDown();
            autoViewPager.startAutoPageScroll();

            // Checks availability again; when it now reports available, the tag gets the plain
            // limited-time label and the same 500 ms ticker starts, whose first tick adds the
            // remaining time.
            if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
                // limited Purchase button Tag Update
                limitedPurchaseButton.addTagTitle(GlobalResource.getString("iap_limited_time").toUpperCase());

                // Start countDown update
                countDownTimer = new Timer();
                countDownTimer.schedule(new TimerTask() {
                    public void run() {
                        post(new Runnable() {
                            public void run() {
                                countDown();
                            }
                        });
                    }
                }, 500, 500);
            }
        }

    }

    /**
     * Logs the entry route from accessPoint, attaches this panel to the given parent, and fades it
     * from alpha 0 to 1 over 0.3 before running completion if one was given; params is not read
     * here.
     */
    @Override
    public void present(ViewGroup viewGroup, HashMap<String, String> params, final Runnable completion) {
        // Logger.
        GlobalLog.logEvent("PremiumUpgrade", GlobalLog.getParams("Route", accessPoint));

        // Add super view.
        viewGroup.addView(this);

        // Animation.
        this.setAlpha(0f);

        GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(1.0f));
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    /**
     * Stops the countdown ticker and carousel scrolling; setting the timer to null makes a second
     * call harmless and tells countDown and purchase that no countdown is running.
     */
    private void release() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.purge();
            countDownTimer = null;
        }

        if (autoViewPager != null) {
            autoViewPager.stopAutoPageScroll();
        }
    }

    /**
     * Runs the superclass release first, stops the ticker and carousel, fades out over 0.3, then
     * detaches from the parent, frees the carousel bitmaps and clears the adapter before calling
     * completion.
     */
    @Override
    public void release(final Runnable completion) {
        super.release(completion);

        release();

        // View animation.
        this.setAlpha(1f);

        GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(0.0f));
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Super view remove.
                if (InAppView.this.getParent() != null && InAppView.this.getParent() instanceof ViewGroup) {
                    ((ViewGroup) InAppView.this.getParent()).removeView(InAppView.this);
                }

                // Bitmaps are recycled before the adapter is removed from the pager; any exception
                // here is printed and does not stop completion from running.
                try {
                    if (autoViewPager != null) {
                        ((ImageAdapter) autoViewPager.getAdapter()).release();
                        autoViewPager.setAdapter(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // completion runs only after the fade and cleanup, so a caller that waits on it
                // sees the panel already detached.
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    /** Element position, size, animation */

    private void setContentViewMatrix(ViewGroup viewGroup) {
        // Exact equality with the converted 480 value means only displays whose long side is
        // exactly that size get the 0.9 card scale; every other size stays at 1.0.
        if(GlobalFeature.getDisplaySize().getLongLength() == GlobalResource.getPx(480)) {
            viewGroup.setScaleX(0.9f);
            viewGroup.setScaleY(0.9f);
        }
        else {
            viewGroup.setScaleX(1.0f);
            viewGroup.setScaleY(1.0f);
        }
    }

    /**
     * Returns the currency-formatted price text for the product id from GlobalPayment; the price
     * object must exist for the id.
     */
    private String getPriceString(String productId) {
        return GlobalPayment.getPrice(productId).getCurrencyText();
    }

    /**
     * Scales the design from the short display side, then checks that the scaled card plus
     * close-button room fits the long side; if not, it falls back to a height-based scale.
     * Example, if getPx doubles its input: short side 640 gives scale 1, content height 1020 plus
     * a 66 px close button is 1086; a 1136 long side keeps scale 1, but a 1000 long side switches
     * scale to 1000 over 1136, about 0.88.
     */
    private float getContentScale() {

        float defaultContentSize = 320f;
        float defaultContentHeight = 510f;
        float storyboardHeight = 568f;

        // Display height
        float displayHeight = (float) GlobalFeature.getDisplaySize().getLongLength();

        // Size scale 을 구한다. (short 폭을 기준으로)
        float size_scale = (float) GlobalFeature.getDisplaySize().getShortLength() / (float) GlobalResource.getPx(defaultContentSize);

        // ----------------------------------------------------------------------
        // Padding 처리
        // ----------------------------------------------------------------------

        // Content height
        float contentHeight = Math.round((GlobalResource.getPx(defaultContentHeight) * size_scale) / 2) * 2;

        // close button 공간을 확보해야 한다.
        contentHeight += getCloseButtonBounds().height();

        // content height 가 display height 보다 크면
        if (contentHeight > displayHeight) {

            // 상하단 공간이 없으면 컨텐츠가 안 보이기 때문에 보장할 수 있는 범위로 바꾼다.
            size_scale = displayHeight / (float) GlobalResource.getPx(storyboardHeight);
        }

        return size_scale;
    }

    /**
     * Card size is the design width 304 and height 510, converted and scaled, each rounded to the
     * nearest even pixel. Example: 1020.6 halves to 510.3, rounds to 510 and doubles back to 1020.
     */
    private AGSize getContentViewSize() {

        float defaultContentWidth = 304f;
        float defaultContentHeight = 510f;

        float scale = getContentScale();

        int width =  (int) (Math.round((GlobalResource.getPx(defaultContentWidth) * scale) / 2) * 2);
        int height = (int) (Math.round((GlobalResource.getPx(defaultContentHeight) * scale) / 2) * 2);

        return new AGSize(width, height);
    }

    /**
     * On phones whose short side is larger than the converted 400 value, the close layer uses
     * short side by long side, a portrait rectangle whatever the orientation; otherwise it uses
     * the display's current width and height.
     */
    private Rect getCloseButtonWrapViewBounds() {
        int shortLength = GlobalFeature.getDisplaySize().getShortLength();
        int longLenght = GlobalFeature.getDisplaySize().getLongLength();

        float defaultScreenLength = 400f;

        if (shortLength > GlobalResource.getPx(defaultScreenLength) && GlobalFeature.getScreenType().isPhone()) {
            return new Rect(0, 0,
                shortLength,
                longLenght);
        }
        else {
            return new Rect(0, 0, GlobalFeature.getDisplaySize().width, GlobalFeature.getDisplaySize().height);
        }
    }

    private Point getCloseButtonWrapViewCenter() {
        Point center = new Point(this.getMeasuredWidth() / 2, this.getMeasuredHeight() / 2);
        return center;
    }

    private Matrix getCloseButtonWrapViewMatrix() {
        Matrix translateMatrix = new Matrix();

        float defaultScreenLength = 400f;

        if(GlobalFeature.getDisplaySize().getShortLength() > GlobalResource.getPx(defaultScreenLength) && GlobalFeature.getScreenType().isPhone()) {

            int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            float radian = 0f;

            switch (rotation) {
                case Surface.ROTATION_0: radian = 0f; break;
                case Surface.ROTATION_90: radian = (float)(Math.PI/2); break;
                case Surface.ROTATION_180: radian = (float)Math.PI; break;
                case Surface.ROTATION_270: radian = (float)-(Math.PI/2); break;

                default:
                    radian = 0f;
                    break;
            }
            translateMatrix.setRotate(radian);
        }

        return translateMatrix;
    }

    /**
     * Puts a 33-unit square button at the right edge of the wrap layer; the top is a raw -3
     * pixels, not converted, so the button pokes slightly above the layer's top. Needs
     * closeButtonWrapView already measured.
     */
    private Rect getCloseButtonBounds() {
        int wrapViewWidth = closeButtonWrapView.getMeasuredWidth();

        // 먼저 x 값을 구한다.

        int buttonX = wrapViewWidth - GlobalResource.getPxInt(33);

        // y 값을 구해야 한다.

        int buttonY = -3;

        return new Rect(buttonX, buttonY, buttonX + GlobalResource.getPxInt(33), buttonY + GlobalResource.getPxInt(33));
    }

    private Rect getContentViewBounds() {
        AGSize contentViewSize = getContentViewSize();
        return new Rect(0, 0, contentViewSize.width, contentViewSize.height);
    }

    private Point getContentViewCenter() {
        Point center = new Point(this.getMeasuredWidth() / 2, this.getMeasuredHeight() / 2);
        return center;
    }

    /**
     * The carousel is a square as wide as the card, so content below it starts at a y equal to the
     * card width.
     */
    private float getContentStartY() {
        return getContentViewSize().width;
    }

    private float getContentTitleMarginTop() {
        // Like the other size helpers, scales a design value by getContentScale and floors it to
        // whole pixels, so values never round up past the design.
        float contentTitleMarginTop = (float) Math.floor(GlobalResource.getPx(23) * getContentScale());

        return contentTitleMarginTop;
    }

    private float getContentTitleFontSize() {
        float contentTitleFontSize = (float) Math.floor(GlobalResource.getPx(21) * getContentScale());

        return contentTitleFontSize;
    }

    /**
     * Title is 74 scaled units narrower than the card and as tall as its font size.
     */
    private AGSize getContentTitleSize() {
        AGSize contentViewSize = getContentViewSize();
        int contentTitleW = Math.round(contentViewSize.width - GlobalResource.getPx(74) * getContentScale());

        return new AGSize(contentTitleW, (int)getContentTitleFontSize());
    }

    private Rect getContentTitleBounds() {
        AGSize contentTitleSize = getContentTitleSize();
        int x = (contentView.getMeasuredWidth() - contentTitleSize.width) / 2;
        // The title's top is the card-width start line plus the scaled margin, raised by 6 units.
        int y = Math.round(getContentStartY() + getContentTitleMarginTop() - GlobalResource.getPx(6));

        // First line offset
        int firstLineOffset = GlobalResource.getPxInt(8);

        // The extra 8 units added to the height give the first text line room below its font size.
        return new Rect(x, y, x + contentTitleSize.width, y + contentTitleSize.height + firstLineOffset);
    }

    private float getContentDescriptionMarginTop() {
        float contentDescriptionMarginTop = (float) Math.floor(GlobalResource.getPx(4) * getContentScale());

        return contentDescriptionMarginTop;
    }

    private float getContentDescriptionFontSize() {
        float contentDescriptionFontSize = (float) Math.floor(GlobalResource.getPx(15) * getContentScale());

        return contentDescriptionFontSize;
    }

    private float getContentDescriptionPadding() {
        float contentDescriptionPadding = (float) Math.floor(GlobalResource.getPx(-2) * getContentScale());

        return contentDescriptionPadding;
    }

    /**
     * Description labels are 40 scaled units narrower than the card; their height is the title
     * font size, not the description font size.
     */
    private AGSize getContentDescriptionSize() {
        AGSize contentViewSize = getContentViewSize();
        int contentTitleW = Math.round(contentViewSize.width - GlobalResource.getPx(40) * getContentScale());

        return new AGSize(contentTitleW, (int)getContentTitleFontSize());
    }

    private Rect getContentDescriptionBounds(int index) {
        Rect contentTitleBounds = getContentTitleBounds();

        AGSize contentDescriptionSize = getContentDescriptionSize();
        int x = (contentView.getMeasuredWidth() - contentDescriptionSize.width) / 2;
        // Each further label moves down by its height plus the negative padding, so lines slightly
        // overlap. Example: height 42 and padding -4 put label 1 38 pixels below label 0.
        int y = Math.round(contentTitleBounds.bottom + getContentDescriptionMarginTop() + (contentDescriptionSize.height + getContentDescriptionPadding()) * index);

        return new Rect(x, y, x + contentDescriptionSize.width, y + contentDescriptionSize.height);
    }

    /**
     * Height of the purchase area at the bottom of the card; the divider and both purchase buttons
     * are positioned from it.
     */
    private float getButtonSizeHeight() {
        float buttonSizeHeight = (float) Math.floor(GlobalResource.getPx(92) * getContentScale());
        return buttonSizeHeight;
    }

    private float getButtonSizeWidth() {
        // Buttons span the full measured card width, so contentView must be measured before this
        // is read.
        float buttonSizeWidth = contentView.getMeasuredWidth();
        return buttonSizeWidth;
    }

    private float getLineLength() {
        float lineLength = GlobalResource.getPx(1);
        return lineLength;
    }

    /**
     * Divider sits one line-thickness above the purchase area and spans the card width.
     */
    private Rect getContentLineXBounds() {
        int y = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight() - getLineLength());
        return new Rect(0, y, 0 + (int)contentView.getMeasuredWidth(), (int)(y + getLineLength()));
    }

    private Rect getContentLineYBounds() {
        int x = Math.round(contentView.getMeasuredWidth() / 2  - GlobalResource.getPx(1));
        int y = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight() - getLineLength());
        return new Rect(x, y, (int)(x + getLineLength()), (int)(y + getButtonSizeHeight()));
    }

    /**
     * Square as wide as the card, matching getContentStartY.
     */
    private AGSize getScrollViewSize() {
        AGSize contentViewSize = getContentViewSize();
        return new AGSize(contentViewSize.width, contentViewSize.width);
    }

    private Rect getScrollViewBounds() {
        AGSize scrollViewSize = getScrollViewSize();
        // Starts one pixel above the card's top while keeping the height equal to the width.
        return new Rect(0, -1, 0+scrollViewSize.width, scrollViewSize.height-1);
    }

    private Rect getPurchaseButtonBounds() {
        // Purchase area is anchored to the bottom of the card, from card height minus the button
        // height down to the card's bottom edge.
        int y = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight());
        return new Rect(0, y, (int)(0 + getButtonSizeWidth()), (int)(y + getButtonSizeHeight()));
    }

    private AGSize getIndicatorSize() {
        // Dots use fixed sizes that are converted but not scaled by getContentScale, unlike the
        // card text.
        AGSize indicatorSize = new AGSize(GlobalResource.getPxInt(4.5f), GlobalResource.getPxInt(4.5f));
        return indicatorSize;
    }

    private int getIndicatorPaddingWidth() {
        int indicatorPaddingWidth = GlobalResource.getPxInt(6);
        return indicatorPaddingWidth;
    }

    private int getIndicatorMarginTop() {
        int indicatorMarginTop = GlobalResource.getPxInt(9);
        return indicatorMarginTop;
    }

    private float getAnimatedTextFontSize() {
        float animatedTextFontSize = (float) Math.floor(GlobalResource.getPx(19) * getContentScale());
        return animatedTextFontSize;
    }

    private float getPurchaseFontSize() {
        float purchaseFontSize = (float) Math.floor(GlobalResource.getPx(30) * getContentScale());
        return purchaseFontSize;
    }

    private float getPurchaseDescriptionMarginTop() {
        float purchaseDescriptionMarginTop = (float) Math.floor(GlobalResource.getPx(8) * getContentScale());
        return purchaseDescriptionMarginTop;
    }

    private float getPurchaseActionButtonMarginBottom() {
        float purchaseActionButtonMarginBottom = (float) Math.floor(GlobalResource.getPx(21) * getContentScale());
        return purchaseActionButtonMarginBottom;
    }

    private float getPurchasePriceLabelMarginTop() {
        float purchasePriceLabelMarginTop = (float) Math.floor(GlobalResource.getPx(15) * getContentScale());
        return purchasePriceLabelMarginTop;
    }

    /**
     * The limited button uses a smaller price font, 25 against 30 units, and its own margins,
     * leaving room for the description line above the price.
     */
    private float getLimitedPurchaseFontSize() {
        float limitedPurchaseFontSize = (float) Math.floor(GlobalResource.getPx(25) * getContentScale());
        return limitedPurchaseFontSize;
    }

    private float getLimitedPurchaseDescriptionMarginTop() {
        float purchaseDescriptionMarginTop = (float) Math.floor(GlobalResource.getPx(13.5f) * getContentScale());
        return purchaseDescriptionMarginTop;
    }

    private float getLimitedPurchaseActionButtonMarginBottom() {
        float limitedPurchaseActionButtonMarginBottom = (float) Math.floor(GlobalResource.getPx(10) * getContentScale());
        return limitedPurchaseActionButtonMarginBottom;
    }

    private float getLimitedPurchasePriceLabelMarginTop() {
        float limitedPurchasePriceLabelMarginTop = (float) Math.floor(GlobalResource.getPx(27.5f) * getContentScale());
        return limitedPurchasePriceLabelMarginTop;
    }

    /**
     * Logs a few converted sample values and the scale, then returns 7 scaled units used as the
     * extra height of the pop-up container.
     */
    private float getAnimateViewOffsetY() {
        Log.i(TAG, "7.5 : " + GlobalResource.getPx(7.5f) + " / 7 : " + GlobalResource.getPx(7) + " / 8 : " + GlobalResource.getPx(8) + " /// scale : " + getContentScale());
        float animateViewOffsetY = GlobalResource.getPx(7) * getContentScale();

        return animateViewOffsetY;
    }

    /**
     * Arrow after the description is 5.5 by 12 scaled units, each floored to whole pixels.
     */
    private AGSize getArrowSize() {
        float scale = getContentScale();

        int w = (int) Math.floor(GlobalResource.getPx(5.5f) * scale);
        int h = (int) Math.floor(GlobalResource.getPx(12) * scale);

        return new AGSize(w, h);
    }

    private String getPurchaseComparison() {

        if (countDownTimer != null) {
            return "PurchaseComparisonA";
        }
        else {
            return "PurchaseComparisonB";
        }
    }

    /**
     * Maps the two known product ids, case-insensitively, to fixed labels used as the
     * ItemPurchaseTry and ItemPurchaseDone log values; every other id gets "Monthly".
     */
    private String getPurchaseKey(String productId) {
        String result = "";

        if (productId.equalsIgnoreCase("rookie.full2")) {
            result = "9.99";
        }
        else if (productId.equalsIgnoreCase("rookie.full")) {
            result = "5.99";
        }
        else {
            result = "Monthly";
        }

        return result;
    }

    /** Drawable & Color */

    private View getBackGroundView(Rect bounds, float radius) {
        // Builds a near-black view at 90 percent opacity, alpha (int)(255 times 0.9), which is
        // 229, placed at the given bounds; the radius argument is not used.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(bounds.width(), bounds.height());

        View background = new View(getContext());
        background.setLayoutParams(params);
        background.setX(bounds.left);
        background.setY(bounds.top);
        background.setBackgroundColor(Color.argb((int) (255 * 0.9), 0x06, 0x06, 0x06));

        return background;
    }

    /** Listener & Callback */

    // Close Button Click
    private View.OnClickListener closeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeButton(view);
        }
    };

    // Purchase Button Click
    private View.OnClickListener purchaseButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onPurchaseButtonClick(view);
        }
    };

    // Limited Purchase Button Click
    private View.OnClickListener limitedPurchaseButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onLimitedPurchaseButtonClick(view);
        }
    };

    // Select Touch Disable
    private View.OnTouchListener noneTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Consuming every touch that reaches this view stops taps on the dim backdrop from
            // passing through to views below the panel.
            return true;
        }
    };

    // Purchase Button Click
    private void onPurchaseButtonClick(View view) {
        // Logs the attempt with the entry route and the product label before starting the
        // purchase, so an attempt is logged even if billing fails.
        GlobalLog.logEvent("PremiumUpgrade", GlobalLog.getParams("RoutePurchaseTry", accessPoint, "ItemPurchaseTry", getPurchaseKey("rookie.full2")));

        purchase("rookie.full2");
    }

    // Limited Purchase Button Click
    private void onLimitedPurchaseButtonClick(View view) {
        GlobalLog.logEvent("PremiumUpgrade", GlobalLog.getParams("RoutePurchaseTry", accessPoint, "ItemPurchaseTry", getPurchaseKey("rookie.full")));

        purchase("rookie.full");
    }

    // Close Button Click
    public void closeButton(View view) {
        // Stops the ticker and carousel and tells the listener the panel was closed; this method
        // does not remove the view or run the fade-out itself.
        release();

        if (inAppViewListener != null) {
            inAppViewListener.onInAppViewClosed(this);
        }
    }

    /** Purchase */

    @Override
    public void purchase(final String inAppKey) {

        // Starts billing for the given id; the listener runs when GlobalPayment reports the
        // outcome, and only a code of 0 is treated as success.
        GlobalPayment.purchase(inAppKey, new BillingEvent.OnEventListener() {
            @Override
            public void onEvent(BillingEvent billingEvent) {
                // Any non-zero code is ignored here: nothing is logged and the listener is not
                // notified.
                if (billingEvent.getCode() == 0) {

                    String purchaseKey = getPurchaseKey(inAppKey);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("RoutePurchaseDone", accessPoint);
                    params.put("ItemPurchaseDone", purchaseKey);

                    // The limited-time field is added only while the ticker is still running, so
                    // purchases after the countdown ended are logged without it.
                    if (countDownTimer != null) {
                        params.put("LimitedTimePurchased", GlobalPayment.countDownGetFiveMinuteString(GlobalPayment.countDownGetDuration()));
                    }

                    // Logger.
                    GlobalLog.logEvent("PremiumUpgrade", params);

                    if (inAppViewListener != null) {
                        inAppViewListener.onInAppViewPurchased(InAppView.this, inAppKey);
                    }
                }
            }
        });
    }


    /** Indicate scroll view listener */

    @Override
    public void pageWillChange(int position) {

    }

    @Override
    public void pageChanged(int position) {
        /** Indicator Check */
        if (autoViewPager != null && autoViewPager.getAdapter() != null) {
            // Marks the dot whose index equals the reported position and unmarks the rest; a
            // position outside 0 to 6 leaves every dot unmarked.
            for (int i = 0 ; i < ((ImageAdapter) autoViewPager.getAdapter()).getRealItemCount() ; i++) {
                InAppScrollIndicator indicator = indicators.get(i);

                if (i == position) {
                    indicator.setMarked(true);
                }
                else {
                    indicator.setMarked(false);
                }
            }
        }
    }

    @Override
    public void pageWillAutoChange(int position) {

    }

    /**  Time update */

    private void refreshCountDown() {
        // Keeps the two stacked buttons mutually exclusive: exactly one is visible after each
        // call.
        if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
            limitedPurchaseButton.setVisibility(View.VISIBLE);
            purchaseButton.setVisibility(View.INVISIBLE);
        }
        else {
            limitedPurchaseButton.setVisibility(View.INVISIBLE);
            purchaseButton.setVisibility(View.VISIBLE);
        }
    }

    private void countDown() {
        // While the countdown is available, rebuilds the tag as the upper-cased limited-time
        // label, two spaces and the remaining-time string. Once it is not, the ticker is stopped
        // and cleared and the buttons are swapped.
        if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {

            String buttonTagTitleText = String.format("%1$s  %2$s", GlobalResource.getString("iap_limited_time").toUpperCase(), GlobalPayment.countDownGetString(GlobalPayment.countDownGetDuration()));
            limitedPurchaseButton.addTagTitle(buttonTagTitleText);
        }
        else {

            // Flag time end
            if (countDownTimer != null) {
                // Cancelling from the posted tick is fine because this runs on the UI thread;
                // clearing the field also makes later purchases log without the limited-time
                // field.
                countDownTimer.cancel();
                countDownTimer.purge();
                countDownTimer = null;
            }

            refreshCountDown();
        }
    }

    /** Adapter */

    public class ImageAdapter extends PagerAdapter {

        /** Instance */
        private final String[] RESOURCE_NAME = new String[] {
            "iap/iap_upgrade_01.jpg",
            "iap/iap_upgrade_02.jpg",
            "iap/iap_upgrade_03.jpg",
            "iap/iap_upgrade_04.jpg",
            "iap/iap_upgrade_05.jpg",
            "iap/iap_upgrade_06.jpg",
            "iap/iap_upgrade_07.jpg",
        };

        /**
         * One ImageView per asset, created up front and reused for every page that maps to that
         * asset; bitmaps are appended as their loads finish.
         */
        private List<ImageView> imageViewList = new ArrayList<>();
        private List<Bitmap> bitmapList = new ArrayList<>();

        public ImageAdapter(Context context) {

            super();
            initImageView(context);
        }

        /**
         * Creates a view per asset path and asks GlobalThread, with Type.MAIN, to load each bitmap
         * and set it; a null bitmap leaves that view empty and adds nothing to the list.
         */
        private void initImageView(Context context) {
            ViewGroup.LayoutParams imageViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            for(int i = 0 ; i < RESOURCE_NAME.length ; i++) {
                final ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(imageViewParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);

                final int finalI = i;
                GlobalThread.runAsync(new Runnable() {
                    @Override
                    public void run() {

                        Bitmap bitmap = AssetUtil.getBitmap(RESOURCE_NAME[finalI]);

                        if(bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            // Stored so instantiateItem can reapply the bitmap after destroyItem
                            // cleared it, and so release can recycle it.
                            bitmapList.add(bitmap);
                        }
                    }
                }, GlobalThread.Type.MAIN);

                imageViewList.add(imageView);
            }
        }


        /**
         * Recycles every loaded bitmap; the views must no longer draw them afterwards, which is
         * why the adapter is detached right after this call.
         */
        public void release() {

            for(Bitmap bitmap : bitmapList) {
                bitmap.recycle();
            }

        }

        /**
         * Number of distinct images, 7, used for modulo mapping, dot count and the start-page
         * calculation.
         */
        public int getRealItemCount() {
            return RESOURCE_NAME.length;
        }

        // ----------------------------------------------------------------------
        // Pager adapter 설정.
        // ----------------------------------------------------------------------

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by identity: the object returned from instantiateItem is the
            // ImageView itself.
            return view == (ImageView) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Maps the near-endless page position onto an image. Example: 1073741830 modulo 7 is
            // 0, so it shows the first image.
            int m_position = position%RESOURCE_NAME.length;

            // Inserted at index 0 of the container, so the new page sits behind pages already
            // present in the container's child order.
            container.addView(imageViewList.get(m_position), 0);

            // If fewer bitmaps are loaded than m_position plus one, the list lookup throws and the
            // exception is printed, leaving the view with whatever image it already had.
            try {
                imageViewList.get(m_position).setImageBitmap(bitmapList.get(m_position));
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return imageViewList.get(m_position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView = (ImageView) object;

            // Clears the image so a destroyed page no longer holds its bitmap; instantiateItem
            // sets it again from bitmapList.
            imageView.setImageBitmap(null);
            container.removeView(imageView);
        }

        @Override
        public int getCount() {
            // Reporting Integer.MAX_VALUE pages lets the pager scroll in either direction for
            // practical purposes, while instantiateItem folds every position back onto the 7
            // images.
            return Integer.MAX_VALUE;
        }
    }

    /** etc */

    private String getLocalizedFontName(String fontName) {
        return fontName;
    }
}
