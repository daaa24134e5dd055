/*
 * Shows a two-tab category bar: two ContentCategoryButtons side by side, each given half the
 * measured width, with a thin vertical divider at the first button's right edge. Each button
 * carries its CategoryType as a tag and reports clicks to mOnCategoryClickListener, but a click
 * does not change the selection. The owner calls setSelectedCategory, which clears the previous
 * button's selected flag and sets the new one. The divider sizes computed in initVerticalLine are
 * read again in onLayout.
 */
package com.privodex.function.sticker.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.lang.OptionMap;
import com.privodex.ui.content.ContentCategoryButton;

public class StickerCategoryLayout extends FrameLayout {

    public enum CategoryType {
        FIRST,
        SECOND
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(View view, CategoryType categoryType);
    }

    /*****************************************************
     * Attribute
     *****************************************************/

    protected ContentCategoryButton mFirstCategoryButton;
    protected ContentCategoryButton mSecondCategoryButton;
    protected View mVerticalLine;

    /**
     * Null until a selection is made; getSelectedCategoryType compares it by reference with the
     * two buttons.
     */
    protected ContentCategoryButton mSelectedCategoryButton;

    protected OnCategoryClickListener mOnCategoryClickListener;

    /**
     * Pixel sizes converted once in initVerticalLine and reused in onLayout to place the divider.
     */
    private int mVerticalLineWidth;
    private int mVerticalLineHeight;
    private int mVerticalLineMarginTop;

    /*****************************************************
     * Constructor
     *****************************************************/

    public StickerCategoryLayout(Context context) {
        super(context);
        init(context, null);
    }

    public StickerCategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StickerCategoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public StickerCategoryLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Runs from every constructor, so subclass overrides of the init and option methods execute
     * before the subclass's own field initializers.
     */
    protected void init(Context context, AttributeSet attrs) {
        // Keeps an id set from XML and generates one only when the view has none.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        // The first button must exist before the divider, because initVerticalLine dereferences
        // mFirstCategoryButton. The children are added in the order first, divider, second.
        initFirstCategoryButton(context);
        initVerticalLine(context);
        initSecondCategoryButton(context);
    }

    /*****************************************************
     * Init
     *****************************************************/

    protected void initVerticalLine(Context context) {
        mVerticalLine = new View(context);
        mVerticalLine.setBackgroundColor(Color.parseColor("#404040"));

        mVerticalLineWidth = GlobalResource.getPxInt(1f);
        mVerticalLineHeight = GlobalResource.getPxInt(14f);
        mVerticalLineMarginTop = GlobalResource.getPxInt(15f);

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(mVerticalLineWidth, mVerticalLineHeight);
        // Nothing has been measured yet, so this left margin is 0; the real position comes from
        // onLayout.
        params.setMargins(mFirstCategoryButton.getMeasuredWidth(), mVerticalLineMarginTop, 0, 0);

        mVerticalLine.setLayoutParams(params);

        // 버튼 사이에 세로줄 형식의 라인을 배치함
        addView(mVerticalLine);
    }

    protected void initFirstCategoryButton(Context context) {
        OptionMap parameter = getFirstCategoryOption();

        mFirstCategoryButton = new ContentCategoryButton(context, parameter);
        mFirstCategoryButton.setTag(CategoryType.FIRST);
        // Only notifies the listener, and clicks are dropped while no listener is set.
        mFirstCategoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCategoryClickListener != null) {
                    mOnCategoryClickListener.onCategoryClick(v, CategoryType.FIRST);
                }
            }
        });

        // The 0x0 size is a placeholder, since onMeasure remeasures both buttons with exact specs.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(0, 0);

        mFirstCategoryButton.setLayoutParams(params);

        addView(mFirstCategoryButton);
    }

    protected void initSecondCategoryButton(Context context) {
        OptionMap parameter = getSecondCategoryOption();

        mSecondCategoryButton = new ContentCategoryButton(context, parameter);
        mSecondCategoryButton.setTag(CategoryType.SECOND);
        mSecondCategoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCategoryClickListener != null) {
                    mOnCategoryClickListener.onCategoryClick(v, CategoryType.SECOND);
                }
            }
        });

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(0, 0);

        mSecondCategoryButton.setLayoutParams(params);

        addView(mSecondCategoryButton);
    }

    /*****************************************************
     * Layout
     *****************************************************/

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children with their own params first, and the buttons are then
        // remeasured on top of that.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // For example, a 720x96 bar gives each button 360x96; with an odd width the remainder
        // pixel is dropped.
        int childWidth = width / 2;

        // With a zero width or height, the buttons keep the size that super.onMeasure gave them.
        if (width == 0 || height == 0) {
            // skip
        } else {
            mFirstCategoryButton.measure(
                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            );
            mSecondCategoryButton.measure(
                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            );
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout positions the children from their layout params, and the calls below then
        // override those positions.
        super.onLayout(changed, l, t, r, b);

        // With a button width of 360 and a 2 px divider, the first button spans 0 to 360, the
        // divider 360 to 362 at its fixed top margin, and the second button 362 to 720. The second
        // button is therefore narrower by the divider width.
        int mWidth = mFirstCategoryButton.getMeasuredWidth();

        // 왼쪽 카테고리 버튼
        mFirstCategoryButton.layout(
                0, 0,
                mWidth, mFirstCategoryButton.getMeasuredHeight()
        );

        // 세로줄
        mVerticalLine.layout(
                mWidth, mVerticalLineMarginTop,
                mWidth + mVerticalLineWidth, mVerticalLineMarginTop + mVerticalLineHeight
        );

        // 오른쪽 카테고리 버튼
        mSecondCategoryButton.layout(
                mWidth + mVerticalLineWidth, 0,
                mWidth + mSecondCategoryButton.getMeasuredWidth(), mSecondCategoryButton.getMeasuredHeight()
        );
    }

    public void setSelectedCategory(CategoryType categoryType) {
        // Any value other than FIRST, null included, selects the second button.
        ContentCategoryButton categoryButton = (categoryType == CategoryType.FIRST)
                ? mFirstCategoryButton : mSecondCategoryButton;

        setSelectedCategoryButton(categoryButton);
    }

    public void setSelectedCategoryButton(ContentCategoryButton normalCategoryButton) {
        // The previous button is cleared before the new one is set, so reselecting the same button
        // leaves it selected, and passing null clears the selection.
        ContentCategoryButton beforeCategory = mSelectedCategoryButton;

        mSelectedCategoryButton = normalCategoryButton;
        if (beforeCategory != null) {
            beforeCategory.setSelected(false);
        }

        if (mSelectedCategoryButton != null) {
            mSelectedCategoryButton.setSelected(true);
        }
    }

    public CategoryType getSelectedCategoryType() {
        // Also returns SECOND when nothing is selected, since null never equals the first button.
        if (mSelectedCategoryButton == mFirstCategoryButton) {
            return CategoryType.FIRST;
        }

        return CategoryType.SECOND;
    }

    /*****************************************************
     * Sub methods
     *****************************************************/

    protected OptionMap getFirstCategoryOption() {
        // ContentCategoryButton reads these keys. The method is protected and called during
        // construction, so a subclass can supply its own options.
        OptionMap optionMap = new OptionMap();

        optionMap.put("normal_icon_name", "sticker_list_stickers_i_off");
        optionMap.put("selected_icon_name", "sticker_list_stickers_i_on");
        optionMap.put("normal_title_color", Color.argb(123, 255, 255, 255));
        optionMap.put("selected_title_color", Color.WHITE);
        optionMap.put("title_text", GlobalResource.getString("stickers"));

        return optionMap;
    }

    protected OptionMap getSecondCategoryOption() {
        OptionMap optionMap = new OptionMap();

        optionMap.put("normal_icon_name", "sticker_list_giphy_i_off");
        optionMap.put("selected_icon_name", "sticker_list_giphy_i_on");
        optionMap.put("normal_title_color", Color.argb(123, 255, 255, 255));
        optionMap.put("selected_title_color", Color.WHITE);
        optionMap.put("title_text", GlobalResource.getString("giphy"));

        return optionMap;
    }

    /*****************************************************
     * Getter & Setter
     *****************************************************/

    public void setOnCategoryClickListener(OnCategoryClickListener mOnCategoryClickListener) {
        this.mOnCategoryClickListener = mOnCategoryClickListener;
    }

    /**
     * Like setSelectedCategory, any value other than FIRST returns the second button.
     */
    public ContentCategoryButton getCategoryButton(CategoryType categoryType) {
        return (categoryType == CategoryType.FIRST)
                ? mFirstCategoryButton : mSecondCategoryButton;
    }

}
