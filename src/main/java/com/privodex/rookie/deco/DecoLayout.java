package com.privodex.rookie.deco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.GR;
import com.privodex.GlobalFont;
import com.privodex.GlobalPayment;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.aimg.engine.shape.ShapeType;
import com.privodex.function.letter.edit.content.LetterTextEditKeyboardText;
import com.privodex.function.text.ui.TextCanvas;
import com.privodex.function.text.ui.TextTransformView;
import com.privodex.rookie.AppKey;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.util.old.XmlParser;
import com.privodex.ui.shape.ShapeLayout;
import com.privodex.ui.transform.TransformControlButton;
import com.privodex.ui.transform.TransformView;

import java.util.Map;

/**
 * The deco panel of the photo editor: a TextCanvas over the shown photo (viewRect is where the
 * photo shows) that holds the placed texts (a TextTransformView over the typed text's bitmap),
 * stickers (a TransformView over the sticker row's picture) and shapes (a ShapeLayout of the shape
 * row's type). Transform views move, scale and turn by touch and are removed by their top-left
 * button; shapes move, scale and turn as ShapeLayout lets them. drawInto draws them into the photo.
 */
public class DecoLayout extends TextCanvas implements TransformView.TransformViewTouchDelegate {

    private static final String TAG = "DecoLayout";

    private final RookieType.ActionType actionType;
    private final Runnable premiumOpener;
    private TransformView touchedView;

    public DecoLayout(Context context, Rect viewRect, RookieType.ActionType actionType, Runnable premiumOpener) {
        super(context, viewRect);

        this.actionType = actionType;
        this.premiumOpener = premiumOpener;
        setClipChildren(false);
    }

    /**
     * The row to place items from: a text field and its add button for text; one button per
     * sticker or shape row otherwise.
     */
    public View createItemLayout() {
        LinearLayout itemLayout = new LinearLayout(getContext());
        if (actionType == RookieType.ActionType.ACTION_DECO_TEXT) {
            final LetterTextEditKeyboardText editText = new LetterTextEditKeyboardText(getContext());
            editText.setTextColor(0xFFFFFFFF);
            itemLayout.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            itemLayout.addView(createItemButton(GR.string("deco_text_add"), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editText.getText().length() > 0) {
                        addText(editText.getText().toString());
                    }
                }
            }));
            return itemLayout;
        }
        boolean sticker = actionType == RookieType.ActionType.ACTION_DECO_STICKER;
        for (final Map<String, String> row : XmlParser.getRows(sticker ? XmlParser.STICKER : XmlParser.SHAPE)) {
            itemLayout.addView(createItemButton(row.get("name"), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    addRow(row);
                }
            }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return itemLayout;
    }

    private TextView createItemButton(String text, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(0xFFFFFFFF);
        button.setGravity(Gravity.CENTER);
        int padding = GR.dimenInt("action_deco_sub_button_size") / 4;
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * An unpaid premium row opens the shop (sticker and shape products); otherwise its item is
     * placed in the middle of the photo.
     */
    private void addRow(Map<String, String> row) {
        boolean sticker = actionType == RookieType.ActionType.ACTION_DECO_STICKER;
        if (Boolean.parseBoolean(row.get("premium")) && !GlobalPayment.ownedFunctionKey(sticker ? AppKey.FUNCTION_STICKER : AppKey.FUNCTION_BACKGROUND)) {
            premiumOpener.run();
            return;
        }
        Rect viewRect = getViewRect();
        if (!sticker) {
            // over the photo, in the photo's shown coordinates
            RectF canvasRect = new RectF(0, 0, viewRect.width(), viewRect.height());
            ShapeLayout shapeLayout = new ShapeLayout(getContext(), canvasRect);
            LayoutParams params = new LayoutParams(viewRect.width(), viewRect.height());
            params.setMargins(viewRect.left, viewRect.top, 0, 0);
            addView(shapeLayout, params);
            shapeLayout.changeShape(ShapeType.valueOf(row.get("type")), new Object[] {new AGPointF(canvasRect.centerX(), canvasRect.centerY()), 0f, new AGRectF(canvasRect)});
            return;
        }
        // the sticker's picture at a third of the photo's shorter side
        int length = Math.min(viewRect.width(), viewRect.height()) / 3;
        Bitmap bitmap = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
        Drawable drawable = GR.drawable(row.get("name"));
        drawable.setBounds(0, 0, length, length);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        canvas.setBitmap(null);
        addTransformView(new TransformView(getContext(), new Rect(0, 0, length, length), bitmap, null));
        bitmap.recycle();
    }

    /**
     * The text in white on a clear bitmap just its size, at a tenth of the photo's shorter side.
     */
    private void addText(String text) {
        Rect viewRect = getViewRect();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        paint.setTextSize(Math.min(viewRect.width(), viewRect.height()) / 10f);
        paint.setColor(0xFFFFFFFF);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(paint.measureText(text))), (int) Math.ceil(metrics.bottom - metrics.top), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, 0, -metrics.top, paint);
        canvas.setBitmap(null);
        addTransformView(new TextTransformView(getContext(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bitmap, null));
        bitmap.recycle();
    }

    private void addTransformView(TransformView transformView) {
        transformView.addControlViewAtPosition(TransformControlButton.TransformControlPosition.TOP_LEFT, GR.drawable("preview_delete"));
        transformView.setTransformViewTouchDelegate(this);
        Rect viewRect = getViewRect();
        transformView.setViewCenter(new PointF(viewRect.exactCenterX(), viewRect.exactCenterY()));
        addView(transformView);
        transformView.refreshViewTransform();
    }

    /**
     * A touch that lands on a transform view (or its shown buttons) goes to it in this layout's
     * coordinates, which its moves and hit tests are reckoned in.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchedView = null;
            for (int i = getChildCount() - 1; i >= 0 && touchedView == null; i--) {
                if (getChildAt(i) instanceof TransformView && ((TransformView) getChildAt(i)).checkTouchObject(ev.getX(), ev.getY())) {
                    touchedView = (TransformView) getChildAt(i);
                }
            }
        }
        return touchedView != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return touchedView != null && touchedView.onTouchEvent(ev);
    }

    /**
     * A new image: the photo with the placed items drawn where they show, scaled from viewRect to
     * the photo's pixels.
     */
    public BitmapInfo drawInto(BitmapInfo baseInfo) {
        Bitmap bitmap = ImageLegacyEngine.getBitmap(baseInfo);
        Rect viewRect = getViewRect();
        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) bitmap.getWidth() / viewRect.width(), (float) bitmap.getHeight() / viewRect.height());
        canvas.translate(-viewRect.left, -viewRect.top);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            canvas.save();
            canvas.translate(child.getLeft(), child.getTop());
            if (child instanceof TransformView) {
                canvas.concat(child.getMatrix());
                ((TransformView) child).getStickerItemView().draw(canvas);
            } else if (child instanceof ShapeLayout) {
                ((ShapeLayout) child).shapeDrawer.drawTo(canvas, -1);
            }
            canvas.restore();
        }
        canvas.setBitmap(null);
        BitmapInfo info = ImageLegacyEngine.createBitmapInfoWithBitmap(bitmap);
        bitmap.recycle();
        return info;
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - TransformViewTouchDelegate
    //----------------------------------------------------------------------------------------------

    @Override
    public void onTransformViewClickControlButton(TransformView transformView, TransformControlButton controlButton) {
        if (controlButton.getTag() == TransformControlButton.TransformControlPosition.TOP_LEFT) {
            transformView.dismiss();
            removeView(transformView);
        }
    }

    @Override
    public void onTransformViewTouchBegin(TransformView transformView, MotionEvent ev) {
    }

    @Override
    public void onTransformViewTouchMoved(TransformView transformView, MotionEvent ev) {
    }

    @Override
    public void onTransformViewTouchEnded(TransformView transformView, MotionEvent ev) {
    }

    @Override
    public void onTransformViewTouchCanceled(TransformView transformView, MotionEvent ev) {
    }

    @Override
    public void onTransformViewDoubleTap(TransformView transformView) {
    }

    @Override
    public void onTransformViewLongPress(TransformView transformView) {
    }

    @Override
    public void onTransformViewSingleTapConfirmed(TransformView transformView) {
    }

    @Override
    public void onTransformViewAngleMagneticState(TransformView transformView, TransformView.MagneticState state) {
    }

    @Override
    public void onTransformViewTranslateMagneticState(TransformView transformView, TransformView.MagneticState state, TransformView.MagneticType type) {
    }
}
