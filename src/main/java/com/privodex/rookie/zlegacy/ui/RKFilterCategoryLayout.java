package com.privodex.rookie.zlegacy.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.rookie.R;
import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.filter.ThemeObject;
import com.privodex.rookie.util.old.Common;

import java.util.ArrayList;

/**
 * 카테고리 레이아웃 커스텀 뷰
 */
public class RKFilterCategoryLayout extends LinearLayout implements View.OnTouchListener {
    private static final String TAG = "FilterCategoryLayout";

    //커스텀 카테고리 레이아웃 리스너
    public interface CategoryClickDelegate {
        void onCategoryClickListener(int position);

        void onCategoryCancelListener();

        void onCategoryAnimationEnd();
    }

    private CategoryClickDelegate categoryDelegate;

    //카테고리 레이아웃 UI 크기
    private int childWidth;
    private int childHeight;

    //카테고리 이름 UI 크기
    private int textWidth;
    private int textHeight;

    // 카테고리 별 이름 ImageView
    private final Integer[] CATEGORY_TEXT_RES = new Integer[]{
            R.drawable.fx_om_text,
            R.drawable.fx_nb_text,
            R.drawable.fx_vc_text,
            R.drawable.fx_hr_text,
            R.drawable.fx_ur_text,
            R.drawable.fx_vf_text,
            R.drawable.fx_mm_text,
            R.drawable.fx_wl_text,
            R.drawable.fx_fm_text,
            R.drawable.fx_ac_text
    };

    // 인앱셀 카테고리 별 인앱셀 이미지뷰
    private final Integer[] CATEGORY_INAPP_RES = new Integer[]{
            0,
            0,
            0,
            0,
            R.drawable.fx_ur_inapp,
            R.drawable.fx_vf_inapp,
            R.drawable.fx_mm_inapp,
            R.drawable.fx_wl_inapp,
            R.drawable.fx_fm_inapp,
            R.drawable.fx_ac_inapp
    };

    // 인앱셀 카테고리 별 인앱셀 TEXT 이미지뷰
    private final Integer[] CATEGORY_INAPP_TEXT_RES = new Integer[]{
            0,
            0,
            0,
            0,
            R.drawable.fx_ur_inapp_text,
            R.drawable.fx_vf_inapp_text,
            R.drawable.fx_mm_inapp_text,
            R.drawable.fx_wl_inapp_text,
            R.drawable.fx_fm_inapp_text,
            R.drawable.fx_ac_inapp_text

    };

    //카테고리 레이아웃 이름 텍스트 마진값
    private int textPadding;

    // 카테고리 클릭 체크용
    private ArrayList<RelativeLayout> categoryList = new ArrayList<RelativeLayout>();
    private ArrayList<RelativeLayout> categoryImageList = new ArrayList<RelativeLayout>();
    private ArrayList<ImageView> categoryPremiumImageList = new ArrayList<ImageView>();
    private ArrayList<Rect> categoryImageRect = new ArrayList<Rect>();

    // 카테고리 선택 전용 이미지 테두리
    private JBBorderedImageView borderImage;

    // 프리미엄 필터 여부
    private boolean isPremium = false;

    // 터치 사용 여부
    private boolean isTouchEnable = false;
    private boolean isSelectedCategory = false;

    public RKFilterCategoryLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        // Touches go to onTouch, which hit-tests against categoryImageRect rather than the child
        // views.
        setOnTouchListener(this);

        // 카테고리 이름 텍스트 패딩값 설정
        if (GlobalFeature.getScreenType().isPhone()) {
            textPadding = GlobalResource.getPxInt(6.0f);
        } else {
            textPadding = GlobalResource.getPxInt(10.0f);
        }
    }

    /**
     * Read-and-clear: returns true once after a tap picks a different category, then false until
     * the next such tap.
     */
    public boolean isSelectedCategory() {
        boolean isSelected = isSelectedCategory;
        isSelectedCategory = false;
        return isSelected;
    }

    public void setOnFilterGroupClickDelegate(CategoryClickDelegate listener) {
        categoryDelegate = listener;
    }

    //인자 값을 받아와서 UI구성을 만들어 준다.
    public void setUI(int width, int height, int textWidth, int textHeight) {
        // Appends to the current children, so call clean() before building again.
        // createChildLayout reads these sizes, so they must be set first.
        this.childWidth = width;
        this.childHeight = height;
        this.textWidth = textWidth;
        this.textHeight = textHeight;

        int orientation = getResources().getConfiguration().orientation;

        if (Common.isTablet && orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortaitUI();
        } else {
            setLandscapeUI();
        }
    }

    /**
     * 태블릿 세로 화면 전용: 카테고리를 한 줄씩 배치
     */
    private void setPortaitUI() {
        // Places one category per row. createChildLayout builds one-column hit rects for this
        // layout.
        for (int i = 0; i < ActionFilterController.themes.size(); i++) {
            addView(createChildLayout(i));
        }
    }

    private void setLandscapeUI() {
        // 카테고리를 한 줄에 2개씩 배치
        int groupCount = ActionFilterController.themes.size();
        int count = 0;
        // The row count is themes.size() / 2, so with an odd count the last theme gets no view: 11
        // themes give 5 rows and 10 cells.
        for (int i = 0; i < groupCount / 2; i++) {
            // 2개씩 배치하는 줄
            LinearLayout layout = new LinearLayout(getContext());
            layout.setLayoutParams(new
                    LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            layout.setOrientation(HORIZONTAL);

            // 2개씩 배치하는 구간
            for (int j = 0; j < 2; j++) {
                layout.addView(createChildLayout(count));
                count++;
            }
            addView(layout);
        }
    }

    /**
     * Builds one cell: image, name text and an optional premium sticker. It also appends to
     * categoryList, categoryImageList and categoryImageRect, so each list index equals the theme
     * index.
     */
    private RelativeLayout createChildLayout(int index) {
        ThemeObject themeObject = ActionFilterController.themes.get(index);
        // Overwritten for every cell, so after building it holds the last theme's flag, and
        // refreshViews reads that value.
        isPremium = themeObject.isPremium();

        Context context = getContext();

        // 카테고리 간격 설정 값
        float padding = context.getResources().getDimension(R.dimen.filter_category_item_spacing);
        // On fractional densities such as 1.5 the spacing is rounded; otherwise the int cast
        // truncates. So 7.5 px becomes 8 here instead of 7.
        if ((context.getResources().getDisplayMetrics().density - Math.floor(context.getResources().getDisplayMetrics().density)) > 0.0) {
            padding = Math.round(padding);
        }
        int posPadding = (int) padding;

        // 카테고리 레이아웃 크기 설정 (간격 포함)
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                childWidth + posPadding,
                childHeight + posPadding
        );

        // 카테고리 레이아웃
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(layoutParams);

        /**
         * category image (RelativeLayout 1번째 뷰)
         *
         */
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                childWidth,
                childHeight
        );

        // Spacing goes on the right and bottom, so each cell is the image plus one spacing in each
        // direction.
        param.setMargins(0, 0, posPadding, posPadding);

        ImageView imageView = new ImageView(getContext());
        imageView.setLayerType(ImageView.LAYER_TYPE_HARDWARE, null);
        imageView.setLayoutParams(param);

        // tablet image 재 설정
        imageView.setImageDrawable(GlobalResource.getDrawableForTablet(themeObject.getFilterGroupImage()));
        layout.addView(imageView);

        /**
         * category text (RelativeLayout 2번째 뷰)
         */
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(
                textWidth,
                textHeight
        );

        // 화면 포지션에 따른 텍스트 포지션 설정
        textParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textParam.setMargins(0, 0, textPadding, textPadding);

        // 카테고리 이름 ImageView
        ImageView textImage = new ImageView(getContext());
        textImage.setLayerType(ImageView.LAYER_TYPE_HARDWARE, null);
        textImage.setLayoutParams(textParam);
        // CATEGORY_TEXT_RES needs an entry for every theme index.
        textImage.setImageDrawable(GlobalResource.getDrawableForTablet(CATEGORY_TEXT_RES[index]));
        layout.addView(textImage);


        /**
         * INAPP Image (RelativeLayout 3번째 뷰)
         */
        //인앱셀 표시
        // 프리미엄 필터 표시
        if (isPremium && !GlobalPayment.ownedFunctionKey("rookie.iap001.filter")) {
            // Shown only for premium themes while the filter key is not owned. Kept in a list so
            // refreshViews can remove it after purchase.
            ImageView inAppImage = new ImageView(getContext());
            ViewGroup.LayoutParams inAppParam = new ViewGroup.LayoutParams(childWidth, childHeight);
            inAppImage.setLayoutParams(inAppParam);
            // Both in-app arrays need a real resource at the index of every premium theme. Entries
            // 0 to 3 are 0.
            inAppImage.setImageResource(CATEGORY_INAPP_TEXT_RES[index]);
            inAppImage.setBackgroundResource(CATEGORY_INAPP_RES[index]);
            layout.addView(inAppImage);

            // 프리미엄 필터 리스트 지우는 작업용
            categoryPremiumImageList.add(inAppImage);
        }

        /**
         * 테두리 (RelativeLayout BORDER 뷰)
         */
        // 카테고리 선택 테두리
        borderImage = new JBBorderedImageView(getContext());
        // Rebuilt for every cell, so only the last one stays referenced. It is not added here;
        // refreshGroupBorder moves it into the selected cell. It shares the image's LayoutParams
        // instance.
        borderImage.setLayoutParams(param);
        borderImage.setBorderColor(Color.WHITE);
        // 1 dp here becomes a 2 dp stroke, because JBBorderedImageView doubles the width.
        borderImage.setBorderWidth(GlobalResource.getPxInt(1.0f));
        borderImage.setBorderEnable(true);

        // 그룹 관련 리스트 추가
        categoryList.add(layout);
        categoryImageList.add(layout);

        // 카테고리 클릭 영역 추가
        int columns = (Common.isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 1 : 2;
        int currentRow = index / columns;
        // Hit rects assume a grid of equal cells with the column count used by setUI's layout.
        int currentLine = index % columns;

        // 카테고리 클릭 범위 설정하는 부분
        int left = layoutParams.width * currentLine;
        // E.g. in two columns, index 3 with 100x100 cells is row 1, column 1, so the rect is
        // (100, 100, 200, 200).
        int right = left + layoutParams.width;
        int top = layoutParams.height * currentRow;
        int bottom = top + layoutParams.height;

        // '필터 카테고리' 클릭영역 저장 부분
        Rect rect = new Rect(left, top, right, bottom);
        categoryImageRect.add(rect);

        return layout;
    }

    /**
     * Filter Category Layout 터치 설정
     */
    public void setTouchEnable(boolean isenable) {
        isTouchEnable = isenable;
    }

    /**
     * 카테고리 활성화 화면용 테두리 설정
     */
    public void refreshGroupBorder() {
        // A view can have only one parent, and addView throws if it still has one, so detach it
        // first.
        ViewGroup parent = (ViewGroup) borderImage.getParent();
        if (parent != null) {
            parent.removeView(borderImage);
        }
        // 미선택 카테고리 보정 처리
        if (ActionFilterController.selectedFilterGroup != -1) {
            // -1 means no selection, and the border stays detached.
            categoryList.get(ActionFilterController.selectedFilterGroup).addView(borderImage);
        }
    }

    /**
     * 카테고리 프리미엄 스티커 뷰 지우는 작업
     */
    public void refreshViews() {
        // Uses the isPremium value left by the last built cell.
        if (isPremium) {
            if (GlobalPayment.ownedFunctionKey("rookie.iap001.filter")) {
                int size = categoryPremiumImageList.size();

                // Removes from the end so the remaining indices stay valid.
                for (int i = size - 1; i >= 0; i--) {
                    ImageView imageView = categoryPremiumImageList.remove(i);

                    if (imageView != null) {
                        if (imageView.getParent() != null) {
                            if (imageView.getParent() instanceof ViewGroup) {
                                ((ViewGroup) imageView.getParent()).removeView(imageView);
                            }
                        }
                    }
                }

                // 스티커 뷰 비움
                categoryPremiumImageList.clear();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();
        // Still consumes the event, so nothing below reacts while touch is disabled.
        if (!isTouchEnable)
            return true;

        int state = event.getAction();
        switch (state) {
            // Highlights the cell under the finger. ACTION_DOWN is not handled, so highlighting
            // starts with the first move.
            case MotionEvent.ACTION_MOVE: {

                // 카테고리의 모든 영역 조사
                for (int i = 0; i < categoryImageRect.size(); i++) {
                    if (categoryImageRect.get(i).contains(x, y)) {

                        // 선택된 카테고리 처리
                        for (int j = 0; j < 2; j++) {
                            // Only the first two children, the image and name text, change. The
                            // sticker and border are left as they are.
                            categoryImageList.get(i).getChildAt(j).setSelected(true);
                            categoryImageList.get(i).getChildAt(j).setAlpha(0.5f);
                        }
                    } else {

                        // 미선택 카테고리 처리
                        for (int j = 0; j < 2; j++) {
                            categoryImageList.get(i).getChildAt(j).setSelected(false);
                            categoryImageList.get(i).getChildAt(j).setAlpha(1.0f);
                        }
                    }
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                // 카테고리의 모든 영역 조사
                for (int i = 0; i < categoryImageRect.size(); i++) {

                    // 전체 카테고리 이미지 해제 부분
                    for (int j = 0; j < 2; j++) {
                        // Every cell is reset on release, whether or not it was hit.
                        categoryImageList.get(i).getChildAt(j).setSelected(false);
                        categoryImageList.get(i).getChildAt(j).setAlpha(1.0f);
                    }

                    if (categoryImageRect.get(i).contains(x, y)) {
                        // Compared before the delegate runs, so it reflects the previous
                        // selection. The delegate must be set, or this throws
                        // NullPointerException. refreshGroupBorder runs after the delegate and
                        // reads selectedFilterGroup.
                        if (ActionFilterController.selectedFilterGroup != i) {
                            isSelectedCategory = true;
                        }

                        // 터치한 카테고리 동작 처리
                        categoryDelegate.onCategoryClickListener(i);

                        // 테두리 설정
                        refreshGroupBorder();
                    }
                }
            }
            break;
        }
        return true;
    }

    /**
     * 카테고리 취소 이벤트 리스너
     */
    public void filterGroupCancelListener() {
        // Throws NullPointerException if no delegate was set.
        categoryDelegate.onCategoryCancelListener();
    }

    /**
     * 해당 카테고리 뷰 내 필요 요소 지우기
     */
    public void clean() {
        // 내부 View 삭제
        removeAllViewsInLayout();

        // 리스트 초기화
        categoryList.clear();
        categoryImageList.clear();
        categoryImageRect.clear();
        // categoryPremiumImageList is not cleared here. refreshGroupBorder throws until setUI
        // builds cells again.
        borderImage = null;
    }
}
