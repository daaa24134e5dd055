/*
 * Lays out a string as glyph items and packs each non-space glyph run into an atlas bitmap. In
 * that atlas, red holds the fill, green the outline and blue the shadow. repaint builds the paints
 * and font metrics. redraw splits the text into lines and runs, draws the atlas and rebuilds the
 * LetterLine list, then calls reposition, which turns line widths into normalized frames on each
 * LetterItem. In IDLE state the atlas is kept as a JPEG named from the identifier and save count;
 * in EDITING state it stays in memory, and replaced bitmaps are queued for recycling.
 */
package com.privodex.function.letter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.icu.text.BreakIterator;
import android.text.TextPaint;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.multitrack.ObjectBase;
import com.privodex.gl.GLContext;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.font.FontPresetItem;
import com.privodex.util.BitmapUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

public class LetterText extends ObjectBase
        implements LetterTextOption.Interface,
        Cloneable {

    /**
     * IDLE keeps the atlas only on disk: redraw saves and recycles it, and getBitmap decodes it.
     * EDITING keeps it in memory through setBitmap.
     */
    public enum State {
        IDLE,
        EDITING;

        public boolean isIdle() {
            return this == IDLE;
        }

        public boolean isEditing() {
            return this == EDITING;
        }
    }

    /**
     * Red is the glyph-fill channel. The channel paints draw in ADD mode on a black canvas, so
     * each mask lands in its own channel.
     */
    private static final int   FILL_COLOR = 0xffff0000;
    /**
     * Green is the outline channel, drawn as a ring: stroke, clear the interior, then stroke the
     * edge again.
     */
    private static final int   OUTLINE_COLOR = 0xff00ff00;
    private static final int   WHITE_COLOR = 0xffffffff;

    /**
     * Shared placeholder that getLine returns for any out-of-range index instead of null; being
     * static, changes to it would be seen through every LetterText.
     */
    public static LetterLine staticLetterLine = new LetterLine();

    /**
     * Opaque pure blue is the shadow channel. It serves both as the shadow glyph color and as the
     * SRC_ATOP tint for glyphs that have no outline path.
     */
    private static final int SHADOW_FILL_COLOR = Color.argb(1.0f, 0.0f, 0.0f, 1.0f);
    private static final int SHADOW_STROKE_COLOR = Color.argb(1.0f, 0.0f, 0.0f, 1.0f);

    /**
     * Part of the cache file name LetterText_<identifier>_<count>.jpg, and parsed back from that
     * name by the OptionMap constructor.
     */
    int mIdentifier;

    /**
     * Monitor held while mLines is counted, searched or swapped; redraw builds a new list and
     * swaps it in under this lock.
     */
    Object mLineSync;
    List<LetterLine> mLines;
    LetterTextValue mValue;
    State mState;

    /**
     * Text frame in units of the value's standard size, centred on the origin; rebuilt by
     * reposition.
     */
    AGRectF mRatioFrame;

    /**
     * In-memory atlas used outside IDLE; destroyBitmap drops the reference entirely.
     */
    AtomicReference<Bitmap> mBitmap;
    /**
     * Incremented at the end of each redraw that reaches drawing.
     */
    int mBitmapUpdateIndex;
    /**
     * Save counter embedded in the cache file name. setState(IDLE) bumps it before saving, so each
     * committed atlas gets a fresh name; setIdentifier sets it to 1 when a base path exists.
     */
    int mBitmapSavedCount;
    /**
     * Full cache path, e.g. /data/proj/text/LetterText_7_3.jpg.
     */
    String mBitmapPath;
    /**
     * Directory whose text subdirectory holds the cache files.
     */
    String mBasePath;

    /**
     * Base paint carrying typeface and size; repaint builds each paint below as a copy of it, set
     * up for one drawing pass.
     */
    TextPaint            mTextPaint;
    TextPaint            mTextClearPaint;
    TextPaint            mTextRedFillPaint;
    TextPaint            mTextRedFilterPaint;
    TextPaint            mTextGreenFillStrokePaint;
    TextPaint            mTextGreenStrokeCorrectionPaint;
    TextPaint            mTextBlueFillPaint;
    TextPaint            mTextBlueFilterPaint;
    TextPaint            mTextBlueShadowPaint;
    Paint.FontMetrics    mFontMetrics;
    /**
     * Substrings already accepted as single items by redraw. They are kept across redraws, so a
     * later run matches the longest known substring first.
     */
    Map<String, Boolean> mGlyphMap;

    /**
     * Replaced atlases waiting for recycleBitmaps.
     */
    AtomicReference<List<Bitmap>> mOldBitmaps;

    /**
     * Text size in rendering units including padding, set by reposition; null until a layout has
     * run.
     */
    AGSizeF mRenderingSize;
    /**
     * Pixel size of the last atlas bitmap created by redraw.
     */
    AGSize mBitmapSize;

    /**
     * Packing cursor for the atlas: items go left to right in rows of fixed height and wrap to a
     * new row when they would pass the width.
     */
    public static class CanvasPosition {

        public float x = 0.0f;
        public float y = 0.0f;

        public float renderingLineHeight = 0.0f;
        public float renderingTotalWidth = 0.0f;
        public float renderingOffsetWidth;
        public float renderingOffsetHeight;

        public static CanvasPosition get(float renderingLineHeight, float renderingTotalWidth, float renderingOffsetWidth, float renderingOffsetHeight) {

            CanvasPosition canvasPosition = new CanvasPosition();
            // The first row starts at x 0, while wrapped rows start at renderingOffsetWidth.
            canvasPosition.x = 0;
            canvasPosition.y = 0;
            canvasPosition.renderingLineHeight = renderingLineHeight;
            canvasPosition.renderingTotalWidth = renderingTotalWidth;
            canvasPosition.renderingOffsetWidth = renderingOffsetWidth;
            canvasPosition.renderingOffsetHeight = renderingOffsetHeight;

            return canvasPosition;
        }

        protected CanvasPosition() {
            super();
        }

        /**
         * Moves past an item just placed. Example: total width 100, x 80, advance 30 gives 110 >
         * 100, so x becomes the width offset and y grows by line height plus height offset;
         * otherwise x simply becomes x plus advance.
         */
        public void calculateNext(float advance) {

            float cacluatedX = x + advance;

            if (cacluatedX > renderingTotalWidth) {
                x = renderingOffsetWidth;
                y += renderingLineHeight + renderingOffsetHeight;
            } else {
                x = cacluatedX;
            }
        }

        /**
         * Wraps before placing an item that would not fit in the rest of the row; leaves the
         * cursor untouched when it fits.
         */
        public void calculateCurrent(float advance) {

            if (x + advance > renderingTotalWidth) {
                x = renderingOffsetWidth;
                y += renderingLineHeight + renderingOffsetHeight;
            }
        }

        public RectF getCoordinateRect(AGSizeF size) {
            return new RectF(this.x, this.y, this.x + size.width, this.y + size.height);
        }
    }

    /**
     * One glyph run of a line: the substring, its UTF-16 range [beginIndex, endIndex), its x
     * extent within the line, and itemCount, the number of UTF-16 units it spans.
     */
    public static class Value {

        public String text = "";
        public float beginX = 0.0f;
        public float endX = 0.0f;
        public int beginIndex = 0;
        public int endIndex = 0;
        public int itemCount = 0;

        public static Value get(String text, int beginIndex, int endIndex, float beginX, float endX, int itemCount) {

            Value valueData = new Value();

            valueData.text = text;
            valueData.beginX = beginX;
            valueData.endX = endX;
            valueData.beginIndex = beginIndex;
            valueData.endIndex = endIndex;
            valueData.itemCount = itemCount;

            return valueData;
        }

        /**
         * True when the run spans two or more UTF-16 units, e.g. a surrogate pair or a substring
         * the font renders as one glyph.
         */
        public boolean hasMultipleItem() {
            return itemCount >= 2;
        }
    }

    /**
     * Paddings at the static px scale; reposition adds them around the widest line and the line
     * stack.
     */
    public static float defaultTopPadding() {
        return LetterTextValue.getStaticPx(15);
    }
    public static float defaultBottomPadding() {
        return LetterTextValue.getStaticPx(15);
    }
    public static float defaultLeftPadding() {
        return LetterTextValue.getStaticPx(25);
    }
    public static float defaultRightPadding() {
        return LetterTextValue.getStaticPx(25);
    }

    /**
     * Paint that adds color channels onto the destination, as the channel passes in repaint do.
     */
    public static Paint newAddModePaint() {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        return paint;
    }

    /* Init */

    public LetterText(String text, String fontName, AGSizeF size) {
        this.init(new LetterTextValue(text, fontName, size));
    }

    public LetterText(String text, FontPresetItem fontPresetItem, AGSizeF size) {
        this.init(new LetterTextValue(text, fontPresetItem, size));
    }

    /**
     * setSize and setText act on a clone, so initialValue's styling carries over without
     * initialValue itself being changed.
     */
    public LetterText(String text, LetterTextValue initialValue, FontPresetItem fontPresetItem, AGSizeF size) {

        LetterTextValue value;
        if (initialValue != null) {
            value = initialValue.clone();
            value.setSize(size);
            value.setText(text);
        } else {
            value = new LetterTextValue(text, fontPresetItem, size);
        }

        this.init(value);
    }

    /**
     * Copy used by clone(). Lines, value, frame, paints and glyph map are duplicated, a new lock
     * is created, and state is reset to IDLE whatever the source state was.
     */
    public LetterText(LetterText text) {

        mIdentifier = text.mIdentifier;

        mLineSync = new ReentrantLock();
        mLines = new ArrayList<>();

        for (int i = 0; i < text.mLines.size(); ++i)
            mLines.add(text.mLines.get(i).clone());

        mValue = text.mValue.clone();
        mState = State.IDLE;

        mRatioFrame = text.mRatioFrame.clone();

        // The bitmap is copied, not shared, so recycling it through either object leaves the
        // other's bitmap usable.
        if (text.mBitmap != null && text.mBitmap.get() != null)
            mBitmap = new AtomicReference<>(text.mBitmap.get().copy(text.mBitmap.get().getConfig(), false));
        mBitmapUpdateIndex = text.mBitmapUpdateIndex;
        mBitmapSavedCount = text.mBitmapSavedCount;
        if (text.mBitmapPath != null)
            mBitmapPath = new String(text.mBitmapPath);
        if (text.mBasePath != null) {
            mBasePath = new String(text.mBasePath);
        }

        // Paints are copied only when the source has them; a source that never ran repaint leaves
        // them null here too.
        if (text.mTextPaint != null)
            mTextPaint = new TextPaint(text.mTextPaint);
        if (text.mTextClearPaint != null)
            mTextClearPaint = new TextPaint(text.mTextClearPaint);
        if (text.mTextRedFillPaint != null)
            mTextRedFillPaint = new TextPaint(text.mTextRedFillPaint);
        if (text.mTextRedFilterPaint != null)
            mTextRedFilterPaint = new TextPaint(text.mTextRedFilterPaint);
        if (text.mTextGreenFillStrokePaint != null)
            mTextGreenFillStrokePaint = new TextPaint(text.mTextGreenFillStrokePaint);
        if (text.mTextGreenStrokeCorrectionPaint != null)
            mTextGreenStrokeCorrectionPaint = new TextPaint(text.mTextGreenStrokeCorrectionPaint);
        if (text.mTextBlueFillPaint != null)
            mTextBlueFillPaint = new TextPaint(text.mTextBlueFillPaint);
        if (text.mTextBlueFilterPaint != null)
            mTextBlueFilterPaint = new TextPaint(text.mTextBlueFilterPaint);
        if (text.mTextBlueShadowPaint != null)
            mTextBlueShadowPaint = new TextPaint(text.mTextBlueShadowPaint);
        if (text.mGlyphMap != null) {
            mGlyphMap = new HashMap<>();
            mGlyphMap.putAll(text.mGlyphMap);
        }

        // Decodes the cached file only when the source had no bitmap in memory.
        if (mBitmap == null && mBitmapPath != null)
            mBitmap = new AtomicReference<>(BitmapFactory.decodeFile(mBitmapPath));

        // The copy starts with an empty recycle queue; bitmaps queued on the source stay with the
        // source.
        mOldBitmaps = new AtomicReference<>(new ArrayList<Bitmap>());

        if (text.mRenderingSize != null)
            mRenderingSize = text.mRenderingSize.clone();
        if (text.mBitmapSize != null)
            mBitmapSize = text.mBitmapSize.clone();
        // Metrics come from the copied base paint; without it they stay null and only an error is
        // logged.
        if (mTextPaint != null)
            mFontMetrics = mTextPaint.getFontMetrics();
        else
            Log.t("ERROR: FONT METRICS IS NULL");
    }

    /**
     * Restores from saved options. The letter-text sub-map may name a cached atlas file whose name
     * carries the identifier and save count.
     */
    public LetterText(OptionMap options) {
        mLineSync = new ReentrantLock();
        mLines = new ArrayList<>();
        mRatioFrame = new AGRectF();
        mState = State.IDLE;
        mBitmapSavedCount = 0;
        mGlyphMap = new HashMap<>();
        mOldBitmaps = new AtomicReference<>(new ArrayList<Bitmap>());

        if (options != null) {
            if (options.containsKey("letter-text")) {
                OptionMap letterText = (OptionMap) options.get("letter-text");
                if (letterText.containsKey("bitmap-path")) {
                    mBitmapPath = (String) letterText.get("bitmap-path");

                    // The base path is everything before /text, e.g.
                    // /data/proj/text/LetterText_7_3.jpg gives /data/proj.
                    int lastPathIndex = mBitmapPath.indexOf("/text");
                    mBasePath = mBitmapPath.substring(0, lastPathIndex);

                    // Split on underscores, the same name gives the parts ending in LetterText,
                    // then 7, then 3.jpg, so the identifier is 7 and the saved count 3.
                    String[] pathArr = mBitmapPath.split("_");
                    int index = pathArr[2].indexOf(".jpg");
                    mBitmapSavedCount = Integer.parseInt(pathArr[2].substring(0, index));
                    mIdentifier = Integer.parseInt(pathArr[1]);
                }
            }

            // The value is built only when options exist; with null options mValue stays null and
            // nothing is drawn.
            mValue = new LetterTextValue(options);

            // A missing cache file is regenerated by drawing. An existing one is only decoded into
            // memory, so lines stay empty and paints unset until a later repaint and redraw.
            if (mBitmapPath == null || !(new File(mBitmapPath)).exists()) {
                repaint();
                redraw();
            } else {
                mBitmap = new AtomicReference<>(BitmapFactory.decodeFile(mBitmapPath));
            }
        }
    }

    /**
     * Shared setup for the text constructors: a fresh lock, line list, frame, glyph cache and
     * recycle queue, then a full repaint and redraw. Both return early without a GL target
     * surface.
     */
    protected void init(LetterTextValue textValue) {

        mLineSync = new ReentrantLock();
        mLines = new ArrayList<>();

        mValue = textValue;
        mState = State.IDLE;
        mRatioFrame = new AGRectF();
        mBitmapSavedCount = 0;
        mGlyphMap = new HashMap<>();
        mOldBitmaps = new AtomicReference<>(new ArrayList<Bitmap>());

        repaint();
        redraw();
    }

    @Override
    public LetterText clone() {
        return new LetterText(this);
    }

    /**
     * Recycles the queued old atlases and then the current one, then drops the reference; it
     * expects a bitmap to be present whenever the holder exists.
     */
    public void destroy() {
        if (mBitmap != null) {
            recycleBitmaps();
            mBitmap.get().recycle();
            mBitmap.set(null);
            mBitmap = null;
        }
    }

    /* Get Data */

    public int getLineCount() {
        // Reports at least one line, even before any redraw has produced lines.
        synchronized (mLineSync) {
            return mLines.size() > 0 ? mLines.size() : 1;
        }
    }

    public int getWordCount() {
        synchronized (mLineSync) {
            int count = 0;
            for (LetterLine line : mLines)
                count += line.size();

            return count;
        }
    }

    /**
     * Counts items across all words of all lines, in the same order getItem uses for its flat
     * index.
     */
    public int getItemCount() {
        synchronized (mLineSync) {
            int count = 0;
            for (LetterLine line : mLines)
                for (LetterWord word : line.getWords())
                    count += word.size();

            return count;
        }
    }

    public void addLine(LetterLine line) {
        synchronized (mLineSync) {
            mLines.add(line);
        }
    }

    /**
     * Renames the cache for a new identifier by resetting the save count to 1 and copying the
     * current file, e.g. identifier 7 gives .../text/LetterText_7_1.jpg. The old file stays. A
     * missing current file throws IllegalArgumentException, while copy errors are only printed.
     */
    public void setIdentifier(int identifier) {
        mIdentifier = identifier;

        if (mBasePath != null) {
            Path currentPath = Paths.get(mBitmapPath);

            mBitmapSavedCount = 1;
            mBitmapPath = getLetterTextPath(mBasePath, mIdentifier);
            Path newPath = Paths.get(mBitmapPath);

            if (Files.exists(currentPath))
                try {
                    Files.copy(currentPath, newPath, StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            else {
                throw new IllegalArgumentException("Text Cache File Not Exist!");
            }
        }
    }

    /**
     * Swaps in a new in-memory atlas. The previous bitmap is not recycled here; it is queued and
     * recycled on the next getBitmap, destroy or destroyBitmap.
     */
    protected void setBitmap(Bitmap bitmap) {

        Bitmap old = null;

        if (mBitmap != null && mBitmap.get() != null) {
            old = mBitmap.get();
            mBitmap.compareAndSet(old, bitmap);
        }
        else {
            if (mBitmap != null)
                mBitmap.set(bitmap);
            else
                mBitmap = new AtomicReference<>(bitmap);
        }

        if (old != null)
            mOldBitmaps.get().add(old);
    }

    /**
     * In IDLE with a cache path, decodes a fresh bitmap from disk on each call, so each caller
     * gets a separate object. Otherwise it first recycles the queued atlases and returns the live
     * bitmap, falling back to the file. decodeFile returns null when the file cannot be read.
     */
    public Bitmap getBitmap() {

        if (mState == State.IDLE && mBitmapPath != null)
            return BitmapFactory.decodeFile(mBitmapPath);

        recycleBitmaps();

        if (mBitmap != null && mBitmap.get() != null)
            return mBitmap.get();
        else
            return BitmapFactory.decodeFile(mBitmapPath);
    }

    /**
     * Detaches the queue first by swapping in an empty list, then recycles what was detached, so
     * bitmaps queued meanwhile land in the new list.
     */
    protected void recycleBitmaps() {
        List<Bitmap> oldBitmaps = mOldBitmaps.get();
        mOldBitmaps.compareAndSet(oldBitmaps, new ArrayList<>());

        if (oldBitmaps.size() > 0) {
            for (int i = 0; i < oldBitmaps.size(); ++i) {
                oldBitmaps.get(i).recycle();
            }
        }
    }

    /**
     * Same steps as destroy; setState(IDLE) calls this after saving.
     */
    public void destroyBitmap() {
        if (mBitmap != null) {
            recycleBitmaps();
            mBitmap.get().recycle();
            mBitmap.set(null);
            mBitmap = null;
        }
    }

    public String getBitmapPath() {
        return mBitmapPath;
    }

    public void setBasePath(String path) {
        mBasePath = path;
    }

    public int getBitmapUpdateIndex() {
        return mBitmapUpdateIndex;
    }

    /**
     * Rebuilds the path from base path, identifier and current save count, deletes any file of
     * that name, and writes a quality-100 JPEG. Write errors are printed and swallowed.
     */
    public void saveLetterTextBitmap(Bitmap bitmap) {
        mBitmapPath = getLetterTextPath(mBasePath, mIdentifier);

        if (mBitmapPath != null && bitmap != null) {
            try {

                File oldFile = new File(mBitmapPath);
                if (oldFile.exists())
                    oldFile.delete();

                BitmapUtil.writeJpeg(bitmap, 100, mBitmapPath, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Regenerates the atlas when its file is missing, which in IDLE writes the file again. It then
     * decodes the file if no bitmap is held in memory.
     */
    public void reloadLetterTextBitmap() {
        if (mBitmapPath != null) {
            File file = new File(mBitmapPath);
            if (!file.exists()) {
                repaint();
                redraw();
            }

            if (mBitmap == null || mBitmap.get() == null)
                mBitmap = new AtomicReference<>(BitmapFactory.decodeFile(mBitmapPath));
        }
    }

    protected String getLetterTextPath(String basePath, int identifier) {
        return getLetterTextDirectory(basePath) + "/" + getLetterTextName(identifier);
    }

    public static String getLetterTextDirectory(String basePath) {
        return basePath + "/text";
    }

    /**
     * Uses the current save count, so changing mBitmapSavedCount changes the next computed path.
     */
    public String getLetterTextName(int identifier) {
        return "LetterText_" + identifier + "_" + mBitmapSavedCount + ".jpg";
    }

    public String getText() {
        return mValue.getText();
    }

    /**
     * Walks words in line order, subtracting each word's size until the index falls inside one.
     * Example: with word sizes 3 and 2, index 4 is not under 3, becomes 1, and item 1 of the
     * second word is returned. Indexes at or past getItemCount return null.
     */
    public LetterItem getItem(int index) {

        if (index < getItemCount()) {
            synchronized (mLineSync) {
                for (LetterLine line : mLines) {
                    for (LetterWord word : line.getWords()) {
                        if (index < word.size()) {
                            return word.getItem(index);
                        }

                        index -= word.size();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Out-of-range indexes get the shared placeholder line, not null.
     */
    public LetterLine getLine(int lineIndex) {

        synchronized (mLineSync) {
            if (lineIndex < mLines.size())
                return mLines.get(lineIndex);
            else
                return staticLetterLine;
        }
    }

    /**
     * Returns a new list, so adding or removing lines in it leaves mLines alone, though the
     * LetterLine objects are shared.
     */
    public List<LetterLine> getLines() {
        return new ArrayList<>(mLines);
    }

    /**
     * Stacks line heights and adds the font's top and bottom margins once; zero lines count as
     * one. Example: line height 40, top margin 5, bottom 3: zero or one line gives 48, three lines
     * give 128.
     */
    public float getLineTotalHeight(int lineCount) {

        float height = getFontMetricsLineHeight() + getFontMetricsTopMargin() + getFontMetricsBottomMargin();
        if (lineCount == 0)
            return height;
        else
            return getFontMetricsLineHeight() * lineCount + getFontMetricsTopMargin() + getFontMetricsBottomMargin();
    }

    /**
     * Android ascent is negative, so descent minus ascent is the full glyph extent of one line.
     */
    public float getFontMetricsLineHeight() {
        return mFontMetrics.descent - mFontMetrics.ascent;
    }

    public float getFontMetricsTotalHeight() {
        return mFontMetrics.top - mFontMetrics.bottom;
    }

    /**
     * Room above the ascent, positive because top lies above ascent.
     */
    public float getFontMetricsTopMargin() {
        return -(mFontMetrics.top - mFontMetrics.ascent);
    }

    /**
     * Room below the descent down to the font's bottom.
     */
    public float getFontMetricsBottomMargin() {
        return mFontMetrics.bottom - mFontMetrics.descent;
    }

    /**
     * Runs repaint and redraw lazily when no layout exists yet. Without a GL target surface both
     * return early, and null comes back.
     */
    public AGSizeF getRenderingSize() {
        if (mRenderingSize == null) {
            repaint();
            redraw();
        }

        return mRenderingSize;
    }

    /**
     * Divides by the value's px scale, e.g. width 300 at scale 2 gives 150.
     */
    public AGSizeF getRenderingSizePx() {
        AGSizeF renderingSize = getRenderingSize();
        return new AGSizeF(renderingSize.width / LetterTextValue.getPxScale(), renderingSize.height / LetterTextValue.getPxScale());
    }

    /**
     * Always rebuilds paints, atlas and layout before measuring, unlike getRenderingSizePx, which
     * reuses the last layout.
     */
    public AGSizeF getCommanderRenderingSizePx() {

        repaint();
        redraw();

        return new AGSizeF(mRenderingSize.width / LetterTextValue.getPxScale(), mRenderingSize.height / LetterTextValue.getPxScale());
    }

    public AGSizeF getStandardSize() {
        return mValue.getStandardSize();
    }

    public AGSize getBitmapSize() {
        return mBitmapSize;
    }

    public AGSizeF getLineRenderingSize() {
        AGSizeF renderingSize = getRenderingSize();
        return new AGSizeF(renderingSize.width, getFontMetricsLineHeight());
    }

    public LetterTextValue getValue() {
        return mValue;
    }
    public void setValue(LetterTextValue value) {
        mValue = value;
    }

    public String getPatternName() {
        return mValue.getPatternValue();
    }
    public Bitmap getPatternBitmap() {
        return mValue.getPatternBitmap();
    }

    public AGRectF getRatioFrame() {
        return getRatioFrame(0.0f, 1.0f);
    }
    /**
     * Shifts the frame by 0.5 on both axes so it is centred at (0.5, 0.5); e.g. width 0.4 puts x
     * at -0.2 + 0.5 = 0.3.
     */
    public AGRectF getRatioFrameDefault() {
        return getRatioFrame(0.5f, 1.0f);
    }
    public AGRectF getRatioFrame(float offset, float scale) {
        return getRatioFrame(offset, offset, scale, scale);
    }
    /**
     * The offset is added to the origin before scaling, while the size is only scaled.
     */
    public AGRectF getRatioFrame(float offsetX, float offsetY, float scaleX, float scaleY) {
        return new AGRectF((mRatioFrame.origin.x + offsetX) * scaleX, (mRatioFrame.origin.y + offsetY) * scaleY, mRatioFrame.size.width * scaleX, mRatioFrame.size.height * scaleY);
    }

    public void setDuration(Time duration) {
        mValue.setAnimationDuration(duration);
    }

    public Time getDuration(LetterTextValueAnimation.DurationType durationType) {
        return mValue.getAnimationDuration(this, durationType);
    }

    public float getSpeed() {
        return mValue.getAnimationSpeed();
    }

    public void setAnimationPause(boolean pauseAlways) {
        mValue.setAnimationPause(pauseAlways, mState.isEditing());
    }

    /**
     * Entering IDLE with an in-memory atlas commits it. The save count is bumped so the file gets
     * a new name, then the JPEG is written and the memory bitmap freed. Entering EDITING changes
     * nothing here, but the next redraw keeps its atlas in memory.
     */
    public void setState(State state) {
        mState = state;
        if (state.isIdle() && mBitmap != null && mBitmap.get() != null) {
            mBitmapSavedCount++;
            saveLetterTextBitmap(mBitmap.get());
            destroyBitmap();
        }
    }

    /* Edit */

    @Override
    public int editOptionMap(OptionMap options) {
        int reload = mValue.editOptionMap(options);

        // The returned flags choose the rebuild depth by nibble: 0xf000 rebuilds paints, 0xf00
        // redraws (which repositions itself), and otherwise 0xf0 only repositions. Example: 0x1100
        // runs repaint then redraw; 0x0010 runs reposition alone.
        if ((reload & 0xf000) > 0)
            repaint();

        if ((reload & 0xf00) > 0)
            redraw();
        else if ((reload & 0xf0) > 0)
            reposition();

        return reload;
    }

    public void editOptionMap(Object... params) {
        editOptionMap(OptionMap.getMap(params));
    }

    @Override
    public String toString() {

        String string = "";
        synchronized (mLineSync) {
            for (LetterLine line : mLines)
                string += line.toString() + "\n";
        }

        return string;
    }

    /* Repaint, Redraw, Reposition */

    public void repaint() {
        // Builds one paint per atlas pass from the value's typeface and pixel font size. Without a
        // GL target surface, paints and metrics are left as they were.
        if (!GLContext.defaultContext().hasTargetSurface())
            return;

        // SRC_ATOP recolors only where the glyph already has alpha, so a glyph drawn in its own
        // colors becomes a solid red or blue mask of its shape.
        final PorterDuffColorFilter filterRed = new PorterDuffColorFilter(FILL_COLOR, PorterDuff.Mode.SRC_ATOP);
        final PorterDuffColorFilter filterShadow = new PorterDuffColorFilter(SHADOW_FILL_COLOR, PorterDuff.Mode.SRC_ATOP);

        mTextPaint = new TextPaint();
        mTextPaint.setTypeface(mValue.getTypeface());
        mTextPaint.setTextSize(mValue.getFontSizePx());

        // Draws glyph interiors as transparent. It is used between the two outline strokes so only
        // a green ring remains.
        mTextClearPaint = new TextPaint(mTextPaint);
        mTextClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mTextClearPaint.setAntiAlias(true);
        mTextClearPaint.setFilterBitmap(true);
        mTextClearPaint.setColor(WHITE_COLOR);
        mTextClearPaint.setStyle(Paint.Style.FILL);

        mTextRedFillPaint = new TextPaint(mTextPaint);
        mTextRedFillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mTextRedFillPaint.setAntiAlias(true);
        mTextRedFillPaint.setFilterBitmap(true);
        mTextRedFillPaint.setColor(FILL_COLOR);
        mTextRedFillPaint.setStyle(Paint.Style.FILL);

        // For glyphs with no outline path: a white color plus the red SRC_ATOP filter, drawn
        // without ADD mode.
        mTextRedFilterPaint = new TextPaint(mTextPaint);
        mTextRedFilterPaint.setAntiAlias(true);
        mTextRedFilterPaint.setFilterBitmap(true);
        mTextRedFilterPaint.setColor(WHITE_COLOR);
        mTextRedFilterPaint.setColorFilter(filterRed);
        mTextRedFilterPaint.setStyle(Paint.Style.FILL);

        mTextGreenFillStrokePaint = new TextPaint(mTextPaint);
        mTextGreenFillStrokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mTextGreenFillStrokePaint.setAntiAlias(true);
        mTextGreenFillStrokePaint.setFilterBitmap(true);
        mTextGreenFillStrokePaint.setColor(OUTLINE_COLOR);
        mTextGreenFillStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Drawn after the clear pass, this puts a 3-unit green stroke back along the glyph edge.
        mTextGreenStrokeCorrectionPaint = new TextPaint(mTextPaint);
        mTextGreenStrokeCorrectionPaint.setStrokeWidth(3.0f);
        mTextGreenStrokeCorrectionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mTextGreenStrokeCorrectionPaint.setAntiAlias(true);
        mTextGreenStrokeCorrectionPaint.setFilterBitmap(true);
        mTextGreenStrokeCorrectionPaint.setColor(OUTLINE_COLOR);
        mTextGreenStrokeCorrectionPaint.setStyle(Paint.Style.STROKE);

        // Soft-shadow paint; redraw gives it a blurred shadow layer.
        mTextBlueShadowPaint = new TextPaint(mTextPaint);
        mTextBlueShadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mTextBlueShadowPaint.setAntiAlias(true);
        mTextBlueShadowPaint.setFilterBitmap(true);
        mTextBlueShadowPaint.setColor(SHADOW_FILL_COLOR);
        mTextBlueShadowPaint.setStyle(Paint.Style.FILL);

        // Hard-shadow paint for glyphs with outline paths; the filter paint below serves the
        // path-less ones.
        mTextBlueFillPaint = new TextPaint(mTextPaint);
        mTextBlueFillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mTextBlueFillPaint.setAntiAlias(true);
        mTextBlueFillPaint.setFilterBitmap(true);
        mTextBlueFillPaint.setColor(SHADOW_FILL_COLOR);
        mTextBlueFillPaint.setStyle(Paint.Style.FILL);

        mTextBlueFilterPaint = new TextPaint(mTextPaint);
        mTextBlueFilterPaint.setAntiAlias(true);
        mTextBlueFilterPaint.setFilterBitmap(true);
        mTextBlueFilterPaint.setColor(WHITE_COLOR);
        mTextBlueFilterPaint.setColorFilter(filterShadow);
        mTextBlueFilterPaint.setStyle(Paint.Style.FILL);

        // The white base paint draws the untinted second copy of path-less glyphs; the metrics
        // cached here feed the metric getters.
        mTextPaint.setColor(WHITE_COLOR);
        mFontMetrics = mTextPaint.getFontMetrics();
    }

    public void redraw() {

        // Rebuilds atlas and lines from the text. Without a GL target surface it returns early,
        // keeping the previous atlas, lines and sizes.
        if (!GLContext.defaultContext().hasTargetSurface())
            return;

        List<LetterLine> lines = new ArrayList<>();

        // Builds the paints when repaint has not run yet.
        if (mTextPaint == null || mTextPaint.getFontMetrics() == null)
            repaint();

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Outlines under half a unit are not drawn, and the stroke width is zeroed so the
        // fill-and-stroke paint covers only the glyph.
        boolean hasOutline = mValue.getOutline().getLength() > 0.5f;

        if (hasOutline)
            mTextGreenFillStrokePaint.setStrokeWidth(mValue.getOutline().getLength());
        else
            mTextGreenFillStrokePaint.setStrokeWidth(0.0f);

        float spacingMarginWidth = mValue.getOffsetWidthPx(); // spacing
        float spacingMarginHeight = mValue.getOffsetHeightPx(); // spacing

        float topMargin = getFontMetricsTopMargin();
        float lineHeight = getFontMetricsLineHeight();
        float textAxis = -fm.top;

        float shadowWeight = 0;
        boolean isSoftShadow = false;
        boolean isHardShadow = false;
        // Soft shadows use a 5px blurred layer offset by the distance; hard shadows redraw the
        // glyph translated by the distance. Both go to the blue channel.
        if (mValue.getShadow().isDrawing()) {
            if (getValue().getShadow().getType() == LetterTextValueShadow.Type.SOFT) {
                isSoftShadow = true;

                float dist = mValue.getShadow().getDistanceLetterTextValue(8);

                mTextBlueShadowPaint.setShadowLayer(LetterTextValue.getStaticPx(5), dist, dist, SHADOW_STROKE_COLOR);
            } else {
                isHardShadow = true;
                shadowWeight = mValue.getShadow().getDistanceLetterTextValue(8);
            }
        }

        String originalText = getText();
        boolean isLastEnter = false;

        // add dummy word for last enter
        if (originalText != null && originalText.length() != 0 && originalText.charAt(originalText.length() - 1) == '\n') {
            originalText += " ";
            isLastEnter = true;
        }

        // draw
        String[] textLines = originalText.split("\n");
        // split drops trailing empty strings, so the appended space keeps a final entry, which is
        // then blanked. Example: "ab\n" becomes "ab\n ", splits into "ab" and " ", and ends as
        // "ab" and "".
        if (isLastEnter)
            textLines[textLines.length - 1] = "";

        // Estimates the packed width of the whole atlas: each character's advance plus the
        // horizontal spacing margin on both sides, summed over all lines.
        float maxAdvanceLength = 0;
        for (String text : textLines) {

            int charCnt = text.length();
            float widths[] = new float[charCnt];
            float xArray[] = new float[text.length()];

            mTextPaint.getTextWidths(text, widths);

            float xPos = 0;
            for (int i = 0; i < charCnt; ++i) {
                xArray[i] = xPos;

                float advance = widths[i];
                xPos += advance;

                maxAdvanceLength += (advance + spacingMarginWidth * 2);
            }
        }
        int textureWidth = mValue.getTextureTotalWidth();
        int textureHeight = mValue.getTextureTotalHeight();

        // Auto Line 높이 계산
        int textLineHeight = (int) Math.ceil(((getFontMetricsLineHeight() + mValue.getOffsetHeightPx())));
        // Rows needed at local scale plus two spare rows; the height covers those rows and one
        // spacing margin, capped at the value's texture height. Example: estimate 1500, scale 2,
        // width 1024 gives ceil(2.93) + 2 = 5 rows; with row height 50 and margin 4, (250 + 4) * 2
        // = 508.
        int textLineCount = ((int) Math.ceil(maxAdvanceLength * mValue.getLocalScale() / textureWidth)) + 2;
        int calculatedHeight = (int) Math.ceil((textLineCount * textLineHeight + mValue.getOffsetHeightPx()) * mValue.getLocalScale());
        textureHeight = calculatedHeight > textureHeight ? textureHeight : calculatedHeight;

        mBitmapSize = new AGSize(textureWidth, textureHeight);
        // The canvas is scaled by the local scale, so drawing works in rendering units, the atlas
        // size divided by that scale. Example: a 1024-wide atlas at scale 2 gives 512, the row
        // width CanvasPosition wraps at.
        AGSize renderingSize = new AGSize((int) (textureWidth / mValue.getLocalScale()), (int) (textureHeight / mValue.getLocalScale()));
        Bitmap textBitmap = Bitmap.createBitmap(mBitmapSize.width, mBitmapSize.height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(textBitmap);

        canvas.scale(mValue.getLocalScale(), mValue.getLocalScale());

        CanvasPosition canvasPosition = CanvasPosition.get(textLineHeight, renderingSize.width, spacingMarginWidth, spacingMarginHeight);

        // A black start keeps every channel at zero, so the ADD passes leave each mask in its own
        // channel.
        canvas.drawColor(Color.BLACK);

        for (String originalLineText: textLines) {

            LetterLine line = new LetterLine();
            line.setBaseline(-fm.ascent);

            // get x-position of each character
            int charCnt = originalLineText.length();
            float widths[] = new float[charCnt];
            float xArray[] = new float[originalLineText.length()];

            mTextPaint.getTextWidths(originalLineText, widths);
            float xPos = 0;
            for (int i = 0; i < charCnt; i++) {
                xArray[i] = xPos;
                xPos += widths[i];
            }

            List<Value> values = new ArrayList<>();

            // Grapheme boundaries decide where a run may end when no cached or single-glyph
            // substring matches.
            BreakIterator breakIteratorChar = BreakIterator.getCharacterInstance();
            breakIteratorChar.setText(originalLineText);

            int nextCharacterIndex = breakIteratorChar.next();

            // split the line into the longest known glyph runs (up to 12 chars)
            for (int i = 0; i < originalLineText.length(); ++i) {

                // For each start index, tries the longest substring first, up to 12 UTF-16 units,
                // and shrinks it. A candidate is taken if it is cached, ends at the next grapheme
                // boundary, renders as one glyph without spaces, or is a single space. Example: in
                // "ab" with nothing cached and no single glyph for "ab", "a" is taken at boundary
                // 1 and cached.
                int endIndex = i + 12 > originalLineText.length() ? originalLineText.length() : i + 12;
                for (int j = endIndex; j > i; --j) {

                    String value = originalLineText.substring(i, j);

                    if (mGlyphMap.containsKey(value)) {
                        values.add(Value.get(value, i, j, xArray[i], xArray[j - 1] + widths[j - 1], j - i));

                        // Setting i to j - 1 lets the loop's ++i resume at j; following(j) moves
                        // the boundary cursor to the first boundary after j.
                        i = j - 1;
                        nextCharacterIndex = breakIteratorChar.following(j);
                        break;
                    } else if (nextCharacterIndex == j) {
                        values.add(Value.get(value, i, j, xArray[i], xArray[j - 1] + widths[j - 1], j - i));
                        mGlyphMap.put(value, true);

                        i = j - 1;
                        // The match ended exactly on the cursor's boundary, so next() steps to the
                        // following one.
                        nextCharacterIndex = breakIteratorChar.next();
                        break;
                    } else if (mTextPaint.hasGlyph(value) && !value.contains(" ")) {
                        values.add(Value.get(value, i, j, xArray[i], xArray[j - 1] + widths[j - 1], j - i));
                        mGlyphMap.put(value, true);

                        i = j - 1;
                        nextCharacterIndex = breakIteratorChar.following(j);
                        break;
                    } else if (value.equals(" ")) {
                        values.add(Value.get(value, i, j, xArray[i], xArray[j - 1] + widths[j - 1], j - i));
                        mGlyphMap.put(value, true);

                        i = j - 1;
                        nextCharacterIndex = breakIteratorChar.following(j);
                        break;
                    }
                }
            }

            LetterWord addedWord = null;
            LetterWord lastWord = null;
            boolean isFirstWord = true;
            for (int i = 0; i < values.size(); ++i) {
                Value value = values.get(i);

                // Each run becomes one item; spacing items get a layout box but no atlas cell.
                LetterItem item = new LetterItem(value.text);

                boolean isSpacing = item.isSpacing();
                boolean isMulti = false;

                android.graphics.Path path = null;
                if (!isSpacing) {
                    path = new android.graphics.Path();

                    mTextPaint.getTextPath(originalLineText, value.beginIndex, value.endIndex, 0.0f, textAxis, path);

                    // An empty outline path marks a glyph the font draws without vector outlines.
                    // Such items skip the outline pass, use the SRC_ATOP filter paints and get a
                    // second untinted cell.
                    isMulti = path.isEmpty();

                    path.close();
                }

                Rect valueRect = new Rect();
                // Ink bounds relative to the run's origin. The layout rect below shifts them by
                // the run's x and the line's baseline axis. The drawing offset moves the ink's
                // top-left to the spacing margin inside the atlas cell.
                mTextPaint.getTextBounds(originalLineText, value.beginIndex, value.endIndex, valueRect);

                // Rect 내부 x, y 좌표는 모두 시작지점 좌표를 의미한다.
                RectF rect = new RectF(value.beginX + valueRect.left, valueRect.top + textAxis, value.beginX + valueRect.right, valueRect.bottom + textAxis);

                // Drawing Rect의 visual Offset 보정을 위한 offset 좌표
                AGPointF offset = new AGPointF(-valueRect.left + spacingMarginWidth, -valueRect.top + spacingMarginHeight);

                // Spacing Margin을 부여한 Item rect
                rect.left -= spacingMarginWidth;
                rect.top -= spacingMarginHeight;
                rect.right += spacingMarginWidth;
                rect.bottom += spacingMarginHeight;

                // Only one LetterWord is created per line, on its first run. Every run of the
                // line, spaces included, is added to it, and its left edge is the first item's
                // margin-expanded left.
                if (isFirstWord) {

                    float left = rect.left;
                    lastWord = new LetterWord();
                    lastWord.setLeft(left);
                    isFirstWord = false;
                }

                item.setPosition(rect.left, rect.top);
                item.setSize(rect.width(), rect.height());
                item.setOffsetWidth(spacingMarginWidth);
                item.setOffsetHeight(spacingMarginHeight);

                item.setOutlineLength(mValue.getOutline().getLength());

                if (!isSpacing) {

                    AGSizeF itemSize = new AGSizeF(rect.width(), rect.height());

                    // Wraps first if the item would overflow the row, then records its cell before
                    // drawing.
                    canvasPosition.calculateCurrent(itemSize.width);
                    RectF canvasRect = canvasPosition.getCoordinateRect(itemSize);

                    // Two saves: the outer one holds the cell position, the inner one the ink
                    // offset; the two restores below pop both.
                    canvas.save();
                    canvas.translate(canvasPosition.x, canvasPosition.y);
                    canvas.save();
                    canvas.translate(offset.x, offset.y);

                    // The outline goes to green: fill-and-stroke, then clear the interior, then
                    // the 3-unit edge stroke. Path-less glyphs skip it.
                    if (hasOutline) {
                        if (!isMulti) {
                            canvas.drawText(originalLineText, value.beginIndex, value.endIndex, 0.0f, 0.0f, mTextGreenFillStrokePaint);
                            canvas.drawText(originalLineText, value.beginIndex, value.endIndex, 0.0f, 0.0f, mTextClearPaint);
                            canvas.drawText(originalLineText, value.beginIndex, value.endIndex, 0.0f, 0.0f, mTextGreenStrokeCorrectionPaint);
                        }
                    }

                    if (isSoftShadow || isHardShadow) {
                        // This save and restore undo the hard-shadow translation, so the fill pass
                        // below draws at the unshadowed position.
                        canvas.save();
                        if (isSoftShadow) {
                            canvas.drawText(originalLineText, value.beginIndex, value.endIndex, 0.0f, 0.0f, mTextBlueShadowPaint);
                        } else {
                            if (!isMulti) {
                                canvas.translate(shadowWeight, shadowWeight);
                                canvas.drawText(originalLineText, value.beginIndex, value.endIndex, 0.0f, 0.0f, mTextBlueFillPaint);
                            } else {
                                canvas.translate(shadowWeight, shadowWeight);
                                canvas.drawText(originalLineText, value.beginIndex, value.endIndex, 0.0f, 0.0f, mTextBlueFilterPaint);
                            }
                        }
                        canvas.restore();
                    }

                    // Red fill pass. Path-less glyphs use the SRC_ATOP filter paint, so their own
                    // colors become a solid red mask.
                    if (!isMulti)
                        canvas.drawText(originalLineText, value.beginIndex, value.endIndex, 0.0f, 0.0f, mTextRedFillPaint);
                    else
                        canvas.drawText(originalLineText, value.beginIndex, value.endIndex, 0.0f, 0.0f, mTextRedFilterPaint);

                    canvas.restore();
                    canvas.restore();

                    // Stores the cell together with the rendering size it is measured against.
                    item.setPrimaryCoordinateFrame(canvasRect, renderingSize);

                    canvasPosition.calculateNext(itemSize.width);

                    // glyphs without an outline path also get a plain copy at a second position
                    if (isMulti) {

                        // The second cell follows the first, wraps like any item, and is drawn
                        // with the base paint, with no channel tint.
                        canvasPosition.calculateCurrent(itemSize.width);
                        canvasRect = canvasPosition.getCoordinateRect(itemSize);

                        canvas.save();
                        canvas.translate(canvasPosition.x, canvasPosition.y);
                        canvas.translate(offset.x, offset.y);
                        canvas.drawText(originalLineText, value.beginIndex, value.endIndex, 0.0f, 0.0f, mTextPaint);

                        item.setSecondaryCoordinateFrame(canvasRect, renderingSize);

                        canvas.restore();

                        canvasPosition.calculateNext(itemSize.width);
                    }
                }

                // Adds the item to the line's single word; addedWord makes sure that word is
                // attached to the line only once.
                lastWord.addItem(item);

                if (addedWord != lastWord) {
                    line.addWord(lastWord);
                    addedWord = lastWord;
                }
            }

            // Line geometry uses the running top margin, which grows by one line height per line,
            // like the baseline axis below.
            line.setMarginTop(getFontMetricsTopMargin());
            line.setTop(topMargin, spacingMarginHeight);
            line.setHeight(lineHeight);

            lines.add(line);

            // Moves the baseline axis down one line, so the next line's paths and rects sit in
            // whole-text coordinates.
            textAxis += lineHeight;
            topMargin += lineHeight;
        } // end for for textLines

        // The finished list replaces mLines in one swap under the lock, so readers see either the
        // old lines or the new ones.
        synchronized (mLineSync) {
            mLines = lines;
        }

        // Detaches the bitmap from the canvas before it is recycled or handed over.
        canvas.setBitmap(null);

        // Layout reads the new mLines, so it must follow the swap.
        reposition();

        // In IDLE the atlas goes straight to the JPEG file and is freed; otherwise it stays in
        // memory via setBitmap.
        if (mState.isIdle()) {
            saveLetterTextBitmap(textBitmap);
            textBitmap.recycle();
        } else {
            setBitmap(textBitmap);
        }

        ++mBitmapUpdateIndex;
    }

    public void reposition() {

        // Turns the current lines into normalized frames: rendering size, ratio frame, and each
        // item's frame values. Without a GL target surface, nothing changes.
        if (!GLContext.defaultContext().hasTargetSurface())
            return;

        synchronized (mLineSync) {

            float topPadding = defaultTopPadding();
            float bottomPadding = defaultBottomPadding();
            float leftPadding = defaultLeftPadding();
            float rightPadding = defaultRightPadding();

            // Height of all lines plus (n - 1) line spacings, since lastLinePadding holds the line
            // count n. Example: 3 lines with spacing 10 add 20.
            float totalHeight = getLineTotalHeight(mLines.size());
            float lastLinePadding = mLines.size();
            float defaultItemSpacing = mValue.getRenderingItemSpacing();
            float defaultLineSpacing = mValue.getRenderingLineSpacing();
            float outlineSize = mValue.getOutline().getLength();
            float offsetVisualBias = mValue.getShadow().getDistance();

            float maxWidth = 0.0f;

            int itemCount = 0;
            List<Float> lineWidths = new ArrayList<>();
            for (LetterLine line : mLines) {

                int itemCountPerLine = 0;
                float lineWidth = 0;
                for (LetterWord word : line.getWords()) {
                    itemCountPerLine += word.getItems().size();
                }

                // Line width adds one item spacing between each pair of items in the line.
                lineWidth += line.getWidth() + (itemCountPerLine - 1) * defaultItemSpacing;

                if (maxWidth < lineWidth)
                    maxWidth = lineWidth;

                lineWidths.add(lineWidth);

                if (itemCountPerLine > itemCount)
                    itemCount = itemCountPerLine;
            }

            // Padding adds 25 static px per side across and 15 per side down, around the widest
            // line and the line stack.
            mRenderingSize = new AGSizeF(maxWidth + leftPadding + rightPadding,
                    totalHeight + lastLinePadding * defaultLineSpacing - defaultLineSpacing + topPadding + bottomPadding);

            AGSizeF standardSize = mValue.getStandardSize();
            // Normalizes by the standard size and centres the frame on the origin. Example:
            // standard 1000 by 1000, rendering 400 by 200, paddings 25 and 15: width 0.4, left
            // -0.2 + 0.025 = -0.175, top -0.1 + 0.015 = -0.085.
            float width = mRenderingSize.width / standardSize.width;
            float height = mRenderingSize.height / standardSize.height;
            float left = -width / 2.0f + (leftPadding / standardSize.width);
            float top = -height / 2.0f + (topPadding / standardSize.height);
            float itemSpacing = defaultItemSpacing / standardSize.width;
            float lineSpacing = defaultLineSpacing / standardSize.height;

            LetterTextValue.AlignType align = mValue.getAlignType();
            float alignOffset = 0.0f;
            float lineTop = 0.0f;
            float wordLeft = 0.0f;

            // lineOffset advances only for non-LEFT alignment, the only case that reads
            // lineWidths.
            int lineOffset = 0;

            for (LetterLine line : mLines) {

                if (align != LetterTextValue.AlignType.LEFT) {
                    float lineWidth = lineWidths.get(lineOffset);
                    if (align == LetterTextValue.AlignType.RIGHT)
                        alignOffset = maxWidth - lineWidth;
                    else if (align == LetterTextValue.AlignType.CENTER)
                        alignOffset = (maxWidth - lineWidth) / 2.0f;

                    ++lineOffset;
                }

                for (LetterWord word : line.getWords()) {

                    for (LetterItem item : word.getItems()) {
                        // Each item gets the normalized left edge plus the accumulated item
                        // spacing, with line, word, outline size and shadow distance passed
                        // through.
                        item.setFrameValues(left + wordLeft, top + lineTop, alignOffset, outlineSize, offsetVisualBias, standardSize, line, word);
                        wordLeft += itemSpacing;
                    }
                }

                // Each line moves down by one normalized line spacing; spacing and alignment
                // offsets reset for the next line.
                lineTop += lineSpacing;
                wordLeft = 0.0f;
                alignOffset = 0.0f;
            }

            // The ratio frame spans the normalized text size centred on the origin; the
            // getRatioFrame overloads shift and scale it.
            mRatioFrame = new AGRectF(-width / 2.0f, -height / 2.0f, width, height);
        }
    }
}
