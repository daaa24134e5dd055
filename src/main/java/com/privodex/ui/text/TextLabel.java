/*
 * Wraps a single TextAutoResizeView in a ViewGroup that sizes and lays the child out to fill the
 * group exactly, and keeps text, size, color, typeface and shadow settings in fields. Each public
 * setter stores its value and then calls refreshLabel, which pushes every stored setting onto the
 * child in one pass, so the fields rather than the child are the source of truth. A separate
 * TextPaint mirrors the text size and typeface so callers can measure text bounds without going
 * through the child view. The shadow radius is kept either as a ratio of the text size or as fixed
 * pixels, depending on which setShadow family was called last.
 */
package com.privodex.ui.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;

public class TextLabel extends ViewGroup {

    private final String TAG = "JBGLCaptureLabelView";

    /**
     * Public flag for callers; initLayout sets it to true during construction and nothing in this
     * class reads it.
     */
    public boolean shown = false;

    public TextAutoResizeView label;

    private String labelText = "";

    /**
     * Text size in pixels; it reaches the child through COMPLEX_UNIT_PX and also goes to
     * textPaint, so both measure with the same size.
     */
    private float textSize;
    private Integer textColor;
    private Typeface textTypeface;
    /**
     * Passed with the typeface to the child view only; textPaint never receives the style, so
     * getTextBounds measures with the plain typeface.
     */
    private int textStyle = Typeface.NORMAL;
    private TextPaint textPaint;

    private Integer shadowTextColor = Color.BLACK;
    /**
     * When true, shadowRadius holds a multiplier of textSize that is applied on every refresh;
     * when false, it holds an already converted pixel radius.
     */
    private boolean shadowRadiusRatioMode = true;
    private float shadowRadius = 0;
    /**
     * Multiplies the alpha of shadowTextColor in refreshLabel; the overloads without an opacity
     * argument keep this stored value, which starts at 0.4.
     */
    private float shadowOpacity = 0.4f;
    private AGPointF shadowOffset;

    /**
     * initLayout must run before initLabel, because initLabel copies textSize, textColor and
     * textTypeface into the child and would otherwise read unset fields.
     */
    public TextLabel(Context context) {
        super(context);
        this.initLayout();
        this.initLabel(context);
        this.addView(this.label);
    }

    private void initLayout() {

        this.textSize = GlobalResource.getDimension("capture_label_notice_text_size");
        this.textColor = Color.WHITE;
        this.shown = true;

        this.shadowOffset = new AGPointF(0.0f, 0.0f);

        this.textTypeface = Typeface.DEFAULT;

        this.textPaint = new TextPaint();
        this.textPaint.setTextSize(this.textSize);
        this.textPaint.setTypeface(this.textTypeface);
    }

    private void initLabel(Context context) {

        this.label = new TextAutoResizeView(context);

        // setTextAlignment exists only from API 17; TEXT_ALIGNMENT_GRAVITY makes the gravity set
        // just below decide text placement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.label.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
        }
        this.label.setGravity(Gravity.CENTER);

        this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        this.label.setTextColor(this.textColor);
        this.label.setSingleLine(true);
        this.label.setTypeface(this.textTypeface, this.textStyle);
        // Dropping the font padding keeps the glyphs closer to the child's exact bounds, which are
        // forced to match this group's size.
        this.label.setIncludeFontPadding(false);
    }

    /**
     * View MEASURE
     */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The child is measured EXACTLY at this group's own measured size, so the child always
        // fills the group regardless of text length.
        this.label.measure(View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Converts the group's frame to local coordinates so the child covers the full width r - l
        // and height b - t from the origin.
        this.label.layout(0, 0, r - l, b - t);
    }

    /**
     * Public
     */

    public void setShadowRatio(float shadowRadiusRatio, int shadowTextColor) {
        // Short overloads use a zero offset; this one also keeps the current shadowOpacity.
        this.setShadowRatio(shadowRadiusRatio, 0.0f, 0.0f, shadowTextColor, this.shadowOpacity);
    }

    public void setShadowRatio(float shadowRadiusRatio, int shadowTextColor, float shadowOpacity) {
        this.setShadowRatio(shadowRadiusRatio, 0.0f, 0.0f, shadowTextColor, shadowOpacity);
    }

    public void setShadowRatio(float shadowRadiusRatio, float shadowOffsetX, float shadowOffsetY, int shadowTextColor, float shadowOpacity) {

        this.shadowRadiusRatioMode = true;

        // Stored as a raw ratio, so a later setTextSize rescales the shadow automatically, for
        // example ratio 0.1 at 40 px text gives a 4 px radius.
        this.shadowRadius = shadowRadiusRatio;
        this.shadowOffset.set(shadowOffsetX, shadowOffsetY);
        this.shadowTextColor = shadowTextColor;
        this.shadowOpacity = shadowOpacity;

        this.refreshLabel();
    }

    public void setShadowDp(float shadowRadiusDp, int shadowTextColor) {
        this.setShadowDp(shadowRadiusDp, 0.0f, 0.0f, shadowTextColor, this.shadowOpacity);
    }

    public void setShadowDp(float shadowRadiusDp, int shadowTextColor, float shadowOpacity) {
        this.setShadowDp(shadowRadiusDp, 0.0f, 0.0f, shadowTextColor, shadowOpacity);
    }

    public void setShadowDp(float shadowRadiusDp, float shadowOffsetX, float shadowOffsetY, int shadowTextColor, float shadowOpacity) {

        this.shadowRadiusRatioMode = false;

        // Converted to pixels once here; later text size changes leave this radius unchanged.
        this.shadowRadius = GlobalResource.getPx(shadowRadiusDp);
        this.shadowOffset.set(shadowOffsetX, shadowOffsetY);
        this.shadowTextColor = shadowTextColor;
        this.shadowOpacity = shadowOpacity;

        this.refreshLabel();
    }

    /**
     * Goes straight to the child and is not stored, so refreshLabel never resets it.
     */
    public void setGravity(int gravity) {
        this.label.setGravity(gravity);
    }

    public void setText(String text) {
        this.labelText = text;
        this.refreshLabel();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.textPaint.setTextSize(this.textSize);
        this.refreshLabel();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.refreshLabel();
    }

    public void setTypeface(Typeface typeface) {
        this.textTypeface = typeface;
        this.textPaint.setTypeface(this.textTypeface);
        this.refreshLabel();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.textTypeface = typeface;
        this.textStyle = style;
        this.textPaint.setTypeface(this.textTypeface);
        this.refreshLabel();
    }

    public String getText() {
        return this.labelText;
    }

    public String getLabelText() {
        return this.labelText;
    }

    /**
     * After onMeasure this equals the group's measured width, not the width of the text itself;
     * use getTextBounds for the text extent.
     */
    public int getTextMeasuredWidth() {
        return this.label.getMeasuredWidth();
    }

    public int getTextMeasuredHeight() {
        return this.label.getMeasuredHeight();
    }

    public Rect getTextBounds() {
        return getTextBounds(this.labelText);
    }

    /**
     * text must be non-null because its length is read; the Rect is relative to the drawing origin
     * on the baseline, so top is usually negative.
     */
    public Rect getTextBounds(String text) {

        Rect bounds = new Rect();
        this.textPaint.getTextBounds(text, 0, text.length(), bounds);

        return bounds;
    }

    public TextPaint getTextPaint() {
        return this.textPaint;
    }

    public Rect getTextMeasuredBounds() {
        return getTextMeasuredBounds(this.labelText);
    }

    /**
     * Shifts a positive left or top inset into the size so the box starts at 0, for example bounds
     * left 3, right 50 become left 0, right 53; a negative top is left unchanged.
     */
    public Rect getTextMeasuredBounds(String text) {

        Rect bounds = this.getTextBounds(text);

        if (bounds.left > 0) {
            bounds.right += bounds.left;
            bounds.left = 0;
        }

        if (bounds.top > 0) {
            bounds.bottom += bounds.top;
            bounds.top = 0;
        }

        return bounds;
    }

    public void refreshLabel() {

        // The null check means a call made before initLabel has created the child does nothing.
        if (this.label != null) {

            this.label.setText(this.labelText);
            this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            this.label.setTextColor(this.textColor);
            this.label.setTypeface(this.textTypeface, this.textStyle);

            // A zero radius means no shadow; ratio and pixel modes both use zero for that.
            if (this.shadowRadius != 0) {

                // Only the alpha is scaled by opacity, for example an opaque black (alpha 255) at
                // opacity 0.4 gives alpha 102 after the int cast.
                int shadowAlpha = (int) (Color.alpha(this.shadowTextColor) * this.shadowOpacity);
                int shadowRed = Color.red(this.shadowTextColor);
                int shadowGreen = Color.green(this.shadowTextColor);
                int shadowBlue = Color.blue(this.shadowTextColor);

                float shadowRadius;
                if (this.shadowRadiusRatioMode) {
                    // In ratio mode the radius follows the current size, for example 30 px text
                    // with ratio 0.2 gives 6 px.
                    shadowRadius = this.textSize * this.shadowRadius;
                } else {
                    shadowRadius = this.shadowRadius;
                }

                // Radii above 25 are capped at 25.
                if (shadowRadius > 25) {
                    shadowRadius = 25;
                } else if (this.shadowRadius < 0) {
                    shadowRadius = 0;
                }

                this.label.setShadowLayer(shadowRadius, this.shadowOffset.x, this.shadowOffset.y, Color.argb(shadowAlpha, shadowRed, shadowGreen, shadowBlue));
            } else {
                // Radius 0 clears any shadow layer left over from an earlier refresh.
                this.label.setShadowLayer(0, 0, 0, Color.BLACK);
            }
        }
    }
}
