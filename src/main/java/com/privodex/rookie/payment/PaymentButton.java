/*
 * Builds a fixed-layout purchase button as a view group with a bold price label near the top, a
 * blue-backed action button with a centered text label near the bottom, an optional description
 * row at a given top margin, and optionally a red tag straddling the top edge. Every child is
 * measured and laid out by hand at construction from the group's own measured size, so each
 * constructor sets that size before init runs. Font sizes and heights come from getContentScale.
 * Later calls can replace the description, add a tag, strike through description characters or
 * append a tail image, and each lays out its own children.
 */
package com.privodex.rookie.payment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.Log;
import com.privodex.ui.text.TextLabel;
import com.privodex.zlegacy.control.ui.ControlViewGroup;

public class PaymentButton extends ControlViewGroup {

    private static final String TAG = "InAppButton";

    /**
     * Picks a scale from the short screen side, then falls back to the long side if the scaled
     * layout would not fit lengthwise. If getPx(n) returned n, a 360x640 content size gives
     * 360/320 = 1.125, and the check gives 574 + 33 = 607, which is not over 640, so 1.125 stays;
     * with a long side of 592 the check fails and the scale becomes 592/568, about 1.04.
     */
    public static float getContentScale() {

        if (GlobalFeature.getScreenType().isPhone()) {

            float longLength = GlobalFeature.getContentSize().getLongLength();
            float shortLength = GlobalFeature.getContentSize().getShortLength();
            float scale = shortLength / GlobalResource.getPx(320);

            // Math.round(x / 2) * 2 rounds the scaled height to the nearest even pixel count
            // before the fixed 33 is added.
            if (Math.round(GlobalResource.getPx(510) * scale / 2) * 2 + GlobalResource.getPxInt(33) > longLength) {
                scale = longLength / GlobalResource.getPx(568);
            }

            return scale;
        }

        // Non-phone screens skip the fit check and use a fixed scale.
        return 1.4f;
    }

    // Font name.
    public static String getLocalizedFontName(String fontName) {
        return fontName;
    }

    public static float getDescriptionAttributedStringFontSize() {
        // Floored, so the font size is a whole number of pixels at every scale.
        return (float) Math.floor(GlobalResource.getPx(14.5f) * getContentScale());
    }

    public static int getDescriptionPointColor() {
        return Color.argb(255, 255, 54, 54);
    }

    public static TextView getDescriptionAttributedString(TextView textView, String string) {
        return getDescriptionAttributedString(textView, string, getDescriptionAttributedStringFontSize());
    }

    /**
     * Sizes the view to a box one font size wide per character and one font size tall, with
     * EXACTLY specs, before styling. For example, a 7-character string at size 14 gets a 98 by 14
     * box. A null view is returned unchanged, but the string must not be null when the view is
     * present.
     */
    public static TextView getDescriptionAttributedString(TextView textView, String string, float stringSize) {

        if (textView != null) {

            textView.setText(string);
            textView.setLayoutParams(new ViewGroup.LayoutParams(Math.round(string.length() * stringSize), Math.round(stringSize)));
            textView.measure(View.MeasureSpec.makeMeasureSpec(Math.round(string.length() * stringSize), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(Math.round(stringSize), View.MeasureSpec.EXACTLY));
            if (Build.VERSION.SDK_INT >= 17) textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getDescriptionPointColor());
            // The size is given in pixels, so the value from getPx is not scaled again.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, stringSize);
            textView.setIncludeFontPadding(false);

        }

        return textView;
    }

    public static float getButtonStringFontSize() {
        return (float) Math.floor(GlobalResource.getPx(13) * getContentScale());
    }

    /**
     * Works like the description variant, but the box uses the integer font size and the text is
     * set after sizing, in a fixed blue.
     */
    public static TextView getButtonAttributedString(TextView textView, String string) {

        if (textView != null) {

            float stringSize = (int)getButtonStringFontSize();

            textView.setLayoutParams(new ViewGroup.LayoutParams(string.length() * (int)stringSize, (int)stringSize));
            textView.measure(View.MeasureSpec.makeMeasureSpec(string.length() * (int)stringSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int)stringSize, View.MeasureSpec.EXACTLY));
            if (Build.VERSION.SDK_INT >= 17) textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.argb(255, 63, 177, 220));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getButtonStringFontSize());
            textView.setText(string);

            Rect rect = new Rect();
            textView.getPaint().getTextBounds(string, 0, string.length(), rect);

        }

        return textView;
    }

    private Button actionButton;
    /**
     * Null when init got no description view; setDescriptionAttributedString only acts when this
     * is set.
     */
    private ControlViewGroup descriptionView;

    private TextLabel priceLabel;
    /**
     * Null until a description is built; the three-argument addDescriptionStroke draws into it.
     */
    public TextLabel descriptionLabel;
    private TextLabel actionLabel;
    private TextLabel tagTitleLabel;

    /**
     * These three margins are set once in init and read by the bounds helpers while children are
     * placed.
     */
    private float actionButtonMarginBottom;
    private float descriptionLabelMarginTop;
    private float priceLabelMarginTop;

    /**
     * Uses margins of 12, 10 and 29 pixel units, and passes the parent height as the price text
     * size argument.
     */
    public PaymentButton(Context context, Rect parentBounds, String priceString, TextView descriptionAttributedTextView, TextView actionAttributedTextView) {
        super(context);

        // The bounds helpers center children with getMeasuredWidth and getMeasuredHeight, so this
        // must run before init.
        setMeasuredDimension(parentBounds.width(), parentBounds.height());

        init(priceString,
                descriptionAttributedTextView,
                actionAttributedTextView,
                GlobalResource.getPx(12), GlobalResource.getPx(10), GlobalResource.getPx(29),
                parentBounds.height());
    }

    public PaymentButton(Context context, Rect parentBounds, String priceString, TextView descriptionAttributedTextView, TextView actionAttributedTextView, float descriptionTopMargin, float actionBottomMargin) {
        super(context);

        setMeasuredDimension(parentBounds.width(), parentBounds.height());

        init(priceString,
                descriptionAttributedTextView,
                actionAttributedTextView,
                descriptionTopMargin, actionBottomMargin, GlobalResource.getPx(29),
                parentBounds.height());
    }

    /**
     * Also sets layout params so a parent that reads them gets the same size as the hand-set
     * measurement.
     */
    public PaymentButton(Context context, Rect parentBounds, String priceString, TextView descriptionAttributedTextView, TextView actionAttributedTextView, float descriptionTopMargin, float actionBottomMargin, float priceTopMargin, float priceLabelHeight) {
        super(context);

        setMeasuredDimension(parentBounds.width(), parentBounds.height());
        setLayoutParams(new ViewGroup.LayoutParams(parentBounds.width(), parentBounds.height()));

        Log.logInfo("parentBounds > " + parentBounds);

        init(priceString,
                descriptionAttributedTextView,
                actionAttributedTextView,
                descriptionTopMargin, actionBottomMargin, priceTopMargin,
                priceLabelHeight);

        Log.logInfo("priceString > " + priceString);
    }

    private float getActionButtonHeight() {
        return (float) Math.floor(GlobalResource.getPx(18) * getContentScale());
    }

    private float getActionButtonMarginWidth() {
        return getButtonStringFontSize() + GlobalResource.getPx(2);
    }

    /**
     * Centers a box sized to the text width plus a margin of one button font size and 2 units, and
     * puts its bottom actionButtonMarginBottom above the group's bottom. With a width of 300, a
     * text width of 80 and a margin of 15, the left edge is round((300 - 95) / 2) = round(102.5) =
     * 103.
     */
    private Rect getActionButtonBounds(float textWidth) {

        float width = (float) Math.floor(getMeasuredWidth() - (textWidth + getActionButtonMarginWidth())) / 2;

        int x = (int) Math.round(width);
        int y = Math.round(getMeasuredHeight() - actionButtonMarginBottom - getActionButtonHeight());
        int right = (int) (x + textWidth + getActionButtonMarginWidth());
        int bottom = (int) (y + getActionButtonHeight());

        return new Rect(x, y, right, bottom);
    }

    private float getPriceLabelFontSize() {
        return (float) Math.floor(GlobalResource.getPx(30) * getContentScale());
    }

    /**
     * The price box has a fixed width of 110 units and is 2 units taller than the price font.
     */
    private AGSize getPriceLabelSize() {
        return new AGSize(GlobalResource.getPxInt(110), Math.round(getPriceLabelFontSize() + GlobalResource.getPx(2)));
    }

    private Typeface getPriceLabelFont() {
        return null;
    }

    /**
     * Centered horizontally; the top comes straight from priceLabelMarginTop.
     */
    private Rect getPriceLabelBounds() {

        AGSize size = getPriceLabelSize();

        int x = (getMeasuredWidth() - size.width) / 2;
        int y = Math.round(priceLabelMarginTop);

        return new Rect(x, y, x + size.width, y + size.height);
    }

    private float getDescriptionLabelHeight() {
        // +2 : margin
        return getDescriptionAttributedStringFontSize() + GlobalResource.getPx(2);
    }

    /**
     * xSpace and ySpace are added before and after the text width. Here the difference is rounded
     * first and then halved in integers, so a width of 301 and a total of 100 give x = 100.
     */
    private Rect getDescriptionViewBounds(float width, float xSpace, float ySpace) {

        AGSize size = getDescriptionLabelSize(width);

        float totalWidth = xSpace + size.width + ySpace;
        int x = Math.round(getMeasuredWidth() - totalWidth) / 2;
        int y = Math.round(descriptionLabelMarginTop);
        int right = Math.round(x + totalWidth);
        int bottom = Math.round(y + size.height);

        return new Rect(x, y, right, bottom);
    }

    /**
     * Same as the width overload, but it halves before rounding, so 301 and 100 give round(100.5)
     * = 101 rather than 100.
     */
    private Rect getDescriptionViewBounds(AGSize contentSize, float xSpace, float ySpace) {

        float totalWidth = xSpace + contentSize.width + ySpace;
        int x = Math.round((getMeasuredWidth() - totalWidth) / 2);
        int y = Math.round(descriptionLabelMarginTop);
        int right = Math.round(x + totalWidth);
        int bottom = Math.round(y + contentSize.height);

        return new Rect(x, y, right, bottom);
    }

    /**
     * Height is the description font size plus 2, whatever the text.
     */
    private AGSize getDescriptionLabelSize(float textWidth) {
        // Using predefined size,.
        return new AGSize(Math.round(textWidth), Math.round(getDescriptionLabelHeight()));
    }

    private float getTagTitleViewFontSize() {
        return (float) Math.floor(GlobalResource.getPx(11) * getContentScale());
    }

    private float getTagTitleViewHeight() {
        return getTagTitleViewFontSize() + GlobalResource.getPx(3);
    }

    /**
     * The horizontal padding equals the tag height, so taller tags get wider padding.
     */
    private float getTagTitleViewMarginWidth() {
        return getTagTitleViewHeight();
    }

    /**
     * The top is minus half the height, so the tag straddles the group's top edge. A height of 14
     * gives y = -7 and bottom 7. It only shows because init turns off child clipping.
     */
    private Rect getTagTitleViewBounds(float textWidth) {

        float width = textWidth + getTagTitleViewMarginWidth();
        int x = Math.round((getMeasuredWidth() - width) / 2);
        int y = -Math.round(getTagTitleViewHeight() / 2);
        int right = Math.round(x + width);
        int bottom = Math.round(y + getTagTitleViewHeight());

        return new Rect(x, y, right, bottom);
    }

    /**
     * Child clipping is turned off first so the tag can draw above the top edge.
     * actionAttributedTextView must be non-null, because its text and paint are read.
     * descriptionAttributedTextView may be null, in which case no description view or label is
     * made.
     */
    private void init(String priceString,
                      TextView descriptionAttributedTextView,
                      TextView actionAttributedTextView,
                      float descriptionLabelMarginTop, float actionButtonMarginBottom, float priceLabelMarginTop,
                      float priceLabelHeight) {

        // Instance varialbes.
        setClipChildren(false);

        // The margins must be stored before any bounds helper runs, because the helpers read these
        // fields.
        this.descriptionLabelMarginTop = descriptionLabelMarginTop;
        this.actionButtonMarginBottom = actionButtonMarginBottom;
        this.priceLabelMarginTop = priceLabelMarginTop;

        // 1. Price label.
        Rect priceLabelBounds = getPriceLabelBounds();

        priceLabel = new TextLabel(getContext());

        priceLabel.measure(
                View.MeasureSpec.makeMeasureSpec(priceLabelBounds.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(priceLabelBounds.height(), View.MeasureSpec.EXACTLY));
        priceLabel.layout(
                priceLabelBounds.left,
                priceLabelBounds.top,
                priceLabelBounds.right,
                priceLabelBounds.bottom);

        priceLabel.setTypeface(null, Typeface.BOLD);
        priceLabel.setTextColor(Color.argb(255, 36, 36, 36));
        // The text size is the priceLabelHeight argument, not getPriceLabelFontSize.
        priceLabel.setTextSize(priceLabelHeight);
        if (Build.VERSION.SDK_INT >= 17) {
            priceLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }
        priceLabel.setGravity(Gravity.CENTER);
        priceLabel.setText(priceString);

        // Add subview.
        addView(priceLabel);

        // 3. Action button.
        Rect descriptionAttributedTextViewBounds = new Rect();
        // Despite its name, this rect first holds the bounds of the action text, and its width
        // sets the action button's width.
        actionAttributedTextView.getPaint().getTextBounds(actionAttributedTextView.getText().toString(), 0, actionAttributedTextView.getText().length(), descriptionAttributedTextViewBounds);

        Drawable drawable = GlobalResource.getDrawable("iap_square_blue");

        // Action button.
        actionButton = new Button(getContext());
        // The button ignores taps itself; its pressed look is driven through setPressed on this
        // group.
        actionButton.setClickable(false);

        Rect actionButtonBounds = getActionButtonBounds(descriptionAttributedTextViewBounds.width());

        actionButton.measure(
                View.MeasureSpec.makeMeasureSpec(actionButtonBounds.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(actionButtonBounds.height(), View.MeasureSpec.EXACTLY));
        actionButton.layout(
                actionButtonBounds.left,
                actionButtonBounds.top,
                actionButtonBounds.right,
                actionButtonBounds.bottom);

        // Default button.
        if (Build.VERSION.SDK_INT >= 16) {
            actionButton.setBackground(drawable);
        } else {
            actionButton.setBackgroundDrawable(drawable);
        }

        // Removing the state list animator drops the default elevation change a Button shows on
        // press in newer API levels.
        if (Build.VERSION.SDK_INT >= 21) actionButton.setStateListAnimator(null);

        addView(actionButton);

        // Action Label.
        actionLabel = new TextLabel(getContext());

        // The label is 2 pixels wider and taller than the button and is centered on it. A 100 by
        // 20 button centered at (150, 200) gives a 102 by 22 label from (99, 189).
        int labelWidth = actionButtonBounds.width() + 2;
        int labelHeight = actionButtonBounds.height() + 2;
        actionLabel.measure(
                View.MeasureSpec.makeMeasureSpec(labelWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(labelHeight, View.MeasureSpec.EXACTLY));

        int measuredWidth = labelWidth ;
        int measuredHeight = labelHeight;
        // measuredWidth / 2 is integer division, so an odd size rounds the offset down.
        int x = Math.round(actionButtonBounds.centerX() - measuredWidth / 2);
        int y = Math.round(actionButtonBounds.centerY() - measuredHeight / 2);
        actionLabel.layout(
                x,
                y,
                x + measuredWidth,
                y + measuredHeight);

        actionLabel.setTextColor(actionAttributedTextView.getCurrentTextColor());
        actionLabel.setTextSize(actionAttributedTextView.getTextSize());
        actionLabel.setText(actionAttributedTextView.getText().toString());
        addView(actionLabel);

        // Description View.
        if (descriptionAttributedTextView != null) {

            // A fresh rect replaces the one holding the action text bounds.
            descriptionAttributedTextViewBounds = new Rect();
            TextPaint textPaint = descriptionAttributedTextView.getPaint();
            // Copies the view's size and typeface into its own paint so getTextBounds measures the
            // text as shown.
            textPaint.setTextSize(descriptionAttributedTextView.getTextSize());
            textPaint.setTypeface(descriptionAttributedTextView.getTypeface());

            descriptionAttributedTextView.getPaint().getTextBounds(descriptionAttributedTextView.getText().toString(), 0, descriptionAttributedTextView.getText().length(), descriptionAttributedTextViewBounds);

            Log.logInfo("descriptionAttributedTextView.getText().toString() > " + descriptionAttributedTextView.getText().toString());
            Log.logInfo("descriptionAttributedTextViewBounds > " + descriptionAttributedTextViewBounds);

            // Zero side spaces make the description view exactly as wide as the text;
            // addDescriptionTailImage widens it later.
            Rect descriptionViewBounds = getDescriptionViewBounds(descriptionAttributedTextViewBounds.width(), 0, 0);

            descriptionView = new ControlViewGroup(getContext());

			descriptionView.measure(
					View.MeasureSpec.makeMeasureSpec(descriptionViewBounds.width(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(descriptionViewBounds.height(), View.MeasureSpec.EXACTLY));
			descriptionView.layout(
					descriptionViewBounds.left,
					descriptionViewBounds.top,
					descriptionViewBounds.right,
					descriptionViewBounds.bottom);

            addView(descriptionView);

            // Description Label.
            AGSize descriptionViewSize = getDescriptionLabelSize(descriptionAttributedTextViewBounds.width());

            Log.logInfo("descriptionLabelSize > " + descriptionViewSize);

            descriptionLabel = new TextLabel(getContext());

            descriptionLabel.measure(
                    View.MeasureSpec.makeMeasureSpec(descriptionViewSize.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(descriptionViewSize.height, View.MeasureSpec.EXACTLY));
            // The label fills the description view from its origin, so the view's bounds decide
            // where the text sits.
            descriptionLabel.layout(0,0,descriptionViewSize.width, descriptionViewSize.height);
            descriptionLabel.setTextColor(descriptionAttributedTextView.getCurrentTextColor());
            descriptionLabel.setTextSize(descriptionAttributedTextView.getTextSize());
            descriptionLabel.setText(descriptionAttributedTextView.getText().toString());
            descriptionView.addView(descriptionLabel);

        }

    }

    /**
     * Forwards the pressed state to the action button so its background drawable shows the pressed
     * look when the whole group is pressed.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        actionButton.setPressed(pressed);
    }

    /**
     * Builds a separate description group that is measured but neither laid out nor added to this
     * button; the caller must place it. It does not touch the descriptionView or descriptionLabel
     * fields.
     */
    public ControlViewGroup getDescriptionView(TextView descriptionAttributedTextView) {
        ControlViewGroup descriptionView = null;

        Rect descriptionAttributedTextViewBounds = new Rect();
        descriptionAttributedTextView.getGlobalVisibleRect(descriptionAttributedTextViewBounds);

        // The rect is replaced with the text's bounds; only these feed the sizing below.
        descriptionAttributedTextViewBounds = new Rect();
        descriptionAttributedTextView.getPaint().getTextBounds(descriptionAttributedTextView.getText().toString(), 0, descriptionAttributedTextView.getText().length(), descriptionAttributedTextViewBounds);

        Rect descriptionViewBounds = getDescriptionViewBounds(descriptionAttributedTextViewBounds.width(), 0, 0);

        descriptionView = new ControlViewGroup(getContext());
        descriptionView.setClipChildren(false);

        descriptionView.measure(View.MeasureSpec.makeMeasureSpec(descriptionViewBounds.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(descriptionViewBounds.height(), View.MeasureSpec.EXACTLY));

        // Description Label.
        AGSize descriptionViewSize = getDescriptionLabelSize(descriptionAttributedTextViewBounds.width());

        TextLabel descriptionLabel = new TextLabel(getContext());

        descriptionLabel.measure(
                View.MeasureSpec.makeMeasureSpec(descriptionViewSize.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(descriptionViewSize.height, View.MeasureSpec.EXACTLY));
        descriptionLabel.layout(0,0,descriptionViewSize.width, descriptionViewSize.height);
        descriptionLabel.setTextColor(descriptionAttributedTextView.getCurrentTextColor());
        descriptionLabel.setTextSize(descriptionAttributedTextView.getTextSize());
        descriptionLabel.setText(descriptionAttributedTextView.getText().toString());
        descriptionView.addView(descriptionLabel);

        Log.logInfo("descriptionAttributedTextView.getTextSize():" + descriptionAttributedTextView.getTextSize());

        return descriptionView;
    }

    /**
     * Replaces the current description with one built from the given view. The descriptionView and
     * descriptionLabel fields point at the new children, so later strokes and tail images use
     * them. It does nothing if init made no description.
     */
    public void setDescriptionAttributedString(TextView descriptionAttributedTextView) {

        if (descriptionView != null) {

            // The old view is removed first so only one description stays in the group.
            removeView(descriptionView);


            // Description View.
            Rect descriptionAttributedTextViewBounds = new Rect();
            descriptionAttributedTextView.getPaint().getTextBounds(descriptionAttributedTextView.getText().toString(), 0, descriptionAttributedTextView.getText().length(), descriptionAttributedTextViewBounds);

            Rect descriptionViewBounds = getDescriptionViewBounds(descriptionAttributedTextViewBounds.width(), 0, 0);

            descriptionView = new ControlViewGroup(getContext());
            descriptionView.setClipChildren(false);

            descriptionView.measure(View.MeasureSpec.makeMeasureSpec(descriptionViewBounds.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(descriptionViewBounds.height(), View.MeasureSpec.EXACTLY));
            descriptionView.layout(descriptionViewBounds.left, descriptionViewBounds.top, descriptionViewBounds.right, descriptionViewBounds.bottom);

            addView(descriptionView);

            // Description Label.
            AGSize descriptionViewSize = getDescriptionLabelSize(descriptionAttributedTextViewBounds.width());

            descriptionLabel = new TextLabel(getContext());

            descriptionLabel.measure(
                    View.MeasureSpec.makeMeasureSpec(descriptionViewSize.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(descriptionViewSize.height, View.MeasureSpec.EXACTLY));
            descriptionLabel.layout(0,0,descriptionViewSize.width, descriptionViewSize.height);
            descriptionLabel.setTextColor(descriptionAttributedTextView.getCurrentTextColor());
            descriptionLabel.setTextSize(descriptionAttributedTextView.getTextSize());
            descriptionLabel.setText(descriptionAttributedTextView.getText().toString());
            descriptionView.addView(descriptionLabel);

        }

    }

    public TextLabel getTagTitleView(String tagTitle, String measuringTitle) {
        return getTagTitleView(tagTitle, measuringTitle, Color.WHITE);
    }

    /**
     * The tag is a standalone label with a red background, laid out for this button's width. The
     * caller adds it; addTagTitle does this for this button.
     */
    public TextLabel getTagTitleView(String tagTitle, String measuringTitle, int color) {
        TextLabel descriptionTagTitleView = null;

        Drawable drawable = GlobalResource.getDrawable("iap_square_red");

        // Tag color.
        int tagTitleLabelTextColor = color;

        // Title label.
        String tagTitleLabelString = tagTitle;

        float tagTitleLabelFontSize = getTagTitleViewFontSize();

        Paint paint = new Paint();
        paint.setTextSize(tagTitleLabelFontSize);

        Rect descriptionTagTitleViewBounds = null;

        // The width is measured from measuringTitle, while tagTitle is the text shown.
        descriptionTagTitleViewBounds = getTagTitleViewBounds(paint.measureText(measuringTitle) + GlobalResource.getPx(3));
        descriptionTagTitleView = new TextLabel(getContext());
        descriptionTagTitleView.measure(
                MeasureSpec.makeMeasureSpec(descriptionTagTitleViewBounds.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(descriptionTagTitleViewBounds.height(), MeasureSpec.EXACTLY));
        descriptionTagTitleView.layout(descriptionTagTitleViewBounds.left, descriptionTagTitleViewBounds.top, descriptionTagTitleViewBounds.right, descriptionTagTitleViewBounds.bottom);
        descriptionTagTitleView.setClipChildren(false);
        descriptionTagTitleView.setTextColor(tagTitleLabelTextColor);
        descriptionTagTitleView.setTextSize(tagTitleLabelFontSize);
        descriptionTagTitleView.setText(tagTitleLabelString);
        if (Build.VERSION.SDK_INT >= 17) descriptionTagTitleView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        descriptionTagTitleView.setGravity(Gravity.CENTER);
        // The background drawable is set through whichever method the API level provides.
        if (Build.VERSION.SDK_INT >= 16) descriptionTagTitleView.setBackground(drawable);
		else descriptionTagTitleView.setBackgroundDrawable(drawable);

        return descriptionTagTitleView;
    }

    /**
     * The earlier tag is removed first, so repeated calls keep only one tag.
     */
    public void addTagTitle(String tagTitle, String measuringTitle) {
        if (tagTitleLabel != null) {
            removeView(tagTitleLabel);
        }

        tagTitleLabel = getTagTitleView(tagTitle, measuringTitle);
        addView(tagTitleLabel);
    }

    /**
     * Draws a 1-unit horizontal line across the characters from startCharacterIndex up to, not
     * including, endCharacterIndex, as a child of the label. The indices must fit the label text,
     * or substring throws. The line is placed assuming the text is centered in the label.
     */
    public void addDescriptionStroke(int startCharacterIndex, int endCharacterIndex, int strokeColor, TextLabel descriptionLabel) {
        Rect rect = new Rect();

        int startX = 0;
        int lineWidth = 0;

        // The left edge of the centered text: a label 200 wide with text 120 wide gives 40.
        int start = (descriptionLabel.getMeasuredWidth()-descriptionLabel.getTextBounds().width()) / 2;

        // With no prefix, the substring's own left bearing sets the start. Otherwise the start is
        // the prefix width, so a prefix 30 wide after the offset of 40 starts the line at 70.
        if (startCharacterIndex == 0) {
            String string = descriptionLabel.getLabelText().substring(startCharacterIndex, endCharacterIndex);

            descriptionLabel.label.getPaint().getTextBounds(string, 0, string.length(), rect);
            startX = start + rect.left;
            lineWidth = rect.width();

        } else {
            String string = descriptionLabel.getLabelText().substring(0, startCharacterIndex);
            String afterString = descriptionLabel.getLabelText().substring(startCharacterIndex, endCharacterIndex);

            Rect stringRect = new Rect();
            Rect afterStringtRect = new Rect();

            descriptionLabel.label.getPaint().getTextBounds(string, 0, string.length(), stringRect);
            descriptionLabel.label.getPaint().getTextBounds(afterString, 0, afterString.length(), afterStringtRect);

            startX = start + stringRect.width();
            lineWidth = afterStringtRect.width();
        }

        int lineHeight = GlobalResource.getPxInt(1);
        // The line is centered vertically in the label.
        int startY =  (descriptionLabel.getMeasuredHeight() - GlobalResource.getPxInt(1)) / 2;

        Rect frame = new Rect();
        frame.set(startX, startY, startX + lineWidth, startY + lineHeight);

        // Frame layout.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(lineWidth, lineHeight);
        View descriptionStrokeView = new View(getContext());
        descriptionStrokeView.measure(View.MeasureSpec.makeMeasureSpec(lineWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lineHeight, View.MeasureSpec.EXACTLY));
        descriptionStrokeView.layout(frame.left, frame.top, frame.right, frame.bottom);
        descriptionStrokeView.setLayoutParams(params);
        descriptionStrokeView.setBackgroundColor(strokeColor);
        descriptionLabel.addView(descriptionStrokeView);
    }



    public void addDescriptionStroke(int startCharacterIndex, int endCharacterIndex, int strokeColor) {
        addDescriptionStroke(startCharacterIndex, endCharacterIndex, strokeColor, descriptionLabel);
    }

    /**
     * Puts the image to the right of the view's current measured width, shifted by tailPoint.x,
     * and centers it vertically, shifted by tailPoint.y. It then re-centers the view in this
     * button with its width grown by the image width plus tailPoint.x. The view's measured size
     * must already be set.
     */
    public void addDescriptionTailImage(Drawable tailImage, Point tailPoint, AGSize tailSize, ViewGroup view) {

        // Insert the tail image.
        ImageView tailImageView = new ImageView(getContext());
        tailImageView.measure(
                View.MeasureSpec.makeMeasureSpec(tailSize.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(tailSize.height, View.MeasureSpec.EXACTLY));
        Point tailImageViewPosition = new Point(view.getMeasuredWidth() + tailPoint.x,
                (view.getMeasuredHeight() - tailSize.height)/2 + tailPoint.y);


        tailImageView.layout(tailImageViewPosition.x, tailImageViewPosition.y, tailImageViewPosition.x + tailSize.width, tailImageViewPosition.y + tailSize.height);
        tailImageView.setImageDrawable(tailImage);

        view.addView(tailImageView);

        AGSize descriptionLabelSize = new AGSize(view.getMeasuredWidth(),view.getMeasuredHeight());

        // The extra width goes into ySpace, after the content, so centering accounts for the tail.
        Rect descriptionViewBounds = getDescriptionViewBounds(descriptionLabelSize, 0, tailSize.width + tailPoint.x);

        view.measure(descriptionViewBounds.width(), descriptionViewBounds.height());
        view.layout(descriptionViewBounds.left, descriptionViewBounds.top, descriptionViewBounds.right, descriptionViewBounds.bottom);

    }

    /**
     * Uses the description view built by init or setDescriptionAttributedString, which must exist.
     */
    public void addDescriptionTailImage(Drawable tailImage, Point tailPoint, AGSize tailSize) {
        addDescriptionTailImage(tailImage, tailPoint, tailSize, descriptionView);
    }
}
