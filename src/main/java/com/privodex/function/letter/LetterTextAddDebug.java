/*
 * Debugging helpers for a LetterText. They log its lines and frames, fetch its bitmap on the GL
 * context, or draw its layout into a new bitmap. The two drawing methods are nearly identical and
 * differ only in where the item rectangles come from: debugGetBitmapAbsolute uses each item's own
 * frame, while debugGetBitmapRelative places each item's relative frame using its line top and
 * word left. Both read the text's mLines list directly and size the bitmap from getLineTotalHeight
 * over all lines.
 */
package com.privodex.function.letter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.gl.GLContext;
import com.privodex.lang.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class LetterTextAddDebug {

    public static void debugPrintLines(LetterText letterText) {

        String str = "";
        for (LetterLine line : letterText.mLines) {
            // Each pass appends ":" plus the line text and a newline to everything so far, giving
            // ":line1\n:line2\n…".
            String lineStr = str + ":";
            lineStr += line.toString();
            str = lineStr + "\n";
        }

        str += "\n";

        Log.logInfo("PRINT LINE \n\n" + str);

    }

    public static void debugPrintFrames(LetterText letterText) {

        String str = "";
        for (LetterLine line : letterText.mLines) {

            // Each line, word and item is logged as it is visited; the final "PRINT FRAME" message
            // carries only the blank str.
            Log.logInfo("LINE TOP:" + line.getTop() + " HEIGHT:" + line.getHeight());

            for (LetterWord word : line.getWords()) {

                Log.logInfo("WORD LEFT:" + word.getLeft() + " WIDTH" + word.getWidth());

                for (LetterItem item : word.getItems()) {

                    Log.logInfo("FRAME " + item.getRelativeFrame() + "(" + item.getValue()  + ")");

                }
            }
        }

        str += "\n";

        Log.logInfo("PRINT FRAME \n\n" + str);

    }


    public static Bitmap debugGetBitmapBuffer(final LetterText letterText) {

        // The Runnable cannot assign a local variable, so the bitmap is passed back through this
        // holder and read after runSync returns.
        final AtomicReference refBitmap = new AtomicReference(null);

        GLContext.defaultContext().runSync(new Runnable() {
            @Override
            public void run() {
                refBitmap.set(letterText.getBitmap());
            }
        });

        return (Bitmap) refBitmap.get();
    }

    public static Bitmap debugGetBitmapAbsolute(LetterText letterText) {

        List<RectF> frames = new ArrayList<>();
        List<RectF> shiftedFrames = new ArrayList<>();

        int margin = 10;

        // The height covers every line's total height, rounded up; 120.3 becomes 121.
        int h = (int) Math.ceil(letterText.getLineTotalHeight(letterText.mLines.size()));

        // 최대 너비 계산
        int maxW = 0;
        for (LetterLine line : letterText.mLines) {
            for (LetterWord word : line.getWords()) {
                for (LetterItem item : word.getItems()) {

                    AGRectF frame = item.getFrame();
                    // The cast truncates, so a right edge of 99.7 gives maxW 99 and w 119 once
                    // both margins are added.
                    if(maxW < frame.right()) {
                        maxW = (int) frame.right();
                    }

                    frames.add(item.getFrame().toRectF());
                }
            }
        }

        int w = maxW + margin * 2;

        for (RectF rectF : frames) {
            // Only x is shifted by the margin; y stays as computed, so the top and bottom of the
            // bitmap have no padding.
            shiftedFrames.add(new RectF(rectF.left + margin, rectF.top, rectF.right + margin, rectF.bottom));
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);

        // Frames width green
        Paint framePaint = new Paint();
        framePaint.setStrokeWidth(2);
        framePaint.setColor(Color.GREEN);
        framePaint.setStyle(Paint.Style.STROKE);

        for (RectF rectF : shiftedFrames) {
            canvas.drawRect(rectF, framePaint);
        }

        // 기준선 그리기

        Paint baselinePaint = new Paint();
        baselinePaint.setStrokeWidth(2);
        baselinePaint.setColor(Color.RED);
        baselinePaint.setStyle(Paint.Style.STROKE);

        // Word underline
        Paint underlinePaint = new Paint();
        underlinePaint.setStrokeWidth(2);
        underlinePaint.setColor(Color.CYAN);
        underlinePaint.setStyle(Paint.Style.STROKE);

        // Line frame
        Paint lineFramePaint = new Paint();
        lineFramePaint.setStrokeWidth(1);
        // The float form of Color.argb takes components in 0–1, so this is half-transparent white.
        lineFramePaint.setColor(Color.argb(0.5f, 1f, 1f, 1f));
        lineFramePaint.setStyle(Paint.Style.STROKE);

        for (LetterLine line : letterText.mLines) {

            float top = line.getTop();

            // Horizontal rule at the line's top, spanning the full bitmap width.
            canvas.drawLine(0, top, w, line.getTop(), lineFramePaint);
            canvas.drawLine(0, line.getTop(), w, line.getBottom(), lineFramePaint);
            canvas.drawLine(0, line.getBottom(), w, line.getBottom(), lineFramePaint);

            for (LetterWord word : line.getWords()) {
                // The word underline is drawn 10 px above the baseline and shifted by the margin
                // like the item frames.
                canvas.drawLine(word.getLeft() + margin, top + line.getBaseline() - 10, word.getRight() + margin, top + line.getBaseline() - 10, underlinePaint);
            }

            // The baseline is stored relative to the line top, so top is added to reach bitmap
            // coordinates.
            canvas.drawLine(0, top + line.getBaseline(), w, top + line.getBaseline(), baselinePaint);
        }

        return bitmap;
    }

    public static Bitmap debugGetBitmapRelative(LetterText letterText) {

        List<RectF> frames = new ArrayList<>();
        List<RectF> shiftedFrames = new ArrayList<>();

        int margin = 10;

        int h = (int) Math.ceil(letterText.getLineTotalHeight(letterText.mLines.size()));

        // 최대 너비 계산
        int maxW = 0;
        for (LetterLine line : letterText.mLines) {

            float top = line.getTop();

            for (LetterWord word : line.getWords()) {

                float left = word.getLeft();

                for (LetterItem item : word.getItems()) {

                    AGRectF rf = item.getRelativeFrame();

                    // The line top is added to the relative frame's top and the word left to its
                    // left, putting it in the same space as the absolute variant.
                    rf.setTop(rf.top() + top);
                    rf.setLeft(rf.left() + left);

                    if(maxW < rf.right()) {
                        maxW = (int) rf.right();
                    }

                    frames.add(rf.toRectF());
                }
            }
        }

        int w = maxW + margin * 2;

        for (RectF rectF : frames) {
            shiftedFrames.add(new RectF(rectF.left + margin, rectF.top, rectF.right + margin, rectF.bottom));
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);

        // Frames width green
        Paint framePaint = new Paint();
        framePaint.setStrokeWidth(2);
        framePaint.setColor(Color.GREEN);
        framePaint.setStyle(Paint.Style.STROKE);

        for (RectF rectF : shiftedFrames) {
            canvas.drawRect(rectF, framePaint);
        }

        // 기준선 그리기

        Paint baselinePaint = new Paint();
        baselinePaint.setStrokeWidth(2);
        baselinePaint.setColor(Color.RED);
        baselinePaint.setStyle(Paint.Style.STROKE);

        // Word underline
        Paint underlinePaint = new Paint();
        underlinePaint.setStrokeWidth(2);
        underlinePaint.setColor(Color.CYAN);
        underlinePaint.setStyle(Paint.Style.STROKE);

        // Line frame
        Paint lineFramePaint = new Paint();
        lineFramePaint.setStrokeWidth(1);
        lineFramePaint.setColor(Color.argb(0.5f, 1f, 1f, 1f));
        lineFramePaint.setStyle(Paint.Style.STROKE);

        for (LetterLine line : letterText.mLines) {

            float top = line.getTop();

            canvas.drawLine(0, top, w, line.getTop(), lineFramePaint);
            canvas.drawLine(0, line.getTop(), w, line.getBottom(), lineFramePaint);
            canvas.drawLine(0, line.getBottom(), w, line.getBottom(), lineFramePaint);

            for (LetterWord word : line.getWords()) {
                canvas.drawLine(word.getLeft() + margin, top + line.getBaseline() - 10, word.getRight() + margin, top + line.getBaseline() - 10, underlinePaint);
            }

            canvas.drawLine(0, top + line.getBaseline(), w, top + line.getBaseline(), baselinePaint);
        }

        // Detaches the canvas from the bitmap before the bitmap is handed to the caller.
        canvas.setBitmap(null);

        return bitmap;
    }



}
