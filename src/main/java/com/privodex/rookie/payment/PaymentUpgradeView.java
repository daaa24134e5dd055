/*
 * Builds a full-screen modal that sells an upgrade through two purchase buttons at the same spot:
 * a regular one and a time-limited one, whose visibility follows GlobalPayment's countdown. The
 * constructor builds every child view in code and measures the container views first, because
 * nearly every placement getter reads contentView's measured size and the shared factor from
 * getContentScale. An endless image pager with one dot per slide runs above the buttons, and
 * pageChanged moves the marked dot. While the countdown is active, an animated price-and-timer
 * overlay pops in, then hands its text to the limited button, and a java.util.Timer refreshes the
 * countdown tag every 500 ms until the countdown ends. present fades the view in, clicks go
 * through purchase or closeButton, and release(Runnable) stops the timer and pager, fades out,
 * detaches the view and recycles the slide bitmaps.
 */
package com.privodex.rookie.payment;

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
import android.util.TypedValue;
import android.view.Display;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.OptionMap;
import com.privodex.payment.billing.BillingEvent;
import com.privodex.payment.view.PaymentFrameView;
import com.privodex.payment.view.PaymentView;
import com.privodex.ui.AutoViewPager;
import com.privodex.ui.text.TextAutoResizeView;
import com.privodex.ui.text.TextLabel;
import com.privodex.util.AssetUtil;
import com.privodex.zlegacy.GlobalInteraction;
import com.privodex.zlegacy.control.ui.ControlTextView;
import com.privodex.zlegacy.control.ui.ControlViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the AutoViewPager callback so page moves can update the indicator dots; the fields below
 * hold the views built in init and the single countdown timer that later methods reach.
 */
public class PaymentUpgradeView extends PaymentFrameView implements AutoViewPager.Callback {

    /**
     * Non-null only while the countdown tag is being refreshed; release and countDown cancel it
     * and set it back to null, and purchase and getPurchaseComparison read that null state to tell
     * whether the limited offer is being counted down.
     */
    private Timer countDownTimer;
    /**
     * One dot per real slide, in slide order, so pageChanged can index it directly with the
     * pager's real position.
     */
    private ArrayList<PaymentScrollIndicator> indicators;

    /**
     * Holds exactly two description lines; indexes 0 and 1 match the order argument of
     * getContentDescriptionRect.
     */
    private ControlTextView[] contentDescriptionLabel;
    private TextLabel contentTitleLabel;
    private View contentLineX;
    private View contentLineY;
    private AutoViewPager autoViewPager;
    private ImageButton closeButton;
    private RelativeLayout closeButtonWrapView;
    /**
     * Regular offer button; it shares its rectangle with limitedPurchaseButton, and
     * refreshCountDown decides which of the two is visible.
     */
    private PaymentButton purchaseButton;
    private PaymentButton limitedPurchaseButton;
    private LinearLayout indicatorContainer;
    /**
     * White card holding the pager, labels, divider and buttons; its measured size drives the rect
     * getters, so it has to be measured before any of them run.
     */
    private RelativeLayout contentView;


    public PaymentUpgradeView(Context context) {
        super(context);

        // Copies the layout params' width and height into the measured size before any layout
        // pass; getLayoutParams() must already be non-null here, which the superclass constructor
        // has to provide, or this line throws.
        setMeasuredDimension(getLayoutParams().width, getLayoutParams().height);

        init();
    }


    private void init() {

        // 터치 무시
        setOnTouchListener(noneTouchListener);

        // 화면의 기설정된 배경색 적용
        setBackgroundColor(Color.argb(235, 0, 0, 0));

        // 자식 뷰 클리핑 해제
        setClipChildren(false);

        // 닫기 버튼 포함 레이아웃 컨테이너 생성
        ConstraintLayout.LayoutParams closeButtonWrapViewLayoutParams = new ConstraintLayout.LayoutParams(getCloseButtonWrapViewRect().width(), getCloseButtonWrapViewRect().height());

        closeButtonWrapView = new RelativeLayout(getContext());
        // Measuring with EXACTLY specs gives the wrapper a measured size at once, because
        // getCloseButtonRect reads getMeasuredWidth before any layout pass; on phones
        // getContentScale also calls getCloseButtonRect, so this has to happen before the first
        // size getter below.
        closeButtonWrapView.measure(View.MeasureSpec.makeMeasureSpec(getCloseButtonWrapViewRect().width(), View.MeasureSpec.EXACTLY),
                                      View.MeasureSpec.makeMeasureSpec(getCloseButtonWrapViewRect().height(), View.MeasureSpec.EXACTLY));
        closeButtonWrapView.setLayoutParams(closeButtonWrapViewLayoutParams);
        // Added before contentView so it would sit underneath it; bringToFront moves it above the
        // card once the close button is inside.
        this.addView(closeButtonWrapView);

        // UI 컨테이너 생성
        ConstraintLayout.LayoutParams contentViewLayoutParams = new ConstraintLayout.LayoutParams(getContentViewRect().width(), getContentViewRect().height());
        // Constraining all four sides to the parent centers the card inside the modal.
        contentViewLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        contentViewLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        contentViewLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        contentViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        contentView = new RelativeLayout(getContext());
        // As with the wrapper, an exact measure makes contentView.getMeasuredWidth and
        // getMeasuredHeight valid during init; getContentTitleRect, getContentDescriptionRect,
        // getPurchaseButtonRect, the divider and the indicator centering all depend on it.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(getContentViewRect().width(), View.MeasureSpec.EXACTLY),
                              View.MeasureSpec.makeMeasureSpec(getContentViewRect().height(), View.MeasureSpec.EXACTLY));
        contentView.setLayoutParams(contentViewLayoutParams);

        // 사이즈별 매트릭스 적용
        setContentViewMatrix(contentView);

        contentView.setBackgroundColor(Color.WHITE);
        contentView.setClipChildren(false);

        this.addView(contentView);

        // 스크롤뷰 생성, 컨테이너 크롭용
        ConstraintLayout.LayoutParams scrollViewContainerViewLayoutParams = new ConstraintLayout.LayoutParams(getScrollViewRect().width(), getScrollViewRect().height());
        scrollViewContainerViewLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        scrollViewContainerViewLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        scrollViewContainerViewLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

        RelativeLayout scrollViewContainerView = new RelativeLayout(getContext());
        scrollViewContainerView.setLayoutParams(scrollViewContainerViewLayoutParams);

        // The pager's container is the card's first child, so the title, descriptions and buttons
        // added later draw above it.
        contentView.addView(scrollViewContainerView);

        // 스크롤뷰 생성
        ConstraintLayout.LayoutParams autoViewPagerLayoutParams = new ConstraintLayout.LayoutParams(getScrollViewRect().width(), getScrollViewRect().height());
        autoViewPager = new AutoViewPager(getContext());
        autoViewPager.setLayoutParams(autoViewPagerLayoutParams);
        // The first automatic page move uses 1.0f and the following ones 2.5f.
        autoViewPager.setPageScrollingDuration(2.5f);
        autoViewPager.setFirstPageScrollingDuration(1.0f);
        // Registers this view so pageWillAutoChange, pageWillChange and pageChanged are called as
        // pages move.
        autoViewPager.setCallback(this);

        scrollViewContainerView.addView(autoViewPager);

        // 닫기 버튼 설정
        ConstraintLayout.LayoutParams closeButtonLayoutParams = new ConstraintLayout.LayoutParams(getCloseButtonRect().width(), getCloseButtonRect().height());

        closeButton = new ImageButton(getContext());
        closeButton.setLayoutParams(closeButtonLayoutParams);
        closeButton.setImageDrawable(GlobalResource.getDrawable("tutorial_close"));
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        // Position comes from getCloseButtonRect: a square of getPxInt(33) pinned to the wrapper's
        // right edge and lifted 3 px.
        closeButton.setX(getCloseButtonRect().left);
        closeButton.setY(getCloseButtonRect().top);
        closeButton.setOnClickListener(closeButtonClickListener);

        closeButtonWrapView.addView(closeButton);

        // 닫기 버튼 컨테이너를 앞으로
        closeButtonWrapView.bringToFront();

        // 타이틀 텍스트 라벨
        ViewGroup.LayoutParams contentTitleLabelLayoutParams = new ViewGroup.LayoutParams(getContentTitleRect().width(), getContentTitleRect().height());
        contentTitleLabel = new TextLabel(getContext());
        contentTitleLabel.setLayoutParams(contentTitleLabelLayoutParams);
        contentTitleLabel.setClipChildren(false);
        contentTitleLabel.setText(GlobalResource.getString("upgrade_pack"));
        contentTitleLabel.setTextSize(getContentTitleFontSize());
        contentTitleLabel.setTextColor(Color.argb(255, 47, 51, 53));
        contentTitleLabel.setTypeface(null, Typeface.BOLD);
        // setTextAlignment exists only from API 17, hence the version guard; the gravity set on
        // the next line centers the text on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) contentTitleLabel.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
        contentTitleLabel.setGravity(Gravity.CENTER);
        contentTitleLabel.setX(getContentTitleRect().left);
        contentTitleLabel.setY(getContentTitleRect().top);

        contentView.addView(contentTitleLabel);

        // content texts
        float[] descriptionWidth = new float[2];
        // Exactly two lines; the same two string keys are measured again below to decide whether
        // both must shrink.
        contentDescriptionLabel = new ControlTextView[2];

        // description_1
        ViewGroup.LayoutParams contentDescriptionLabelLayoutParams = new ViewGroup.LayoutParams(getContentDescriptionRect(0).width(), getContentDescriptionRect(0).height());
        contentDescriptionLabel[0] = new ControlTextView(getContext(), false);
        contentDescriptionLabel[0].setLayoutParams(contentDescriptionLabelLayoutParams);
        contentDescriptionLabel[0].setText(GlobalResource.getString("iap_description_001"));
        contentDescriptionLabel[0].setTextColor(Color.argb(255, 67, 72, 70));
        // The size is given in raw pixels because getContentDescriptionFontSize already returns a
        // scaled pixel value.
        contentDescriptionLabel[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContentDescriptionFontSize());
        contentDescriptionLabel[0].setX(getContentDescriptionRect(0).left);
        contentDescriptionLabel[0].setY(getContentDescriptionRect(0).top);
        contentDescriptionLabel[0].setGravity(Gravity.CENTER);

        contentView.addView(contentDescriptionLabel[0]);

        // description_2
        ViewGroup.LayoutParams contentDescriptionLabelLayoutParams2 = new ViewGroup.LayoutParams(getContentDescriptionRect(1).width(), getContentDescriptionRect(1).height());
        contentDescriptionLabel[1] = new ControlTextView(getContext(), false);
        contentDescriptionLabel[1].setLayoutParams(contentDescriptionLabelLayoutParams2);
        contentDescriptionLabel[1].setText(GlobalResource.getString("iap_description_002"));
        contentDescriptionLabel[1].setTextColor(Color.argb(255, 67, 72, 70));
        contentDescriptionLabel[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContentDescriptionFontSize());
        contentDescriptionLabel[1].setX(getContentDescriptionRect(1).left);
        contentDescriptionLabel[1].setY(getContentDescriptionRect(1).top);
        contentDescriptionLabel[1].setGravity(Gravity.CENTER);

        contentView.addView(contentDescriptionLabel[1]);

        // A bare Paint measures both strings at the labels' pixel size, using the Paint's default
        // typeface.
        Paint paint = new Paint();

        // description_1
        String descriptionLabel1Label = GlobalResource.getString("iap_description_001");
        Rect descriptionLabel1Rect = new Rect();
        // The size is set once and reused for the second string too, so both widths are measured
        // at the same font size.
        paint.setTextSize(getContentDescriptionFontSize());
        paint.getTextBounds(descriptionLabel1Label, 0, descriptionLabel1Label.length(), descriptionLabel1Rect);

        // description_2
        Rect descriptionLabel2Rect = new Rect();
        String descriptionLabel2Label = GlobalResource.getString("iap_description_002");
        paint.getTextBounds(descriptionLabel2Label, 0, descriptionLabel2Label.length(), descriptionLabel2Rect);

        // each of two lines
        descriptionWidth[0] = descriptionLabel1Rect.width() + GlobalResource.getPx(2.0f);
        descriptionWidth[1] = descriptionLabel2Rect.width() + GlobalResource.getPx(2.0f);

        // Shrinking happens when either line is wider than its rect; both labels then get the same
        // smaller size so the two lines stay matched.
        if (descriptionWidth[0] > getContentDescriptionRect(0).width() || descriptionWidth[1] > getContentDescriptionRect(1).width()) {

            // Ratio of the target width to the first line's measured width; the next line computes
            // the same for the second line.
            float fontScaleX = getContentDescriptionSize().width / descriptionWidth[0];
            float fontScaleY = getContentDescriptionSize().width / descriptionWidth[1];

            // The smaller ratio wins. Example: target width 600 and line widths 750 and 500 give
            // 0.8 and 1.2, so 0.8 is used, a 29 px font becomes 23.2 px, and the longer line then
            // fits.
            float fontScale = fontScaleX < fontScaleY ? fontScaleX : fontScaleY;
            float fontSize = getContentDescriptionFontSize() * fontScale;

            contentDescriptionLabel[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            contentDescriptionLabel[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }

        // 하위 구분선
        ViewGroup.LayoutParams contentLineXLayoutParams = new ViewGroup.LayoutParams(getContentLineXRect().width(), getContentLineXRect().height());
        // One-pixel light grey rule across the full card width that ends exactly where the button
        // area begins (see getContentLineXRect).
        contentLineX = new View(getContext());
        contentLineX.setLayoutParams(contentLineXLayoutParams);
        contentLineX.setBackgroundColor(Color.argb(255, 240, 240, 240));
        contentLineX.setX(getContentLineXRect().left);
        contentLineX.setY(getContentLineXRect().top);

        contentView.addView(contentLineX);

        // 버튼
        Rect purchaseButtonRect = getPurchaseButtonRect();
        // Fills the bottom getButtonSizeHeight of the card across its full width; the description
        // slot is null, unlike the limited button, which gets a single-space description that the
        // animated sale text replaces later.
        purchaseButton = new PaymentButton(getContext(),
                purchaseButtonRect,
                getPriceString("rookie.full2"),
                null,
                PaymentButton.getButtonAttributedString(new TextAutoResizeView(getContext()), GlobalResource.getString("iap_buy_now").toUpperCase()),
                getPurchaseDescriptionMarginTop(),
                getPurchaseActionButtonMarginBottom(),
                getPurchasePriceLabelMarginTop(),
                getPurchaseFontSize());
        purchaseButton.setX(purchaseButtonRect.left);
        purchaseButton.setY(purchaseButtonRect.top);
        purchaseButton.setOnClickListener(purchaseButtonClickListener);

        contentView.addView(purchaseButton);

        // 애니 효과 적용될 특판 버튼
        ConstraintLayout.LayoutParams limitedPurchaseButtonlayoutParams = new ConstraintLayout.LayoutParams(purchaseButtonRect.width(), purchaseButtonRect.height());

        // Uses purchaseButtonRect as well, so the two buttons overlap exactly; initCountDown and
        // refreshCountDown keep only one of them visible.
        limitedPurchaseButton = new PaymentButton(getContext(),
                purchaseButtonRect,
                getPriceString("rookie.full"),
                PaymentButton.getDescriptionAttributedString(new TextAutoResizeView(getContext()), " "),
                PaymentButton.getButtonAttributedString(new TextAutoResizeView(getContext()), GlobalResource.getString("iap_buy_now").toUpperCase()),
                getLimitedPurchaseDescriptionMarginTop(),
                getLimitedPurchaseActionButtonMarginBottom(),
                getLimitedPurchasePriceLabelMarginTop(),
                getLimitedPurchaseFontSize());
        limitedPurchaseButton.setLayoutParams(limitedPurchaseButtonlayoutParams);
        // Clipping is turned off so children drawn outside the button's own bounds are not cut
        // off.
        limitedPurchaseButton.setClipChildren(false);
        limitedPurchaseButton.setX(purchaseButtonRect.left);
        limitedPurchaseButton.setY(purchaseButtonRect.top);
        limitedPurchaseButton.setOnClickListener(limitedPurchaseButtonClickListener);

        contentView.addView(limitedPurchaseButton);

        // init automatic scrolling view
        initAutoPagerView();

        // init auto scrolling indicators
        initIndicators();

        // init count down timer
        initCountDown();
    }

    /**
     * 자동 스크롤 뷰 초기화
     */
    private void initAutoPagerView() {

        // Constructing the adapter already schedules the loading of all seven slide bitmaps (see
        // ImageAdapter).
        ImageAdapter imageAdapter = new ImageAdapter(getContext());
        autoViewPager.setAdapter(imageAdapter);
        // Gives the pager the real slide count, seven, separately from the virtual count of
        // Integer.MAX_VALUE that getCount reports.
        autoViewPager.setAdapterItemCount(imageAdapter.getRealItemCount());

        // Starts near the middle of the virtual range so the pager can move a very long way in
        // either direction: 2147483647 / 2 = 1073741823.
        int startPage = (imageAdapter.getCount() / 2);
        // Rounds down to a multiple of the slide count so the first page shown is slide 0; here
        // 1073741823 is 7 × 153391689, so the remainder is 0 and the start stays 1073741823.
        startPage = startPage - (startPage%imageAdapter.getRealItemCount());
        autoViewPager.setStartPageIndex(startPage);
    }

    /**
     * 스크롤 인디케이터 초기화
     */
    private void initIndicators() {

        // Reads the pager's adapter further down, so initAutoPagerView must have run first.
        indicatorContainer = new LinearLayout(getContext());
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);

        contentView.addView(indicatorContainer);

        indicators = new ArrayList<PaymentScrollIndicator>();

        AGSize indicatorSize = getIndicatorSize();
        int padding = getIndicatorPaddingWidth();
        int indicatorContainerWidth = 0;

        for (int i = 0; i < ((ImageAdapter) autoViewPager.getAdapter()).getRealItemCount(); i++) {

            // 좌우 패딩을 적용한 레이아웃 파라미터 적용
            LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(indicatorSize.width, indicatorSize.height);
            // Only a right gap is set on each dot; the last dot's trailing gap is subtracted below
            // so the centering uses the visible width.
            indicatorLayoutParams.setMargins(0, 0, padding, 0);

            // 현재 페이지 표기 뷰 생성
            PaymentScrollIndicator indicator = new PaymentScrollIndicator(getContext());
            indicator.setLayoutParams(indicatorLayoutParams);
            indicatorContainer.addView(indicator);
            indicators.add(indicator);

            // 현재 페이지 표시
            if (i == 0) {
                indicator.setMarked(true);
            }

            // Adds up n × (dot + gap); after the subtraction below this becomes n × dot + (n − 1)
            // × gap.
            indicatorContainerWidth += indicatorSize.width + padding;
        }

        // 컨테이너 파라미터 적용
        RelativeLayout.LayoutParams indicatorContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, indicatorSize.height);
        indicatorContainer.setLayoutParams(indicatorContainerParams);

        // right 패딩 제외
        indicatorContainerWidth -= padding;

        // 가운데 정렬하는 x 좌표
        float indicatorContainerX = (contentView.getMeasuredWidth() - indicatorContainerWidth) / 2;
        // A fixed offset from the card's top edge, which puts the dots over the top of the pager
        // area.
        float indicatorContainerY = getIndicatorMarginTop();

        indicatorContainer.setX(indicatorContainerX);
        indicatorContainer.setY(indicatorContainerY);
    }

    /**
     * 카운드 다운 초기화
     */
    private void initCountDown() {

        // 카운드 다운 새로 갱신
        GlobalPayment.countDownNewTime();

        // 카운드 다운 사용 가능 여부
        if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {

            // 버튼 삼 특판 버튼 나머지는 숨김
            purchaseButton.setVisibility(View.INVISIBLE);
            // From here on, the limited button carries the offer and the overlay below is anchored
            // to it.
            limitedPurchaseButton.setVisibility(View.VISIBLE);

            // Applies the same availability check again, so the visibility it sets agrees with the
            // two lines above.
            refreshCountDown();

            // 자동 스크롤링 시작
            autoViewPager.startAutoPageScroll();

            // The regular key's price is the base of the discount and the limited key's price is
            // the sale price.
            double purchasePrice = getPriceValue("rookie.full2");
            double limitedPrice = getPriceValue("rookie.full");
            // The regular price text starts the animated description, and its character length is
            // the span that addDescriptionStroke marks.
            String salePriceString = getPriceString("rookie.full2");


            final RelativeLayout animateView = new RelativeLayout(getContext());

            // Rounds the discount to the nearest ten percent. Example: 10.0 and 6.0 give 1 − 0.6 =
            // 0.4, times 10 is 4, rounded 4, times 10 is 40; 12.0 and 7.0 give 4.17, which also
            // rounds to 4 and shows 40.
            int saleRatio = (int) Math.round((1 - limitedPrice / purchasePrice) * 10) * 10;
            // Produces the regular price text, a space, the percent value and a literal percent
            // sign, for example "10.00 40%".
            String animatedString = String.format("%1$s %2$d%%", salePriceString, saleRatio);

            final TextView animatedView = PaymentButton.getDescriptionAttributedString(new TextAutoResizeView(getContext()), animatedString, getAnimatedTextFontSize());
            // getDescriptionView wraps the text in a ControlViewGroup; its first child has to be a
            // TextLabel, or the cast on the next line throws.
            ControlViewGroup animatedBackdropView = limitedPurchaseButton.getDescriptionView(animatedView);
            TextLabel animatedTextView = (TextLabel) animatedBackdropView.getChildAt(0);

            // The stroke covers characters 0 up to the end of the regular price, so the percent
            // part is left unmarked.
            limitedPurchaseButton.addDescriptionStroke(0, salePriceString.length(), PaymentButton.getDescriptionPointColor(), animatedTextView);
            limitedPurchaseButton.addDescriptionTailImage(GlobalResource.getDrawable("iap_arrow"), new Point(-GlobalResource.getPxInt(1.0f), 0), getArrowSize(), animatedBackdropView);

            String initialCountDownString = getCountDownTimeString();
            // The widest possible countdown string sizes the tag, so its width does not change as
            // the digits tick.
            String countDownBoundsString = getCountDownBoundsString();
            TextLabel animatedCountDownTagView = limitedPurchaseButton.getTagTitleView(initialCountDownString, countDownBoundsString);

            // Bounds come from the views' current left, top, right and bottom, which must already
            // be set by the calls above; offsetTo(0, 0) below keeps only width and height.
            Rect animatedViewBounds = new Rect(animatedBackdropView.getLeft(), animatedBackdropView.getTop(), animatedBackdropView.getRight(), animatedBackdropView.getBottom());
            Rect countDownViewBounds = new Rect(animatedCountDownTagView.getLeft(), animatedCountDownTagView.getTop(), animatedCountDownTagView.getRight(), animatedCountDownTagView.getBottom());

            countDownViewBounds.offsetTo(0, 0);
            animatedViewBounds.offsetTo(0, 0);

            // The overlay is as wide as the wider of its two parts and as tall as both stacked
            // plus getAnimateViewOffsetY.
            Rect animateViewBoundsRect = new Rect(0, 0,
                    Math.max(countDownViewBounds.width(), animatedViewBounds.width()),
                    (int) ((countDownViewBounds.height() + animatedViewBounds.height()) + getAnimateViewOffsetY()));

            ConstraintLayout.LayoutParams animateViewLayoutParams2 = new ConstraintLayout.LayoutParams(animateViewBoundsRect.width(), animateViewBoundsRect.height());
            // Centers the overlay horizontally and puts its top at the limited button's top edge
            // minus half the countdown height, so it starts partly above the button.
            animateViewLayoutParams2.setMargins((contentView.getMeasuredWidth() - animateViewBoundsRect.width()) / 2, ((contentView.getMeasuredHeight() - limitedPurchaseButton.getMeasuredHeight()) - (countDownViewBounds.height() / 2)), 0, 0);
            animateView.setLayoutParams(animateViewLayoutParams2);

            final View contentBackView = getBackGroundView(animatedViewBounds, 3.0f);

            // 애니메이션 뷰 구성 업로드
            RelativeLayout.LayoutParams countDownViewRelativeLayoutParams = new RelativeLayout.LayoutParams(countDownViewBounds.width(), countDownViewBounds.height());
            // The countdown tag sits at the top and the price text at the bottom, both centered
            // horizontally in the overlay.
            countDownViewRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            countDownViewRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            animatedCountDownTagView.setLayoutParams(countDownViewRelativeLayoutParams);

            RelativeLayout.LayoutParams animatedViewRelativeLayoutParams = new RelativeLayout.LayoutParams(animatedViewBounds.width(), animatedViewBounds.height());
            animatedViewRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            animatedViewRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            animatedBackdropView.setLayoutParams(animatedViewRelativeLayoutParams);

            animateView.addView(animatedBackdropView);
            animateView.addView(animatedCountDownTagView);

            contentView.addView(animateView);

            // 초기 투명도 설정
            animateView.setAlpha(0);
            contentBackView.setAlpha(0);

            // Hands the chain to GlobalThread.runAsync with 0.3f; each stage starts from the
            // previous stage's completion Runnable: fade to alpha 1 over 0.15f, grow to 1.25 over
            // 0.25f, shrink back to 1.0 over 0.25f, then the hand-over to the button.
            GlobalThread.runAsync(new Runnable() {
                @Override
                public void run() {

                    GlobalAnimator.animateView(animateView,
                            0.15f,
                            new GlobalAnimator.AnimatorCallback() {
                                @Override
                                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {

                                    // 투명도 적용
                                    propertyValuesHolders.add(GlobalAnimator.getAlphaHolder(1.0f));
                                }
                            }, new Runnable() {
                        @Override
                        public void run() {
                            GlobalAnimator.animateView(animateView,
                                    0.25f,
                                    new GlobalAnimator.AnimatorCallback() {
                                        @Override
                                        public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {

                                            // scale up
                                            float animateViewScale = 1.25f;

                                            propertyValuesHolders.add(GlobalAnimator.getScaleXHolder(animateViewScale));
                                            propertyValuesHolders.add(GlobalAnimator.getScaleYHolder(animateViewScale));
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            GlobalAnimator.animateView(animateView,
                                                    0.25f,
                                                    new GlobalAnimator.AnimatorCallback() {
                                                        @Override
                                                        public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {

                                                            // scale down
                                                            float animateViewScale = 1.0f;

                                                            propertyValuesHolders.add(GlobalAnimator.getScaleXHolder(animateViewScale));
                                                            propertyValuesHolders.add(GlobalAnimator.getScaleYHolder(animateViewScale));
                                                        }
                                                    }, new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            // 애니메이션 뷰 제거
                                                            contentView.removeView(animateView);

                                                            // 특판 버튼 설명 적용
                                                            limitedPurchaseButton.setDescriptionAttributedString(animatedView);
                                                            limitedPurchaseButton.addDescriptionStroke(0, salePriceString.length(), PaymentButton.getDescriptionPointColor());
                                                            limitedPurchaseButton.addDescriptionTailImage(GlobalResource.getDrawable("iap_arrow"), new Point(-GlobalResource.getPxInt(1.0f), 0), getArrowSize());

                                                            // impl count down
                                                            countDown();

                                                            // apply countDownTimer
                                                            countDownTimer = new Timer();
                                                            // java.util.Timer runs its task on a background
                                                            // thread, so each tick is posted to the UI thread
                                                            // because countDown changes views; the first tick
                                                            // comes after 500 ms, then one every 500 ms.
                                                            countDownTimer.schedule(new TimerTask() {
                                                                @Override
                                                                public void run() {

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

        } else {

            // This path starts when the countdown was not available; refreshCountDown shows the
            // regular button and hides the limited one.
            refreshCountDown();

            // 자동 스크롤링 시작
            autoViewPager.startAutoPageScroll();

            // 카운드 다운 사용 가능 여부
            if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {

                // Time Title
                String countDownString = getCountDownTimeString();
                String countDownBoundsString = getCountDownBoundsString();
                limitedPurchaseButton.addTagTitle(countDownString, countDownBoundsString);

                countDownTimer = new Timer();
                countDownTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        post(new Runnable() {
                            @Override
                            public void run() {

                                countDown();
                            }
                        });
                    }
                }, 500, 500);
            }
        }
    }

    @Override
    public void present(ViewGroup rootView, OptionMap optionMap, Runnable completion) {

        // 전체 클릭 차단
        GlobalInteraction.beginIgnoringAllEvents();

        // 이벤트 로그
        GlobalLog.logEvent("UpgradePack", GlobalLog.getParams("Route", mAccessPoint));

        // 모달창 부착
        rootView.addView(this);

        // 투명도 처리 이펙트
        this.setAlpha(0);

        // Fades in over 0.3f; input stays blocked from beginIgnoringAllEvents until the completion
        // Runnable below.
        GlobalAnimator.animateView(this,
                0.3f,
                new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {

                        // 투명도 적용
                        propertyValuesHolders.add(GlobalAnimator.getAlphaHolder(1.0f));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                        // completion runs before events are turned back on, so anything it starts
                        // still runs while all input is ignored.
                        if (completion != null) completion.run();

                        // 전체 클릭 허용
                        GlobalInteraction.endIgnoringAllEvents();
                    }
                });
    }

    private void release() {

        // 카운드 다운 타이머 제거
        if (countDownTimer != null) {

            // cancel stops future ticks, purge drops cancelled tasks from the timer's queue, and
            // nulling lets countDown, purchase and getPurchaseComparison see that no countdown is
            // running; a second call skips this block.
            countDownTimer.cancel();
            countDownTimer.purge();
            countDownTimer = null;
        }

        // Only auto paging stops here; the adapter and its bitmaps are kept, and only
        // release(Runnable) frees them.
        if (autoViewPager != null) {

            {
                // 자동 스크롤 중지
                autoViewPager.stopAutoPageScroll();
            }
        }
    }

    @Override
    public void release(Runnable completion) {
        // The superclass gets null instead of completion, so the caller's completion runs only
        // here, after the fade below.
        super.release(null);

        release();

        // 투명도 처리 이펙트
        this.setAlpha(1);

        final PaymentUpgradeView blockThis = this;
        GlobalAnimator.animateView(this,
                0.3f,
                new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {

                        // 투명도 적용
                        propertyValuesHolders.add(GlobalAnimator.getAlphaHolder(0.0f));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                        // Removes the view only when its parent is a ViewGroup, so a view that is
                        // not attached skips the detach and still reaches completion.
                        if (PaymentUpgradeView.this.getParent() != null && PaymentUpgradeView.this.getParent() instanceof ViewGroup) {

                            // 부착된 모달창 제거
                            ((ViewGroup) PaymentUpgradeView.this.getParent()).removeView(blockThis);
                        }

                        // Bitmaps are recycled only after the view is detached, so nothing on
                        // screen draws them afterwards; any exception is printed and swallowed so
                        // completion still runs.
                        try {

                            // 이미지 리소스 반환
                            if (autoViewPager != null) {

                                ((ImageAdapter) autoViewPager.getAdapter()).release();
                                autoViewPager.setAdapter(null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (completion != null) completion.run();
                    }
                });


    }

    /**
     * 폰 사이즈에 맞춰 매트릭스 적용
     */
    private void setContentViewMatrix(ViewGroup contentView) {

        // Shrinks the card to 90 percent only when the long content side equals getPx(480)
        // exactly; any other length keeps scale 1. These are draw-time scales around the view's
        // pivot and leave its measured size unchanged, so the rect getters are unaffected.
        long longLength = GlobalFeature.getContentSize().getLongLength();

        if (longLength == GlobalResource.getPx(480.0f)) {

            contentView.setScaleX(0.9f);
            contentView.setScaleY(0.9f);
        } else {

            contentView.setScaleX(1.0f);
            contentView.setScaleY(1.0f);
        }
    }

    /**
     * in-app key로 구매 가격 가져오기
     *
     * @param inAppKey in-app key
     * @return 가격
     */
    private String getPriceString(String inAppKey) {

        // Returns the currency text, or an empty string when it is null, so labels and
        // String.format never receive null; getPrice is called twice for the same key.
        return (GlobalPayment.getPrice(inAppKey).getCurrencyText() != null) ? GlobalPayment.getPrice(inAppKey).getCurrencyText() : "";
    }

    /**
     * in-app key로 구매 가격 가져오기
     *
     * @param inAppKey in-app key
     * @return 가격
     */
    private double getPriceValue(String inAppKey) {

        // Numeric price, used only for the discount calculation in initCountDown.
        return GlobalPayment.getPrice(inAppKey).getValue();
    }

    /**
     * 현재 카운드 다운 문자열 반환
     *
     * @return curret count datwn string
     */
    private String getCountDownTimeString() {

        // Two spaces separate the upper-cased label from the time text that GlobalPayment formats
        // from the current duration.
        String countDownTextFormat = "%1$s  %2$s";
        String limitedTimesText = GlobalResource.getString("iap_limited_time").toUpperCase();

        return String.format(countDownTextFormat, limitedTimesText, GlobalPayment.countDownGetString(GlobalPayment.countDownGetDuration()));
    }

    /**
     * 가장 긴 카운드 다운 크기 문자열 반환
     *
     * @return 카운드 다운 최대 크기 문자열
     */
    private String getCountDownBoundsString() {

        // Same layout as getCountDownTimeString with a fixed placeholder in the time slot; it
        // serves as the widest text the tag has to fit.
        String countDownTextFormat = "%1$s  |99:99:99|";
        String limitedTimesText = GlobalResource.getString("iap_limited_time").toUpperCase();

        return String.format(countDownTextFormat, limitedTimesText);

    }

    /**
     * 컨텐츠 스케일 팩터 계산
     *
     * @return 컨텐츠 스케일 팩터
     */
    private float getContentScale() {

        // Phones scale the short side against a 320 base; every other screen type gets a fixed
        // 1.4.
        if (GlobalFeature.getScreenType().isPhone()) {

            float longContentLength = GlobalFeature.getContentSize().getLongLength();
            float contentScale = GlobalFeature.getContentSize().getShortLength() / GlobalResource.getPx(320.0f);

            // If the card height at this scale plus the close button height would exceed the long
            // side, the scale comes from the long side against 568 instead. Example with getPx
            // doubling its argument: short 720 gives 1.125, card height 1148, button 66, total
            // 1214; a long side of 1280 keeps 1.125, while 1200 switches to 1200 / 1136 ≈ 1.056.
            // getCloseButtonRect reads the wrapper, so this needs the wrapper to exist.
            if (Math.round((GlobalResource.getPx(510.0f) * contentScale) / 2) * 2 + getCloseButtonRect().height() > (longContentLength)) {

                contentScale = longContentLength / GlobalResource.getPx(568.0f);
            }

            return contentScale;
        }

        return 1.4f;
    }

    /**
     * content view 사이즈 리턴
     *
     * @return content inner ui size
     */
    private AGSize getContentViewSize() {

        float contentScale = getContentScale();

        // The base size is 304 by 510 times the scale, each rounded to an even pixel count by
        // halving, rounding and doubling. Example: 608 × 1.125 = 684 gives 342 and then 684; 1020
        // × 1.125 = 1147.5 gives 573.75, rounded 574, then 1148.
        return new AGSize(Math.round((GlobalResource.getPx(304.0f) * contentScale) / 2) * 2, Math.round((GlobalResource.getPx(510.0f) * contentScale) / 2) * 2);
    }

    /**
     * 닫기 버튼 컨테이너 사곡
     *
     * @return 닫기버튼 컨테이너 사각방
     */
    private Rect getCloseButtonWrapViewRect() {

        int shortLength = GlobalFeature.getContentSize().getShortLength();
        int longLength = GlobalFeature.getContentSize().getLongLength();

        // Phones whose short side is over getPx(400) get a wrapper of short side by long side; all
        // other devices use the content size's own width and height.
        if (shortLength > GlobalResource.getPx(400.0f) && GlobalFeature.getScreenType().isPhone()) {

            return new Rect(0, 0, shortLength, longLength);

        } else {

            return new Rect(0, 0, GlobalFeature.getContentSize().width, GlobalFeature.getContentSize().height);
        }
    }

    /**
     * 닫기 버튼 컨테이너 중심 좌표
     *
     * @return 중심좌표
     */
    private Point getCloseButtonWrapViewCenter() {

        return new Point(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
    }


    /**
     * 닫기 버튼 컨테이너 매트가 적용
     *
     * @return matrix
     */
    private Matrix getCloseButtonWrapViewMatrix() {

        Matrix matrix = new Matrix();

        if (GlobalFeature.getContentSize().getShortLength() > GlobalResource.getPx(400.0f) && GlobalFeature.getScreenType().isPhone()) {

            // 기기 방향에 따른 회전 각도
            Display mDisplay = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotate = mDisplay.getRotation();

            float angle = 0.0f;

            if (rotate == Surface.ROTATION_90) {

                angle = (float) (Math.PI / 2);

            } else if (rotate == Surface.ROTATION_180) {

                angle = (float) (Math.PI);

            } else if (rotate == Surface.ROTATION_270) {

                angle = (float) (-Math.PI / 2);
            }

            matrix.setRotate(angle);
        }

        return matrix;
    }

    /**
     * 닫기 버튼 사각형
     *
     * @return Close button content Rect
     */
    private Rect getCloseButtonRect() {

        // A square of getPxInt(33) whose right edge is the wrapper's measured width; top −3 and
        // bottom getPxInt(33) − 3 lift it 3 px above the wrapper, and the width read requires the
        // wrapper to be measured.
        return new Rect(closeButtonWrapView.getMeasuredWidth() - GlobalResource.getPxInt(33.0f), -3, GlobalResource.getPxInt(33.0f) + closeButtonWrapView.getMeasuredWidth() - GlobalResource.getPxInt(33.0f), (int) (GlobalResource.getPxInt(33.0f) - 3));
    }

    /**
     * content view 사각혀
     *
     * @return View Rect
     */
    private Rect getContentViewRect() {

        AGSize contentViewSize = getContentViewSize();

        return new Rect(0, 0, contentViewSize.width, contentViewSize.height);
    }

    /**
     * content view 중요 좌표
     *
     * @return 중심 좌표
     */
    private Point getContentViewCenter() {

        // 컨텐츠 중심 좌표
        return new Point(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
    }

    /**
     * 컨텐츠 시작 Y 좌표
     *
     * @return ui content start Y position
     */
    private float getContentStartY() {

        // Returns the card width as a Y offset: the scroll view is square (width by width, see
        // getScrollViewSize), so this is where content below the pager starts.
        return getContentViewSize().width;
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * *
     *
     * 제목 라벨 ui 설정 함수
     * <p>
     * * * * * * * * * * * * * * * * * * * * * * * * * */

    /**
     * 컨텐츠 라벨 상단 마진
     *
     * @return top content label margin px
     */
    private float getContentTitleMarginTop() {

        // While the countdown is available the title sits slightly higher: 23 instead of 25.5,
        // scaled and floored.
        return GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration()) ? (float) Math.floor(GlobalResource.getPx(23.0f) * getContentScale()) : (float) Math.floor(GlobalResource.getPx(25.5f) * getContentScale());
    }

    /**
     * 컨텐츠 글씨 사이즈
     *
     * @return 컨텐츠 글씨 사이즈
     */
    private float getContentTitleFontSize() {

        // Depends only on phone or not and is not multiplied by getContentScale, unlike most sizes
        // here.
        return GlobalFeature.getScreenType().isPhone() ? (float) Math.floor(GlobalResource.getPx(23.0f)) : (float) Math.floor(GlobalResource.getPx(28.0f));
    }

    /**
     * 컨텐츠 텍스트 사이즈
     *
     * @return content label size
     */
    private AGSize getContentTitleSize() {

        AGSize contentViewSize = getContentViewSize();

        // 85 percent of the card width, rounded; the height equals the title font size, and
        // getContentTitleRect adds 8 px to it.
        return new AGSize(Math.round(contentViewSize.width * 0.85f), (int) getContentTitleFontSize());
    }

    /**
     * 주요 타이틀 텍스트
     *
     * @return main content title label
     */
    private Rect getContentTitleRect() {

        AGSize contentTitleSize = getContentTitleSize();

        int left = (contentView.getMeasuredWidth() - contentTitleSize.width) / 2;
        // Starts just below the square pager, adds the top margin, then moves up 6 px.
        int top = Math.round(getContentStartY() + getContentTitleMarginTop() - GlobalResource.getPx(6.0f));

        return new Rect(left, top, left + contentTitleSize.width, top + contentTitleSize.height + GlobalResource.getPxInt(8.0f));
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * *
     *
     * 설명 텍스트 라벨 ui 설정 함수
     * <p>
     * * * * * * * * * * * * * * * * * * * * * * * * * */

    /**
     * 설명 텍스트 라벨 위 좌표 위치
     *
     * @return 설명 텍스트 라벨 위 좌표 위치
     */
    private float getContentDescriptionMarginTop() {

        // Gap between the title rect's bottom and the first description line.
        return (float) Math.floor(GlobalResource.getPx(6) * getContentScale());
    }

    /**
     * 설명 텍스트 라벨 폰트 사이즈
     *
     * @return 설명 텍스트 라벨 폰트 사이즈
     */
    private float getContentDescriptionFontSize() {

        return (float) Math.floor(GlobalResource.getPx(14.5f) * getContentScale());
    }

    /**
     * 설명 라벨간 패딩
     *
     * @return 설명 라벨간 패딩
     */
    private float getContentDescriptionPadding() {

        // The negative value pulls the second description line upward, so the two lines sit closer
        // than their rect heights.
        return (float) Math.floor(GlobalResource.getPx(-3.0f) * getContentScale());
    }

    /**
     * 설명 라벨 사이즈
     *
     * @return 설명 텍스트 라벨 사이즈
     */
    private AGSize getContentDescriptionSize() {

        AGSize contentViewSize = getContentViewSize();

        // The width is 90 percent of the card; the height reuses the title font size, not the
        // description font size.
        return new AGSize(Math.round(contentViewSize.width * 0.9f), (int) getContentTitleFontSize());
    }

    /**
     * 컨텐츠 설명 텍스트 사각형
     *
     * @param order 0 or 1
     * @return rect of index
     */
    private Rect getContentDescriptionRect(int order) {

        Rect contentTitleRect = getContentTitleRect();
        AGSize contentDescriptionSize = getContentDescriptionSize();

        int top, bottom, left, right;

        left = (contentView.getMeasuredWidth() - contentDescriptionSize.width) / 2;
        // order 0 starts just below the title plus the margin; order 1 adds one height plus the
        // negative padding. Example: title bottom 700, margin 6, height 46, padding −3 gives 706
        // for order 0 and 706 + 43 = 749 for order 1.
        top = Math.round(contentTitleRect.bottom + getContentDescriptionMarginTop() + (contentDescriptionSize.height + getContentDescriptionPadding()) * order);

        bottom = top + contentDescriptionSize.height;
        right = left + contentDescriptionSize.width;

        return new Rect(left, top, right, bottom);
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * *
     *
     * 버튼 UI 정의 함수
     * <p>
     * * * * * * * * * * * * * * * * * * * * * * * * * */

    /**
     * 구매 버튼 높이
     *
     * @return 구매 버튼 높이
     */
    private float getButtonSizeHeight() {

        // Height of the button area; getContentLineXRect and getPurchaseButtonRect both measure
        // upward from the card bottom by this amount.
        return (float) Math.floor(GlobalResource.getPx(92) * getContentScale());
    }

    /**
     * 구매 버튼 넓이
     *
     * @return 구매 버튼 넓이
     */
    private float getButtonSizeWidth() {

        // Full card width, so contentView has to be measured before this is read.
        return contentView.getMeasuredWidth();
    }

    /**
     * 구분선 길이
     *
     * @return 구분선 선의 길이
     */
    private float getLineLength() {

        return GlobalResource.getPx(1);
    }

    /**
     * x축 구분선 위치
     *
     * @return rect
     */
    private Rect getContentLineXRect() {

        // The divider ends exactly where the button area starts: top = card height − button height
        // − line length.
        int top = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight() - getLineLength());

        return new Rect(0, top, contentView.getMeasuredWidth(), (int) (top + getLineLength()));
    }

    /**
     * y축 구분선 위치
     *
     * @return rect
     */
    private Rect getContentLineYRect() {

        int left = Math.round((contentView.getMeasuredWidth() / 2) - GlobalResource.getPx(1));
        int top = Math.round((contentView.getMeasuredHeight() - getButtonSizeHeight() - getLineLength()));

        return new Rect(left, top, (int) (left + getLineLength()), (int) (top + getButtonSizeHeight()));
    }

    /**
     * 스크롤뷰 사이즈
     *
     * @return size of scroll
     */
    private AGSize getScrollViewSize() {

        AGSize contentViewSize = getContentViewSize();

        // Square with the card width on both sides; getContentStartY relies on this to find the
        // pager's bottom.
        return new AGSize(contentViewSize.width, contentViewSize.width);
    }

    /**
     * 스크롤 뷰 사각형
     *
     * @return 스크롤 뷰 사각형
     */
    private Rect getScrollViewRect() {

        AGSize scrollViewSize = getScrollViewSize();

        // Moved up one pixel while keeping the full height.
        return new Rect(0, -1, scrollViewSize.width, scrollViewSize.height - 1);
    }


    /**
     * 구매 버튼 컨테이트의 사각영역
     *
     * @return 구매 버튼 사각형
     */
    private Rect getPurchaseButtonRect() {

        // Aligned to the card bottom. Example: card height 1148 and button height floor(184 ×
        // 1.125) = 207 give top 941 and bottom 1148.
        int top = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight());
        int left = 0;

        int bottom = (int) (top + getButtonSizeHeight());
        int right = (int) (left + getButtonSizeWidth());

        return new Rect(left, top, right, bottom);
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * *
     *
     * indicator 레이아웃 설정 함수
     * <p>
     * * * * * * * * * * * * * * * * * * * * * * * * * */

    /**
     * indicator 크기
     *
     * @return indicator 크기
     */
    private AGSize getIndicatorSize() {

        // The dots are square, getPxInt(4.5) on each side, and are not scaled by getContentScale.
        return new AGSize(GlobalResource.getPxInt(4.5f), GlobalResource.getPxInt(4.5f));
    }

    /**
     * indicator 간격
     *
     * @return indicator 간격
     */
    private int getIndicatorPaddingWidth() {

        return GlobalResource.getPxInt(6.0f);
    }

    /**
     * indicator 위치
     *
     * @return indicator 위치
     */
    private int getIndicatorMarginTop() {

        return GlobalResource.getPxInt(9.0f);
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * *
     *
     * 구매 버튼 레이아웃 설정 함수
     * <p>
     * * * * * * * * * * * * * * * * * * * * * * * * * */

    /**
     * 애니매이션 텍스트 폰트 사이즈
     *
     * @return 애니매이션 텍스트 폰트 사이즈
     */
    private float getAnimatedTextFontSize() {

        // Font size of the sale text in the animated overlay and, after the hand-over, in the
        // limited button's description.
        return (float) Math.floor(GlobalResource.getPx(19.0f) * getContentScale());
    }

    /**
     * 구매 버튼 텍스트 폰트 사이즈
     *
     * @return 구매 버튼 텍스트 폰트 사이즈
     */
    private float getPurchaseFontSize() {

        // The regular button's font is larger than the limited button's (30 against 25 base),
        // since the regular one has no description line.
        return (float) Math.floor(GlobalResource.getPx(30.0f) * getContentScale());
    }

    /**
     * 첫번째 Description 마진
     *
     * @return 첫번째 Description 마진
     */
    private float getPurchaseDescriptionMarginTop() {

        return (float) Math.floor(GlobalResource.getPx(8.0f) * getContentScale());
    }

    /**
     * action 버튼개 밑에서 마진
     *
     * @return action 버튼개 밑에서 마진
     */
    private float getPurchaseActionButtonMarginBottom() {

        return (float) Math.floor(GlobalResource.getPx(20.0f) * getContentScale());
    }

    /**
     * 가격 텍스트 마딘
     *
     * @return 가격 텍스트 구분선에서 거리 마진
     */
    private float getPurchasePriceLabelMarginTop() {

        return (float) Math.floor(GlobalResource.getPx(18.0f) * getContentScale());
    }


    /**
     * 특판 구매 버튼 폰트 사이즈
     *
     * @return 특판 구매 버튼 폰트 사이즈
     */
    private float getLimitedPurchaseFontSize() {

        return (float) Math.floor(GlobalResource.getPx(25) * getContentScale());
    }

    /**
     * 첫번째 Descript 마진
     *
     * @return 첫번째 Descript 마진
     */
    private float getLimitedPurchaseDescriptionMarginTop() {

        return (float) Math.floor(GlobalResource.getPx(14.0f) * getContentScale());
    }

    /**
     * action 버튼개 밑에서 마진
     *
     * @return action 버튼개 밑에서 마진
     */
    private float getLimitedPurchaseActionButtonMarginBottom() {

        return (float) Math.floor(GlobalResource.getPx(11.0f) * getContentScale());
    }

    /**
     * 가격 텍스트 마딘
     *
     * @return 가격 텍스트 구분선에서 거리 마진
     */
    private float getLimitedPurchasePriceLabelMarginTop() {

        return (float) Math.floor(GlobalResource.getPx(27.5f) * getContentScale());
    }

    /**
     * 애니메이션 라벨 시작좌표 Y 오프셋
     *
     * @return 애니메이션 라벨 시작좌표 Y 오프셋
     */
    private float getAnimateViewOffsetY() {

        // Unlike the other scaled sizes nearby, this one is not floored, so it can be fractional.
        return GlobalResource.getPx(7.0f) * getContentScale();
    }

    /**
     * 화면 비율에 따른 애니메이션 화살표 크기
     *
     * @return 애니메이션 화살표 크기
     */
    private AGSize getArrowSize() {

        float contentScale = getContentScale();

        // Width and height are scaled and floored separately, then cast to int.
        return new AGSize((int) Math.floor(GlobalResource.getPx(5.5f) * contentScale), (int) Math.floor(GlobalResource.getPx(12.0f) * contentScale));
    }

    /**
     * 구매 비교 키
     *
     * @return 구매 비교 키
     */
    private String getPurchaseComparison() {

        String purchaseComparition;

        // The label depends only on whether the countdown timer is set at the time of the call.
        if (countDownTimer != null) {

            purchaseComparition = "PurchaseComparisonA";

        } else {

            purchaseComparition = "PurchaseComparisonB";
        }

        return purchaseComparition;
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * *
     *
     * 기타
     * <p>
     * * * * * * * * * * * * * * * * * * * * * * * * * */

    /**
     * purchase key 제작
     *
     * @return purchase key
     */
    private String getPurchaseKey(String inAppKey) {

        String purchaseKey;

        // Maps each in-app key to a fixed label for the event logs, comparing case-insensitively;
        // any other key is logged as "Monthly".
        if (inAppKey.equalsIgnoreCase("rookie.full2")) {

            purchaseKey = "11.99";

        } else if (inAppKey.equalsIgnoreCase("rookie.full")) {

            purchaseKey = "6.99";

        } else {

            purchaseKey = "Monthly";
        }

        return purchaseKey;
    }

    /**
     * 배경 View 생성
     */
    private View getBackGroundView(Rect textRect, float MARGIN) {

        // A plain view sized and placed exactly at textRect, with a near-black fill at alpha 229.
        ViewGroup.LayoutParams backgroundLayoutParams = new ViewGroup.LayoutParams(textRect.width(), textRect.height());

        View backgroundView = new View(getContext());
        backgroundView.setLayoutParams(backgroundLayoutParams);
        backgroundView.setX(textRect.left);
        backgroundView.setY(textRect.top);
        backgroundView.setBackgroundColor(Color.argb(229, 6, 6, 6));

        return backgroundView;
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * *
     * 액션
     * <p>
     * * * * * * * * * * * * * * * * * * * * * * * * * */

    private OnTouchListener noneTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning true consumes every touch that reaches the modal, so views underneath it
            // get no events through it.
            return true;
        }
    };


    private OnClickListener purchaseButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            onPurchaseButtonClick(view);
        }
    };

    private OnClickListener limitedPurchaseButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            onLimitedPurchaseButtonClick(view);
        }
    };

    private OnClickListener closeButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            closeButton(view);
        }
    };

    /**
     * 구매 버튼 클릭 이벤트
     */
    private void onPurchaseButtonClick(final View view) {

        // 이벤트 로그
        GlobalLog.logEvent("UpgradePack", GlobalLog.getParams("RoutePurchaseTry", mAccessPoint, "ItemPurchaseTry", getPurchaseKey("rookie.full2")));

        // 구매 시도
        this.purchase("rookie.full2");
    }

    /**
     * 특판 구매 버튼 클릭 이벤트
     */
    private void onLimitedPurchaseButtonClick(final View view) {

        // 이벤트 로그
        GlobalLog.logEvent("UpgradePack", GlobalLog.getParams("RoutePurchaseTry", mAccessPoint, "ItemPurchaseTry", getPurchaseKey("rookie.full")));

        // 구매 시도
        this.purchase("rookie.full");
    }

    @Override
    public void purchase(final String inAppKey) {

        final PaymentUpgradeView blockThis = this;

        // Only code 0 is handled; any other code leaves the view as it is, and no listener is
        // called from here.
        GlobalPayment.purchase(inAppKey, new BillingEvent.OnEventListener() {
            @Override
            public void onEvent(BillingEvent billingEvent) {

                // 결제 성공
                if (billingEvent.getCode() == 0) {

                    // 이벤트 로그
                    {
                        Map<String, String> flurryParams = new HashMap<String, String>();

                        flurryParams.put("RoutePurchaseDone", mAccessPoint);
                        flurryParams.put("ItemPurchaseDone", getPurchaseKey(inAppKey));

                        // The countdown value is added to the log only while the timer is set,
                        // i.e. when the purchase happened during the limited-offer countdown.
                        if (countDownTimer != null) {

                            flurryParams.put("LimitedTimePurchased", GlobalPayment.countDownGetFiveMinuteString(GlobalPayment.countDownGetDuration()));
                        }

                        GlobalLog.logEvent("UpgradePack", flurryParams);
                    }

                    // The listener receives this view and the key; this method itself does not
                    // release or remove the view.
                    if (mOnPaymentViewListener != null) {

                        mOnPaymentViewListener.onPaymentViewPurchased(blockThis, inAppKey);
                    }
                }
            }
        });
    }

    /**
     * Stops the timer and auto paging, then notifies the listener; the fade-out, detach and bitmap
     * recycling happen only if release(Runnable) is called afterwards.
     */
    public void closeButton(final View view) {

        final PaymentView.OnPaymentViewListener listener = mOnPaymentViewListener;

        release();

        if (listener != null) listener.onPaymentViewClosed(this);
    }

    @Override
    public void pageWillAutoChange(int realPosition) {

        // Only pageChanged reacts to page moves; this callback and pageWillChange do nothing.
        return;
    }

    @Override
    public void pageWillChange(int realPosition) {

        return;
    }

    @Override
    public void pageChanged(int realPosition) {

        // Skips the update once release(Runnable) has set the adapter to null.
        if (autoViewPager != null && autoViewPager.getAdapter() != null) {

            // Marks exactly one dot, the one at realPosition; indicators needs at least
            // getRealItemCount entries, which initIndicators provides by building one per slide.
            for (int i = 0; i < ((ImageAdapter) autoViewPager.getAdapter()).getRealItemCount(); i++) {

                PaymentScrollIndicator indicatorView = indicators.get(i);

                if (i == realPosition) {

                    indicatorView.setMarked(true);
                } else {

                    indicatorView.setMarked(false);
                }
            }
        }
    }

    /**
     * 카운트 다운이 끝났을 때, 다시
     */
    private void refreshCountDown() {

        // INVISIBLE rather than GONE keeps both buttons' layout in place, which matters because
        // they occupy the same rectangle.
        if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {

            // 버튼 삼 특판 버튼 나머지는 숨김
            limitedPurchaseButton.setVisibility(View.VISIBLE);
            purchaseButton.setVisibility(View.INVISIBLE);

        } else {

            limitedPurchaseButton.setVisibility(View.INVISIBLE);
            purchaseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 카운트
     */
    private void countDown() {

        // 카운드 다운 사용 가능 여부
        if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {

            // Replaces the tag on each tick, sized against the widest bounds string so its width
            // stays fixed.
            limitedPurchaseButton.addTagTitle(getCountDownTimeString(), getCountDownBoundsString());

        } else {

            // Once the countdown ends the timer is stopped and refreshCountDown switches back to
            // the regular button; a tick already posted before the cancel finds the timer null and
            // only repeats the switch.
            if (countDownTimer != null) {

                countDownTimer.cancel();
                countDownTimer.purge();
                countDownTimer = null;
            }

            refreshCountDown();
        }
    }

    /**
     * 현지화 폰트명
     */
    private String getLocalizedFontName(String fontName) {

        return fontName;
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * *
     * 화면 스크롤 어댑터
     * * * * * * * * * * * * * * * * * * * * * * * * * */

    public class ImageAdapter extends PagerAdapter {

        /**
         * Seven asset paths; getRealItemCount returns this length and instantiateItem maps virtual
         * positions onto it.
         */
        private final String[] RESOURCE_NAME = {"iap/iap_upgrade_01.jpg", "iap/iap_upgrade_02.jpg", "iap/iap_upgrade_03.jpg", "iap/iap_upgrade_04.jpg", "iap/iap_upgrade_05.jpg", "iap/iap_upgrade_06.jpg" , "iap/iap_upgrade_07.jpg"};

        // 이미지 뷰 리스트
        private List<ImageView> imageViewList;
        private List<Bitmap> bitmapList;

        public ImageAdapter(Context context) {
            super();

            imageViewList = new ArrayList<>();
            bitmapList = new ArrayList<>();

            // Builds one ImageView per asset up front; those same views are reused for every
            // virtual position with the same remainder.
            initImageView(context);
        }

        /**
         * 이미지 뷰 로컬 이미지 넣기
         */
        private void initImageView(final Context context) {

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            for (int i = 0; i < RESOURCE_NAME.length; i++) {

                final int childPosition = i;

                // 이미지 뷰 생성
                final ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);

                // Each bitmap load is passed to GlobalThread.runAsync with the MAIN type and runs
                // later; bitmapList grows as loads finish, and an asset that returns null adds
                // nothing.
                GlobalThread.runAsync(new Runnable() {
                    @Override
                    public void run() {

                        // 이미지 넣어주기
                        final Bitmap bitmap = AssetUtil.getBitmap(RESOURCE_NAME[childPosition]);

                        if (bitmap != null) {

                            imageView.setImageBitmap(bitmap);

                            bitmapList.add(bitmap);
                        }
                    }
                }, GlobalThread.Type.MAIN);

                // 이미지 뷰 저장
                imageViewList.add(imageView);
            }
        }

        /**
         * Recycles every loaded bitmap; release(Runnable) calls this only after the modal is
         * detached and before setAdapter(null).
         */
        public void release() {

            for (Bitmap bitmap : bitmapList) {

                bitmap.recycle();
            }
        }

        /**
         * 실제 데이터 리스트 개수 반환
         */
        public int getRealItemCount() {
            return RESOURCE_NAME.length;
        }

        /**
         * 객체 비교
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the ImageViews themselves, so an identity comparison is enough.
            return view == (ImageView) object;
        }

        /**
         * data 는 각각의 페이지를 의미 데이터에 관계없이 넣고 싶은 길이를 설정
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Maps the virtual position onto a slide. Example: the start page 1073741823 gives
            // slide 0, and 1073741826 gives slide 3.
            int childPosition = position % RESOURCE_NAME.length;

            container.addView(imageViewList.get(childPosition), 0);

            // bitmapList can be shorter than childPosition + 1 while loads are still pending; the
            // exception is printed, and the view keeps whatever bitmap the pending load sets on
            // it.
            try {

                imageViewList.get(childPosition).setImageBitmap(bitmapList.get(childPosition));
            } catch (Exception e) {

                e.printStackTrace();
            }

            return imageViewList.get(childPosition);
        }

        /**
         * VIEW 를 Container 에서 삭제
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView = (ImageView) object;

            // Clears the bitmap before detaching; instantiateItem sets it again from bitmapList
            // when the slide comes back.
            imageView.setImageBitmap(null);

            container.removeView(imageView);
        }

        /**
         * 전체 데이터 개수 세팅
         */
        @Override
        public int getCount() {
            // Integer.MAX_VALUE virtual pages make the pager effectively endless; the actual slide
            // always comes from position % 7.
            return Integer.MAX_VALUE;
        }

    }
}
