/*
 * Static helpers that show, hide and place notices on a Commander's layouts. Each showNotice
 * variant turns its arguments into an OptionMap of string keys such as "margin", "insets", "hide",
 * "center", "animated" and the shadow settings, then hands it to Notice.showNotice. Non-centered
 * variants default their margin to the Commander's notice height plus an offset, and can default
 * their bottom inset to the overlay's bottom height so the notice clears the overlay. The
 * title-and-description variants all funnel into one OptionMap method that builds a two-label view
 * and shows it in place of plain text.
 */
package com.privodex.av.edit;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.OptionMap;
import com.privodex.ui.Notice;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.TextLabel;

public class CommanderAddNotice {

    // For Avoiding Overlay Layout
    public static AGSize getNoticeMargin(Commander instance) {
        // Width is 0 and height is the default plus the offset; for example, a default of 40 and
        // an offset of 10 give AGSize(0, 50).
        return new AGSize(0, instance.defaultNoticeMarginHeight() + instance.getNoticeMarginOffset());
    }

    public static Rect getNoticeInset(Commander instance) {

        int bottomOffset = 0;
        // The bottom inset equals the overlay's bottom height only while that layout is shown;
        // otherwise all four insets are 0.
        if (instance.getShownOverlayBottomLayout()) {
            bottomOffset = instance.getOverlayLayoutBottomHeight();
        }

        return new Rect(0, 0, 0, bottomOffset);
    }

    public static void showNotice(Commander instance, String text) {
        // Not centered, not hiding, not animated, so the margin branch of the boolean overload is
        // taken.
        showNotice(instance, text, false, false, false);
    }

    public static void showNotice(Commander instance, String text, AGSize margin, boolean hides, boolean animated) {
        // The base layout serves as both container and content view, and the completion Runnable
        // does nothing.
        Notice.showNotice(
                instance.getBaseLayout(),
                instance.getBaseLayout(),
                text,
                OptionMap.getMap(
                        "margin", margin,
                        "hide", hides,
                        "animated", animated
                ),
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }
        );
    }

    /**
     * Unlike the base-layout variants, this one uses the caller's layout and content view and adds
     * a 1.5 shadow radius at full opacity.
     */
    public static void showNotice(Commander instance, ViewGroup layout, View contentView, String text, AGSize margin, Rect inset, boolean hides, boolean animated) {
        Notice.showNotice(
                layout,
                contentView,
                text,
                OptionMap.getMap(
                        "margin", margin,
                        "hide", hides,
                        "insets", inset,
                        "animated", animated,

                        "shadowRadius", 1.5f,
                        "shadowOpacity", 1.f
                ),
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }
        );
    }

    public static void showNotice(Commander instance, String text, boolean usesCenter, boolean hides, boolean animated) {
        // The centered branch sends no margin; otherwise the margin comes from getNoticeMargin.
        if (usesCenter) {
            Notice.showNotice(
                    instance.getBaseLayout(),
                    instance.getBaseLayout(),
                    text,
                    OptionMap.getMap(
                            "hide", hides,
                            "center", usesCenter,
                            "animated", animated
                    ),
                    new Runnable() {
                        @Override
                        public void run() {
                        }
                    }
            );
        } else {
            showNotice(instance, text, CommanderAddNotice.getNoticeMargin(instance), hides, animated);
        }
    }

    public static void showNotice(Commander instance, ViewGroup layout, View contentView, String text, boolean usesCenter, boolean hides, boolean animated) {
        if (usesCenter) {
            // The centered branch shows on the base layout and ignores the passed layout and
            // contentView, which are used only by the non-centered branch, together with the
            // overlay-aware inset.
            Notice.showNotice(
                    instance.getBaseLayout(),
                    instance.getBaseLayout(),
                    text,
                    OptionMap.getMap(
                            "hide", hides,
                            "center", usesCenter,
                            "animated", animated,

                            "shadowRadius", 1.5f,
                            "shadowOpacity", 1.f
                    ),
                    new Runnable() {
                        @Override
                        public void run() {
                        }
                    }
            );
        } else {
            CommanderAddNotice.showNotice(instance, layout, contentView, text, CommanderAddNotice.getNoticeMargin(instance), getNoticeInset(instance), hides, animated);
        }
    }

    public static void showNotice(Commander instance, String text, AGSize margin, Rect inset, boolean hides, boolean animated) {
        // The Notice overload used here takes no completion callback.
        Notice.showNotice(
                instance.getBaseLayout(),
                instance.getBaseLayout(),
                text,
                OptionMap.getMap(
                        "margin", margin,
                        "insets", inset,
                        "hide", hides,
                        "animated", animated
                )
        );
    }

    public static void showNotice(Commander instance, String text, boolean usesCenter, Rect inset, boolean hides, boolean animated) {
        // usesCenter is passed as the "center" value as given; no margin is sent.
        Notice.showNotice(
                instance.getBaseLayout(),
                instance.getBaseLayout(),
                text,
                OptionMap.getMap(
                        "center", usesCenter,
                        "insets", inset,
                        "hide", hides,
                        "animated", animated
                )
        );
    }

    /**
     * Shows against mContentLayout rather than the base layout, hides by itself, adds 25-pixel top
     * and bottom insets and a lighter shadow (radius 1.0 at 0.4 opacity).
     */
    public static void showNoticeAtCenter(Commander instance, String text) {
        Notice.showNotice(
                instance.getBaseLayout(),
                instance.mContentLayout,
                text,
                OptionMap.getMap(
                        "hide", true,
                        "center", true,
                        "insets", new Rect(0, 25, 0, 25),
                        "animated", true,

                        "shadowRadius", 1.f,
                        "shadowOpacity", 0.4f,
                        "font", Notice.getFontSize(Notice.Type.CENTER_MIDDLE))
        );
    }

    public static void showNoticeAtCenter(Commander instance, String title, String text) {
        // Uses fixed sizes converted through GR.pxInt and sets no verticalAlignment, so the
        // OptionMap overload centers the notice.
        showNoticeAtCenter(instance, title, text,
                OptionMap.getMap(
                        "width", GR.pxInt(300.f),
                        "height", GR.pxInt(60.f),
                        "titleLabelHeight", GR.pxInt(40.f),
                        "descriptionLabelHeight", GR.pxInt(20.f),
                        "descriptionPosition", 0.9f,
                        "titleLabelFontSize", Notice.getFontSize(Notice.Type.CENTER_MIDDLE),
                        "descriptionLabelFontSize", Notice.getFontSize(Notice.Type.CENTER_SMALL)
                ));
    }

    public static void showNoticeAtCenter(Commander instance, String title, String text, VerticalAlignment alignment) {
        // Same sizes as the two-string overload, plus the alignment and a 1.5 shadow radius at
        // full opacity.
        showNoticeAtCenter(instance, title, text,
                OptionMap.getMap(
                        "width", GR.pxInt(300.f),
                        "height", GR.pxInt(60.f),
                        "titleLabelHeight", GR.pxInt(40.f),
                        "descriptionLabelHeight", GR.pxInt(20.f),
                        "descriptionPosition", 0.9f,
                        "titleLabelFontSize", Notice.getFontSize(Notice.Type.CENTER_MIDDLE),
                        "descriptionLabelFontSize", Notice.getFontSize(Notice.Type.CENTER_SMALL),
                        "verticalAlignment", alignment,
                        "shadowRadius", 1.5f,
                        "shadowOpacity", 1.f
                ));
    }

    public static void showNoticeAtCenter(Commander instance, String title, String text, OptionMap option) {
        // Expects every size and font key set by the two preset overloads above; those values set
        // the layout and labels directly.
        int width = option.getInt("width");
        int height = option.getInt("height");
        int titleHeight = option.getInt("titleLabelHeight");
        int textHeight = option.getInt("descriptionLabelHeight");
        float textPosition = option.getFloat("descriptionPosition");
        float titleSize = option.getFloat("titleLabelFontSize");
        float textSize = option.getFloat("descriptionLabelFontSize");
        float shadowBlurRadius = option.getFloat("shadowRadius");
        float shadowAlpha = option.getFloat("shadowOpacity");
        // Any alignment other than TOP, including none, ends up centered below.
        VerticalAlignment alignment = (VerticalAlignment) option.get("verticalAlignment");

        RefConstraintLayout titleLayout = new RefConstraintLayout(instance.getContext());
        // The container's width and height come from the option map; both labels use its full
        // width.
        titleLayout.setLayoutParams(new ViewGroup.LayoutParams(
                width,
                height));

        TextLabel titleLabel = new TextLabel(instance.getContext());
        ConstraintLayout.LayoutParams titleLabelParams = new ConstraintLayout.LayoutParams(
                width,
                titleHeight);
        titleLabelParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        titleLabel.setLayoutParams(titleLabelParams);
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        titleLabel.setText(title);
        titleLabel.setTextSize(titleSize);
        // Opacity in the range 0 to 1 is scaled to an alpha from 0 to 255 on black; for example,
        // 0.4 gives 102 and 1.0 gives 255.
        titleLabel.setShadowDp(shadowBlurRadius, Color.argb((int) (255 * shadowAlpha), 0, 0, 0));
        titleLayout.addView(titleLabel);

        TextLabel labelDescription = new TextLabel(instance.getContext());
        ConstraintLayout.LayoutParams labelDescriptionParams = new ConstraintLayout.LayoutParams(
                width,
                textHeight);
        labelDescriptionParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        // The description is pushed down by a share of the title height; for example, a 40-pixel
        // title at 0.9 puts it 36 pixels down, overlapping the title's lower part.
        labelDescriptionParams.topMargin = (int) (titleHeight * textPosition);
        labelDescription.setLayoutParams(labelDescriptionParams);
        labelDescription.setTextColor(Color.WHITE);
        labelDescription.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        labelDescription.setText(text);
        labelDescription.setTextSize(textSize);
        labelDescription.setShadowDp(shadowBlurRadius, Color.argb((int) (255 * shadowAlpha), 0, 0, 0));
        titleLayout.addView(labelDescription);

        // These settings apply to every title notice: it hides by itself, is animated and uses a
        // 0.7 duration.
        OptionMap noticeOption = OptionMap.getMap(
                "hide", true,
                "duration", 0.7f,
                "inset", new Rect(0, 25, 0, 25),
                "animated", true);
        if (alignment == VerticalAlignment.TOP) {
            // TOP places the notice centre at half the play layout's width and 35% of its height;
            // for example, 1080 by 1920 gives (540, 672). Both sizes are 0 until the layout has
            // been measured.
            int x = (int) (instance.mPlayLayout.getWidth() * 0.5);
            int y = (int) (instance.mPlayLayout.getHeight() * 0.35);
            noticeOption.put("centerPoint", new Point(x, y));
        } else {
            noticeOption.put("center", true);

        }

        // The built view is passed in place of text and placed relative to mPlayLayout within the
        // base layout.
        Notice.showNotice(
                instance.getBaseLayout(),
                instance.mPlayLayout,
                titleLayout,
                noticeOption,
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }
        );
    }

    public static void hideAllNotice() {
        Notice.hideAllNotice();
    }

    /**
     * Only TOP changes placement in showNoticeAtCenter; MIDDLE and BOTTOM both center the notice.
     */
    public enum VerticalAlignment {
        TOP, MIDDLE, BOTTOM
    }

}
