/*
 * Builds the text style editing panel, where a category bar swaps one content area between
 * per-category layouts such as fill, shadow, label and outline. The category layouts are inflated
 * once during construction and are then added to and removed from a base frame. User input from
 * color pickers, pattern pickers, a shared color palette overlay, seek bars and shadow type
 * buttons is sent as editOptionMap calls to the manager inherited from the parent layout. init
 * must run before setManager and onFinishInflate, because both read the category map. Confirming
 * or cancelling an edit resets every layout, hides the palette and returns the panel to the fill
 * category.
 */
package com.privodex.function.letter.edit.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.function.letter.LetterTextValueShadow;
import com.privodex.function.letter.edit.LetterTextEditContentLayout;
import com.privodex.function.letter.edit.LetterTextEditManager;
import com.privodex.function.letter.edit.content.style.LetterTextEditStyle;
import com.privodex.function.letter.edit.content.style.LetterTextEditStyleQuickContentLayout;
import com.privodex.function.letter.edit.content.style.LetterTextEditStyleQuickLayout;
import com.privodex.function.letter.edit.content.style.content.LetterTextEditStyleFillLayout;
import com.privodex.function.letter.edit.content.style.content.LetterTextEditStyleLabelLayout;
import com.privodex.function.letter.edit.content.style.content.LetterTextEditStyleOutlineLayout;
import com.privodex.function.letter.edit.content.style.content.LetterTextEditStyleShadowLayout;
import com.privodex.function.letter.edit.content.style.ui.LetterTextEditStyleShadowTypeButton;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.SeekBar;
import com.privodex.ui.color.PatternColorPickerLayout;
import com.privodex.ui.color.SimpleColorPickerLayout;
import com.privodex.ui.color.palette.ColorPaletteWrapLayout;
import com.privodex.ui.quick.QuickCategoryScrollView;
import com.privodex.util.UIUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class LetterTextEditStyleLayout extends LetterTextEditContentLayout  implements QuickCategoryScrollView.OnEventListener,
                                                                                        ColorPaletteWrapLayout.OnEventListener,
                                                                                        SimpleColorPickerLayout.OnColorPickerItemClickListener,
                                                                                        PatternColorPickerLayout.OnPatternPickerItemClickListener,
                                                                                        LetterTextEditStyleLabelLayout.OnEventListener,
                                                                                        LetterTextEditStyleShadowLayout.OnEventListener,
                                                                                        LetterTextEditStyleOutlineLayout.OnEventListener {

    /**
     * Category bar host; found among the children in onFinishInflate and used to read and set the
     * selected category index.
     */
    private LetterTextEditStyleQuickLayout mQuickLayout;
    /**
     * Frame that holds exactly one category layout at a time; it must be found before the first
     * changeContentCategory call.
     */
    private FrameLayout mBaseLayout;
    /**
     * Layout currently attached to mBaseLayout, null until the first category switch; the picker
     * and palette callbacks compare it by identity with the typed fields below to decide which
     * option to edit.
     */
    private LetterTextEditStyleQuickContentLayout mContentLayout;
    /**
     * Every inflated category layout keyed by Category.toKey(), whether attached or not; the
     * LinkedHashMap keeps enum order for the refresh and reset loops.
     */
    private HashMap<String, LetterTextEditStyleQuickContentLayout> mContentLayoutMap;
    private LetterTextEditStyle.Category mContentCategory;
    /**
     * Set the first time the fill category is shown and null before that, so identity checks
     * against it fail until then; the shadow, outline and label fields below follow the same rule.
     */
    private LetterTextEditStyleFillLayout mFillLayout;
    private LetterTextEditStyleShadowLayout mShadowLayout;
    private LetterTextEditStyleOutlineLayout mOutlineLayout;
    private LetterTextEditStyleLabelLayout mLabelLayout;
    /**
     * One palette overlay shared by all four color categories; which option it edits depends on
     * mContentLayout at the moment of each callback.
     */
    private ColorPaletteWrapLayout mColorPaletteWrapLayout;

    /**
     * LetterTextEditStyleLayout 생성자입니다.
     *
     * @param context
     */
    public LetterTextEditStyleLayout(Context context) {
        super(context);
        // init runs right after super, so the category map exists before onFinishInflate or
        // setManager read it.
        init(context, null);
    }

    /**
     * LetterTextEditStyleLayout 생성자입니다.
     *
     * @param context
     * @param attrs
     */
    public LetterTextEditStyleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * LetterTextEditStyleLayout 생성자입니다.
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public LetterTextEditStyleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 초기화합니다.
     *
     * @param context
     * @param attrs
     */
    public void init(Context context, AttributeSet attrs) {

        // 카테고리 레이아웃 설정.
        mContentLayoutMap = new LinkedHashMap<>();
        // Every category layout is inflated here, up front, so switching categories only moves
        // existing views and keeps their state between switches.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (LetterTextEditStyle.Category category : LetterTextEditStyle.Category.values()) {
            // Inflated with no parent, so the view is detached until changeContentCategory adds it
            // to mBaseLayout.
            View categoryLayout = inflater.inflate(category.asLayoutId(), null);
            // A category whose layout is not a quick content layout gets no map entry, and
            // changeContentCategory expects an entry for each category it is given.
            if (categoryLayout instanceof LetterTextEditStyleQuickContentLayout) {
                // 맵에 추가.
                LetterTextEditStyleQuickContentLayout castedCategoryLayout = (LetterTextEditStyleQuickContentLayout) categoryLayout;
                mContentLayoutMap.put(category.toKey(), castedCategoryLayout);
            }
        }
    }

    /**
     * 매니저 설정.
     *
     * @param manager
     */
    @Override
    public void setManager(LetterTextEditManager manager) {
        super.setManager(manager);

        // 설정.
        for (LetterTextEditStyleQuickContentLayout contentLayout : mContentLayoutMap.values()) {
            // Each stored layout gets the manager, including layouts not currently attached, so
            // they can edit options once they are shown.
            contentLayout.setManager(manager);
        }
    }

    /**
     * 초기 설정을 완료합니다.
     */
    @Override
    protected void onFinishInflate() {
        // Children are scanned once; each null check keeps the first matching child, and after the
        // scan the panel switches to fill, which needs mBaseLayout to have been found.
        super.onFinishInflate();

        // 레이아웃 초기화.
        UIUtil.enumerateChild(this, (child, index) -> {
            // 카테고리 레이아웃 설정.
            if (mQuickLayout == null && child instanceof LetterTextEditStyleQuickLayout) {
                // This panel listens to the category bar, so bar taps arrive in onCategory.
                mQuickLayout = (LetterTextEditStyleQuickLayout) child;
                mQuickLayout.getCategoryBar().setOnEventListener(LetterTextEditStyleLayout.this);
            }

            // 콘텐츠 베이스 레이아웃 설정.
            if (mBaseLayout == null && child instanceof FrameLayout && index == R.id.av_letter_text_edit_style_quick_content_base_layout) {
                // The callback's second argument is compared against the base frame's resource id;
                // only a FrameLayout that matches it becomes the content host.
                mBaseLayout = (FrameLayout) child;
            }

            // 팔레트 레이아웃 설정.
            if (mColorPaletteWrapLayout == null && index == GlobalResource.getId("id", "av_letter_text_edit_style_palette_wrap_layout")) {
                // The palette starts fully transparent and invisible; animateShown later controls
                // its visibility.
                mColorPaletteWrapLayout = (ColorPaletteWrapLayout) child;
                mColorPaletteWrapLayout.setAlpha(0);
                mColorPaletteWrapLayout.setVisibility(View.INVISIBLE);
                mColorPaletteWrapLayout.setOnEventListener(LetterTextEditStyleLayout.this);
            }
        });

        // 채우기 모드로 변경.
        changeContentCategory(LetterTextEditStyle.Category.FILL);
    }

    /**
     * 카테고리 버튼 클릭.
     *
     * @param index
     * @param stringOrder
     */
    @Override
    public void onCategory(int index, Object stringOrder) {
        // 변경.
        String stringIndex = (String) stringOrder;
        // The bar index doubles as the category number, since Category.from(index) turns the same
        // value into the category to show; resetStyleLayout relies on the reverse mapping through
        // asInt().
        mQuickLayout.getCategoryBar().setSelectedIndex(index);
        changeContentCategory(LetterTextEditStyle.Category.from(index));
    }

    /**
     * @param letterText
     * @param currentTime
     */
    @Override
    public void onCategoryEditInit(LetterText letterText, Time currentTime) {
        super.onCategoryEditInit(letterText, currentTime);

        // 전체 레이아웃 초기화
        for (LetterTextEditStyleQuickContentLayout contentLayout : mContentLayoutMap.values()) {
            // Every layout, attached or not, is refreshed from the text's current value with the
            // false flag, so a category shown later already reflects the text being edited.
            contentLayout.refreshValue(letterText.getValue(), false);
        }

        // 라벨이 있는 레이아웃 일 경우에 color palette 레이아웃은 라벨이 none 일때 가리워야한다.
        if (mContentLayout == mLabelLayout && mColorPaletteWrapLayout.isShown() && letterText.getValue().getLabel() != null && letterText.getValue().getLabel().getType() == LetterTextValueLabel.Type.NONE) {
            // The palette is hidden only if all of these hold: the label layout is showing, the
            // palette is visible, and the text's label exists with type NONE.
            mColorPaletteWrapLayout.animateShown(false, false);
        }
    }

    /**
     * 편집모드 시작.
     */
    @Override
    public void onCategoryEditStart() {
        // When editing starts, playOptionMap with an invalid time stops playback, and then text
        // animation is turned off for the duration of the edit.
        super.onCategoryEditStart();

        // 애니메이션 정지.
        mManager.playOptionMap(Time.invalid());

        // 애니메이션 비활성화.
        mManager.setEditingTextAnimationEnable(false);
    }

    /**
     * @see LetterTextEditContentLayout#onCategoryEditConfirm()
     */
    @Override
    public void onCategoryEditConfirm() {
        // Confirm and cancel end the same way, so the next edit session starts from the fill
        // category with default values.
        super.onCategoryEditConfirm();

        // Reset layout.
        resetStyleLayout();
    }

    /**
     * @see LetterTextEditContentLayout#onCategoryEditCancel()
     */
    @Override
    public void onCategoryEditCancel() {
        // Same reset as confirm; any reverting of edited values is left to the parent class.
        super.onCategoryEditCancel();

        // Reset layout.
        resetStyleLayout();
    }

    /**
     * Reset layout.
     */
    private void resetStyleLayout() {

        // Hide palette.
        mColorPaletteWrapLayout.animateShown(false, false);

        // Init all layout.
        for (LetterTextEditStyleQuickContentLayout contentLayout : mContentLayoutMap.values()) {
            // Resets values in all stored layouts, not only the one on screen.
            contentLayout.resetValue();
        }

        // Init fill layout.
        mQuickLayout.getCategoryBar().setSelectedIndex(LetterTextEditStyle.Category.FILL.asInt());
        // The bar selection is set first so that its highlight matches the fill layout that
        // changeContentCategory attaches next.
        changeContentCategory(LetterTextEditStyle.Category.FILL);
    }

    /**
     * 콘텐츠 레이아웃을 변경합니다.
     *
     * @param category
     */
    public void changeContentCategory(LetterTextEditStyle.Category category) {

        // 기준.
        mContentCategory = category;

        // 기존의 콘텐츠 레이아웃을 찾는다.
        if (mContentLayout != null) {
            // 기존 콘텐츠 레이아웃 제거.
            mBaseLayout.removeView(mContentLayout);
        }
        // 변경.
        mContentLayout = mContentLayoutMap.get(mContentCategory.toKey());

        // 콘텐츠 레이아웃 추가.
        mBaseLayout.addView(mContentLayout);

        // 채우기, 그림자, 라벨, 외곽선 리스너를 설정해야 한다.
        if (mContentCategory == LetterTextEditStyle.Category.FILL) {
            // By this line the previous layout has been removed and the layout for the new key
            // added to mBaseLayout; the cast assumes the fill category inflates a
            // LetterTextEditStyleFillLayout, and listeners are set again on every switch.
            mFillLayout = (LetterTextEditStyleFillLayout) mContentLayoutMap.get(mContentCategory.toKey());
            mFillLayout.setOnColorPickerItemClickListener(this);
            mFillLayout.setOnPatternPickerItemClickListener(this);

        }
        // The shadow layout takes a color listener and its own event listener for the distance
        // seek bar and type buttons, but no pattern listener.
        if (mContentCategory == LetterTextEditStyle.Category.SHADOW) {
            mShadowLayout = (LetterTextEditStyleShadowLayout) mContentLayoutMap.get(mContentCategory.toKey());
            mShadowLayout.setOnColorPickerItemClickListener(this);
            mShadowLayout.setOnEventListener(this);
        }
        // Label is the only category that takes all three listeners: events, colors and patterns.
        if (mContentCategory == LetterTextEditStyle.Category.LABEL) {
            mLabelLayout = (LetterTextEditStyleLabelLayout) mContentLayoutMap.get(mContentCategory.toKey());
            mLabelLayout.setOnEventListener(this);
            mLabelLayout.setOnColorPickerItemClickListener(this);
            mLabelLayout.setOnPatternPickerItemClickListener(this);
        }
        // Outline takes a color listener and an event listener for the length seek bar.
        if (mContentCategory == LetterTextEditStyle.Category.OUTLINE) {
            mOutlineLayout = (LetterTextEditStyleOutlineLayout) mContentLayoutMap.get(mContentCategory.toKey());
            mOutlineLayout.setOnColorPickerItemClickListener(this);
            mOutlineLayout.setOnEventListener(this);
        }
    }

    /**
     * 컬러 피커 레이아웃에서 아이템이 선택되었습니다.
     *
     * 팔레트 버튼이면 팔레트를 보여주고, 아니면 선택한 색을 적용합니다.
     *
     * @param pickerLayout
     * @param clickView
     * @param index 해당 컬러 피커에서 선택한 색의 인덱스
     * @param tag
     */
    @Override
    public void onColorPickerLayoutItemClicked(SimpleColorPickerLayout pickerLayout, View clickView, int index, String tag) {
        // Color or Pallette.
        if (mContentLayout == mFillLayout) {
            // In every category branch, the palette button opens the shared palette instead of
            // applying a color; a preset is only applied when another item is tapped.
            if (clickView.getId() == GlobalResource.getId("id", "ui_color_picker_palette_button")) {
                mColorPaletteWrapLayout.animateShown(true, true);
            }
            else{
                // A preset tap sends the preset index with the tag from the picker, not a color
                // value; the palette path further down sends an actual color int.
                mManager.editOptionMap(//
                        "fill", //
                        "color", //
                        "fill-color", //
                        index, //
                        "hex_text", //
                        tag//
                );

                // Refresh layout.
                mFillLayout.refreshValue();
            }
        }
        else if (mContentLayout == mShadowLayout) {
            // The shadow branch works like the fill branch, except that no layout refresh follows
            // the edit.
            if (clickView.getId() == GlobalResource.getId("id", "ui_color_picker_palette_button")) {
                mColorPaletteWrapLayout.animateShown(true, true);
            }
            else {
                // The shadow color is set from the preset index and tag under its own hex option
                // name.
                mManager.editOptionMap(//
                        "fill", //
                        "color", //
                        "shadow-color", //
                        index, //
                        "shadow_color_hex_string", //
                        tag//
                );
            }
        }
        else if (mContentLayout == mOutlineLayout) {
            if (clickView.getId() == GlobalResource.getId("id", "ui_color_picker_palette_button")) {
                mColorPaletteWrapLayout.animateShown(true, true);
            }
            else {
                // The outline color is set the same way, and the outline layout is likewise not
                // refreshed afterwards.
                mManager.editOptionMap(//
                        "fill", //
                        "color", //
                        "outline-color", //
                        index, //
                        "outline_color_hex_string", //
                        tag//
                );
            }
        }
        else if (mContentLayout == mLabelLayout) {
            if (clickView.getId() == GlobalResource.getId("id", "ui_color_picker_palette_button")) {
                mColorPaletteWrapLayout.animateShown(true, true);
            }
            else {
                // The label color edit is followed by a refresh, as for fill.
                mManager.editOptionMap(//
                        "fill", //
                        "color", //
                        "label-color", //
                        index, //
                        "label_color_hex_string", //
                        tag//
                );

                // Refresh layout.
                mLabelLayout.refreshValue();
            }
        }
    }

    /**
     * 패턴 피커 레이아웃에서 아이템이 선택되었습니다.
     *
     * @param onPickerLayout
     * @param clickView
     * @param item
     */
    @Override
    public void onPatternPickerLayoutItemClicked(PatternColorPickerLayout onPickerLayout, View clickView, ColorPresetItem item) {
        // For pattern.
        if (mContentLayout == mFillLayout) {
            // Only the fill and label categories have pattern pickers; taps on any view whose id
            // is not the picker item id are ignored.
            if (clickView.getId() == GlobalResource.getId("id", "ui_color_picker_layout_item")) {
                // The notice text comes from item.getFormattedName, given the localized
                // "text_style" string followed by a %1$s placeholder for the item's part.
                mManager.editOptionMap(//
                        "fill-pattern", //
                        item.getSourceName(), //
                        "fill_pattern_notice_string", //
                        item.getFormattedName(GlobalResource.getString("text_style") + " %1$s")//
                );

                // Refresh layout.
                mFillLayout.refreshValue();
            }
        }
        else if (mContentLayout == mLabelLayout) {
            if (clickView.getId() == GlobalResource.getId("id", "ui_color_picker_layout_item")) {
                // Label patterns use their own option and notice keys, and the label layout is
                // refreshed after the edit.
                mManager.editOptionMap(//
                        "label-pattern", //
                        item.getSourceName(), //
                        "label_pattern_notice_string", //
                        item.getFormattedName(GlobalResource.getString("text_style") + " %1$s")//
                );

                // Refresh layout.
                mLabelLayout.refreshValue();
            }
        }
    }

    /**
     * 팔레트가 닫혔습니다.
     *
     * @param wrapLayout
     */
    @Override
    public void onColorPaletteClosed(ColorPaletteWrapLayout wrapLayout) {

        // Hide color palette layout.
        mColorPaletteWrapLayout.animateShown(false, true);

        // Palette가 Close 되었다면 현재 colorPickerItem에 따라 색을 다시 설정해줘야 한다.
        if (mContentLayout == mFillLayout) {

            // 이전 아이템을 가져와 colorPickerItemLayout에 적용시킨다.
            ColorPresetItem previousItem = mFillLayout.getColorPickerLayout().getCurrentWhiteBorderedItem();
            // After the palette closes, the picker goes back to the item that still has the white
            // border, with both flags false, in place of any color the palette showed.
            mFillLayout.getColorPickerLayout().setColorPresetItem(previousItem, false, false);

        }
        else if (mContentLayout == mShadowLayout) {

            // 이전 아이템을 가져와 colorPickerItemLayout에 적용시킨다.
            ColorPresetItem previousItem = mShadowLayout.getColorPickerLayout().getCurrentWhiteBorderedItem();
            // The shadow picker is restored the same way.
            mShadowLayout.getColorPickerLayout().setColorPresetItem(previousItem, false, false);

        }
        else if (mContentLayout == mOutlineLayout) {

            // 이전 아이템을 가져와 colorPickerItemLayout에 적용시킨다.
            ColorPresetItem previousItem = mOutlineLayout.getColorPickerLayout().getCurrentWhiteBorderedItem();
            // The outline picker is restored the same way.
            mOutlineLayout.getColorPickerLayout().setColorPresetItem(previousItem, false, false);

        }
        else if (mContentLayout == mLabelLayout) {

            // 이전 아이템을 가져와 colorPickerItemLayout에 적용시킨다.
            ColorPresetItem previousItem = mLabelLayout.getColorPickerLayout().getCurrentWhiteBorderedItem();
            // The label picker is restored the same way.
            mLabelLayout.getColorPickerLayout().setColorPresetItem(previousItem, false, false);
        }
    }

    /**
     * 팔레트 레이아웃 컬러 선택 변경
     *
     * @param paletteLayout
     * @param clickView
     * @param colorOption
     */
    @Override
    public void onColorPaletteDragging(ColorPaletteWrapLayout paletteLayout, View clickView, OptionMap colorOption) {
        // The palette's OptionMap must carry "color" as an Integer and "hex_text" as a String; the
        // value read as index is not used in this method.
        int color = (Integer) colorOption.get("color");
        String hexText = (String) colorOption.get("hex_text");
        int index = (Integer) colorOption.get("selected_index");

        // Each drag step sends the raw color int in "palette" mode to the option for the category
        // on screen; preset indexes are not involved here.
        if (mContentLayout == mFillLayout) {
            // Uses the palette hex key in place of the "hex_text" key used by preset taps.
            mManager.editOptionMap(//
                    "fill", //
                    "palette", //
                    "fill-color", //
                    color, //
                    "hex_text_from_palette", //
                    hexText //
            );
        }
        else if (mContentLayout == mShadowLayout) {
            mManager.editOptionMap(//
                    "fill", //
                    "palette", //
                    "shadow-color", //
                    color, //
                    "hex_text_from_palette", //
                    hexText //
            );
        }
        else if (mContentLayout == mOutlineLayout) {
            mManager.editOptionMap(//
                    "fill", //
                    "palette", //
                    "outline-color", //
                    color, //
                    "hex_text_from_palette", //
                    hexText //
            );
        }
        else if (mContentLayout == mLabelLayout) {
            mManager.editOptionMap(//
                    "fill", //
                    "palette", //
                    "label-color", //
                    color, //
                    "hex_text_from_palette", //
                    hexText //
            );
        }

    }

    /**
     * 팔레트 레이아웃 컬러 선택 종료
     *
     * @param paletteLayout
     * @param clickView
     * @param colorOption
     */
    @Override
    public void onColorPaletteDragEnded(ColorPaletteWrapLayout paletteLayout, View clickView, OptionMap colorOption) {
        // At drag end the picker selection is cleared, and for fill and label the pattern
        // selection is cleared too, because a palette color replaces any chosen pattern.
        if (mContentLayout == mFillLayout) {
            mFillLayout.getColorPickerLayout().resetColorPickerItemLayout();
            mFillLayout.getPatternPickerLayout().resetPatternPickerItemLayout();
            // Here the index comes from getInt, while onColorPaletteDragging reads values with
            // casts.
            int index = colorOption.getInt("selected_index");
            // The value -1 means the dragged color matches no preset. Only then is the current
            // preset item set again and a final edit sent with is_drag_end true; for any other
            // index no edit is sent at drag end, and the last dragging edit remains.
            if (index == -1) {
                // 선택된 인덱스가 없으면 현재 컬러 프리셋 항목을 다시 설정하고 팔레트 색을 적용한다.
                mFillLayout.getColorPickerLayout().setColorPresetItem(mFillLayout.getColorPickerLayout().getCurrentColorPresetItem(), true);
                // The final color and hex text come from the same OptionMap keys as during the
                // drag.
                int color = (Integer) colorOption.get("color");
                String hexText = (String) colorOption.get("hex_text");
                mManager.editOptionMap(//
                        "fill", //
                        "palette", //
                        "fill-color", //
                        color, //
                        "hex_text_from_palette", //
                        hexText, //
                        "is_drag_end", //
                        true //
                );
            }

        }
        else if (mContentLayout == mShadowLayout) {
            // Shadow has no pattern picker, so only the color picker is reset.
            mShadowLayout.getColorPickerLayout().resetColorPickerItemLayout();
            // Same -1 rule as fill: only a color that matches no preset is committed with
            // is_drag_end.
            int index = colorOption.getInt("selected_index");
            if(index == -1){
                // 선택된 인덱스가 없으면 현재 컬러 프리셋 항목을 다시 설정하고 팔레트 색을 적용한다.
                mShadowLayout.getColorPickerLayout().setColorPresetItem(mShadowLayout.getColorPickerLayout().getCurrentColorPresetItem(), true);
                int color = (Integer) colorOption.get("color");
                String hexText = (String) colorOption.get("hex_text");
                mManager.editOptionMap(//
                        "fill", //
                        "palette", //
                        "shadow-color", //
                        color, //
                        "hex_text_from_palette", //
                        hexText, //
                        "is_drag_end", //
                        true //
                );
            }
        }
        else if (mContentLayout == mOutlineLayout) {
            // The outline branch matches the shadow branch: color picker reset, and a final edit
            // only when the index is -1.
            mOutlineLayout.getColorPickerLayout().resetColorPickerItemLayout();
            int index = colorOption.getInt("selected_index");
            if(index == -1){
                // 선택된 인덱스가 없으면 현재 컬러 프리셋 항목을 다시 설정하고 팔레트 색을 적용한다.
                mOutlineLayout.getColorPickerLayout().setColorPresetItem(mOutlineLayout.getColorPickerLayout().getCurrentColorPresetItem(), true);
                int color = (Integer) colorOption.get("color");
                String hexText = (String) colorOption.get("hex_text");
                mManager.editOptionMap(//
                        "fill", //
                        "palette", //
                        "outline-color", //
                        color, //
                        "hex_text_from_palette", //
                        hexText, //
                        "is_drag_end", //
                        true //
                );
            }
        }
        else if (mContentLayout == mLabelLayout) {
            // The label branch clears both pickers, as fill does, because labels also take
            // patterns.
            mLabelLayout.getColorPickerLayout().resetColorPickerItemLayout();
            mLabelLayout.getPatternPickerLayout().resetPatternPickerItemLayout();
            int index = colorOption.getInt("selected_index");
            if(index == -1) {
                // 선택된 인덱스가 없으면 현재 컬러 프리셋 항목을 다시 설정하고 팔레트 색을 적용한다.
                mLabelLayout.getColorPickerLayout().setColorPresetItem(mLabelLayout.getColorPickerLayout().getCurrentColorPresetItem(), true);
                int color = (Integer) colorOption.get("color");
                String hexText = (String) colorOption.get("hex_text");
                mManager.editOptionMap(//
                        "fill", //
                        "palette", //
                        "label-color", //
                        color, //
                        "hex_text_from_palette", //
                        hexText, //
                        "is_drag_end", //
                        true //
                );
            }
        }

    }


    /**
     * Sends the label type by name together with the isEvent flag under a separate key.
     */
    @Override
    public void onLabelTypeClick(LetterTextValueLabel.Type labelType, boolean isEvent) {
        mManager.editOptionMap(//
                "label-type", //
                labelType.getName(), //
                "label-type-event", //
                isEvent //
        );
    }

    /**
     * While dragging, roundness is sent with the isLast flag so the manager can tell the final
     * step from the ones before it.
     */
    @Override
    public void onLabelSeekBarRoundChanging(float percent, boolean isLast, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap(//
                "label-roundness", //
                percent, //
                "last", //
                isLast, //
                "label_round_seek_bar_event_type", //
                eventType
        );
    }

    /**
     * The reset variant sends the same option without a "last" flag and passes the given event
     * type through.
     */
    @Override
    public void onLabelSeekBarRoundChangeReset(float percent, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap(//
                "label-roundness", //
                percent, //
                "label_round_seek_bar_event_type", //
                eventType
        );
    }

    /**
     * Thickness follows the same changing and reset pattern as roundness, with its own event-type
     * key.
     */
    @Override
    public void onLabelSeekBarSizeChanging(float percent, boolean isLast, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap(//
                "label-thickness", //
                percent, //
                "last", //
                isLast, //
                "label_size_seek_bar_event_type", //
                eventType
        );
    }

    @Override
    public void onLabelSeekBarSizeChangeReset(float percent, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap(//
                "label-thickness", //
                percent, //
                "label_size_seek_bar_event_type", //
                eventType
        );
    }

    /**
     * Opacity follows the same pattern; the percent value is passed on unchanged.
     */
    @Override
    public void onLabelSeekBarOpacityChanging(float percent, boolean isLast, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap(//
                "label-opacity", //
                percent, //
                "last", //
                isLast, //
                "label_opacity_seek_bar_event_type", //
                eventType
        );
    }

    @Override
    public void onLabelSeekBarOpacityChangeReset(float percent, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap(//
                "label-opacity", //
                percent, //
                "label_opacity_seek_bar_event_type", //
                eventType
        );
    }

    /**
     * Position follows the same pattern.
     */
    @Override
    public void onLabelSeekBarPositionChanging(float percent, boolean isLast, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap(//
                "label-position", //
                percent, //
                "last", //
                isLast, //
                "label_position_seek_bar_event_type", //
                eventType
        );
    }

    @Override
    public void onLabelSeekBarPositionChangeReset(float percent, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap(//
                "label-position", //
                percent, //
                "label_position_seek_bar_event_type", //
                eventType
        );
    }

    /**
     * Shadow distance while dragging, sent with the isLast flag and the given event type.
     */
    @Override
    public void onShadowSeekBarChanging(float percent, boolean isLast, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap(//
                "shadow-distance", //
                percent, //
                "last", //
                isLast, //
                "shadow_distance_seek_bar_event_type", //
                eventType
        );
    }

    @Override
    public void onShadowSeekBarChangeReset(float percent, SeekBar.TouchEventType eventType) {
        // Unlike the label resets, this always sends RESET as the event type and ignores the
        // eventType argument.
        mManager.editOptionMap(//
                "shadow-distance", //
                percent, //
                "shadow_distance_seek_bar_event_type", //
                SeekBar.TouchEventType.RESET
        );
    }

    /**
     * Outline length while dragging, sent in the same form as shadow distance.
     */
    @Override
    public void onOutlineLengthChanging(float percent, boolean isLast, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap(//
                "outline-length", //
                percent, //
                "last", //
                isLast, //
                "outline_length_seek_bar_event_type", //
                eventType
        );
    }

    /**
     * Like the shadow reset, this sends RESET no matter which event type arrives.
     */
    @Override
    public void onOutlineLengthReset(float percent, SeekBar.TouchEventType eventType) {
        mManager.editOptionMap(//
                "outline-length", //
                percent, //
                "outline_length_seek_bar_event_type", //
                SeekBar.TouchEventType.RESET
        );
    }

    /**
     * 텍스트 편집 콜백.
     *
     * @param letterText
     * @param optionDepth
     * @param optionParam
     */
    @Override
    public void onTextEditCallback(LetterText letterText, OptionMap optionDepth, OptionMap optionParam) {
        // Nothing is added here; all handling is done by the parent class.
        super.onTextEditCallback(letterText, optionDepth, optionParam);
    }

    /**
     * The button is identified by its view id, and a button matching neither the soft nor the
     * solid id sends nothing.
     */
    @Override
    public void onShadowTypeButtonClicked(LetterTextEditStyleShadowTypeButton shadowTypeButton) {
        // 소프트
        if (shadowTypeButton.getId() == R.id.av_letter_text_edit_style_shadow_type_soft_button) {
            String notice = GlobalResource.getString("text_soft");
            // Sends the shadow type's integer form together with a localized notice string.
            mManager.editOptionMap(//
                    "shadow-type", //
                    LetterTextValueShadow.Type.SOFT.asInt(), //
                    "shadow_type_notice", //
                    notice //
            );
        } else if (shadowTypeButton.getId() == R.id.av_letter_text_edit_style_shadow_type_solid_button) {
            // 솔리드
            String notice = GlobalResource.getString("text_solid");
            mManager.editOptionMap(//
                    "shadow-type", //
                    LetterTextValueShadow.Type.SOLID.asInt(), //
                    "shadow_type_notice", //
                    notice //
            );
        }
    }
}
