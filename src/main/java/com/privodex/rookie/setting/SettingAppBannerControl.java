/*
 * Builds one banner row: a white background with an icon on the left, a title block in the middle
 * holding a title, a subtitle and a small ad image, a get/open button on the right, and a thin
 * separator along the bottom. The constructor fixes the row size, and init creates the view tree
 * without placing anything. setOptions reads the option map, picks GET or OPEN from whether the
 * package is installed, rebuilds the button and lays everything out through refreshSubviews, which
 * a changed onLayout also calls. Label text can only be fitted once the labels have a width, so
 * setLabelTexts first runs from refreshSubviews and later calls come from setOptions.
 */
package com.privodex.rookie.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.text.TextLabel;
import com.privodex.zlegacy.control.ui.ControlTextView;
import com.privodex.zlegacy.control.ui.ControlViewGroup;

import java.util.HashMap;

public class SettingAppBannerControl extends ControlViewGroup {
    private static final String TAG = "ShopAppBannerControl";

    /**
     * Chosen in setOptions: OPEN when the package named in the options is reported installed, GET
     * otherwise. initGetOpenButton picks the button text from it.
     */
    public enum Type {
        GET, OPEN;
    }

    // Instance
    public String name, packageName;
    /**
     * Held by reference. Replacing it in setOptions or calling release clears it, so the caller's
     * map is emptied as well.
     */
    private HashMap<String, String> options;
    private String productId;
    private ControlViewGroup backgroundView;
    private ControlViewGroup iconView;
    private ImageView iconImageView;
    private ControlViewGroup getOpenButton;
    private ControlViewGroup titleView;
    private View lineView;
    /**
     * Null until setOptions is called with a non-null map.
     */
    private Type type;
    private ControlTextView titleLabel;
    private ControlTextView subTitleLabel;
    private ControlTextView additionalTitleLabel;
    /**
     * titleAdSize is the ad image's fixed size. In titleAdMarginSize the width is the gap after
     * the title text and the height is the image's top offset inside the title view.
     */
    private AGSize titleAdSize, titleAdMarginSize;
    private ImageView titleAdView;

    /**
     * Set by the first release call so later calls do nothing.
     */
    private boolean release = false;

    // Static
    public static int appBannerControlHeight() {
        // Row height in scaled units, 100 on phone screens and 112 otherwise. The constructor sets
        // it, and every vertical centring in refreshSubviews divides against it.
        if (GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(100);
        } else {

            return GlobalResource.getPxInt(112);
        }
    }

    public static AGSize appBannerControlSize(Rect viewBounds) {
        return new AGSize(viewBounds.width(), appBannerControlHeight());
    }

    public SettingAppBannerControl(Context context, Rect viewBounds) {
        super(context);
        // The size is set directly, with no measure pass. All later positions come from
        // getMeasuredWidth and getMeasuredHeight, so these two values drive the whole layout.
        setMeasuredDimension(viewBounds.width(), appBannerControlHeight());
        setInteractionEnabled(true);
        init(context);
    }

    /**
     * Children are drawn in the order they are added. Inside the title view the ad image is
     * therefore drawn over the labels, and the button is drawn last inside the background.
     */
    private void init(Context context) {
        backgroundView = new ControlViewGroup(context);
        backgroundView.measure(0, 0);
        backgroundView.setBackgroundColor(Color.WHITE);
        backgroundView.setClipChildren(false);
        addView(backgroundView);

        lineView = new View(context);
        lineView.measure(0, 0);
        lineView.setBackgroundColor(Color.parseColor("#FFE9E9E9"));
        backgroundView.addView(lineView);

        iconView = new ControlViewGroup(context);
        iconView.measure(0, 0);
        backgroundView.addView(iconView);

        iconImageView = new ImageView(context);
        iconImageView.measure(0, 0);
        iconView.addView(iconImageView);

        titleView = new ControlViewGroup(context);
        // refreshSubviews places the title label from a negative top and lets the subtitle run
        // past the bottom edge. With clipping on, those edges would be cut off.
        titleView.setClipChildren(false);
        backgroundView.addView(titleView);

        // useAdditionalTitleLabel returns false, so additionalTitleLabel stays null. Every later
        // use of it sits behind the same check.
        if (useAdditionalTitleLabel()) {
            additionalTitleLabel = new ControlTextView(context, false);
            titleView.addView(additionalTitleLabel);
        }

        subTitleLabel = new ControlTextView(context, false);
        titleView.addView(subTitleLabel);

        titleLabel = new ControlTextView(context, false);
        titleView.addView(titleLabel);

        titleAdSize = new AGSize(GlobalResource.getPxInt(20),GlobalResource.getPxInt(15));
        titleAdView = new ImageView(context);
        titleAdView.setImageResource(GlobalResource.getId("drawable", "iap_ad"));
        titleView.addView(titleAdView);
        // Phone screens use a gap of 7 and a top offset of 0. Other screens use 8 and 1.
        if (GlobalFeature.getScreenType().isPhone()) {
            titleAdMarginSize = new AGSize(GlobalResource.getPxInt(7), GlobalResource.getPxInt(0));
        } else {
            titleAdMarginSize = new AGSize(GlobalResource.getPxInt(8), GlobalResource.getPxInt(1));
        }

        // Sized and filled only by initGetOpenButton. Until then it has zero width and height, so
        // a layout pass before setOptions places it at the right margin with no size.
        getOpenButton = new ControlViewGroup(context);
        getOpenButton.setClipChildren(false);
        getOpenButton.setClipToPadding(false);
        backgroundView.addView(getOpenButton);
    }

    /**
     * Reads type, so it must run after type is chosen. The button is sized here with layout
     * because refreshSubviews reads its width and height to position it.
     */
    private void initGetOpenButton() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getOpenButton.setBackground(GlobalResource.getDrawable("iap_square_blue"));
        } else {
            getOpenButton.setBackgroundDrawable(GlobalResource.getDrawable("iap_square_blue"));
        }
        getOpenButton.layout(0, 0, getOpenButtonWidth(), getOpenButtonHeight());

        String buttonText;
        if (type == Type.GET) {
            buttonText = GlobalResource.getString("get");
        } else {
            buttonText = GlobalResource.getString("open");
        }

        // Dropping the old label keeps repeated setOptions calls from stacking labels inside the
        // button.
        getOpenButton.removeAllViews();
        TextLabel buttonLabel = new TextLabel(getContext());
        // The label is inset by the minimum padding on both sides. A phone button 50 wide with
        // padding 4 gives a label 42 wide, laid out from x 4 to 46, taking one scaled unit as one
        // pixel.
        buttonLabel.measure(
                MeasureSpec.makeMeasureSpec(getOpenButtonWidth()-(getOpenButtonPaddingMinWidth()*2),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getOpenButtonHeight(), MeasureSpec.EXACTLY));
        buttonLabel.setText(buttonText);
        buttonLabel.setTextSize(getOpenButtonFontSize());
        buttonLabel.setTextColor(Color.argb(0xFF, 0x40, 0xB1, 0xDD));
        buttonLabel.setClipChildren(false);
        buttonLabel.setClipToPadding(false);
        // setTextAlignment exists only from API 17. The gravity set below centres the text on
        // older versions too.
        if (Build.VERSION.SDK_INT >= 17) {
            buttonLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        buttonLabel.setGravity(Gravity.CENTER);
        buttonLabel.layout(getOpenButtonPaddingMinWidth(), 0, getOpenButtonWidth()-getOpenButtonPaddingMinWidth(), getOpenButtonHeight());
        getOpenButton.addView(buttonLabel);
    }

    /**
     * Runs only once. It empties and drops the option map and clears name, and leaves the views as
     * they are.
     */
    public void release() {
        if (!release) {
            release = true;

            if (options != null) {
                options.clear();
                options = null;
            }

            name = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are recomputed only when the bounds change. setOptions calls refreshSubviews
        // itself, so new content does not wait for new bounds.
        if (changed) {
            refreshSubviews();
        }
    }

    public void setOptions(HashMap options) {
        // Passing the same map again keeps it as is. A different map causes the old one to be
        // cleared before the new one is held.
        if (this.options != options) {

            if (this.options != null) {
                this.options.clear();
                this.options = null;
            }

            this.options = options;
        }

        if (options != null) {
            // Product ID
            productId = (String) options.get("productId");
            packageName = (String) options.get("packageName");
            // getPackage returns the packageName assigned just above, so that assignment has to
            // come first.
            if (GlobalFeature.getInstalledPackage(getPackage())) {
                type = Type.OPEN;
            } else {
                type = Type.GET;
            }
            iconImageView.setImageDrawable(GlobalResource.getDrawable((String) options.get("iconImageName")));
            // Must follow the type choice above, because the button text depends on type.
            initGetOpenButton();
            // Texts already shown are replaced here. The first ones wait for refreshSubviews,
            // which lays the labels out before the title is fitted to their width.
            if (titleLabel.getWidth() > 0) {
                setLabelTexts();
            }

        } else {
            this.options = null;
        }
        // Runs even for a null map. It then re-places the views with the button at whatever size
        // it last had.
        refreshSubviews();
    }

    /**
     * Each label is filled only when its key is present; a missing key leaves that label's text as
     * it was. The title fit test compares the measured text against the label's current width, so
     * the result depends on the last layout.
     */
    private void setLabelTexts() {
        if (options == null) {
            return;
        }

        if (options.containsKey("title")) {
            String titleText = options.get("title");
            titleLabel.setText(titleText);
            titleLabel.setTextSizePx(getTitleLabelFontSize());
            titleLabel.setTextColor(Color.argb(0xFF, 0x2F, 0x33, 0x36));
            // If the full title is wider than the label and a shortTitle is given, shortTitle
            // replaces it. The shorter text is not measured again.
            if (titleLabel.getTextBounds().width() > titleLabel.getWidth() && options.containsKey("shortTitle")) {
                String titleBriefText = options.get("shortTitle");
                titleLabel.setText(titleBriefText);
            }
            if (Build.VERSION.SDK_INT >= 17) {
                titleLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
            titleLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            titleLabel.setIncludeFontPadding(false);
            titleLabel.adjustTextSingleLine();
        }

        if (options.containsKey("subTitle")) {
            String subTitleText = options.get("subTitle");
            subTitleLabel.setText(subTitleText);
            subTitleLabel.setTextSizePx(getSubtitleLabelFontSize());
            subTitleLabel.setTextColor(Color.argb(0xFF, 0x73, 0x7B, 0x80));
            if (Build.VERSION.SDK_INT >= 17) {
                subTitleLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
            subTitleLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            subTitleLabel.setIncludeFontPadding(false);
            subTitleLabel.adjustTextSingleLine();
        }

        if (useAdditionalTitleLabel() && options.containsKey("additionalTitle")) {
            String additionalTitleText = options.get("additionalTitle");
            additionalTitleLabel.setText(additionalTitleText);
            additionalTitleLabel.setTextSizePx(getAdditionalTitleLabelFontSize());
            additionalTitleLabel.setTextColor(Color.argb(0xFF, 0x73, 0x7B, 0x80));
            if (Build.VERSION.SDK_INT >= 17) {
                additionalTitleLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
            additionalTitleLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            additionalTitleLabel.setIncludeFontPadding(false);
            additionalTitleLabel.adjustTextSingleLine();
        }
    }

    public Type getType() {
        return type;
    }

    private String getPackage() {
        return packageName;
    }

    // --------------------------------------------------------------------------------
    //
    //
    // Tools
    //
    //
    // --------------------------------------------------------------------------------

    private int getLineViewHeight() {
        // If half a unit scales to 0, the line is kept at 1 pixel so the separator still shows.
        int lineViewHeight = GlobalResource.getPxInt(.5f);
        if (lineViewHeight == 0) {
            lineViewHeight = 1;
        }

        return lineViewHeight;
    }

    private Rect getLineViewBounds() {
        return new Rect(0, getMeasuredHeight() - getLineViewHeight(), getMeasuredWidth(), getMeasuredHeight());
    }

    private Rect getIconViewBounds() {
        // A square as tall as the row, placed at the left edge. The icon image is centred inside
        // it.
        return new Rect(0, 0, getMeasuredHeight(), getMeasuredHeight());
    }

    private int getIconImageViewMarginLeft() {
        if (GlobalFeature.getScreenType().isPhone()) {

            return 0;
        } else {

            // On non-phone screens the icon image's centre is shifted 6 units to the left of the
            // square's centre.
            return -(GlobalResource.getPxInt(6));
        }
    }

    private Rect getIconImageViewBounds() {
        return new Rect(0, 0, GlobalResource.getPxInt(70), GlobalResource.getPxInt(70));
    }

    /**
     * Height of the title block. Without the additional label it is 31 units, or 35 on tablets;
     * with it, 53 or 59.
     */
    private int getTitleViewHeight() {
        if (useAdditionalTitleLabel()) {
            if (GlobalFeature.getScreenType().isTablet()) {

                return GlobalResource.getPxInt(59);
            } else {

                return GlobalResource.getPxInt(53);
            }
        } else {
            if (GlobalFeature.getScreenType().isTablet()) {

                return GlobalResource.getPxInt(35);
            } else {

                return GlobalResource.getPxInt(31);
            }
        }
    }

    private int getTitleViewMarginLeft() {
        // Negative margins pull the title block left, over the icon square's right edge: 1 unit on
        // phones and 13 otherwise.
        if (GlobalFeature.getScreenType().isPhone()) {

            return -(GlobalResource.getPxInt(1));
        } else {

            return -(GlobalResource.getPxInt(13));
        }
    }

    private int getTitleViewMarginRight() {
        if (GlobalFeature.getScreenType().isTablet()) {

            return GlobalResource.getPxInt(21);
        } else {

            return GlobalResource.getPxInt(15);
        }
    }

    private Rect getTitleViewBounds(AGSize getOpenButtonSize) {

        // The block starts after the icon square plus its left margin and ends its right margin
        // before the button. Example on a non-tablet phone, with a row of 360 by 100 at one pixel
        // per unit: includeMargin = 100+50+14-1+15 = 178, originX = 99 and originY = (100-31)/2 =
        // 34. That gives a rect with left 99, top 34, right 281 and bottom 65.
        int includeMargin = (getMeasuredHeight() + getOpenButtonSize.width + getOpenButtonMarginWidth() + getTitleViewMarginLeft() + getTitleViewMarginRight());
        int originX = (getMeasuredHeight() + getTitleViewMarginLeft());

        int originY = (getMeasuredHeight() - getTitleViewHeight()) / 2;
        return new Rect(originX, originY, (getMeasuredWidth() - includeMargin) + originX, getTitleViewHeight() + originY);
    }

    private int getTitleLabelFontSize() {
        if (GlobalFeature.getScreenType().isTablet()) {

            return GlobalResource.getPxInt(17);
        } else {

            return GlobalResource.getPxInt(15);
        }
    }

    private int getTitleLabelHeight() {

        // Font size plus padding above and below, for example 15+4*2 = 23 on a non-tablet screen.
        return getTitleLabelFontSize() + (getTitleLabelPaddingTopBottom() * 2);
    }

    private int getTitleLabelMarginTop() {

        return GlobalResource.getPxInt(0);
    }

    private int getTitleLabelPaddingTopBottom() {

        return GlobalResource.getPxInt(4);
    }

    private int getSubtitleLabelFontSize() {
        if (GlobalFeature.getScreenType().isTablet()) {

            return GlobalResource.getPxInt(14);
        } else {

            return GlobalResource.getPxInt(12);
        }
    }

    private int getSubTitleLabelHeight() {

        return getSubtitleLabelFontSize() + (getSubTitleLabelPaddingTopBottom() * 2);
    }

    private int getSubTitleLabelMarginTop() {

        return GlobalResource.getPxInt(0);
    }

    private int getSubTitleLabelPaddingTopBottom() {

        return GlobalResource.getPxInt(4);
    }

    private int getAdditionalTitleLabelFontSize() {
        if (GlobalFeature.getScreenType().isTablet()) {

            return GlobalResource.getPxInt(14);
        } else {

            return GlobalResource.getPxInt(13);
        }
    }

    private int getAdditionalTitleLabelHeight() {

        return getAdditionalTitleLabelFontSize() + (getAdditionalTitleLabelPaddingTopBottom() * 2);
    }

    private int getAdditionalTitleLabelMarginTop() {

        return GlobalResource.getPxInt(1);
    }

    private int getAdditionalTitleLabelPaddingTopBottom() {

        return GlobalResource.getPxInt(4);
    }

    private int getOpenButtonPaddingMinWidth() {
        if (GlobalFeature.getScreenType().isTablet()) {

            return GlobalResource.getPxInt(5);
        } else {

            return GlobalResource.getPxInt(4);
        }
    }

    private int getOpenButtonPaddingMaxWidth() {
        if (GlobalFeature.getScreenType().isTablet()) {

            return GlobalResource.getPxInt(12);
        } else {

            return GlobalResource.getPxInt(12);
        }
    }

    private int getOpenButtonWidth() {
        if(GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(50);
        } else {
            return  GlobalResource.getPxInt(55);
        }
    }

    private int getOpenButtonHeight() {
        if(GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(24);
        } else {
            return  GlobalResource.getPxInt(28);
        }
    }


    private int getOpenButtonFontSize() {
        if(GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(12);
        } else {
            return  GlobalResource.getPxInt(14);
        }
    }

    private int getOpenButtonMarginWidth() {
        if(GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(14);
        } else {
            return  GlobalResource.getPxInt(15);
        }
    }

    /**
     * The order matters here. The button is placed before the title block because the ad limit is
     * measured from the button's x. The labels are laid out before their text is measured.
     * setLabelTexts runs last so it sees the final label widths.
     */
    private void refreshSubviews() {
        Rect iconViewBounds = getIconViewBounds();
        iconView.layout(iconViewBounds.left, iconViewBounds.top, iconViewBounds.right, iconViewBounds.bottom);

        Rect iconImageViewBounds = getIconImageViewBounds();
        Point iconImageViewOrigin = new Point(
                (iconView.getWidth() / 2) + getIconImageViewMarginLeft(),
                iconView.getHeight() / 2);
        iconImageView.layout(
                iconImageViewOrigin.x - (iconImageViewBounds.width() / 2),
                iconImageViewOrigin.y - (iconImageViewBounds.height() / 2),
                iconImageViewOrigin.x + (iconImageViewBounds.width() / 2),
                iconImageViewOrigin.y + (iconImageViewBounds.height() / 2));

        // Right-aligned with its margin and centred vertically. A 50 by 24 button in a 360 by 100
        // row with a margin of 14 lands at x 296, y 38.
        int getOpenButtonX = getMeasuredWidth() - getOpenButton.getWidth() - getOpenButtonMarginWidth();
        int getOpenButtonY = (getMeasuredHeight() - getOpenButton.getHeight()) / 2;

        getOpenButton.layout(getOpenButtonX, getOpenButtonY, getOpenButtonX + getOpenButton.getWidth(), getOpenButtonY + getOpenButton.getHeight());

        Rect titleViewBounds = getTitleViewBounds(new AGSize(getOpenButtonWidth(), getOpenButtonHeight()));
        titleView.measure(MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(titleViewBounds.height(), MeasureSpec.EXACTLY));
        titleView.layout(titleViewBounds.left, titleViewBounds.top, titleViewBounds.right, titleViewBounds.bottom);

        int originX = 0;
        // Top margin 0 minus padding 4 gives -4, so the label's top padding sits above the title
        // block.
        int titleLabelOriginY =
                getTitleLabelMarginTop() -
                        getTitleLabelPaddingTopBottom();

        titleLabel.measure(MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getTitleLabelHeight(), MeasureSpec.EXACTLY));
        titleLabel.layout(originX, titleLabelOriginY, originX + titleView.getWidth(), titleLabelOriginY + getTitleLabelHeight());

        // For a 31-high block on a non-tablet screen: 31 - (12+4*2) + 0 + 4 = 15, so the 20-high
        // subtitle ends at 35, which is 4 below the block.
        int subTitleLabelOriginY =
                titleView.getHeight() -
                        getSubTitleLabelHeight() +
                        getSubTitleLabelMarginTop() +
                        getSubTitleLabelPaddingTopBottom();

        subTitleLabel.measure(MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getSubTitleLabelHeight(), MeasureSpec.EXACTLY));
        subTitleLabel.layout(originX, subTitleLabelOriginY, originX + titleView.getWidth(), subTitleLabelOriginY + getSubTitleLabelHeight());

        titleAdView.measure(MeasureSpec.makeMeasureSpec(titleAdSize.width,MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(titleAdSize.height,MeasureSpec.EXACTLY));
        Rect textBound = new Rect();
        String titleText = titleLabel.getText().toString();
        // Measures whatever text the label holds now. On the first pass the label can still be
        // empty, which gives a width of 0.
        titleLabel.getPaint().getTextBounds(titleText,0,titleText.length(),textBound);
        boolean shortWord = false;
        // adRight is the right edge that the title text, the ad gap and the ad image would reach,
        // measured in banner coordinates. adRightLimit is the limit, 15 scaled units left of the
        // button. For example, left 100 + text 180 + ad 20 + gap 7 = 307, and a button at x 300
        // gives a limit of 285, so the overflow is 22.
        int adRight = titleViewBounds.left+textBound.width()+titleAdSize.width+titleAdMarginSize.width;
        int adRightLimit = (getOpenButtonX - GlobalResource.getPxInt(15));
        // The ad image's x inside the title view: the text width plus the gap.
        int adX = (textBound.width()+titleAdMarginSize.width);
        // Both texts are empty only before setLabelTexts has filled anything. That state triggers
        // the first fill below.
        boolean titleEmpty = titleLabel.getText()==null || titleLabel.getText().equals("");
        boolean subTitleEmpty = subTitleLabel.getText()==null || subTitleLabel.getText().equals("");
        // On overflow, the ad image moves left by the overflow and the title label narrows by the
        // same amount. With the overflow of 22 from the example above, adX goes from 180+7 = 187
        // to 165, and a label 182 wide narrows to 160.
        if (adRight > adRightLimit) {
            shortWord = true;
            int variation = adRight - adRightLimit;
            adX = adX - variation;
            int narrowedWidth = titleView.getWidth()-variation;
            // Re-measured at its current measured height; the layout below uses
            // getTitleLabelHeight for the bottom edge.
            titleLabel.measure(MeasureSpec.makeMeasureSpec(narrowedWidth, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(titleLabel.getMeasuredHeight(), MeasureSpec.EXACTLY));
            titleLabel.layout(originX, titleLabelOriginY, originX + narrowedWidth, titleLabelOriginY + getTitleLabelHeight());
        }
        titleAdView.layout(adX, titleAdMarginSize.height, adX+titleAdSize.width,  titleAdMarginSize.height+titleAdSize.height);
        // Running setLabelTexts after narrowing lets the title fit test see the narrower label and
        // switch to shortTitle. When both labels are empty, this is the first fill.
        if (shortWord || (titleEmpty && subTitleEmpty)) {
            setLabelTexts();
        }

        Rect lineViewBounds = getLineViewBounds();
        lineView.layout(lineViewBounds.left, lineViewBounds.top, lineViewBounds.right, lineViewBounds.bottom);

        // Laid out last, covering the whole row at the origin. Its children's coordinates
        // therefore match the row's own coordinates.
        backgroundView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public String getProductId() {
        return productId;
    }

    // --------------------------------------------------------------------------------
    //
    //
    // User Interaction
    //
    //
    // --------------------------------------------------------------------------------

    private void refreshHighlightedSelected() {
        // A pressed or selected row gets the highlight colour, otherwise white. setPressed is the
        // caller here, so selection is re-read only when the pressed state changes.
        if (isSelected() || isPressed()) {
            backgroundView.setBackgroundColor(Color.parseColor("#FFE6E6E6"));
        } else {
            backgroundView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        refreshHighlightedSelected();
    }

    private boolean useAdditionalTitleLabel() {
        return false;
    }
}
