/*
 * Supplies the sticker edit category bar with its background and with option maps for two
 * categories, adjust and animation. The two maps share title colours, font style and size, and
 * differ only in icon names and title text. The background is a solid colour from resources with
 * only the top two corners rounded.
 */
package com.privodex.function.sticker.ui.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.function.sticker.ui.StickerCategoryLayout;
import com.privodex.lang.OptionMap;

public class StickerEditCategoryLayout extends StickerCategoryLayout {

    public StickerEditCategoryLayout(Context context) {
        super(context);
    }

    public StickerEditCategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerEditCategoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public StickerEditCategoryLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The one-argument constructor does not call this, so a view built that way has no background
     * set here.
     */
    private void init() {
        setBackground(getBackgroundDrawable());
    }

    @Override
    protected OptionMap getFirstCategoryOption() {

        OptionMap optionMap = new OptionMap();
        optionMap.put("normal_icon_name", "sticker_edit_adjust_i_off");
        optionMap.put("selected_icon_name", "sticker_edit_adjust_i_on");

        optionMap.put("normal_title_color", Color.WHITE);
        optionMap.put("selected_title_color", Color.argb(255, 233, 179, 0));

        optionMap.put("title_text", GlobalResource.getString("stickers_adjust"));
        optionMap.put("font_style", GlobalFont.Style.REGULAR_300);
        optionMap.put("font_size", 15);

        return optionMap;
    }

    @Override
    protected OptionMap getSecondCategoryOption() {

        OptionMap optionMap = new OptionMap();
        optionMap.put("normal_icon_name", "sticker_edit_animation_i_off");
        optionMap.put("selected_icon_name", "sticker_edit_animation_i_on");

        optionMap.put("normal_title_color", Color.WHITE);
        optionMap.put("selected_title_color", Color.argb(255, 233, 179, 0));

        optionMap.put("title_text", GlobalResource.getString("general_animation"));
        optionMap.put("font_style", GlobalFont.Style.REGULAR_300);
        optionMap.put("font_size", 15);

        return optionMap;
    }

    protected GradientDrawable getBackgroundDrawable() {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        // GradientDrawable reads the radii as x,y pairs in the order top-left, top-right,
        // bottom-right, bottom-left, so the first four values round the top and the trailing zeros
        // keep the bottom square.
        backgroundDrawable.setColor(GlobalResource.getColor("av_sticker_edit_category_background_color"));

        // rounded top corners only
        backgroundDrawable.setCornerRadii(
                new float[]{
                        getCornerRadius(), getCornerRadius(),
                        getCornerRadius(), getCornerRadius(),
                        0, 0,
                        0, 0
                }
        );
        return backgroundDrawable;
    }

    protected float getCornerRadius() {
        // Converted through getPxInt so the 8 scales with the display rather than being raw
        // pixels.
        return GlobalResource.getPxInt(8);
    }
}
