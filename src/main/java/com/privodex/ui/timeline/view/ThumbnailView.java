/*
 * Draws one square-cropped thumbnail of a clip at a time index, fetched through a ThumbnailLoader.
 * loadThumbnailView records the clip's default bitmap, then either just redraws when the loader's
 * stored result equals the item this view already shows, or starts an asynchronous load whose
 * callbacks pass a ManagedBitmap to setManagedBitmap. Bitmaps are reference counted: each one
 * stored in a field is retained and the one it replaces released. onDraw falls back to the clip's
 * default bitmap when the held bitmap's directory name differs from the clip's hash string, and to
 * solid black when nothing is drawable. setLoader must come before loadThumbnailView, and initSize
 * before measureParams.
 */
package com.privodex.ui.timeline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.av.multitrack.Clip;
import com.privodex.lang.Log;
import com.privodex.lang.ManagedBitmap;
import com.privodex.ui.timeline.model.ThumbnailItem;
import com.privodex.ui.timeline.model.ThumbnailLoader;

import java.util.concurrent.atomic.AtomicReference;

public class ThumbnailView extends View {

    private static final String TAG = "ThumbnailView";

    private static final boolean TEST_SHOW_THUMBNAIL_INFO = false;

    // Measure Values
    private int mWidth;
    private int mHeight;

    // 미디어, 공통
    private ThumbnailLoader mLoader;

    // 텍스트 정보
    private float textFontSize;
    private static Paint mTextPaint;
    private static Paint mBackTextPaint;

    // 로드된 이미지 출력
    private static int staticThumbnailViewCount;
    private ManagedBitmap refBitmap;
    private static Paint mBitmapPaint;

    private ManagedBitmap mClipDefaultBitmap;

    private final static int NO_LOAD = -1;
    /**
     * Counter of load requests; starting at NO_LOAD (-1) makes the first request number 0.
     */
    private int mLoaderTaskIndex;
    private AtomicReference<ThumbnailItem> refLoadedItem; // 최종 로딩 아이템
    /**
     * Compared with the held bitmap's directory name in onDraw to tell whether the bitmap belongs
     * to this clip.
     */
    private String mClipHashString;

    // 디버그용 정보
    private String mBitmapDirectoryPath;
    private int thumbnailTimeIndex;
    /**
     * Read only by getAbsoluteIndex.
     */
    private double clipLayoutLeftMargin;

    private int clipIdentifier;

    public ThumbnailView(Context context) {
        super(context);
        init(null);
    }

    protected void init(AttributeSet attrs) {

        // 로딩 작업 번호 초기값
        mLoaderTaskIndex = NO_LOAD;

        // ID 생성
        if (getId() == View.NO_ID) {
            setId(generateViewId());
        }

        // paint 생성
        if (mBackTextPaint == null) {
            // Static paints are created by the first instance and shared by all later ones.
            mBackTextPaint = new Paint();
            mBackTextPaint.setAntiAlias(true);
            mBackTextPaint.setTextSize(GlobalResource.getPx(24));
            mBackTextPaint.setShadowLayer(3, 0, 0, Color.BLACK);
            mBackTextPaint.setColor(Color.WHITE);
        }
        if (mBitmapPaint == null) {
            mBitmapPaint = new Paint();
            mBitmapPaint.setStyle(Paint.Style.FILL);
            mBitmapPaint.setAntiAlias(true);
        }

        // RefLoadedItem 생성
        refLoadedItem = new AtomicReference<ThumbnailItem>(null);
    }

    /**
     * measureParams builds its params from the size stored here.
     */
    public void initSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        setLayoutParams(new FrameLayout.LayoutParams(mWidth, mHeight));
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public boolean removeCallbacks(Runnable action) {
        return super.removeCallbacks(action);
    }

    /**
     * Same direct measure and layout as in RulerView, but x is the left edge, not the centre.
     */
    public void measureParams(int x) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mWidth, mHeight);
        layoutParams.leftMargin = x;
        setLayoutParams(layoutParams);

        try {

            // Re-Measure
            measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));

            // Re-Layout
            layout(layoutParams.leftMargin, 0, layoutParams.leftMargin + layoutParams.width, layoutParams.height);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void setLoader(ThumbnailLoader timelineThumbnailLoader) {
        mLoader = timelineThumbnailLoader;
    }

    public void loadThumbnailView(final Clip clip, final double clipLayoutLeftMargin, final int thumbnailTimeIndex) {

        this.clipLayoutLeftMargin = clipLayoutLeftMargin;

        final ThumbnailItem loadingTimeItem = ThumbnailItem.getItem(clip, thumbnailTimeIndex);
        // Looks up what the loader holds for this clip and time index, to compare with what this
        // view shows.
        ThumbnailItem resultItem = mLoader.getResultItem(loadingTimeItem);

        // Runs before the branch so the default bitmap and debug fields follow the new clip even
        // when the held bitmap is reused.
        setThumbnailDefaultInfo(clip, thumbnailTimeIndex);

        // Reuse path: the loader's result equals the item last set on this view and a bitmap is
        // still held, so only a redraw is needed.
        if (resultItem != null && refBitmap != null && refLoadedItem.get() != null && resultItem.equals(refLoadedItem.get())) {

            // invalidate must run on the main thread; other threads use postInvalidate.
            if (GlobalThread.isMainThread()) {
                invalidate();
            } else {
                postInvalidate();
            }

        } else {

            // The callbacks capture this number; any later call raises mLoaderTaskIndex, so older
            // requests can detect that they are stale.
            final int loaderTaskIndex = ++mLoaderTaskIndex;

            mLoader.loadAsync(clip, thumbnailTimeIndex, new ThumbnailLoader.OnLoadListener() {
                @Override
                public void onLoadImmediately(ThumbnailItem expectIdentifierItem, ManagedBitmap managedBitmap, final ThumbnailItem immediatelyItem) {
                    // Results delivered at once are applied without the staleness check.
                    setManagedBitmap(managedBitmap, expectIdentifierItem);
                }

                @Override
                public void onLoadCompleted(ThumbnailItem requestItem, ManagedBitmap managedBitmap, final ThumbnailItem loadedItem) {
                    // Drops completions from superseded requests and results that are not the
                    // exact item requested here.
                    if (loaderTaskIndex == mLoaderTaskIndex) {
                        if (loadingTimeItem.equals(loadedItem)) {
                            setManagedBitmap(managedBitmap, requestItem);
                        }
                    }
                }

                @Override
                public void onLoadFailed() {

                }
            });
        }
    }

    private void setThumbnailDefaultInfo(final Clip clip, final int thumbnailTimeIndex) {

        clipIdentifier = clip.getIdentifier().intValue();

        this.thumbnailTimeIndex = thumbnailTimeIndex;

        mClipHashString = clip.hashString();

        // Releases the old default before replacing it so each stored default holds exactly one
        // retain from this view.
        if (mClipDefaultBitmap != null) {
            mClipDefaultBitmap.release();
        }

        mClipDefaultBitmap = mLoader.getClipDefaultBitmap(clip);

        if (mClipDefaultBitmap != null) {
            mClipDefaultBitmap.retain();
        }
    }

    public void setManagedBitmap(final ManagedBitmap bitmapObject, final ThumbnailItem requestItem) {

        // Releases the old bitmap before taking the new one; passing null clears the view's
        // bitmap.
        if (refBitmap != null) {
            refBitmap.release();
        }

        // The reuse check in loadThumbnailView compares against this item.
        refLoadedItem.set(requestItem);

        refBitmap = bitmapObject;
        if (bitmapObject != null) {
            bitmapObject.retain();
        }

        if (GlobalThread.isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 비트맵 출력
        ManagedBitmap drawBitmap = refBitmap;
        if (drawBitmap != null) {

            mBitmapDirectoryPath = drawBitmap.getDirectoryName();

            // A bitmap from another clip's directory is swapped for this clip's default bitmap.
            if (!mClipHashString.equalsIgnoreCase(mBitmapDirectoryPath)) {
                drawBitmap = mClipDefaultBitmap;
            }
        }

        // The default bitmap can also be null, which falls through to the black fill.
        if (drawBitmap != null && drawBitmap.getBitmap() != null) {

            int bitmapWidth = drawBitmap.getWidth();
            int bitmapHeight = drawBitmap.getHeight();

            Rect bitmapRect;

            // Centre-crops to a square, e.g. 160 by 90 gives source rect (35, 0, 125, 90) and 90
            // by 160 gives (0, 35, 90, 125).
            if (bitmapWidth > bitmapHeight) {
                int horizontalMargin = (bitmapWidth - bitmapHeight) / 2;
                bitmapRect = new Rect(horizontalMargin, 0, horizontalMargin + bitmapHeight, bitmapHeight);
            } else {
                int verticalMargin = (bitmapHeight - bitmapWidth) / 2;
                bitmapRect = new Rect(0, verticalMargin, bitmapWidth, verticalMargin + bitmapWidth);
            }

            if (drawBitmap.getBitmap() != null && !drawBitmap.isDestroyed()) {
                // The square crop is scaled to fill the whole view.
                canvas.drawBitmap(drawBitmap.getBitmap(), bitmapRect, new Rect(0, 0, getWidth(), getHeight()), mBitmapPaint);
            }

        } else {

            Log.logInfo("BITMAP LOAD ERROR");
            // Opaque black stands in for a missing thumbnail.
            canvas.drawColor(0xff000000);
        }
    }

    /**
     * Debug overlay: a translucent red band six font sizes tall, at the top for even and at the
     * bottom for odd, holding six lines of clip, time and bitmap details.
     */
    private void drawThumbnailInfoText(Canvas canvas, boolean isEven) {
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        int textAreaHeight = GlobalResource.getPxInt(textFontSize * 6);

        int textAreaInfoTopMargin = canvasHeight - textAreaHeight;

        int startXMargin = 0;
        int startYMargin = 0;

        if (isEven) {
            startYMargin = 0;
        } else {
            startYMargin = textAreaInfoTopMargin;
        }

        Rect textAreaRect = new Rect(startXMargin, startYMargin, canvasWidth, startYMargin + textAreaHeight);

        mTextPaint.setColor(Color.argb(100, 200, 0, 0));
        canvas.drawRect(textAreaRect, mTextPaint);

        mTextPaint.setColor(Color.WHITE);

        canvas.drawText("Identifier : " + clipIdentifier, 5, startYMargin + GlobalResource.getPx(textFontSize), mTextPaint);
        canvas.drawText("TIME : " + thumbnailTimeIndex, 5, startYMargin + GlobalResource.getPx(textFontSize * 2), mTextPaint);
        canvas.drawText("bitmap : " + refBitmap.getIndex(), 5, startYMargin + GlobalResource.getPx(textFontSize * 3), mTextPaint);
        canvas.drawText("absoluteIndex : " + getAbsoluteIndex(), 5, startYMargin + GlobalResource.getPx(textFontSize * 4), mTextPaint);
        canvas.drawText("hash : " + mClipHashString, 5, startYMargin + GlobalResource.getPx(textFontSize * 5), mTextPaint);
        canvas.drawText("bit : " + mBitmapDirectoryPath, 5, startYMargin + GlobalResource.getPx(textFontSize * 6), mTextPaint);
    }

    private int getAbsoluteIndex() {
        // Position in thumbnail widths from the clip layout's origin, e.g. left 200, clip margin
        // 100 and width 100 give index 3.
        return (int) ((getLeft() + clipLayoutLeftMargin) / getWidth());
    }
}
