package com.privodex.zlegacy.glio.capture.ui.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.zlegacy.glio.capture.manager.GLIOCaptureThemeManager;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureFilter;
import com.privodex.zlegacy.glio.capture.service.GLIOCapturePremiumService;

import java.util.ArrayList;

/**
 * Bottom-anchored panel that stacks, from the bottom up, the theme list, the seek bar and the
 * filter in-app banner. Its height is always the sum of the three, and the seek bar and banner are
 * hidden by sliding them down behind the list.
 */
public class GLIOCaptureThemeLayout extends RelativeLayout {

    private final String TAG = "JBGLCaptureThemeLayout";

    public GLIOCaptureThemeListScrollView themeListLayout;
    public GLIOCaptureSeekBarView seekBarLayout;
    public RelativeLayout filterInAppBannerLayout;
    public View filterInAppBanner;
    public boolean filterInAppBannerShown = false;
    private AGSize listLayoutSize;
    private AGSize seekBarLayoutSize;
    private AGSize filterInAppBannerLayoutSize;
    private AGSize themeLayoutSize;

    private GLIOCaptureThemeListLayout.ThemeListLayoutCallback listLayoutCallback;

    public boolean shown = false;

    private AnimatorSet animatorSet = null;

    private final int LAYOUT_BG_COLOR = GlobalResource.getColor("capture_theme_layout");

    /**
     * Constructor
     *
     * @param context Device context
     */
    public GLIOCaptureThemeLayout(Context context, AGSize listLayoutSize) {
        // Children are added banner, seek bar, then list. Later children draw on top, so the list
        // covers whatever is slid down behind it.
        super(context);

        // 테마 레이아웃 생성
        initThemeLayout(context, listLayoutSize);

        // 필터 인앱 배너 레이아웃 add
        addView(filterInAppBannerLayout);

        // 시크바 add
        addView(seekBarLayout);

        // 테마 리스트 add
        addView(themeListLayout);

        // 시크바 레이아웃 높이만큼
        seekBarLayout.setVisibility(INVISIBLE);
        // Pushes the seek bar down by its own height so it sits behind the list. For example, a
        // 40px seek bar starts at translationY 40.
        seekBarLayout.setTranslationY(seekBarLayoutSize.height);

        // 인앱 배너 레이아웃 높이만큼
        filterInAppBannerLayout.setVisibility(INVISIBLE);
        // The banner sits above the seek bar, so it must drop by both heights to reach the list.
        // For example, a 40px seek bar and a 60px banner give 100.
        filterInAppBannerLayout.setTranslationY(seekBarLayoutSize.height + filterInAppBannerLayoutSize.height);
    }

    /**
     * Initialize theme layout.
     *
     * @param context        Device context
     * @param listLayoutSize List layout size
     */
    private void initThemeLayout(Context context, AGSize listLayoutSize) {

        // 전달 받은 리스트 레이아웃 사이즈 적용
        this.listLayoutSize = listLayoutSize;

        // 시크바 레이아웃 사이즈 적용
        seekBarLayoutSize = new AGSize(this.listLayoutSize.width, (int) GlobalResource.getDimension("capture_filter_seekbar_height"));

        // 필터 인앱 배너 레이아웃
        if (GLIOCapturePremiumService.getService() != null) {
            // The banner height comes from the premium service. Without a service it is 0, and the
            // theme height is just list plus seek bar.
            filterInAppBannerLayoutSize = new AGSize(this.listLayoutSize.width,
                    GLIOCapturePremiumService.getService().getInAppBannerHeight(
                            GLIOCapturePremiumService.InAppType.FILTER));

        } else {

            filterInAppBannerLayoutSize = new AGSize(this.listLayoutSize.width, 0);

        }

        // 테마 레이아웃 사이즈
        themeLayoutSize = new AGSize(this.listLayoutSize.width,
                this.listLayoutSize.height + seekBarLayoutSize.height + filterInAppBannerLayoutSize.height);

        // 테마 리스트 레이아웃 생성
        RelativeLayout.LayoutParams themeListLayoutParams =
                new RelativeLayout.LayoutParams(this.listLayoutSize.width, this.listLayoutSize.height);

        themeListLayoutParams.addRule(CENTER_HORIZONTAL);
        themeListLayoutParams.addRule(ALIGN_PARENT_BOTTOM);

        // 레이아웃 생성
        themeListLayout = new GLIOCaptureThemeListScrollView(context, new GLIOCaptureThemeListLayout(context));
        themeListLayout.setLayoutParams(themeListLayoutParams);
        // The id has to exist before the seek bar's ABOVE rule reads it. The same applies to the
        // seek bar id used by the banner rule.
        themeListLayout.setId(GlobalControl.generateViewId());
        themeListLayout.setBackgroundColor(LAYOUT_BG_COLOR);

        // 시크바 레이아웃 생성
        RelativeLayout.LayoutParams seekBarLayoutParams =
                new RelativeLayout.LayoutParams(seekBarLayoutSize.width, seekBarLayoutSize.height);

        seekBarLayoutParams.addRule(CENTER_HORIZONTAL);
        seekBarLayoutParams.addRule(RelativeLayout.ABOVE, themeListLayout.getId());

        // 레이아웃 생성
        seekBarLayout = new GLIOCaptureSeekBarView(context);
        seekBarLayout.setLayoutParams(seekBarLayoutParams);
        seekBarLayout.setId(GlobalControl.generateViewId());

        // 필터 인앱 배너 레이아웃 생성
        RelativeLayout.LayoutParams filterInAppBannerLayoutParams =
                new RelativeLayout.LayoutParams(filterInAppBannerLayoutSize.width, filterInAppBannerLayoutSize.height);

        filterInAppBannerLayoutParams.addRule(CENTER_HORIZONTAL);
        filterInAppBannerLayoutParams.addRule(RelativeLayout.ABOVE, seekBarLayout.getId());

        // 레이아웃 생성
        filterInAppBannerLayout = new RelativeLayout(context);
        filterInAppBannerLayout.setLayoutParams(filterInAppBannerLayoutParams);

        if (GLIOCapturePremiumService.getService() != null) {

            // A banner view is only created while the filter in-app is not owned. Otherwise
            // filterInAppBanner stays null and the banner layout stays empty.
            if (!GLIOCapturePremiumService.getService().getOwnedInApp(GLIOCapturePremiumService.InAppType.FILTER)) {

                // 인앱 배너 뷰 생성
                filterInAppBanner = GLIOCapturePremiumService.getService().getInAppBanner(
                        context, GLIOCapturePremiumService.InAppType.FILTER
                );

                // 레이아웃 설정
                filterInAppBanner.setLayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                );

                // 레이아웃에 추가
                filterInAppBannerLayout.addView(filterInAppBanner);
            }
        }
    }

    public void release() {

        removeAllViews();

    }

    /**
     * 레이아웃 패러미터 제어권을 가져오기 위해 Override.
     *
     * @param layoutParams 레이아웃 패러미터
     */

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {

        // 이 레이아웃의 사이즈는 자식 레이아웃 높이에 따라 크기가 정해짐
        // 리스트, 인앱 배너, 시크바 레이아웃의 높이를 더한 값으로 적용
        layoutParams.height = themeLayoutSize.height;

        // Any height the caller passes is replaced by the summed height, for example 200 + 40 + 60
        // = 300. The width is kept.
        super.setLayoutParams(layoutParams);
    }

    /**
     * 리스트 아이템의 클릭 이벤트 등록.
     *
     * @param callback 리스트 아이템의 클릭 이벤트에서 발생하는 콜백
     */
    public void setOnListItemClickListener(GLIOCaptureThemeListLayout.ThemeListLayoutCallback callback) {
        // 콜백 등록
        listLayoutCallback = callback;

        // The callback is also kept here so closeTheme can report back through it.
        themeListLayout.setOnListItemClickListener(callback);
    }

    /**
     * 리스트 레이아웃을 조건에 맞게 스크롤 시킴.
     *
     */
    public void setThemeListScrollContentOffset(boolean animated, final Runnable overRunnable) {

        themeListLayout.scrollToSelectedChild(animated, overRunnable);

    }

    /**
     * 해당 필터를 갖는 인앱 배너가 보여져야 하는 상태인지 조사한다.
     *
     */
    public boolean nowFilterInAppBannerShownWithFilter(
            GLIOCaptureFilter filter) {

        // The banner is due only for a premium filter whose in-app is not yet owned nor freed.
        return (filter.premium && !GLIOCapturePremiumService.getService().getOwnedInApp(
                GLIOCapturePremiumService.InAppType.FILTER
        ) && !GLIOCapturePremiumService.getService().getFreed(GLIOCapturePremiumService.FreeType.FILTER));
    }

    /**
     * 인앱 배너가 보여져야 하는 상태인지 조사한다.
     *
     */
    public boolean nowFilterInAppBannerShown() {

        return nowFilterInAppBannerShownWithFilter(GLIOCaptureThemeManager.getManager().getCurrentFilter());
    }

    /**
     * 테마 레이아웃 닫기 기능 실행.
     *
     */
    public void closeTheme() {

        // Closing does nothing until a list callback has been set.
        if (listLayoutCallback != null) {

            listLayoutCallback.themeLayoutClosed(this);

        }
    }

    /**
     * 테마 레이아웃 안에 필터 인앱 배너 애니메이션
     * @param view 배너에 대한 뷰
     * @param filterInAppBannerBoolean 배너를 숨겨야 하는지 여부
     * @param seekBarBoolean 시크바를 숨겨야 하는지 여부
     * @return 애니메이터
     */
    private Animator filterInAppBannerAnimatorWithThemeView(View view,
                                                            boolean filterInAppBannerBoolean,
                                                            boolean seekBarBoolean) {

        Animator animator = null;

        // A true flag means hide. Hiding drops the banner by the measured list and seek bar
        // heights, for example 200 + 40 = 240. Before the first measure both heights are 0.
        if (filterInAppBannerBoolean) {

            final int count = themeListLayout.getMeasuredHeight() + seekBarLayout.getMeasuredHeight();

            // If the banner is already off screen, a constant-alpha animator only carries the
            // timing. At its end the banner snaps to the hidden offset and turns invisible.
            if (filterInAppBannerBoolean != view.isShown()) {

                animator = GlobalAnimator.getObjectAnimator(
                        view, GlobalAnimator.Property.ALPHA, 1.0f, 1.0f);

                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        view.setVisibility(INVISIBLE);
                        view.setTranslationY(count);
                    }
                });

            } else {

                animator = GlobalAnimator.getObjectAnimator(
                        view, GlobalAnimator.Property.TRANSLATION_Y, count);

                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(INVISIBLE);
                    }
                });
            }

        } else {

            // When the seek bar is being hidden, the shown banner moves down by the seek bar
            // height to take its slot. Otherwise it returns to 0.
            if (seekBarBoolean) {

                animator = GlobalAnimator.getObjectAnimator(view, GlobalAnimator.Property.TRANSLATION_Y, seekBarLayout.getMeasuredHeight());

            } else {

                animator = GlobalAnimator.getObjectAnimator(view, GlobalAnimator.Property.TRANSLATION_Y, 0.0f);

            }

            // The view is made visible at start so the slide up can be seen.
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                    view.setVisibility(VISIBLE);
                }
            });
        }

        return animator;

    }

    /**
     * 테마 레이아웃 안에 시크바 레이아웃 애니메이션
     * @param view 시크바에 대한 뷰
     * @param seekBarBoolean 시크바를 숨겨야 하는지 여부
     * @return 애니메이터
     */
    private Animator seekBarViewAnimatorWithThemeView(View view, boolean seekBarBoolean) {

        Animator animator = null;

        // A true flag means hide. This follows the same pattern as the banner, except the offset
        // is only the seek bar's measured height.
        if (seekBarBoolean) {

            final int count = seekBarLayout.getMeasuredHeight();

            // Already off screen: no slide. The view just snaps to the hidden offset when the
            // timer ends.
            if (seekBarBoolean != view.isShown()) {

                animator = GlobalAnimator.getObjectAnimator(
                        view, GlobalAnimator.Property.ALPHA, 1.0f, 1.0f);

                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        view.setVisibility(INVISIBLE);
                        view.setTranslationY(count);
                    }
                });

            } else {

                animator = GlobalAnimator.getObjectAnimator(
                        view, GlobalAnimator.Property.TRANSLATION_Y, count);

                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(INVISIBLE);
                    }
                });
            }

        } else {

            animator = GlobalAnimator.getObjectAnimator(
                    view, GlobalAnimator.Property.TRANSLATION_Y, 0.0f);

            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                    view.setVisibility(VISIBLE);
                }
            });
        }

        return animator;

    }

    /**
     * 테마 레이아웃 메뉴 새로고침. 선택된 버튼 위치로 스크롤함
     *
     */
    public void refreshThemeLayoutCurrentButton() {

        setThemeListScrollContentOffset(false, null);
    }

    /**
     * 구매 정보에 따라 전체 테마 레이아웃 뷰들 갱신
     *
     */
    public void refreshViewsForPurchased() {

        try {

            // Refreshes every group view so premium state changes show. Only theme button and
            // theme view types are handled.
            for (int i = 0; i < themeListLayout.listLayout.groupDetailList.size(); i++) {

                View themeButton = themeListLayout.listLayout.groupDetailList.get(i).groupView;

                if (themeButton instanceof GLIOCaptureThemeButton) {

                    // 테마 버튼 뷰 업데이트
                    ((GLIOCaptureThemeButton) themeButton).refreshViews();

                } else if (themeButton instanceof GLIOCaptureThemeView) {

                    // 테마 뷰 업데이트
                    ((GLIOCaptureThemeView) themeButton).refreshViews();

                }
            }

            // 셀을 클릭해 리스트를 생성했을 때 현재 자식 셀들을 갖고 있는 어레이 리스트와 뷰를 받아옴
            int tagNumber = (int) themeListLayout.listLayout.getOpenedGroupView().getTag();
            // The opened group's tag is its index in groupDetailList. Any exception, such as a
            // missing opened group, is printed, and the banner state below still updates.
            ArrayList<View> listPack = themeListLayout.listLayout.groupDetailList.get(tagNumber).childList;

            for (int i = 0; i < listPack.size(); i++) {

                if (listPack.get(i) instanceof GLIOCaptureFilterButton) {

                    // 자식 셀도 새로고침
                    ((GLIOCaptureFilterButton) listPack.get(i)).refreshViews();

                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        // 현재 필터에 대한 인앱 배너 업데이트
        filterInAppBannerShown = nowFilterInAppBannerShown();

        // Views are re-laid out only while the theme is shown, and without animation.
        if (shown) {

            showHideSeekBarAndInAppBannerWithAnimated(false, null);
        }
    }

    /**
     * 시크바 뷰와 인앱 배너 뷰 보여주고 숨겨주기 위한 애니메이션 시작
     * @param animated 애니메이션 진행 여부
     * @param runnable 애니메이션 끝나고 동작될 러너블
     */
    public void showHideSeekBarAndInAppBannerWithAnimated(boolean animated, Runnable runnable) {

        // The four-argument overload takes hide flags, so both shown states are inverted here.
        showHideSeekBarAndInAppBannerWithAnimated(animated, !filterInAppBannerShown, !seekBarLayout.shown, runnable);

    }

    /**
     * 시크바 뷰와 인앱 배너 뷰 보여주고 숨겨주기 위한 애니메이션 시작
     * @param animated 애니메이션 진행 여부
     * @param filterInAppBannerBoolean 인앱 배너를 숨겨야 하는지 여부
     * @param seekBarBoolean 시크바를 숨겨야 하는지 여부
     * @param runnable 애니메이션 끝나고 동작될 러너블
     */
    public void showHideSeekBarAndInAppBannerWithAnimated(boolean animated,
                                                          boolean filterInAppBannerBoolean,
                                                          boolean seekBarBoolean,
                                                          Runnable runnable) {

        if (animatorSet != null) {

            // Listeners are removed before cancel, because cancel ends the set. Otherwise the old
            // set's runnable would run and animatorSet would be cleared.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();

        Animator animator1 = seekBarViewAnimatorWithThemeView(seekBarLayout, seekBarBoolean);
        Animator animator2 = filterInAppBannerAnimatorWithThemeView(filterInAppBannerLayout, filterInAppBannerBoolean, seekBarBoolean);

        // Seek bar and banner move together.
        animatorSet.play(animator1).with(animator2);

        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (animated && runnable != null) {

                    runnable.run();
                }

                // Clearing the field marks that no set is running, so the next call has nothing to
                // cancel.
                animatorSet = null;
            }
        });

        if (animated) {

            // A duration on the set overrides the duration of each child animator.
            animatorSet.setDuration(300L);

        } else {

            animatorSet.setDuration(0L);

            if (runnable != null) {

                runnable.run();
            }
        }

        animatorSet.start();
    }

    /**
     * 시크바 뷰 보여주기 위한 애니메이션 시작
     * @param animated 애니메이션 진행 여부
     * @param runnable 애니메이션 끝나고 동작될 러너블
     */
    public void showSeekBarViewWithAnimated(boolean animated, Runnable runnable) {

        showHideSeekBarViewWithAnimated(animated, true, runnable);
    }

    /**
     * 시크바 뷰 숨겨주기 위한 애니메이션 시작
     * @param animated 애니메이션 진행 여부
     * @param runnable 애니메이션 끝나고 동작될 러너블
     */
    public void hideSeekBarViewWithAnimated(boolean animated, Runnable runnable) {

        showHideSeekBarViewWithAnimated(animated, false, runnable);
    }

    /**
     * 시크바 뷰 보여주고 숨겨주기 위한 애니메이션 시작
     * @param animated 애니메이션 진행 여부
     * @param seekBarShown 시크바가 보여져야 하는지 여부
     * @param runnable 애니메이션 끝나고 동작될 러너블
     */
    public void showHideSeekBarViewWithAnimated(boolean animated, boolean seekBarShown, Runnable runnable) {

        // Store the new state first, because the overload below reads seekBarLayout.shown.
        seekBarLayout.shown = seekBarShown;

        showHideSeekBarAndInAppBannerWithAnimated(animated, runnable);

    }

}
