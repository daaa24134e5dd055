/*
 * Builds a picker pinned to the bottom of the screen for choosing capture layouts. Collection
 * icons run in a bar along the bottom. Lists of layout buttons slide up above that bar, an in-app
 * banner slides above the list, and a magazine preview fills the space at the top. The constructor
 * computes sizes from the display and from resource dimensions before building any child views,
 * and initCollections picks one of two view modes from the number of collections. The layout
 * manager holds the selection; this view only mirrors it on icons and buttons and passes clicks to
 * its delegate. Lists and the banner slide by animating translationY, driven by the shown flags on
 * this view, on the current list and on the preview.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;

import java.util.ArrayList;

/**
 * Serves as the item-click delegate of every list view it creates, so button taps from any list
 * arrive at listItemClickListener.
 */
public class JBGLCaptureLayoutView extends RelativeLayout implements JBGLCaptureLayoutListView.LayoutListItemClickListener {

    private final String TAG = JBGLCaptureLayoutView.class.getSimpleName();

    // 레이어 크기
    private JBSize<Integer> layoutViewSize;
    /**
     * Size of the bottom collection bar, taken from the constructor argument; its width also sets
     * the magazine preview's width and its height is part of the preview's height budget.
     */
    private JBSize<Integer> collectionListSize;
    /**
     * Display width by the frame list height resource; non-magazine lists use it both as their
     * size and as their slide distance.
     */
    private JBSize<Integer> layoutListSize;
    /**
     * Display width by the magazine list height resource, used for magazine lists, their slide
     * distance and the preview height calculation.
     */
    private JBSize<Integer> magazineListSize;
    /**
     * Whether the banner should be up for the capturing layout; recomputed on collection change
     * and after purchase, and read whenever a banner animator is built.
     */
    public boolean layoutInAppBannerShown = false;
    /**
     * Display width by the banner height reported by the premium service; the height adds to the
     * banner's upward slide.
     */
    private JBSize<Integer> inAppBannerLayoutSize;

    // 자식
    public RelativeLayout layoutInAppBannerLayout;
    /**
     * Bottom bar holding one icon per collection; it receives a generated id so lists and the
     * banner can be placed relative to it.
     */
    public LinearLayout collectionLayout;
    /**
     * Chosen by initCollections; it stays null when there are fewer than two collections, and then
     * none of the category-only branches run.
     */
    public JBGLLayoutViewMode viewMode;
    /**
     * Size used only by the first icon: its own width resource combined with the shared icon
     * height.
     */
    private JBSize<Integer> portraitMenuIconSize;
    private JBSize<Integer> menuIconSize;
    /**
     * Five margins read by icon index: icon i takes entry i as its left margin, and the last icon
     * also takes the following entry as its right margin.
     */
    private ArrayList<Integer> menuIconSpacingList;
    /**
     * Whether the whole picker is on screen, as set by callers; collection switching and purchase
     * refresh check it to decide whether to animate or only snap positions.
     */
    public boolean shown = false;

    // 리스트
    public JBGLCaptureLayoutListView listView;
    /**
     * Every list built in initCollections: one per collection in category mode, or a single list
     * in the other mode.
     */
    public ArrayList<JBGLCaptureLayoutListView> listViews;

    // 상태
    public JBLayoutCollection selectedCollection;
    /**
     * Token for the preview auto-hide: each auto-hiding show increments it, and a scheduled hide
     * only runs if no newer show came after it.
     */
    private int magazinePreviewCount;
    /**
     * When true, collection icon clicks are dropped; list button clicks are not checked against
     * it.
     */
    private boolean blockEvent = false;

    // 매거진 미리보기, 인앱 배너
    public JBGLCaptureLayoutMagazinePreviewView magazinePreviewView;
    /**
     * Banner view from the premium service, created only while the layout in-app item is not
     * owned; otherwise it stays null and the banner container stays empty.
     */
    public View layoutInAppBanner;

    // 이벤트
    public OnLayoutViewListener delegate;



    //////////////////////////////////////////////////
    ///
    /// 생성자
    ///
    //////////////////////////////////////////////////

    public JBGLCaptureLayoutView(Context context, JBSize<Integer> collectionListSize) {
        super(context);

        // Sizes come first because initLayout reads collectionListSize, magazineListSize and
        // inAppBannerLayoutSize when building its layout params.
        initCollectionViewSize(collectionListSize);
        initLayoutListViewSize();

        initLayout(context);

        // Adding the banner container before the bar puts the bar on top of it; at rest the banner
        // is aligned to the bar's top and shows only once it is translated upward.
        addView(layoutInAppBannerLayout);
        addView(collectionLayout);
    }



    //////////////////////////////////////////////////
    ///
    /// Private Method
    ///
    //////////////////////////////////////////////////

    /**
     * 현재 선택된 레이아웃을 가운데로 오게 하는 애니미에이션
     * @return 선택된 레이아웃이 없으면 null
     */
    private Animator getSelectedItemToCenterAnimator() {

        // Scans every list, restarting the offset at zero for each one, and returns an animator
        // for the first button whose layout matches the manager's selected layout by collection
        // name and layout name.
        for (final JBGLCaptureLayoutListView listView : listViews) {

            int viewTotalWidth = 0;

            for (JBGLCaptureLayoutButton buttonView : listView.buttons) {

                if (buttonView.getLayout().getCollection().name.equals(JBGLCaptureLayoutManager.getManager().getSelectedLayout().getCollection().name)) {

                    LinearLayout.LayoutParams buttonViewLayoutParams = (LinearLayout.LayoutParams) buttonView.getLayoutParams();

                    if (buttonView.getLayout().name.equals(JBGLCaptureLayoutManager.getManager().getSelectedLayout().name)) {

                        // The button's centre is the summed width and margins of the buttons
                        // before it, plus half its width and its left margin; subtracting half
                        // this view's width centres it. Example: two earlier buttons of width 100
                        // with margins 10 and 10 give 240; a selected button of width 100 with
                        // left margin 10 gives 240 + 50 + 10 = 300, and a 400 px wide view makes
                        // the target 300 − 200 = 100.
                        final int targetScroll = viewTotalWidth + (buttonViewLayoutParams.width / 2) + buttonViewLayoutParams.leftMargin - (getWidth() / 2);

                        // Each animation frame scrolls the list horizontally from its current
                        // scroll position toward the computed target.
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(listView.listScroll.getScrollX(), targetScroll);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                                int scrollPosition = (int) (valueAnimator.getAnimatedValue());

                                listView.listScroll.scrollTo(scrollPosition, 0);

                            }
                        });

                        // Returned without a duration and not started;
                        // scrollToCenterSelectedLayoutButtonWithAnimated sets the duration and
                        // starts it.
                        return valueAnimator;

                    } else {
                        // Every preceding button adds to the running offset, whatever its
                        // collection.
                        viewTotalWidth += buttonViewLayoutParams.width + buttonViewLayoutParams.leftMargin + buttonViewLayoutParams.rightMargin;
                    }

                } else {
                    // Buttons of other collections also widen the offset, so the position counts
                    // everything laid out before the match.
                    LinearLayout.LayoutParams otherLayoutParams = (LinearLayout.LayoutParams) buttonView.getLayoutParams();
                    viewTotalWidth += otherLayoutParams.width + otherLayoutParams.leftMargin + otherLayoutParams.rightMargin;
                }

            }

        }

        // Null when no list holds the selected layout; the caller then does nothing.
        return null;

    }



    //////////////////////////////////////////////////
    ///
    /// Init
    ///
    //////////////////////////////////////////////////

    private void initCollectionViewSize(JBSize<Integer> collectionListSize) {

        // 컬렉션 사이즈
        layoutViewSize = new JBSize<Integer>(JBDevice.getDisplaySize().width, JBDevice.getDisplaySize().height);
        // The display size set just above gives every list and the banner its width, and gives the
        // preview its height budget; the bar size comes from the caller.
        this.collectionListSize = collectionListSize;

        // 메뉴 아이콘 사이즈
        menuIconSize = new JBSize<Integer>((int) JBResource.getDimension("capture_layout_menu_icon_width"), (int) JBResource.getDimension("capture_layout_menu_icon_height"));
        // Only the first icon uses this portrait width; it shares the height resource with the
        // regular icon size.
        portraitMenuIconSize = new JBSize<Integer>((int) JBResource.getDimension("capture_layout_portrait_menu_icon_width"), (int) JBResource.getDimension("capture_layout_menu_icon_height"));

        // 간격
        menuIconSpacingList = new ArrayList<>();
        // Order matters: entries map to icon positions by index in initCollections, with one extra
        // entry after the last icon serving as its right margin.
        menuIconSpacingList.add((int) JBResource.getDimension("capture_layout_menu_icon_spacing_1"));
        menuIconSpacingList.add((int) JBResource.getDimension("capture_layout_menu_icon_spacing_2"));
        menuIconSpacingList.add((int) JBResource.getDimension("capture_layout_menu_icon_spacing_3"));
        menuIconSpacingList.add((int) JBResource.getDimension("capture_layout_menu_icon_spacing_4"));
        menuIconSpacingList.add((int) JBResource.getDimension("capture_layout_menu_icon_spacing_5"));
    }

    private void initCollections(Context context) {

        // The collection count decides the mode. More than two gives category pages, exactly two
        // gives one combined list, and zero or one builds nothing, which leaves viewMode null and
        // listViews empty.
        ArrayList<JBLayoutCollection> collections = (ArrayList<JBLayoutCollection>) JBGLCaptureLayoutManager.getManager().getLayoutCollections();

        // frame, magazine 으로 구성
        if (collections.size() > 2) {
            viewMode = JBGLLayoutViewMode.CATEGORY_PAGE;

            for (int i = 0; i < collections.size(); i++) {

                final JBLayoutCollection collection = collections.get(i);

                // 메뉴 아이콘
                JBGLCaptureLayoutCollectionButton iconView = new JBGLCaptureLayoutCollectionButton(context);
                // Each icon is added to the bar before its params are set, so the bar's children
                // are exactly the collection buttons in manager order.
                iconView.reverseAlphaState();
                collectionLayout.addView(iconView);
                iconView.collection = collection;

                // 기본모드일때와 세로 모드 일때의 사이즈가 다를수 있어서 처리..
                LinearLayout.LayoutParams layoutParams;
                JBSize<Integer> iconViewSize;

                // 첫번째
                if (i == 0) {
                    // Index 0 gets the portrait size and only a left margin.
                    layoutParams = new LinearLayout.LayoutParams(portraitMenuIconSize.width, portraitMenuIconSize.height, 0);
                    layoutParams.leftMargin = menuIconSpacingList.get(i);
                    iconViewSize = portraitMenuIconSize;
                }

                // 마지막
                else if (i == collections.size() - 1) {

                    layoutParams = new LinearLayout.LayoutParams(menuIconSize.width, menuIconSize.height, 0);
                    layoutParams.leftMargin = menuIconSpacingList.get(i);
                    // Only the last icon gets a right margin, read from the entry after its own;
                    // with five spacing entries this lookup stays in range for at most four
                    // collections.
                    layoutParams.rightMargin = menuIconSpacingList.get(i+1);
                    iconViewSize = menuIconSize;
                }

                // 가운데
                else {

                    layoutParams = new LinearLayout.LayoutParams(menuIconSize.width, menuIconSize.height, 0);
                    layoutParams.leftMargin = menuIconSpacingList.get(i);
                    iconViewSize = menuIconSize;
                }

                // Border bounds follow the size chosen for this icon, so the first icon's border
                // matches its portrait width.
                iconView.setBorderBounds(0, 0, iconViewSize.width, iconViewSize.height);
                iconView.setLayoutParams(layoutParams);

                // 이벤트
                iconView.setOnClickListener(collectionButtonListener);

                // 레이아웃 뷰테이블
                // 생성
                RelativeLayout.LayoutParams viewLayoutParams;

                JBGLCaptureLayoutListView layoutTableView;
                // The list type follows the collection's first layout: magazine collections get a
                // magazine list sized to the taller magazine height, all others a frame list.
                if (collection.getFirstLayoutType() == JBLayout.Type.MAGAZINE) {

                    viewLayoutParams = new RelativeLayout.LayoutParams(magazineListSize.width, magazineListSize.height);
                    // Lists sit directly above the bar; this rule depends on the bar's id, which
                    // initLayout assigned before calling here.
                    viewLayoutParams.addRule(RelativeLayout.ABOVE, collectionLayout.getId());

                    layoutTableView = new JBGLCaptureLayoutMagazineListView(context, magazineListSize, collection);
                } else {

                    viewLayoutParams = new RelativeLayout.LayoutParams(layoutListSize.width, layoutListSize.height);
                    viewLayoutParams.addRule(RelativeLayout.ABOVE, collectionLayout.getId());

                    layoutTableView = new JBGLCaptureLayoutFrameListView(context, layoutListSize, collection);
                }

                // 설정
                viewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                // 레이아웃 설정
                layoutTableView.setLayoutParams(viewLayoutParams);

                // 이벤트
                layoutTableView.delegate = this;

                // 추가
                listViews.add(layoutTableView);

                // 메인에서 선택되어진 컬렉션이면
                // 선택된것으로 처리
                if (collection == JBGLCaptureLayoutManager.getManager().getSelectedLayout().getCollection()) {

                    // 선택된 리스트 뷰
                    listView = layoutTableView;
                    // Only the list for the manager's selected collection is attached here, and it
                    // starts invisible; the others stay detached until setSelectedCollection adds
                    // them.
                    listView.setVisibility(INVISIBLE);

                    // Offsets the list downward by its own height so that a later show slides it
                    // up into place.
                    listView.setTranslationY(listView.getHeight());

                    // Added before the banner container and the bar, so it is drawn beneath both.
                    addView(listView);
                }
            }

            // 아이콘 간격 조정
            setChildExtraSpacing(collectionLayout);

            // 컬렉션 디폴트
            selectedCollection = JBGLCaptureLayoutManager.getManager().getSelectedLayout().getCollection();

            // Resetting the token means no earlier auto-hide counts as current.
            magazinePreviewCount = 0;

            // Icons are highlighted first, then the button for the selected layout is marked and
            // the magazine preview refreshed if needed.
            refreshSelectedCollectionButton();

            // 레이아웃 버튼 선택
            refreshSelectedLayoutButton();

        }

        // 일반 colllection
        else if (collections.size() == 2) {

            // 리스트 모드 설정
            viewMode = JBGLLayoutViewMode.ALL_LIST;

            // 레이아웃 뷰테이블
            // 생성
            RelativeLayout.LayoutParams viewLayoutParams;

            // In this mode one list spans the display width at the frame list height and carries
            // every collection.
            viewLayoutParams = new RelativeLayout.LayoutParams(layoutListSize.width, layoutListSize.height);

            // 설정
            viewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            viewLayoutParams.addRule(RelativeLayout.ABOVE, collectionLayout.getId());

            // Unlike category mode, the list is attached and visible straight away, and
            // onVisibilityChanged never detaches it.
            listView = new JBGLCaptureLayoutCollectionsListView(context, layoutListSize, collections);
            // 레이아웃 설정
            listView.setLayoutParams(viewLayoutParams);

            // 이벤트
            listView.delegate = this;

            // 뷰 추가
            addView(listView);

            // 추가
            listViews.add(listView);

            refreshSelectedLayoutButton();
        }
    }

    /**
     * Both callbacks only report a pick; changing the selection is left to the listener. Icon taps
     * use the collection form and button taps use the layout form.
     */
    public interface OnLayoutViewListener {

        /**
         * 선택된 레이아웃 갱신 이벤트
         */
        public void onLayoutView(JBGLCaptureLayoutView layoutView, JBLayoutCollection collection);
        public void onLayoutView(JBGLCaptureLayoutView layoutView, JBLayout layout);
    }

    private void initLayout(Context context) {

        // 초기화
        listViews = new ArrayList<>();

        RelativeLayout.LayoutParams layoutParams;
        RelativeLayout.LayoutParams collectionViewLayoutParams;

        // 기본값 적용
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // This view fills its parent; each child is pinned to the bottom by its own rules.
        setLayoutParams(layoutParams);

        // 컬렉션 레이아웃
        collectionViewLayoutParams = new LayoutParams(collectionListSize.width, collectionListSize.height);
        collectionViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        collectionViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        collectionLayout = new LinearLayout(context);
        // The generated id lets lists use ABOVE and the banner use ALIGN_TOP against the bar.
        collectionLayout.setId(JBFeature.generateViewId());
        collectionLayout.setLayoutParams(collectionViewLayoutParams);
        collectionLayout.setGravity(Gravity.CENTER);
        collectionLayout.setBackgroundColor(JBResource.getColor("capture_collage_layout"));
        // Consumes touches that reach the bar's background, so they don't pass to views behind
        // this one; the icons handle their own clicks.
        collectionLayout.setOnTouchListener(noneListener);

        // 매거진 미리보기
        RelativeLayout.LayoutParams previewViewLayoutParams;
        // The preview fills whatever lies above the bar and a magazine list. For example, a 1920
        // px display with a 200 px bar and a 400 px magazine list gives 1920 − 200 − 400 = 1320
        // px.
        previewViewLayoutParams = new LayoutParams(collectionListSize.width, layoutViewSize.height - collectionListSize.height - magazineListSize.height);
        previewViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        previewViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The preview is created here but attached only by onVisibilityChanged once this view
        // becomes visible.
        magazinePreviewView = new JBGLCaptureLayoutMagazinePreviewView(context);
        magazinePreviewView.setLayoutParams(previewViewLayoutParams);

        // 컬렉션 아이콘 생성
        initCollections(context);

        // 프리뷰 뷰
        hideMagazinePreviewWithAnimated(false, null);





        // 인앱 배너 뷰
        RelativeLayout.LayoutParams inAppBannerLayoutParams;
        // The banner container is as wide as the display and as tall as the service's banner,
        // aligned to the bar's top, so at translation 0 it hides behind the bar.
        inAppBannerLayoutParams = new LayoutParams(inAppBannerLayoutSize.width, inAppBannerLayoutSize.height);
        inAppBannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        inAppBannerLayoutParams.addRule(RelativeLayout.ALIGN_TOP, collectionLayout.getId());

        layoutInAppBannerLayout = new RelativeLayout(context);
        layoutInAppBannerLayout.setLayoutParams(inAppBannerLayoutParams);
        // Stays invisible until a banner animator built with hidden false starts.
        layoutInAppBannerLayout.setVisibility(INVISIBLE);

        // 인앱 배너
        if (JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.LAYOUT) == false) {

            // The service's banner is stretched to fill the container and is added only while the
            // layout item is not owned.
            layoutInAppBanner = JBGLCapturePremiumService.getService().getInAppBanner(context, JBGLCapturePremiumService.InAppType.LAYOUT);
            layoutInAppBanner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            layoutInAppBannerLayout.addView(layoutInAppBanner);
        }






    }

    /**
     * layoutViewSize must already be set, since both list sizes take their width from it.
     */
    private void initLayoutListViewSize() {

        // 레이아웃 리스트
        layoutListSize = new JBSize<Integer>(layoutViewSize.width, (int) JBResource.getDimension("capture_layout_sub_height"));
        magazineListSize = new JBSize<Integer>(layoutViewSize.width, (int) JBResource.getDimension("capture_layout_magazine_height"));

        // The banner height comes from the premium service rather than from a resource dimension.
        inAppBannerLayoutSize = new JBSize<Integer>(layoutViewSize.width, JBGLCapturePremiumService.getService().getInAppBannerHeight(JBGLCapturePremiumService.InAppType.LAYOUT));
    }

    /**
     * Returns the magazine list height for MAGAZINE and the frame list height for every other
     * type, as a float.
     */
    private float listViewHeightWithLayoutType(JBLayout.Type layoutType) {

        float listViewHeight = 0f;

        if (layoutType == JBLayout.Type.MAGAZINE) {
            listViewHeight = magazineListSize.height;
        } else {
            listViewHeight = layoutListSize.height;
        }

        return listViewHeight;
    }

    /**
     * Same choice as the height helper, but returns the size object; the animators read its height
     * as the slide distance.
     */
    private JBSize<Integer> listViewSizeWithLayoutViewFrame(JBLayout.Type layoutType) {

        JBSize<Integer> listViewSize;

        if (layoutType == JBLayout.Type.MAGAZINE) {
            listViewSize = magazineListSize;
        } else {
            listViewSize = layoutListSize;
        }

        return listViewSize;
    }

    /**
     * 메뉴간 간격
     */
    private void setChildExtraSpacing(LinearLayout layout) {

        // 아이콘 개수
        int iconCount = layout.getChildCount();

        // 아이콘뷰 토탈 넓이
        int iconViewWidth = 0;

        // 아이콘 계산
        for (int i = 0; i < iconCount; i++) {
            // Adds each icon's width plus both margins to get the space the icons already take up.
            View child = layout.getChildAt(i);
            int leftMargin = ((LinearLayout.LayoutParams) child.getLayoutParams()).leftMargin;
            int rightMargin = ((LinearLayout.LayoutParams) child.getLayoutParams()).rightMargin;
            iconViewWidth += child.getLayoutParams().width + leftMargin + rightMargin;
        }

        // 패딩
        int paddingWidth = layout.getPaddingLeft() + layout.getPaddingRight();

        // 넓이
        int width = layout.getLayoutParams().width;
        // The usable width is capped at 450 converted through getPxInt; icons spread across the
        // capped width, and whatever exceeds the cap becomes equal outer padding.
        int maxWidth = JBResource.getPxInt(450);
        if (width > maxWidth) {
            width = maxWidth;
        }

        int paddingW = ((layout.getLayoutParams().width) - width) / 2;

        // 여백
        int spacing = (width - paddingWidth - iconViewWidth) / (iconCount + 1);

        // A spacing of zero leaves margins unchanged. Example: a 1080 px bar capped to 900 gives
        // outer padding (1080 − 900) / 2 = 90; four icons taking 600 px with no padding give (900
        // − 600) / 5 = 60, so each icon gains 30 px on each side and the outer icons gain 90 more.
        // If the icons are wider than the width, spacing comes out negative and margins shrink.
        if (spacing == 0) {
            return;
        }

        for (int i = 0; i < iconCount; i++) {

            View child = layout.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();

            if (i == 0) {
                layoutParams.leftMargin += paddingW;
            }

            if (i == iconCount - 1) {
                layoutParams.rightMargin += paddingW;
            }

            // Half the spacing goes on each side, so neighbouring icons end up one full spacing
            // apart while the outer edges get half a spacing plus any padding.
            layoutParams.leftMargin += spacing / 2;
            layoutParams.rightMargin += spacing / 2;

            child.setLayoutParams(layoutParams);
        }
    }

    private OnClickListener collectionButtonListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are ignored while blockEvent is set; each icon carries its own collection,
            // which is what gets reported.
            if (blockEvent == false) {
                JBGLCaptureLayoutCollectionButton collection = (JBGLCaptureLayoutCollectionButton) view;
                if (delegate != null) {
                    delegate.onLayoutView(JBGLCaptureLayoutView.this, collection.collection);
                }
            }
        }
    };


    /**
     * Used on the bar only, so touches that land between icons stop there.
     */
    private OnTouchListener noneListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 뒤에 이벤트 무시용
            return true;
        }
    };

    //////////////////////////////////////////////////
    ///
    /// 인터페이스
    ///
    //////////////////////////////////////////////////

    /**
     * 이벤트 무시
     */
    public void beginIgnoringInteractionEvents() {
        // Affects only collection icon clicks; list buttons keep reporting.
        blockEvent = true;
    }

    /**
     * 이벤트 무시 해제
     */
    public void endIgnoringInteractionEvents() {
        blockEvent = false;
    }

    /**
     * 리스트뷰 숨김
     *
     * @param animated
     * @param completion
     */
    public void hideListViewWithAnimated(boolean animated, final Runnable completion) {
        // Clears the current list's flag before rebuilding the animators, which read it to decide
        // the direction; listView must not be null.
        listView.shown = false;
        showHideListViewAndInAppBannerWithAnimated(animated, completion);
    }

    /**
     * 매거진 미리보기 숨김
     *
     * @param animated
     * @param completion
     */
    public void hideMagazinePreviewWithAnimated(boolean animated, final Runnable completion) {
        // The flag is cleared first, and the completion checks it again, because a show that
        // starts before the hide finishes sets it back to true and the view must then stay
        // visible.
        magazinePreviewView.shown = false;

        magazinePreviewView.hideWithAnimated(animated, new Runnable() {
            @Override
            public void run() {

                if (magazinePreviewView.shown == false) {
                    magazinePreviewView.setVisibility(INVISIBLE);
                }

                if (completion != null) {
                    completion.run();
                }
            }
        });
    }


    /**
     * The banner rests at translation 0 behind the bar. Showing it moves it up by the list height
     * plus its own height, so it sits above the list; for example, a 200 px list and a 100 px
     * banner give −300.
     */
    public Animator layoutInAppBannerFrameWithLayoutViewFrame(final View view, JBLayout.Type layoutType, boolean hidden, boolean layoutInAppBannerOnly) {

        Animator hideAnimator = null;

        JBSize<Integer> listViewSize = listViewSizeWithLayoutViewFrame(layoutType);

        if (hidden) {

            hideAnimator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, 0);
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Goes invisible only after sliding back, so it stays visible while it moves.
                    view.setVisibility(INVISIBLE);
                }
            });

        } else {

            hideAnimator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, -(listViewSize.height + inAppBannerLayoutSize.height));
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Made visible as soon as the slide starts, so it is seen moving up from
                    // behind the bar.
                    view.setVisibility(VISIBLE);
                }
            });

        }

        return hideAnimator;
    }

    /**
     * 메뉴 클릭시 레이아웃 변경 이벤트
     *
     * @param layoutListView
     * @param button
     */
    @Override
    public void listItemClickListener(JBGLCaptureLayoutListView layoutListView, JBGLCaptureLayoutButton button) {
        // Forwards the tapped button's layout; blockEvent is not consulted here.
        if (delegate != null) {
            delegate.onLayoutView(JBGLCaptureLayoutView.this, button.getLayout());
        }
    }

    /**
     * 타입에 따른 frame set 값 가져오기
     *
     * @param view
     * @param layoutType
     * @param hidden
     * @param out
     * @return
     */
    public Animator listViewFrameWithLayoutViewFrame(final View view, JBLayout.Type layoutType, boolean hidden, boolean out) {

        // 애니메이션 객체
        Animator hideAnimator = null;

        JBSize<Integer> listViewSize = listViewSizeWithLayoutViewFrame(layoutType);

        if (hidden) {

            // out
            if (out) {
                // The out variants set both start and end: hiding goes from 0 to the list height
                // and showing from the list height to 0, so a list swapped in during a collection
                // change always starts below. The in variants animate from whatever the current
                // translation is.
                hideAnimator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, 0, listViewSize.height);
            }

            // in
            else {
                // Slides down by the list's height for its type, magazine or frame.
                hideAnimator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, listViewSize.height);
            }


            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Invisible only after the slide ends, keeping it visible during the motion.
                    view.setVisibility(INVISIBLE);
                }
            });

        } else {
            // out
            if (out) {
                hideAnimator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, listViewSize.height, 0);
            }

            // in
            else {
                // Returns to translation 0, its resting place directly above the bar.
                hideAnimator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, 0);
            }

            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    view.setVisibility(VISIBLE);
                }
            });
        }

        return hideAnimator;
    }

    /**
     * 컬렉션 이미지 세팅
     */
    public void loadCollectionImages() {

        // Each child of the bar is a collection button, since initCollections adds nothing else,
        // so the cast holds.
        for (int i = 0; i < collectionLayout.getChildCount(); i++) {
            JBGLCaptureLayoutCollectionButton collectionView = (JBGLCaptureLayoutCollectionButton) collectionLayout.getChildAt(i);
            collectionView.loadCollectionImage();
        }
    }

    /**
     * 인앱 배너 노출 여부 처리
     *
     * @return
     */
    public boolean nowLayoutInAppBannerShown() {

        // 리턴 유무
        boolean shown = false;

        // 현재 레이아웃
        JBLayout nowLayout = JBGLCaptureLayoutManager.getManager().getCapturingLayout();

        // 노출 여부 계산
        shown = nowLayoutInAppBannerShownWithLayout(nowLayout);

        // Uses the manager's capturing layout, which may differ from the selected layout used
        // elsewhere in this view.
        return shown;
    }

    /**
     * 주어진 레이아웃 기준 인앱 배너 노출 여부
     *
     * @param layout
     * @return
     */
    public boolean nowLayoutInAppBannerShownWithLayout(JBLayout layout) {

        // 리턴 유무
        boolean shown = false;

        // shown 이 유료면서 구매 안했을때 배너 노출
        if (layout.getCollection() == selectedCollection && layout.premium) {

            // The banner needs a layout in the highlighted collection, marked premium, while the
            // layout in-app item is not owned; a premium layout from another collection gives
            // false.
            if (!JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.LAYOUT)) {

                shown = true;

            }
        }

        return shown;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Children are attached only while this view is visible. Becoming visible re-adds the
        // current list just below the bar in category mode, and the preview just below the banner;
        // any other visibility detaches them. In ALL_LIST mode the single list is never detached.
        super.onVisibilityChanged(changedView, visibility);

        // visible 일때, 레이아웃 다시 add
        if (visibility == VISIBLE) {

            // 카테고리 페이지
            if (viewMode == JBGLLayoutViewMode.CATEGORY_PAGE) {

                // 새로 addView
                if (indexOfChild(listView) == -1) {

                    // addView
                    addView(listView, indexOfChild(collectionLayout));
                }
            }

            if (indexOfChild(magazinePreviewView) == -1) {
                // Inserting at the banner container's index puts the preview beneath the banner
                // and the bar in drawing order.
                addView(magazinePreviewView, indexOfChild(layoutInAppBannerLayout));
            }

        } else {

            // Removing the preview while hidden lets onVisibilityChanged re-add it without
            // duplicating it.
            removeView(magazinePreviewView);

            if (viewMode == JBGLLayoutViewMode.CATEGORY_PAGE) {
                removeView(listView);
            }
        }
    }

    /**
     * 선택된 매거진 레이아웃 버튼으로 스크롤
     * @param animated
     */
    public void openMagazineGroupOfSelectedLayoutButtonWithAnimated(boolean animated) {

        // 현재 레이아웃 타입이 매거진일때
        if (JBGLCaptureLayoutManager.getManager().getSelectedLayout().type == JBLayout.Type.MAGAZINE) {

            // 매거진 리스트뷰를 찾는다.
            for (JBGLCaptureLayoutListView listView : listViews) {

                // Only the first list whose collection begins with a magazine layout is scrolled;
                // the loop stops there.
                if (listView.collection.getFirstLayoutType() == JBLayout.Type.MAGAZINE) {

                    JBGLCaptureLayoutMagazineListView magazineListView = (JBGLCaptureLayoutMagazineListView) listView;

                    // 내부에 있는 메뉴 중에서 선택된 메뉴를 찾아 스크롤한다.
                    magazineListView.scrollToSelectedChild(animated, null);

                    break;

                }
            }
        }
    }

    /**
     * 레이아웃 버튼 기준 매거지 프리뷰 새로 고침
     * @param button
     */
    public void refreshMagazinePreviewWithLayoutButton(JBGLCaptureLayoutButton button) {

        // 현재 선택된 레이아웃 타입 처리
        if (JBGLCaptureLayoutManager.getManager().getSelectedLayout().type == JBLayout.Type.MAGAZINE) {

            try
            {
                // Opens the selected layout's thumbnail with a "jpg" extension from the assets. An
                // exception while opening is printed and the preview keeps its previous image;
                // non-magazine selections clear the preview instead.
                Bitmap thumbnailImage = BitmapFactory.decodeStream(JBAssetUtil.open(JBGLCaptureLayoutManager.getManager().getSelectedLayout().getThumbnailPath("jpg")));

                magazinePreviewView.setImageBitmap(thumbnailImage);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            // 매거진이 아닐 경우 null 처리
            magazinePreviewView.setImageBitmap(null);
        }
    }

    /**
     * 선택된 컬렉션을 새로고침
     */
    public void refreshSelectedCollectionButton() {
        // 선택 처리
        for (int i = 0; i < collectionLayout.getChildCount(); i++) {
            JBGLCaptureLayoutCollectionButton logoView = (JBGLCaptureLayoutCollectionButton) collectionLayout.getChildAt(i);

            // Compared by reference, so an icon is highlighted only for the exact collection
            // object held in selectedCollection.
            if (logoView.collection == selectedCollection) {
                logoView.setSelected(true);
            } else {
                logoView.setSelected(false);
            }
        }
    }

    /**
     * 선택된 레이아웃 처리 및 옳바르지 않게 표시된 것이 있으면 선택 취소 해준다.
     */
    public void refreshSelectedLayoutButton() {
        // 내부 리스트 뷰에 있는 모든 버튼에 새로고침한다.
        for (JBGLCaptureLayoutListView listView : listViews) {

            // Buttons across all lists are compared with the selected layout by name only, so two
            // layouts sharing a name would both end up marked.
            for (JBGLCaptureLayoutButton button : listView.buttons) {

                // 선택됐지만 ....
                if (button.isSelected() && !button.getLayout().name.equals(JBGLCaptureLayoutManager.getManager().getSelectedLayout().name)) {
                    button.setSelected(false);
                }

                // 선택되지 않았지만
                else if (!button.isSelected() && button.getLayout().name.equals(JBGLCaptureLayoutManager.getManager().getSelectedLayout().name)) {
                    // The preview is refreshed only when a button changes to selected, so a button
                    // that is already selected does not reload the thumbnail.
                    button.setSelected(true);

                    // 매거진 미리보기 처리
                    refreshMagazinePreviewWithLayoutButton(button);
                }
            }
        }
    }

    /**
     * 배너 이미지 구매시 배너 숨기기 처리
     */
    public void refreshViewsForPurchased() {

        // 버튼 처리
        for (JBGLCaptureLayoutListView listView : listViews) {

            for (JBGLCaptureLayoutButton button : listView.buttons) {

                // 버튼 뷰 갱신
                button.refreshViews();
                // Each button redraws so that premium markings reflect the purchase.
                button.invalidate();
            }
        }

        // 배너 이미지
        layoutInAppBannerShown = nowLayoutInAppBannerShown();

        // 보여지고 있을때
        if (shown) {
            // While the picker is up, re-runs show/hide without animation so the banner snaps to
            // its new state; the current list's shown flag keeps the list where it is.
            showHideListViewAndInAppBannerWithAnimated(false, null);
        }
    }

    /**
     * release
     */
    public void release() {

        // Drops the references to the lists, the selection and the preview; the child views
        // themselves stay attached.
        listViews.clear();
        selectedCollection = null;
        magazinePreviewView = null;

        // 인앱 배너
        if (layoutInAppBannerLayout != null) {
            layoutInAppBannerLayout = null;
        }

    }

    /**
     * 지정된 뷰로 센터로 오게 처리
     *
     * @param animated
     */
    public void scrollToCenterSelectedLayoutButtonWithAnimated(boolean animated) {

        // Magazine selections are centred through
        // openMagazineGroupOfSelectedLayoutButtonWithAnimated instead.
        if (JBGLCaptureLayoutManager.getManager().getSelectedLayout().type != JBLayout.Type.MAGAZINE) {

            // 선택 처리
            Animator moveAnimator = getSelectedItemToCenterAnimator();

            if (moveAnimator != null) {

                if (animated) {
                    // 350 ms when animated; otherwise 10 ms, so the scroll still runs through the
                    // same animator.
                    moveAnimator.setDuration(350);
                } else {
                    moveAnimator.setDuration(10);
                }
                moveAnimator.start();
            }
        }
    }

    /**
     * visibility 설정
     *
     * @param hidden
     */
    public void setHidden(boolean hidden) {

        // hidden
        if (hidden) {
            // Toggles only the lists' visibility; the bar, the banner and the preview are left as
            // they are.
            for (JBGLCaptureLayoutListView listView : listViews) {
                listView.setVisibility(INVISIBLE);
            }
        }

        // unhidden
        else {

            for (JBGLCaptureLayoutListView listView : listViews) {
                listView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 이벤트 리스너 설정
     *
     * @param listener
     */
    public void setOnLayoutListener(OnLayoutViewListener listener) {
        delegate = listener;
    }

    /**
     * 선택된 콜렉션 변경
     *
     * @param collection
     */
    public void setSelectedCollection(JBLayoutCollection collection) {
        // Switches without animation and without a completion callback.
        setSelectedCollection(collection, false, null);
    }

    /**
     * @param collection
     * @param animated
     * @param completion
     */
    public void setSelectedCollection(final JBLayoutCollection collection, boolean animated, final Runnable completion) {

        // 카테고리 페이지일때만
        if (viewMode == JBGLLayoutViewMode.CATEGORY_PAGE) {

            // Picking the collection that is already selected changes nothing and only runs the
            // completion.
            if (selectedCollection == collection) {

                if (completion != null) {
                    completion.run();
                }

            } else {

                // The old selection is cleared first; a null argument therefore leaves nothing
                // selected and just runs the completion.
                if (selectedCollection != null) {
                    selectedCollection = null;
                }

                if (collection != null) {

                    selectedCollection = collection;

                    // 컬렉션 버튼 색 변경
                    refreshSelectedCollectionButton();

                    // 매거진 미리보기
                    if (magazinePreviewView.shown) {
                        // Any open magazine preview is closed, because it belongs to the previous
                        // selection.
                        hideMagazinePreviewWithAnimated(animated, null);
                    }

                    // 배너 처리
                    layoutInAppBannerShown = nowLayoutInAppBannerShown();


                    // 리스트 처리
                    JBGLCaptureLayoutListView nowListView = null;
                    // The outgoing list is captured before the search so it can still be animated
                    // out or detached.
                    JBGLCaptureLayoutListView preListView = listView;

                    for (JBGLCaptureLayoutListView listView : listViews) {

                        // If several lists match, the last one wins; if none matches, nowListView
                        // stays null.
                        if (listView.collection == collection) {
                            nowListView = listView;
                        }
                    }

                    // Animation is used only when the picker is on screen and animation is
                    // requested; otherwise the swap happens at once.
                    if (shown && animated) {

                        // 가져오기
                        final JBGLCaptureLayoutListView finalListView = nowListView;
                        final JBGLCaptureLayoutListView oldListView = preListView;

                        // 현재 보여지는 리스트가 있으면 추가
                        if (nowListView != null) {

                            // 새로 addView
                            if (indexOfChild(nowListView) == -1) {

                                // addView
                                addView(nowListView, indexOfChild(collectionLayout));
                            }
                        }

                        // The outgoing list, the incoming list and the banner animate together for
                        // 300 ms.
                        ArrayList<Animator> animatorArray = new ArrayList<>();

                        // 리스트 out 애니메이션
                        if (oldListView != null) {
                            oldListView.shown = false;
                            // Hide-out: the old list slides from 0 down to its own height and
                            // becomes invisible at the end.
                            Animator oldListOutAnimator = listViewFrameWithLayoutViewFrame(oldListView, oldListView.collection.getFirstLayoutType(), true, true);
                            animatorArray.add(oldListOutAnimator);
                        }

                        // 새로운 리스트 in 애니메이션
                        if (nowListView != null) {
                            nowListView.shown = false;
                            // Show-out: the new list slides from its height up to 0; its flag
                            // stays false until the set starts.
                            Animator nowListInAnimator = listViewFrameWithLayoutViewFrame(nowListView, nowListView.collection.getFirstLayoutType(), false, true);
                            animatorArray.add(nowListInAnimator);
                        }

                        // 인앱 배너 처리
                        if (layoutInAppBannerLayout != null) {
                            // 배너 처리
                            Animator layoutInAppBannerAnimator = layoutInAppBannerFrameWithLayoutViewFrame(layoutInAppBannerLayout, nowListView.collection.getFirstLayoutType(), !layoutInAppBannerShown, !nowListView.shown);
                            animatorArray.add(layoutInAppBannerAnimator);
                        }

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animatorArray);
                        animatorSet.setDuration(300);

                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);

                                // 이미지 로드
                                if (finalListView != null) {
                                    // The new list is flagged shown and loads its images as soon
                                    // as the motion begins.
                                    finalListView.shown = true;
                                    finalListView.loadLayoutImages();
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                // 이미지 언로드
                                if (oldListView != null) {
                                    // At the end the old list is detached, unloaded and made
                                    // invisible. listView points to the new list only from here
                                    // on, so show or hide calls made during the 300 ms still act
                                    // on the old list.
                                    removeView(oldListView);
                                    oldListView.unloadLayoutImages();
                                    oldListView.setVisibility(INVISIBLE);
                                }

                                // 현재 리스트 처리
                                listView = finalListView;

                                if (completion != null) {
                                    completion.run();
                                }
                            }
                        });

                        animatorSet.start();

                    } else {

                        // 이전 리스트
                        if (preListView != null) {
                            // In the immediate path the old list is flagged hidden before the
                            // check below, so that check always leads to INVISIBLE, and the list
                            // is then detached.
                            preListView.shown = false;
                            if (shown && preListView.shown)
                                preListView.setVisibility(VISIBLE);
                            else
                                preListView.setVisibility(INVISIBLE);

                            removeView(preListView);
                        }

                        // 새 리스트
                        if (nowListView != null) {
                            // The new list is flagged shown but is visible only while the picker
                            // is up; it is not attached here, so onVisibilityChanged adds it on
                            // the next visible change.
                            nowListView.shown = true;

                            if (shown && nowListView.shown)
                                nowListView.setVisibility(VISIBLE);
                            else
                                nowListView.setVisibility(INVISIBLE);
                        }


                        // 인앱 배너 처리
                        if (layoutInAppBannerLayout != null) {

                            // While the picker is hidden, the banner is treated as hidden no
                            // matter what layoutInAppBannerShown says.
                            boolean layoutInAppBannerFrameWithLayoutViewFrameHiddenShown = true;

                            if (shown) {
                                layoutInAppBannerFrameWithLayoutViewFrameHiddenShown = !layoutInAppBannerShown;
                            }

                            boolean listViewFrameWithLayoutViewFrameHiddenShown = true;

                            if (shown) {
                                listViewFrameWithLayoutViewFrameHiddenShown = !nowListView.shown;
                            }

                            // 배너 처리
                            Animator layoutInAppBannerAnimator = layoutInAppBannerFrameWithLayoutViewFrame(layoutInAppBannerLayout, nowListView.collection.getFirstLayoutType(), layoutInAppBannerFrameWithLayoutViewFrameHiddenShown, listViewFrameWithLayoutViewFrameHiddenShown);
                            // A zero duration makes the banner jump straight to its end position.
                            layoutInAppBannerAnimator.setDuration(0);
                            layoutInAppBannerAnimator.start();
                        }

                        // The swap happens right away in this path, unlike the animated path,
                        // which waits for the set to end.
                        listView = nowListView;

                        if (completion != null) {
                            completion.run();
                        }
                    }

                } else {

                    // Reached only when the collection is null.
                    if (completion != null) {
                        completion.run();
                    }
                }

            }
        }
    }

    /**
     * 리스트와 인앱 배너 노출/숨김
     *
     * @param animated
     * @param completion
     */
    public void showHideListViewAndInAppBannerWithAnimated(boolean animated, final Runnable completion) {

        // Both animators are built from the current list and its first layout type; the list's
        // shown flag picks the direction for the list and the banner alike.
        final JBLayout.Type frameLayoutType = listView.collection.getFirstLayoutType();

        AnimatorSet animatorSet = new AnimatorSet();
        final Animator layoutInAppBannerAnimator = layoutInAppBannerFrameWithLayoutViewFrame(layoutInAppBannerLayout, frameLayoutType, !layoutInAppBannerShown, !listView.shown);
        final Animator listViewAnimator = listViewFrameWithLayoutViewFrame(listView, frameLayoutType, !listView.shown, false);

        // 카테고리 페이지
        if (viewMode == JBGLLayoutViewMode.CATEGORY_PAGE) {
            // Category mode slides the list and the banner together.
            animatorSet.playTogether(layoutInAppBannerAnimator, listViewAnimator);
        }

        // 일반 페이지
        else {
            // In ALL_LIST mode only the banner moves; the single list is not slid.
            animatorSet.playTogether(layoutInAppBannerAnimator);
        }

        if (animated) {

            animatorSet.setDuration(300);
            // For animated calls, the completion runs through the listener's onAnimationCompleted
            // rather than right away.
            animatorSet.start();

            animatorSet.addListener(new JBAnimator.AnimationListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationCompleted(Animator stopAnimation) {
                    if (completion != null) {
                        completion.run();
                    }
                }
            });
        } else {

            // Zero duration snaps both views, and the completion runs before this method returns.
            animatorSet.setDuration(0);
            animatorSet.start();

            if (completion != null) {
                completion.run();
            }
        }
    }

    /**
     * 리스트뷰 노출
     *
     * @param animated
     * @param completion
     */
    public void showListViewWithAnimated(boolean animated, final Runnable completion) {

        // Sets the flag first, because the shared show/hide routine reads it to choose the
        // direction.
        listView.shown = true;
        showHideListViewAndInAppBannerWithAnimated(animated, completion);
    }

    /**
     * 메뉴 클릭시 매거진 노출
     *
     * @param animated 애니메이션
     * @param autoHide 자동 숨김
     */
    public void showMagazinePreviewWithAnimated(boolean animated, boolean autoHide, final Runnable completion) {

        if (autoHide) {

            // Delay before the automatic hide; it is shorter when the preview is already showing.
            double delaySecond = 1.2;

            // 이미 노출된 경우
            if (magazinePreviewView.shown) {
                delaySecond = 1.0;
            }

            // Example of the token: calls A then B raise the count to 1 and then 2. A's task sees
            // 2 ≠ 1 and skips, so only B's task hides the preview.
            magazinePreviewCount++;
            final int nowCount = magazinePreviewCount;

            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    if (nowCount == magazinePreviewCount) {
                        hideMagazinePreviewWithAnimated(true, null);
                    }
                }
            }, (long) (delaySecond));
        }

        // The flag is set before showing, so a hide completion still pending sees it and leaves
        // the view visible.
        magazinePreviewView.shown = true;
        magazinePreviewView.setVisibility(VISIBLE);
        magazinePreviewView.showWithAnimated(animated, completion);
    }

    /**
     * 컬렉션 이미지 언로드
     */
    public void unLoadCollectionImages() {

        // Mirrors loadCollectionImages and relies on the same rule that the bar holds only
        // collection buttons.
        for (int i = 0; i < collectionLayout.getChildCount(); i++) {
            JBGLCaptureLayoutCollectionButton collectionView = (JBGLCaptureLayoutCollectionButton) collectionLayout.getChildAt(i);
            collectionView.unloadCollectionImage();
        }
    }

    /**
     * Set once by initCollections from the collection count: more than two collections gives
     * CATEGORY_PAGE, exactly two gives ALL_LIST.
     */
    public enum JBGLLayoutViewMode {
        CATEGORY_PAGE,  // 카테고리 모드 - 컬렉션별 magazine, frame 리스트
        ALL_LIST,   // 섹션 모드 - 한면에 리스트로 처리
    }



}
