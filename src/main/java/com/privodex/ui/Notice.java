/*
 * Shows short-lived notice overlays on a parent ViewGroup, placed relative to a view's or rect's
 * bounds or to a given point, and can fade them in and remove them after a delay. Each core
 * showNotice variant first calls hideAllNotice to clear earlier notices. It then builds or takes
 * the notice view, adds it to mainLayout and records it in the shared static noticeLayouts list
 * through addViewToParent, so a later call or hideAllNotice can remove it. Overloads that take a
 * View turn it into a rect on mainLayout with PositionUtil, and the positional overloads pack
 * their arguments into a settings map for the map-driven text variant.
 */
package com.privodex.ui;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.TextLabel;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static helpers and the static noticeLayouts list, so every notice in the process
 * shares one list and one "current notice" state.
 */
public class Notice {

    private static final String TAG = "Notice";

    /**
     * Size presets read by getFontSize, which maps any value without a branch of its own to the
     * DEFAULT size.
     */
    public enum Type {
        DEFAULT,
        CENTER_LARGE,
        CENTER_MIDDLE,
        CENTER_SMALL,
        SEMI_LARGE,
    }

    public static float getDefaultFontSize() {
        return getFontSize(Type.DEFAULT);
    }

    /**
     * Phones and larger screens get different pixel sizes only for CENTER_LARGE (40 vs 80) and
     * SEMI_LARGE (28 vs 48); the other presets pass one fixed value to GlobalResource.getPx. For
     * example, DEFAULT and any unmatched type resolve to getPx(18).
     */
    public static float getFontSize(Type type) {
        if (type == Type.CENTER_LARGE) {
            if (GlobalFeature.getScreenType().isPhone()) {
                return GlobalResource.getPx(40.0f);
            } else {
                return GlobalResource.getPx(80.0f);
            }
        } else if (type == Type.SEMI_LARGE) {
            if (GlobalFeature.getScreenType().isPhone()) {
                return GlobalResource.getPx(28.0f);
            } else {
                return GlobalResource.getPx(48.0f);
            }
        } else if (type == Type.CENTER_MIDDLE) {
            return GlobalResource.getPx(25.0f);
        } else if (type == Type.CENTER_SMALL) {
            return GlobalResource.getPx(15.0f);
        } else {
            return GlobalResource.getPx(18.0f);
        }
    }

    /**
     * Shrinks rect inward by each inset edge into a new Rect, leaving the input unchanged; e.g.
     * rect (0,0,400,200) with insets (10,20,10,0) gives (10,20,390,200). Negative insets grow the
     * rect, and nothing stops the result from inverting when the insets exceed its size.
     */
    public static Rect getEdgeInsetsInsetRect(Rect rect, Rect edgeInsets) {
        return new Rect(rect.left + edgeInsets.left, rect.top + edgeInsets.top, rect.right - edgeInsets.right, rect.bottom - edgeInsets.bottom);
    }

    /**
     * Draws a filled rounded rectangle used as the translucent backing behind notice text; the
     * rect is fixed at construction and is not updated if the view is resized.
     */
    public static class ShapeView extends View {

        private RectF roundRectF;
        private Paint paint;

        public ShapeView(Context context, RectF roundRectF){
            super(context);

            this.roundRectF = roundRectF;

            this.paint = new Paint();
            paint.setAntiAlias(true);
            // An alpha of (int)(255 * 0.6) = 153 gives a black fill at about 60% opacity.
            paint.setColor(Color.argb((int) (255 * 0.6f), 0, 0, 0));
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Corner radii are 4 pixels on both axes, not density-scaled.
            canvas.drawRoundRect(roundRectF, 4.0f, 4.0f, paint);
        }

    }

    /**
     * Views currently shown as notices; created lazily by initNoticeLayouts and null until the
     * first showNotice call, so hideAllNotice and the removal helpers guard for that.
     */
    public static ArrayList<View> noticeLayouts;

    /**
     * Idempotent, so every showNotice variant can call it first without discarding views already
     * tracked.
     */
    public static void initNoticeLayouts() {
        if (noticeLayouts == null) {
            noticeLayouts = new ArrayList<>();
        }
    }

    /**
     * Detaches every tracked notice from whatever ViewGroup holds it, whether or not its timers
     * have fired. A delayed hide from an earlier notice still runs later: it finds no parent and
     * no list entry, so it only resets alpha and calls that notice's completion.
     */
    public static void hideAllNotice() {
        if (noticeLayouts != null) {
            for (View layout : noticeLayouts) {
                if (layout.getParent() != null && layout.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) layout.getParent();
                    if (parent != null) {
                        parent.removeView(layout);
                    }
                }
                // Set to GONE as well as detached, so a view the caller reuses stays hidden until
                // made visible again.
                layout.setVisibility(View.GONE);
            }

            // Cleared after the loop rather than per item, since removing entries while iterating
            // the same list would throw ConcurrentModificationException.
            noticeLayouts.clear();
        }
    }

    public static View showNotice(ViewGroup mainLayout, View v, ViewGroup tempNotice, HashMap<String, Object> settings) {
        return showNotice(mainLayout, PositionUtil.getRawRectOnParent(v, mainLayout), tempNotice, settings, null);
    }

    public static View showNotice(ViewGroup mainLayout, View v, ViewGroup tempNotice, HashMap<String, Object> settings,
                                  Runnable completion) {
        return showNotice(mainLayout, PositionUtil.getRawRectOnParent(v, mainLayout), tempNotice, settings, completion);
    }

    public static View showNotice(final ViewGroup mainLayout, Rect rect, final ViewGroup tempNotice,
                                  HashMap<String, Object> settings) {
        return showNotice(mainLayout, rect, tempNotice, settings, null);
    }

    /**
     * Shows a caller-built notice view: it is positioned and given the show/hide behaviour from
     * settings, but not sized or styled here. tempNotice must have layout params with explicit
     * width and height, because centring divides those values by two. It must also have no parent
     * when added, unless it was a tracked notice just detached by hideAllNotice, since addView
     * throws IllegalStateException for a view that already has one.
     */
    public static View showNotice(final ViewGroup mainLayout, Rect rect, final ViewGroup tempNotice,
                                  HashMap<String, Object> settings, final Runnable completion) {

        initNoticeLayouts();

        hideAllNotice();

        // AGSize holds the pixel offset added to the computed centre; width shifts x and height
        // shifts y.
        AGSize margin = settings.containsKey("margin") ? (AGSize) settings.get("margin") : new AGSize(0, 0);

        Rect edgeInsets = (Rect) settings.get("insets");

        Point center = null;

        // An explicit "centerPoint" is used as given, and "margin" and the rect are ignored for
        // placement.
        if (settings.containsKey("centerPoint")) {
            center = (Point) settings.get("centerPoint");

        } else {
            center = new Point(rect.centerX(), rect.centerY());

            Rect rectModified = new Rect(rect);

            if (settings.containsKey("center")) {
                center = new Point(center.x + margin.width, center.y + margin.height);

            } else {
                // Without "center", the notice's vertical middle sits on the rect's bottom edge
                // plus the margin. For example, rect (100,100,300,180) with margin (0,10) gives
                // centre (200,190).
                center = new Point(center.x + margin.width, rectModified.bottom + margin.height);
            }
        }


        boolean hide = false;
        boolean showAnimated = false;
        boolean hideAnimated = false;

        // Without a "hide" key the notice stays until hideAllNotice or the next showNotice removes
        // it. With "hide" but no "animated", both "showAnimated" and "hideAnimated" must be
        // present as Booleans, since unboxing a missing value throws NullPointerException.
        if (settings.containsKey("hide")) {
            hide = (boolean) settings.get("hide");

            if (settings.containsKey("animated")) {
                showAnimated = hideAnimated = (boolean) settings.get("animated");

            } else {
                showAnimated = (boolean) settings.get("showAnimated");
                hideAnimated = (boolean) settings.get("hideAnimated");
            }
        }

        // Must be a Float if supplied, because a Double fails the cast; it is passed to
        // GlobalThread.runAsync and GlobalAnimator.animateViews, defaulting to 0.7f.
        final float duration = settings.containsKey("duration") ? (Float) settings.get("duration") : 0.7f;

        // add
        addViewToParent(tempNotice, mainLayout);

        // Centres the notice on the point; e.g. centre (200,300) with a 320 by 62 layout gives x =
        // 40 and y = 269, with integer division on the halves.
        tempNotice.setX(center.x - tempNotice.getLayoutParams().width / 2);
        tempNotice.setY(center.y - tempNotice.getLayoutParams().height / 2);

        final View tempNoticeLayout = tempNotice;


        if (hide) {
            // With no animation at all, the notice is shown fully opaque and a single delayed task
            // hides it, detaches it and runs the completion.
            if (!showAnimated && !hideAnimated) {
                tempNotice.setAlpha(1.0f);

                GlobalThread.runAsync(new Runnable() {
                    @Override
                    public void run () {
                        tempNoticeLayout.setAlpha(0.0f);

                        removeViewFromParent(tempNoticeLayout);

                        if (completion != null) {
                            completion.run();
                        }
                    }
                }, duration);

            } else {
                // Fades to alpha 0 through GlobalAnimator, then detaches the view and runs the
                // completion only once the fade has ended.
                Runnable hideAnimation = new Runnable() {
                    @Override
                    public void run () {

                        GlobalAnimator.setCurrentCurveType(GlobalAnimator.Interpolator.CurveType.Linear);

                        GlobalAnimator.animateViews(0.2f, duration, new GlobalAnimator.AnimatorsCallback() {
                            @Override
                            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> animList) {
                                vvhList.add(GlobalAnimator.getVVH(tempNoticeLayout, GlobalAnimator.getAlphaHolder(0.0f)));
                            }
                        }, new Runnable() {
                            @Override
                            public void run () {
                                removeViewFromParent(tempNoticeLayout);

                                if (completion != null) {
                                    completion.run();
                                }
                            }
                        });
                    }
                };

                // Waits the notice's duration, then drops it at once with no fade, for the cases
                // where only the show is animated.
                Runnable hideNoAnimation = new Runnable() {
                    @Override
                    public void run () {
                        GlobalThread.runAsync(new Runnable() {
                            @Override public void run () {
                                tempNoticeLayout.setAlpha(0.0f);

                                removeViewFromParent(tempNoticeLayout);

                                if (completion != null) {
                                    completion.run();
                                }
                            }
                        }, duration);
                    }
                };


                // Starts from alpha 0 and fades in, then the end callback chains into one of the
                // hide runnables. The curve type is set just before animateViews because it lives
                // in GlobalAnimator's shared state rather than being passed to the call, and
                // hideAnimation switches it to Linear for the fade-out.
                if (showAnimated) {
                    tempNotice.setAlpha(0.0f);

                    GlobalAnimator.setCurrentCurveType(GlobalAnimator.Interpolator.CurveType.Cubic);

                    final boolean hideAfterShow = hideAnimated;

                    GlobalAnimator.animateViews(0.2f,
                            new GlobalAnimator.AnimatorsCallback() {
                                @Override
                                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> animList) {
                                    vvhList.add(GlobalAnimator.getVVH(tempNoticeLayout, GlobalAnimator.getAlphaHolder(1.0f)));
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run () {
                                    if (hideAfterShow) {
                                        hideAnimation.run();
                                    } else {
                                        hideNoAnimation.run();
                                    }
                                }
                            });
                } else {
                    tempNotice.setAlpha(1.0f);

                    if (hideAnimated) {
                        hideAnimation.run();
                    } else {
                        hideNoAnimation.run();
                    }
                }
            }
        }

        return tempNotice;
    }

    public static View showNotice(ViewGroup mainLayout, View v, String text, HashMap<String, Object> settings) {
        return showNotice(mainLayout, PositionUtil.getRawRectOnParent(v, mainLayout), text, settings, null);
    }
    public static View showNotice(ViewGroup mainLayout, View v, String text, HashMap<String, Object> settings,
                                  Runnable completion) {
        return showNotice(mainLayout, PositionUtil.getRawRectOnParent(v, mainLayout), text, settings, completion);
    }

    public static View showNotice(final ViewGroup mainLayout, Rect rect, String text,
                                  HashMap<String, Object> settings) {
        return showNotice(mainLayout, rect, text, settings, null);
    }
    
    /**
     * Builds a text notice from settings: a container sized from the font, one white label per
     * line of text, and an optional translucent backing. It then places the container and applies
     * the same show/hide handling as the ViewGroup variant. Keys read are "font"/"fontSize",
     * "margin", "insets", "centerPoint", "center", "centerVertical", "hide",
     * "animated"/"showAnimated"/"hideAnimated", "duration", "background", "shadowRadius" and
     * "shadowOpacity". Numeric values must be Float.
     */
    public static View showNotice(final ViewGroup mainLayout, Rect rect, String text,
                                  HashMap<String, Object> settings, final Runnable completion) {

        initNoticeLayouts();

        hideAllNotice();

        // "font" takes precedence over "fontSize"; with neither, getPx(16) is used.
        float fontSize = settings.containsKey("font") ? (Float) settings.get("font") :
                (settings.containsKey("fontSize") ?
                        (Float) settings.get("fontSize") : GlobalResource.getPx(16.0f));

        AGSize margin = settings.containsKey("margin") ? (AGSize) settings.get("margin") : new AGSize(0, 0);

        // A missing "insets" becomes zero insets, so the rect is used unchanged below.
        Rect edgeInsets = (Rect) settings.get("insets");
        if (edgeInsets == null) {
            edgeInsets = new Rect(0, 0, 0, 0);
        }

        Point center = null;
        int centerWidth = 0;

        // With an explicit centre there is no rect to take a width from, so the notice width is
        // fixed at getPxInt(320).
        if (settings.containsKey("centerPoint")) {
            center = (Point) settings.get("centerPoint");
            centerWidth = GlobalResource.getPxInt(320.0f);

        } else {
            // The notice takes the width of the inset rect and is centred within it.
            Rect rectModified = getEdgeInsetsInsetRect(new Rect(rect), edgeInsets);

            centerWidth = rectModified.width();

            center = new Point(rectModified.centerX(), rectModified.centerY());

            if (settings.containsKey("center")) {
                center = new Point(center.x + margin.width, center.y + margin.height);

            } else if (settings.containsKey("centerVertical")) {
                // "centerVertical" is a fraction of the inset rect's height measured from its top;
                // e.g. top 100, height 200, value 0.25 and margin height 5 give y = 100 + 50 + 5 =
                // 155.
                center = new Point(center.x + margin.width, (int) (rectModified.top + rectModified.height() *
                        (Float) settings.get("centerVertical") + margin.height));

            } else {
                // Default placement puts the notice's vertical middle on the inset rect's bottom
                // edge, offset by the margin.
                center = new Point(center.x + margin.width, rectModified.bottom + margin.height);
            }
        }

        boolean hide = false;
        boolean showAnimated = false;
        boolean hideAnimated = false;

        if (settings.containsKey("hide")) {
            hide = (boolean) settings.get("hide");

            if (settings.containsKey("animated")) {
                showAnimated = hideAnimated = (boolean) settings.get("animated");

            } else {
                showAnimated = (boolean) settings.get("showAnimated");
                hideAnimated = (boolean) settings.get("hideAnimated");
            }
        }

        final float duration = settings.containsKey("duration") ? (Float) settings.get("duration") : 0.7f;

        // only the presence of the key matters, not its value
        boolean hasBackground = settings.containsKey("background");

        // create layout
        final Context context = mainLayout.getContext();
        // The base height holds two lines of text plus getPxInt(4); the loop below may enlarge it
        // for multi-line text but never shrinks it.
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(centerWidth,
                (int) (2 * fontSize + GlobalResource.getPxInt(4.0f)));

        // create of temp layout
        final View tempNotice = new RefConstraintLayout(context);
        tempNotice.setLayoutParams(params);

        // Height starts at 0 and is set after the labels are laid out, once their total is known.
        ConstraintLayout.LayoutParams labelLayoutParams =
                new ConstraintLayout.LayoutParams(centerWidth, 0);
        ViewGroup labelLayout = new RefConstraintLayout(context);
        labelLayout.setLayoutParams(labelLayoutParams);

        ((RefConstraintLayout) tempNotice).addView(labelLayout);

        // add label
        String[] separated = text.split("\n");

        // Collected per line but not read again in this method.
        ArrayList<View> labels = new ArrayList<View>();
        float height = 0;

        // These casts unbox, so a value stored as Double rather than Float throws
        // ClassCastException.
        float shadowRadius = settings.containsKey("shadowRadius") ?
                (float) settings.get("shadowRadius") : 1.5f;
        float shadowOpacity = settings.containsKey("shadowOpacity") ?
                (float) settings.get("shadowOpacity") : 0.8f;

        // Lines come from String.split, which drops trailing empty strings: "a\n\n" gives one
        // line, and an empty text still gives one empty label.
        for (String str : separated) {
            // set label
            ConstraintLayout.LayoutParams label_Params =
                    new ConstraintLayout.LayoutParams(centerWidth, tempNotice.getLayoutParams().height);

                // Every label gets the full base height, and the next one starts getPxInt(10)
                // lower than that height, so consecutive labels overlap by that amount.
                TextLabel label = new TextLabel(context);
                label.setLayoutParams(label_Params);
                label.setTextSize(fontSize);
                label.setTextColor(Color.WHITE);
                label.setText(str);
                // Shadow alpha is the opacity scaled to 0–255, e.g. the default 0.8 gives 204.
                label.setShadowDp(shadowRadius, Color.argb((int) (shadowOpacity * 255), 255, 0, 0));
                // Stacks each line at the running height; with a 36-pixel label height and a
                // 10-pixel step reduction, lines start at 0, 26, 52 and so on.
                label.setY(height);

                labelLayout.addView(label);
                labels.add(label);

                // adjust height;
                height += label_Params.height - GlobalResource.getPxInt(10.0f);
        }

        // Adds back the overlap removed from the last label. With font 16, and getPxInt returning
        // its argument, two lines give 26 + 26 + 10 = 62, while one line gives 36, matching the
        // base height.
        height += GlobalResource.getPxInt(10.0f);
        labelLayout.getLayoutParams().height = (int) height;

        // Only grows the container to fit the stacked labels; e.g. 62 replaces a base height of
        // 36, while a single line leaves it unchanged.
        if (height >= tempNotice.getLayoutParams().height) {
            tempNotice.getLayoutParams().height = (int) height;
        }

        // The backing shape is added to the label container, so it shares the labels' width and
        // their computed total height.
        if (hasBackground) {

            // The drawn rectangle is getPxInt(10) narrower than the view holding it and starts at
            // the left edge, so the right strip stays uncovered.
            RectF roundRectF = new RectF(0, 0, (labelLayout.getLayoutParams().width - GlobalResource.getPxInt(10.0f)), labelLayout.getLayoutParams().height);
            final ViewGroup.LayoutParams background_Params = new ViewGroup.LayoutParams(
                    labelLayout.getLayoutParams().width, labelLayout.getLayoutParams().height);

            ShapeView backgroundShape = new ShapeView(context, roundRectF);
            backgroundShape.setLayoutParams(background_Params);

            // Inserted at index 0 so it is drawn first, behind the labels already added.
            labelLayout.addView(backgroundShape, 0);
        }


        // add
        addViewToParent(tempNotice, mainLayout);

        // Placement uses the final container size, so multi-line notices stay centred on the
        // chosen point.
        tempNotice.setX(center.x - tempNotice.getLayoutParams().width / 2);
        tempNotice.setY(center.y - tempNotice.getLayoutParams().height / 2);

        final View tempNoticeLayout = tempNotice;


        // The hide paths mirror the ViewGroup variant. Cases where only one of show or hide is
        // animated still use the hideAnimation/hideNoAnimation pair chosen by hideAnimated.
        if (hide) {
            if (!showAnimated && !hideAnimated) {
                tempNotice.setAlpha(1.0f);

                GlobalThread.runAsync(new Runnable() {
                    @Override
                    public void run () {
                        tempNoticeLayout.setAlpha(0.0f);

                        removeViewFromParent(tempNoticeLayout);

                        // remove
                        if (noticeLayouts.indexOf(tempNoticeLayout) > 0) {
                            noticeLayouts.remove(tempNoticeLayout);
                        }

                        if (completion != null) {
                            completion.run();
                        }
                    }
                }, duration);

            } else {
                // Same fade-out as the ViewGroup variant; removeViewFromParent has already dropped
                // the view from noticeLayouts by the time the extra list check runs.
                Runnable hideAnimation = new Runnable() {
                    @Override
                    public void run () {

                        GlobalAnimator.setCurrentCurveType(GlobalAnimator.Interpolator.CurveType.Linear);

                        GlobalAnimator.animateViews(0.2f, duration, new GlobalAnimator.AnimatorsCallback() {
                            @Override
                            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> animList) {
                                vvhList.add(GlobalAnimator.getVVH(tempNoticeLayout, GlobalAnimator.getAlphaHolder(0.0f)));
                            }
                        }, new Runnable() {
                            @Override
                            public void run () {
                                removeViewFromParent(tempNoticeLayout);

                                // remove
                                if (noticeLayouts.indexOf(tempNoticeLayout) > 0) {
                                    noticeLayouts.remove(tempNoticeLayout);
                                }

                                if (completion != null) {
                                    completion.run();
                                }
                            }
                        });
                    }
                };

                // Delays by duration, then drops the notice at once without a fade; used when only
                // the show is animated.
                Runnable hideNoAnimation = new Runnable() {
                    @Override
                    public void run () {

                        GlobalThread.runAsync(new Runnable() {
                            @Override public void run () {
                                tempNoticeLayout.setAlpha(0.0f);

                                removeViewFromParent(tempNoticeLayout);

                                if (completion != null) {
                                    completion.run();
                                }
                            }
                        }, duration);

                    }
                };


                // Fades in over the cubic curve first, so a notice animated on both ends becomes
                // visible and then fades out.
                if (showAnimated) {
                    tempNotice.setAlpha(0.0f);

                    GlobalAnimator.setCurrentCurveType(GlobalAnimator.Interpolator.CurveType.Cubic);

                    final boolean hideAfterShow = hideAnimated;

                    GlobalAnimator.animateViews(0.2f,
                            new GlobalAnimator.AnimatorsCallback() {
                                @Override
                                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> animList) {
                                    vvhList.add(GlobalAnimator.getVVH(tempNoticeLayout, GlobalAnimator.getAlphaHolder(1.0f)));
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run () {
                                    if (hideAfterShow) {
                                        hideAnimation.run();
                                    } else {
                                        hideNoAnimation.run();
                                    }
                                }
                            });
                } else {
                    tempNotice.setAlpha(1.0f);

                    if (hideAnimated) {
                        hideAnimation.run();
                    } else {
                        hideNoAnimation.run();
                    }
                }
            }
        }

        return tempNotice;
    }

    /**
     * center
     */
    public static View showNotice(final ViewGroup mainLayout, View v, AGSize margin, final String text,
                                  final boolean hide, final boolean showAnimated, final boolean hideAnimated,
                                  final float fontSize, final float duration,
                                  final boolean center, final boolean hasBackground) {

        // The centre comes from the rect of v on mainLayout and is passed as
        // "centerPoint". That means the rect and insets path is skipped, and the text variant
        // sizes the notice to 320 dp.
        Rect rect = PositionUtil.getRawRectOnParent(v, mainLayout);

        // Converts the view's bounds on mainLayout into an absolute centre point, applying the
        // margin here because the map-driven variant ignores "margin" once "centerPoint" is set.
        Point loc = new Point(rect.centerX(), rect.centerY());
        Rect cutout = new Rect(rect);
        // When centring is off, the point's y is the view's bottom edge plus the margin height
        // rather than its middle.
        Point centerPoint = center ? new Point(loc.x + margin.width, loc.y + margin.height) :
                    new Point(loc.x + margin.width, cutout.bottom + margin.height);

        // Builds the settings map the core text variant reads; "showAnimated" and "hideAnimated"
        // are always put, so the unboxing under "hide" cannot hit a missing key.
        HashMap<String, Object> settings_fadein = new HashMap<String, Object>();
        settings_fadein.put("hide", hide);
        settings_fadein.put("showAnimated", showAnimated);
        settings_fadein.put("hideAnimated", hideAnimated);
        settings_fadein.put("font", fontSize);
        settings_fadein.put("duration", duration);
        settings_fadein.put("centerPoint", centerPoint);
        settings_fadein.put("background", hasBackground);
        return showNotice(mainLayout, v, text, settings_fadein);
    }

    /**
     * Uses showAnimated for both fade-in and fade-out and the default 0.7f duration.
     */
    public static View showNotice(final ViewGroup mainLayout, View v, AGSize margin, final String text,
                                  final boolean hide, final boolean showAnimated, final float fontSize,
                                  final boolean center, final boolean hasBackground) {
        return showNotice(mainLayout, v, margin, text, hide, showAnimated, showAnimated, fontSize, 0.7f,
                center, hasBackground);
    }

    /**
     * Always hides with fades on both ends and draws no background.
     */
    public static View showNotice(final ViewGroup mainLayout, View v, AGSize margin, final String text,
                                  final float duration, final boolean center, final float fontSize) {
        return showNotice(mainLayout, v, margin, text, true, true, true, fontSize, duration, center, false);
    }

    /**
     * Places the notice under the view's bottom edge with a getPx(18) font and no background.
     */
    public static View showNotice(final ViewGroup mainLayout, View v, AGSize margin, final String text,
                                  final boolean hide, final boolean showAnimated) {
        return showNotice(mainLayout, v, margin, text, hide, showAnimated,
                GlobalResource.getPx(18.0f), false, false);
    }

    /**
     * Lets the caller centre on the view with no margin offset, again with a getPx(18) font and no
     * background.
     */
    public static View showNotice(final ViewGroup mainLayout, View v, final boolean center, final String text,
                                  final boolean hide, final boolean showAnimated) {
        return showNotice(mainLayout, v, new AGSize(0, 0), text, hide, showAnimated,
                GlobalResource.getPx(18.0f), center, false);
    }

    /**
     * Places the notice under the view's bottom edge with no background.
     */
    public static View showNotice(final ViewGroup mainLayout, View v, AGSize margin, final String text,
                                  final boolean hide, final boolean showAnimated, final float fontSize) {
        return showNotice(mainLayout, v, margin, text, hide, showAnimated, fontSize, false, false);
    }


    // text + subText 설정
    public static View showNotice(final ViewGroup mainLayout, View v, AGSize margin, String text,
                                  String subText, final boolean hide, final boolean animated) {

        initNoticeLayouts();

        hideAllNotice();

        final Context context = mainLayout.getContext();

        // create layout
        // create of temp layout
        final View tempNotice = new RefConstraintLayout(context);

        // set label
        TextLabel label = new TextLabel(context);
        // Font size here is the integer getPxInt(18), passed straight to the label.
        label.setTextSize(GlobalResource.getPxInt(18.0f));
        label.setTextColor(Color.WHITE);
        label.setShadowDp(1.5f, Color.BLACK);
        // Joins the two strings with one space; a null argument is formatted as the text "null".
        label.setText(String.format("%1$s %2$s", text, subText));

        ((RefConstraintLayout) tempNotice).addView(label);

        // add
        addViewToParent(tempNotice, mainLayout);

        // No layout params are set on tempNotice before addView, so the width and height used for
        // centring below are whatever defaults mainLayout generates in addView.
        Rect rect = PositionUtil.getRawRectOnParent(v, mainLayout);
        Point loc = new Point(rect.centerX(), rect.centerY());

        Rect cutout = new Rect(rect);

        tempNotice.setX(loc.x + margin.width - tempNotice.getLayoutParams().width / 2);
        // Sits getPx(50) above the view's bottom edge, shifted by the margin.
        tempNotice.setY(cutout.bottom - GlobalResource.getPx(50.0f) + margin.height - tempNotice.getLayoutParams().height / 2);

        final View tempNoticeLayout = tempNotice;

        // Hiding uses a fixed 0.1f delay rather than a duration setting, and no completion is run.
        // When hide is false the notice stays until the next showNotice or hideAllNotice.
        if (hide && !animated) {

            GlobalThread.runAsync(new Runnable() {
                @Override
                public void run () {
                    tempNoticeLayout.setAlpha(0.0f);
                    removeViewFromParent(tempNoticeLayout);
                }
            }, 0.1f);

        } else if (hide && animated) {

            // Fades to transparent with 0.2f and 0.1f timing values, then detaches the view; the
            // curve type is whatever was last set on GlobalAnimator.
            GlobalAnimator.animateViews(0.2f, 0.1f, new GlobalAnimator.AnimatorsCallback() {
                @Override public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList,
                                                           List<Animator> animList) {
                    vvhList.add(GlobalAnimator.getVVH(tempNoticeLayout, GlobalAnimator.getAlphaHolder(0.0f)));
                }
            }, new Runnable() {
                @Override public void run () {
                    removeViewFromParent(tempNoticeLayout);
                }
            });
        }

        return tempNotice;
    }


    /**
     * Requires noticeLayouts to exist, which initNoticeLayouts ensures at the top of every caller.
     * Adding to the list lets hideAllNotice remove this view later.
     */
    private static void addViewToParent(View v, ViewGroup parent) {
        parent.addView(v);
        noticeLayouts.add(v);
    }
    /**
     * Safe to call on a view already detached or already removed from the list, as each delayed
     * hide may run after hideAllNotice has cleared it. noticeLayouts must be non-null here, as
     * indexOf is called on it directly.
     */
    private static void removeViewFromParent(View v) {
        if (v.getParent() != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }

        if (noticeLayouts.indexOf(v) >= 0) {
            noticeLayouts.remove(v);
        }
    }

}
