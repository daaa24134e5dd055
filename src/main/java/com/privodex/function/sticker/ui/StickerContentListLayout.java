/*
 * Builds the sticker picker screen. A category bar switches between a sticker pane and a Giphy
 * pane. In the sticker pane, a row of theme tags and a row of style tags sit above a four-column
 * grid of presets. Clicks from both tag rows arrive at onTagClick, which marks the clicked button,
 * picks the preset list for that tag and hands it to the shared adapter. registerAllPresets fills
 * a static list shared by every instance, and it must run before construction because init passes
 * that list to the grid adapter. The Giphy pane's content comes in through addGiphyListLayout,
 * which must happen before any category click or scrollToTop reaches it.
 */
package com.privodex.function.sticker.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.preset.PresetTagItem;
import com.privodex.preset.sticker.StickerManager;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.preset.sticker.item.StickerTagItem;
import com.privodex.ui.content.ContentCategoryButton;
import com.privodex.ui.content.ContentListLayout;
import com.privodex.ui.content.ContentTagButton;
import com.privodex.ui.content.ContentTagListLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerContentListLayout extends ContentListLayout implements ContentTagListLayout.OnTagClickListener {


    /**
     * Static, so every instance shares one list, and each registerAllPresets call replaces it for
     * all of them. It backs the initial grid and the ALL tag.
     */
    protected static List<StickerPresetItem> mAllStickerPresets;

    protected FrameLayout mTagWrapLayout; // 태그 리스트를 감싸는 레이아웃입니다.
    protected ContentTagListLayout<StickerTagItem> mThemeTagListLayout; // 테마에 대한 태그를 리스트로 출력하는 레이아웃입니다.
    protected ContentTagListLayout<StickerTagItem> mStyleTagListLayout; // 스타일에 대한 태그를 리스트로 출력하는 레이아웃입니다.
    protected FrameLayout mStickerContentLayout; // 스티커 카테고리 콘텐츠 레이아웃뷰입니다.
    protected FrameLayout mGiphyContentLayout; // Giphy 카테고리 콘텐츠 레이아웃뷰입니다.
    protected StickerCategoryLayout mCategoryLayout; // 카테고리에 대한 레이아웃입니다.
    protected StickerGiphyBaseLayout mGiphyListLayout; // Giphy Layout 클래스입니다.
    protected StickerListRecyclerView mStickerRecyclerView; // Sticker 리스트를 보여줄 RecyclerView 뷰입니다.
    protected RecyclerView.LayoutManager mListLayoutManager;
    protected StickerListAdapter mStickerListAdapter;
    /**
     * Holds the one highlighted tag across both tag rows. Its id decides whether a click counts as
     * a change.
     */
    protected ContentTagButton mSelectedTagButton; // 선택된 태그 버튼
    protected ImageView mBackgroundImageView;
    protected ImageView mTopBackgroundImageView;

    /**
     * Stores the caller's list reference as is. A later call affects ALL clicks on existing
     * layouts and the initial grid of new ones.
     */
    public static void registerAllPresets(List<StickerPresetItem> presetItems) {
        mAllStickerPresets = presetItems;
    }


    ///// Constructor

    public StickerContentListLayout(Context context) {
        super(context);
    }


    ///// Life Cycle
    @Override
    protected void init(Context context) {
        // Builds the base layouts first, so the containers used below (mCategoryWrapLayout,
        // mContentWrapLayout) exist.
        super.init(context);

        // Order matters. The tag wrapper and the grid go into mStickerContentLayout, and both tag
        // rows go into mTagWrapLayout, so each container is created before its children.
        initCategoryLayout(context);
        initStickerContentLayout(context);
        initGiphyContentLayout(context);
        initTagListWrapLayout(context);
        initThemeTagListLayout(context);
        initStyleTagListLayout(context);
        initStickerRecyclerView(context);

        // Only marks the category. The panes are not switched here: the sticker pane starts
        // visible and the Giphy pane starts INVISIBLE from their own init methods.
        mCategoryLayout.setSelectedCategory(defaultCategoryType());

        // Highlights the theme tag at index defaultTagButton and records that button as selected,
        // so clicking it again is ignored by onTagClick. The grid already shows the all-tag list
        // from initStickerRecyclerView.
        mThemeTagListLayout.setSelectedTagButton(defaultTagButton());
        mSelectedTagButton = mThemeTagListLayout.getTagButton(defaultTagButton());

        initToTopButton(context);

    }

    @Override
    protected void destroy() {
        super.destroy();
    }

    @Override
    protected void initNavigationBarLayout(Context context) {
        // Replaces the base navigation bar with the sticker variant, pinned across the top of
        // mBaseLayout at the default height. initBackgroundImageView constrains to this bar's id,
        // so the bar must exist first.
        mNavigationBarLayout = new StickerContentNavigationBarLayout(context);
        mNavigationBarLayout.setTitle(getTitleText());
        mNavigationBarLayout.setId(View.generateViewId());
        mNavigationBarLayout.setOnButtonClickListener(this);
        mBaseLayout.addView(mNavigationBarLayout);

        mBaseConstrainSet.connect(mNavigationBarLayout.getId(), ConstraintSet.LEFT, mBaseLayout.getId(), ConstraintSet.LEFT);
        mBaseConstrainSet.connect(mNavigationBarLayout.getId(), ConstraintSet.RIGHT, mBaseLayout.getId(), ConstraintSet.RIGHT);
        mBaseConstrainSet.connect(mNavigationBarLayout.getId(), ConstraintSet.TOP, mBaseLayout.getId(), ConstraintSet.TOP);

        mBaseConstrainSet.constrainHeight(mNavigationBarLayout.getId(), defaultNavigationBarHeight());
    }

    @Override
    protected void initBackgroundImageView(Context context) {
        // Fills the area from the navigation bar's bottom to the base layout's bottom, cropping
        // the image so it covers that area.
        mBackgroundImageView = new ImageView(context);
        mBackgroundImageView.setId(View.generateViewId());
        mBackgroundImageView.setImageDrawable(GlobalResource.getDrawable("sticker_bg_02"));
        mBackgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mBackgroundImageView.setAdjustViewBounds(false);
        mBaseLayout.addView(mBackgroundImageView);

        mBaseConstrainSet.connect(mBackgroundImageView.getId(), ConstraintSet.TOP, mNavigationBarLayout.getId(), ConstraintSet.BOTTOM);
        mBaseConstrainSet.connect(mBackgroundImageView.getId(), ConstraintSet.START, mBaseLayout.getId(), ConstraintSet.START);
        mBaseConstrainSet.connect(mBackgroundImageView.getId(), ConstraintSet.END, mBaseLayout.getId(), ConstraintSet.END);
        mBaseConstrainSet.connect(mBackgroundImageView.getId(), ConstraintSet.BOTTOM, mBaseLayout.getId(), ConstraintSet.BOTTOM);
    }


    ///// Create Method

    /**
     * 카테고리에 대한 레이아웃을 생성합니다.
     *
     * @param context
     */
    protected void initCategoryLayout(Context context) {
        mCategoryLayout = new StickerCategoryLayout(context);
        // Marks the clicked button, logs the switch, then shows exactly one pane. The first
        // category shows the sticker container and grid and hides the Giphy side; any other
        // category does the reverse. mGiphyListLayout must already be set by addGiphyListLayout.
        mCategoryLayout.setOnCategoryClickListener(new StickerCategoryLayout.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(View view, StickerCategoryLayout.CategoryType type) {
                ContentCategoryButton button = ((ContentCategoryButton) view);
                mCategoryLayout.setSelectedCategoryButton(button);

                selectedStickerTitleLog(mCategoryLayout.getSelectedCategoryType());

                if (type == StickerCategoryLayout.CategoryType.FIRST) {
                    mStickerContentLayout.setVisibility(View.VISIBLE);
                    mStickerRecyclerView.setVisibility(View.VISIBLE);
                    mGiphyContentLayout.setVisibility(View.GONE);
                    mGiphyListLayout.showHideLayout(false);
                } else {
                    mStickerContentLayout.setVisibility(View.GONE);
                    mStickerRecyclerView.setVisibility(View.GONE);
                    mGiphyContentLayout.setVisibility(View.VISIBLE);
                    mGiphyListLayout.showHideLayout(true);
                }
            }
        });
        // Height and top margin come from the getters below, so a subclass can resize the category
        // bar by overriding them.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getCategoryHeight());
        params.setMargins(0, getCategoryTopMargin(), 0, 0);
        mCategoryLayout.setLayoutParams(params);
        mCategoryWrapLayout.addView(mCategoryLayout);
    }

    /**
     * 태그와 관련한 레이아웃을 포함하고 있는 FrameLayout 을 생성합니다.
     *
     * @param context
     */
    protected void initTagListWrapLayout(Context context) {
        // Holds both tag rows. Its height wraps them, and it sits getTagTopMargin (15 units) below
        // the top of the sticker pane.
        mTagWrapLayout = new FrameLayout(context);
        mTagWrapLayout.setId(View.generateViewId());
        FrameLayout.LayoutParams mParamsDefault = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mParamsDefault.setMargins(0, getTagTopMargin(), 0, 0);
        mTagWrapLayout.setLayoutParams(mParamsDefault);
        mStickerContentLayout.addView(mTagWrapLayout);
    }

    /**
     * 테마 태그 레이아웃을 생성합니다.
     *
     * @param context
     */
    protected void initThemeTagListLayout(Context context) {
        ArrayList<StickerTagItem> themeTagList = StickerManager.manager().getThemeTags();
        mThemeTagListLayout = new ContentTagListLayout<StickerTagItem>(context, themeTagList);
        // Both rows report to this class, so a theme tag and a style tag share one selection.
        mThemeTagListLayout.setTagClickListener(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTagListHeight());
        mThemeTagListLayout.setLayoutParams(params);
        mTagWrapLayout.addView(mThemeTagListLayout);
    }

    /**
     * 스타일 태그 레이아웃을 생성합니다.
     *
     * @param context
     */
    protected void initStyleTagListLayout(Context context) {
        ArrayList<StickerTagItem> styleTagList = StickerManager.manager().getStyleTags();
        mStyleTagListLayout = new ContentTagListLayout<StickerTagItem>(context, styleTagList);
        mStyleTagListLayout.setTagClickListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTagListHeight());
        // Both rows sit in one FrameLayout, so the style row is pushed down by
        // getStyleTagTopMargin to land below the theme row rather than on top of it.
        params.setMargins(0, getStyleTagTopMargin(), 0, 0);
        mStyleTagListLayout.setLayoutParams(params);
        mTagWrapLayout.addView(mStyleTagListLayout);
    }

    /**
     * Sticker 카테고리와 관련한 컨텐츠를 감싸고 있는 레이아웃을 생성합니다.
     *
     * @param context
     */
    protected void initStickerContentLayout(Context context) {
        mStickerContentLayout = new FrameLayout(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mStickerContentLayout.setLayoutParams(params);
        mContentWrapLayout.addView(mStickerContentLayout);
    }

    /**
     * Giphy 상세 리스트를 감싸고 있는 레이아웃을 생성합니다.
     *
     * @param context
     */
    protected void initGiphyContentLayout(Context context) {
        mGiphyContentLayout = new FrameLayout(context);
        // Hidden at start; the category click handler later switches it between VISIBLE and GONE.
        mGiphyContentLayout.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mGiphyContentLayout.setLayoutParams(params);
        mContentWrapLayout.addView(mGiphyContentLayout);
    }

    /**
     * 스티커 카테고리 중 첫번째 카테고리에 대한 리스트 레이아웃을 생성합니다.
     *
     * @param context
     */
    protected void initStickerRecyclerView(Context context) {
        mStickerRecyclerView = new StickerListRecyclerView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The side margin is 3% of the content width, truncated. For a width of 1080 that is 32
        // (32.4 cut down), and the same value is added to the top margin.
        int sidePadding = (int) (GlobalFeature.getContentSize().width * 0.03f);
        params.leftMargin = sidePadding;
        params.rightMargin = sidePadding;
        // The top margin clears the tag rows. They end 15 + 41 + 27 = 83 units below the pane top
        // (wrapper margin, style row offset, row height), and the grid starts at 87 units plus the
        // side padding.
        params.topMargin = getRecyclerTopMargin() + sidePadding;
        mStickerRecyclerView.setLayoutParams(params);

        mListLayoutManager = new GridLayoutManager(context, 4); // 4는 4열을 출력합니다.
        StickerTagItem item = StickerManager.manager().getAllTag(); // 기본 태그를 세팅합니다.
        // Needs registerAllPresets to have run first. The adapter starts with the all-tag and the
        // registered list, the same list the ALL tag shows.
        mStickerListAdapter = new StickerListAdapter(context, item, mAllStickerPresets); // 기본 프리셋 아이템들을 세팅합니다.

        mStickerRecyclerView.setLayoutManager(mListLayoutManager);
        mStickerRecyclerView.setAdapter(mStickerListAdapter);
        mStickerRecyclerView.addItemDecoration(new StickerItemDecoration()); // 아이템 데코레이션을 추가합니다.

        mStickerContentLayout.addView(mStickerRecyclerView);
    }


    ///// Interface Implement


    @Override
    public void onTagClick(ContentTagButton view, PresetTagItem tag) {
        // Compares tag ids rather than button objects. With nothing selected it compares against
        // -1, so any other id counts as new. Re-clicking the selected tag does nothing: the list
        // is not reset and not scrolled.
        if (view.getTagItem().getId() != (mSelectedTagButton != null ? mSelectedTagButton.getTagItem().getId() : -1)) {
            // 이전 선택한 태그와 현재 선택한 태그가 다르다면
            setSelectedTagButton(view);
            StickerTagItem item = (StickerTagItem)tag;

            selectedStickerTagLog(item.getName());

            List<StickerPresetItem> presetList = item.getPresets();
            // Name matches are exact and case-sensitive. ALL uses the registered full list instead
            // of the tag's own presets. HISTORY shows its presets in reverse order by reversing a
            // copy, which leaves the tag's own list order untouched.
            if (item.getName().equals("ALL")) {
                presetList = mAllStickerPresets; // 전체 프리셋을 다시 세팅합니다.
            } else if (item.getName().equals("HISTORY")) {
                // History 이면 목록리스트를 가져와서 Reverse 를 합니다.
                ArrayList<StickerPresetItem> copyList = new ArrayList<>(item.getPresets());
                Collections.reverse(copyList);
                presetList = copyList;
            }
            // setItem only swaps the data, so the full refresh and the scroll back to the first
            // item must follow it.
            mStickerListAdapter.setItem(item, presetList);
            mStickerListAdapter.notifyDataSetChanged();
            mListLayoutManager.scrollToPosition(0);
        }
    }

    /**
     * Clears the old highlight before setting the new one. Passing null just clears the selection.
     */
    public void setSelectedTagButton(ContentTagButton button) {
        if (mSelectedTagButton != null) {
            mSelectedTagButton.setSelected(false);
        }
        mSelectedTagButton = button;
        if (mSelectedTagButton != null) {
            mSelectedTagButton.setSelected(true);
        }
    }


    ///// Public Method

    /**
     * Giphy 리스트 레이아웃을 추가합니다.
     */
    public void addGiphyListLayout(StickerGiphyBaseLayout layout) {
        // If the Giphy container does not exist yet, the layout is kept but not added to any view.
        if (mGiphyContentLayout != null) {
            mGiphyContentLayout.addView(layout);
        }
        mGiphyListLayout = layout;
    }

    /**
     * Sticker Adapter 에 대한 리스너를 추가합니다.
     */
    public void setOnStickerListAdapterListener(StickerListAdapter.OnStickerListAdapterListener listener) {
        // Forwards to the adapter, so it works only after init has created mStickerListAdapter.
        mStickerListAdapter.setOnStickerListAdapterListener(listener);
    }


    ///// Get & Set Method

    @Override
    protected String getTitleText() {
        return GlobalResource.getString("stickers");
    }

    protected int getCategoryHeight() {
        return GlobalResource.getPxInt(42.0f);
    }

    protected int getCategoryTopMargin() {
        return GlobalResource.getPxInt(7.0f);
    }

    protected int getTagTopMargin() {
        return GlobalResource.getPxInt(15.0f);
    }

    protected int getTagListHeight() {
        return GlobalResource.getPxInt(27.0f);
    }

    protected int getRecyclerTopMargin() {
        return GlobalResource.getPxInt(87.0f);
    }

    protected int getStyleTagTopMargin() {
        // Offsets the style row by one row height plus a 14-unit gap: 27 + 14 = 41 units below the
        // theme row's top.
        return getTagListHeight() + GlobalResource.getPxInt(14.0f);
    }

    protected StickerCategoryLayout.CategoryType defaultCategoryType() {
        return StickerCategoryLayout.CategoryType.FIRST;
    }

    /**
     * Index into the theme tag row, used by init for the button highlighted at start.
     */
    protected int defaultTagButton() {
        return 0;
    }

    @Override
    protected Drawable getBaseLayoutBackgroundDrawable() {
        // Gives the base layout no drawable; the visible background comes from
        // mBackgroundImageView.
        return null;
    }

    /**
     * 스크롤 업하는 기능입니다. 각 카테고리별로 맨위로 스크롤 업 합니다.
     *
     */
    @Override
    protected void scrollToTop() {
        // Scrolls whichever pane the selected category shows. The Giphy branch uses the
        // StickerGiphyBaseLayout subclass, whose base scrollToTop does nothing.
        if (mCategoryLayout.getSelectedCategoryType() == StickerCategoryLayout.CategoryType.FIRST) {
            mStickerRecyclerView.scrollToPosition(0);
        } else {
            mGiphyListLayout.scrollToTop();
        }
    }

    private void selectedStickerTitleLog(StickerCategoryLayout.CategoryType type) {
        // Only a switch to the second category is logged, recorded with the tag value GIPHY. A
        // switch to the first category logs nothing.
        if (type == StickerCategoryLayout.CategoryType.SECOND) {
            selectedStickerTagLog("GIPHY");
        }
    }

    private void selectedStickerTagLog(String tag) {
        if (tag.equalsIgnoreCase("ALL")) {
        }
        // Every tag name reaches this event, ALL included, logged under Sticker with the
        // StickerTag parameter.
        GlobalLog.logEvent("Sticker", GlobalLog.getParams("StickerTag", tag));
    }

}
