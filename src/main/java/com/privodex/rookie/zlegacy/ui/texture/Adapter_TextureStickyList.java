/*
 * Supplies the single header for a sticky grid of textures and renders texture thumbnails by
 * blending each texture onto a reduced copy of the preview image. init sizes a byte-measured LRU
 * cache from the app's memory class, creates the filter manager and builds gridListBitmapInfo, the
 * image that getBlendImage blends onto. StickyListProcessTask makes each thumbnail off the UI
 * thread and caches it under its position as a string key. memoryClear evicts the cache and
 * releases gridListBitmapInfo, so refreshInit must run before any further blending.
 */
package com.privodex.rookie.zlegacy.ui.texture;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.rookie.filter.FilterProcessManager;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.texture.TextureController;
import com.privodex.rookie.util.old.Size;
import com.privodex.rookie.zlegacy.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.privodex.rookie.zlegacy.ui.JBBorderedImageView;
import com.privodex.util.AssetUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class Adapter_TextureStickyList extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private Context context;

    // memory cache
    private LruCache<String, Bitmap> memoryCache;

    private StickyListProcessTask processLoadBitmapTask;

    // process manager
    private FilterProcessManager processManager;
    private BitmapInfo gridListBitmapInfo;

    /**
     * -1 until setSelectItemPosition stores a position.
     */
    private int selectTextureIndex = -1;

    private int itemW, itemH;
    private Bitmap targetBitmap;

    private int cachePosition = 0;

    public Adapter_TextureStickyList(Context context, int itemW, int itemH) {
        super();
        this.context = context;
        this.itemW = itemW;
        this.itemH = itemH;
        init();
    }

    private void init() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final int memClass = activityManager.getMemoryClass();
        // getMemoryClass is in megabytes; the cache gets 40% of it in bytes, e.g. 128 MB gives
        // 134217728 bytes and a limit of 53687091.
        final int size = 1024 * 1024 * memClass;
        memoryCache = new CustomLruCache((int)(size * 0.4f));

        processManager = new FilterProcessManager();

        // get preview bitmap
        ImageService service = ImageService.sharedInstance();
        Size gridListSize = service.getPreviewSize();
        // The preview size is passed through getScaledSize with 400 before the preview is resized
        // to it.
        gridListSize = service.getScaledSize(400, (Integer) gridListSize.width, (Integer) gridListSize.height);

        gridListBitmapInfo = ImageLegacyEngine.ResizeBitmap((Integer) gridListSize.width, (Integer) gridListSize.height, service.getPreviewBitmapInfo());
    }

    @Override
    public int getCount() {
        // The count comes from the shared texture list, so it changes with that list.
        return TextureController.textureList.getItemSize();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public long getHeaderId(int position) {
        // Every position returns header id 0, so all items sit under one header.
        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        JBTextureListHeaderItemView headerLayout;

        // The header view stores itself as its tag, so a recycled convertView is reused as is and
        // only its label is set again.
        if (convertView == null) {
            headerLayout = new JBTextureListHeaderItemView(context);
            headerLayout.setTag(headerLayout);
        } else {
            headerLayout = (JBTextureListHeaderItemView)convertView.getTag();
        }

        headerLayout.text.setText("TEXTURE");
        return headerLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    private void loadTexture(JBTextureListItemView itemView, int position) {
        // Each call starts a new task and overwrites the reference to the previous one.
        processLoadBitmapTask = new StickyListProcessTask(itemView, position);
        processLoadBitmapTask.execute();
    }

    private Bitmap getBitmapMemCache(String key) {
        return memoryCache.get(key);
    }

    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {

        // Only the first bitmap stored for a key is kept; a later one for the same position is not
        // put.
        if (getBitmapMemCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    private Bitmap getBlendImage(int number) {
        List<BitmapInfo> infoList = new ArrayList<>();
        BitmapInfo info = null;
        Bitmap alphaBmp = null;
        Bitmap defaultBmp = null;
        int targetW, targetH;
        int sample = 1;

        // A sub texture adds a second layer, so the loop below runs twice.
        if (TextureController.textureList.getItemInfo(number).subTexture != null) {
            sample = 2;
        } else {
            sample = 1;
        }

        // Both branches give the preview's own size in integer math, e.g. 400x300 gives targetW
        // 400 and targetH 400*300/400 = 300.
        if (gridListBitmapInfo.getWidth() > gridListBitmapInfo.getHeight()) {
            targetW = gridListBitmapInfo.getWidth();
            targetH = gridListBitmapInfo.getWidth() * gridListBitmapInfo.getHeight() / gridListBitmapInfo.getWidth();
        } else {
            targetW = gridListBitmapInfo.getHeight() * gridListBitmapInfo.getWidth() / gridListBitmapInfo.getHeight();
            targetH = gridListBitmapInfo.getHeight();
        }

        for (int i=0; i<sample; i++) {
            // Pass 0 loads the main texture and pass 1 the sub texture; each is converted with no
            // transform, then fitted to the target size by its own fill mode.
            if (i == 0) {
                defaultBmp = AssetUtil.getTextureBitmap(TextureController.textureList.getItemInfo(number).getTextureResourceName(), AssetUtil.BitmapType.PREVIEW);

                alphaBmp = FilterProcessManager.NeoTextureImage(defaultBmp, ImageLegacyEngine.JBLegacyImageTextureTransform.JBLegacyImageTextureTransformNone, defaultBmp.getWidth(), defaultBmp.getHeight());

                infoList.add(processManager.textureTransform(alphaBmp, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(number).getTextureFill()), targetW, targetH));
            } else {
                defaultBmp = AssetUtil.getTextureBitmap(TextureController.textureList.getItemInfo(number).subTexture.getTextureResourceName(), AssetUtil.BitmapType.PREVIEW);

                alphaBmp = FilterProcessManager.NeoTextureImage(defaultBmp, ImageLegacyEngine.JBLegacyImageTextureTransform.JBLegacyImageTextureTransformNone, defaultBmp.getWidth(), defaultBmp.getHeight());

                infoList.add(processManager.textureTransform(alphaBmp, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(number).subTexture.getTextureFill()), targetW, targetH));
            }
        }


        Bitmap blendBmp = null;
        // Counts down from the layer count: with two layers, i == 2 first merges the textures
        // using the main item's blending and opacity, then i == 1 blends that result onto the
        // preview; with one layer, info is just that layer.
        for (int i=infoList.size(); i>0;i--) {
            if (i == 2) {
                info = ImageLegacyEngine.BlendImageSub(infoList.get(0), infoList.get(1), TextureController.textureList.getItemInfo(number).getTextureBlending(), TextureController.textureList.getItemInfo(number).getTextureOpacity());
            } else{
                if (info == null) {
                    info = infoList.get(0);
                }

                // The AspectFit fill uses BlendImageSub; any other fill uses BlendImage.
                if (TextureController.textureList.getItemInfo(number).getTextureFill().equals("AspectFit")) {
                    blendBmp = ImageLegacyEngine.getBitmap(ImageLegacyEngine.BlendImageSub(gridListBitmapInfo, info, TextureController.textureList.getItemInfo(number).getTextureBlending(), TextureController.textureList.getItemInfo(number).getTextureOpacity()));
                } else {
                    blendBmp = ImageLegacyEngine.getBitmap(ImageLegacyEngine.BlendImage(gridListBitmapInfo, info, TextureController.textureList.getItemInfo(number).getTextureBlending(), TextureController.textureList.getItemInfo(number).getTextureOpacity()));
                }
            }
        }

        // info is either the merged layer or the single layer itself, and the loop below skips it
        // by identity, so no layer is released twice.
        if (info != null) {
            ImageLegacyEngine.releaseBitmapInfo(info);
        }

        for (BitmapInfo layer : infoList) {
            if (layer != null && layer != info) {
                ImageLegacyEngine.releaseBitmapInfo(layer);
            }
        }

        if (defaultBmp != null) {
            defaultBmp.recycle();
        }

        if (alphaBmp != null) {
            alphaBmp.recycle();
        }

        return blendBmp;
    }

    public int getCachePosition() {
        return cachePosition;
    }

    public void resetCachePosition() {
        cachePosition = 0;
    }

    public void refreshInit() {
        init();
    }

    public void setSelectItemPosition(int position) {
        selectTextureIndex = position;
    }

    public int getSelectTextureIndex() {
        return selectTextureIndex;
    }

    public void memoryClear() {
        // gridListBitmapInfo is released here; refreshInit rebuilds it together with the cache and
        // the filter manager.
        memoryCache.evictAll();

        ImageLegacyEngine.releaseBitmapInfo(gridListBitmapInfo);
    }


    // MEMORY CACHE MANAGE
    private class CustomLruCache extends LruCache<String, Bitmap> {

        private CustomLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Entries are measured in bytes, so the limit set in init is a byte budget.
            return bitmap.getByteCount();
        }
    }

    private class StickyListProcessTask extends AsyncTask<Object, Integer, Bitmap> {
        private SoftReference<JBBorderedImageView> imageViewReference;
        private JBTextureListItemView textureItemView;
        private int position;

        public StickyListProcessTask(JBTextureListItemView itemView, int position) {
            this.textureItemView = itemView;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // Runs on a background thread; the result is cached under the position as a string
            // key.
            Bitmap loadBmp = getBlendImage(position);
            addBitmapToMemoryCache(String.valueOf(position), loadBmp);

            return loadBmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread and only stops the item's progress indicator; the bitmap is
            // not applied to any view here.
            textureItemView.progressBar.stopProgress();
        }
    }
}
