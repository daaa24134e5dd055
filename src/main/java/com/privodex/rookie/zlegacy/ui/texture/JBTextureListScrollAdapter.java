/*
 * Builds the thumbnails for a grid of textures. For each position it blends that texture, plus any
 * sub texture, over a scaled-down copy of the current preview image. The result is saved as a JPEG
 * under the temp folder's list directory, named by adapter name and position, and later views load
 * it from that file. init must run before any view is requested, because it sets the item sizes
 * and builds the shared thumbnail that every blend reads. getView starts one AsyncTask per item,
 * and uncached items are queued in taskList and processTaskMap so that a finished task can start
 * the waiting ones from onPostExecute. textureTaskCount counts live tasks so that clear can wait
 * for them before releasing the shared thumbnail.
 */
package com.privodex.rookie.zlegacy.ui.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalThread;
import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.rookie.filter.FilterProcessManager;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.texture.TextureController;
import com.privodex.rookie.util.old.Size;
import com.privodex.util.AssetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class JBTextureListScrollAdapter extends BaseAdapter {

    private static final String TAG = "ListScrollAdapter";
    private Context context;

    /**
     * Snapshot of getCount taken in init; getView uses it to find the items of the last row.
     */
    private int textureTotalCount = 0;
    /**
     * Raised in onPreExecute and lowered at the end of onPostExecute, both on the main thread;
     * clear's background thread polls it until it reaches zero.
     */
    private int textureTaskCount = 0;

    private int itemWidth;
    private int itemHeight;
    private int itemSpacingBottom;
    private int itemSpacingLast;
    private int itemColumnsNum;
    private int displayItemCount;
    private int maxWidth;

    /**
     * Index drawn with a border in getView; -1 means no item is marked.
     */
    private int selectedTextureIndex;
    private String adapterName;

    /**
     * Scaled copy of the service preview made in init, read by every getBlendImage call and
     * released only by clear.
     */
    private BitmapInfo thumbPreviewBitmapInfo;

    private boolean isPreloading;
    private boolean isViewSet = false;

    private ImageListProcessTask processLoadBitmapTask;
    /**
     * Queued task most recently started; while it is null, getView starts a new queued task itself
     * instead of leaving it to onPostExecute.
     */
    private ImageListProcessTask processNextTask;
    private int lastPosition = 0;
    /**
     * Keyed by position as a string and paired with taskList, which keeps the queued positions in
     * order, so onPostExecute can look up the task for each waiting position.
     */
    private HashMap<String, ImageListProcessTask> processTaskMap = new HashMap<String, ImageListProcessTask>();
    private ArrayList<Integer> taskList = new ArrayList<Integer>();

    private FilterProcessManager processManager;

    /**
     * For adapter name "tex" and position 3 this gives the temp path plus "/list/tex_3.jpg", so
     * adapters with different names keep separate caches.
     */
    private static String getListFilePath(String adapterName, int position) {
        return GlobalControl.getTempPath() + "/list" + File.separator + adapterName + "_" + position + ".jpg";
    }

    private static boolean containsListFile(String adapterName, int position) {
        File file = new File(getListFilePath(adapterName, position));
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Creates the list folder on demand and writes only when the file is absent, so an existing
     * cache file is never overwritten. The bitmap is stored as JPEG at quality 100, and any
     * exception is printed rather than thrown to the caller.
     */
    public static void cacheTempBitmap(String path, Bitmap bitmap) {
        File folder = new File(GlobalControl.getTempPath() + "/list");
        if (folder.exists() == false){
            folder.mkdirs();
        }
        File file = new File(path);
        if (file.exists() == false){
            OutputStream out = null;
            try {
                file.createNewFile();
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Decodes with default options, so the bitmap keeps the file's full size; returns null when no
     * file exists at the path.
     */
    private static Bitmap loadTempBitmap(String path) {
        Bitmap bitmap;
        File file = new File(path);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeFile(path, options);
            return bitmap;
        } else {
            return null;
        }
    }

    public JBTextureListScrollAdapter(Context context, String adapterName) {
        this.context = context;
        this.adapterName = adapterName;

        processManager = new FilterProcessManager();
    }

    /**
     * displayItemCount uses integer division, so a 1920 px tall screen with 240 px items gives
     * 1920/240*2+4 = 20. listPreviewSize is the target thumbnail edge in pixels, scaled from
     * itemWidth through the screen density helpers.
     */
    public void init(int itemWidth, int itemHeight, int itemSpacingBottom, int itemSpacingLast, int itemColumnsNum, int selectedTextureIndex) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.itemSpacingBottom = itemSpacingBottom;
        this.itemSpacingLast = itemSpacingLast;
        this.itemColumnsNum = itemColumnsNum;

        displayItemCount = (context.getResources().getDisplayMetrics().heightPixels / itemHeight) * 2 + 4;

        ImageService imageService = ImageService.sharedInstance();
        Size<Integer> previewSize = imageService.getPreviewSize();

        // Three cases by aspect ratio. Over 2:1, a 3000x1000 preview with listPreviewSize 200 gets
        // scale 200/2000 = 0.1 and becomes 200x100. Under 1:2, a 400x1000 preview gets scale
        // 2*200/1000 = 0.4 and becomes 200x400. Otherwise a 1000x500 preview, whose ratio of
        // exactly 2 is not over 2, gets scale 0.2 and becomes 200x100.
        float previewRatio = (float)previewSize.width / previewSize.height;
        float listPreviewSize = GlobalFeature.getScreenDensityRatio(0.5f) * (itemWidth / GlobalFeature.getScreenDensity());

        if (previewRatio > 2) {
            float scale = listPreviewSize / (previewSize.height * 2);
            thumbPreviewBitmapInfo = ImageLegacyEngine.ResizeBitmap((int)listPreviewSize, (int)(previewSize.height * scale), imageService.getPreviewBitmapInfo());
        } else if (previewRatio < 0.5f){
            float scale = 2 * listPreviewSize / previewSize.height;
            thumbPreviewBitmapInfo = ImageLegacyEngine.ResizeBitmap((int)listPreviewSize, (int)(previewSize.height * scale), imageService.getPreviewBitmapInfo());
        } else {
            float scale = listPreviewSize / previewSize.width;
            thumbPreviewBitmapInfo = ImageLegacyEngine.ResizeBitmap((int)(previewSize.width * scale), (int)(previewSize.height * scale), imageService.getPreviewBitmapInfo());
        }

        textureTotalCount = (int) getCount();
        this.selectedTextureIndex = selectedTextureIndex;
        isViewSet = true;
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Releases the thumbnail on a new thread only after textureTaskCount reaches zero, so a task
     * still blending never reads a released preview. The queue and map are emptied at once on the
     * calling thread.
     */
    public void clear() {
        isViewSet = false;
        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                while(textureTaskCount > 0) {
                    GlobalThread.sleepCurrentThreadUnException(0.01f);
                }
                ImageLegacyEngine.releaseBitmapInfo(thumbPreviewBitmapInfo);
            }
        }, GlobalThread.Type.NEW);
        taskList.clear();
        processTaskMap.clear();
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    /**
     * Loads the item's texture, and its sub texture if there is one, resizes each to the thumbnail
     * size using that texture's fill mode, and blends them over the thumbnail. The caller owns the
     * returned Bitmap; the intermediate BitmapInfos are released here.
     */
    private Bitmap getBlendImage(int position){
        ArrayList<BitmapInfo> textureBlendList = new ArrayList<BitmapInfo>();

        Bitmap bitmap = null;
        Bitmap resourceLoadBitmap = null;
        Bitmap transformImage = null;
        BitmapInfo subBitmapInfo= null;

        int textureCount = (TextureController.textureList.getItemInfo(position).subTexture != null) ? 2:1;
        int bitmapWidth, bitmapHeight;
        // Each branch multiplies before it divides, so both yield the thumbnail's own size: a
        // 200x100 thumbnail gives a height of 200*100/200 = 100.
        if (thumbPreviewBitmapInfo.getWidth() > thumbPreviewBitmapInfo.getHeight()) {
            bitmapWidth = thumbPreviewBitmapInfo.getWidth();
            bitmapHeight = thumbPreviewBitmapInfo.getWidth()* thumbPreviewBitmapInfo.getHeight() / thumbPreviewBitmapInfo.getWidth();
        } else {
            bitmapWidth = thumbPreviewBitmapInfo.getHeight()* thumbPreviewBitmapInfo.getWidth() / thumbPreviewBitmapInfo.getHeight();
            bitmapHeight = thumbPreviewBitmapInfo.getHeight();
        }

        // Pass 0 uses the item's own texture and fill mode; pass 1 runs only when subTexture is
        // set and uses the sub texture's values.
        for (int i=0; i < textureCount; i++) {
            if (i == 0) {
                resourceLoadBitmap = AssetUtil.getTextureBitmap(TextureController.textureList.getItemInfo(position).getTextureResourceName(), AssetUtil.BitmapType.PREVIEW);
                transformImage = FilterProcessManager.NeoTextureImage(resourceLoadBitmap, ImageLegacyEngine.JBLegacyImageTextureTransform.JBLegacyImageTextureTransformNone, resourceLoadBitmap.getWidth(), resourceLoadBitmap.getHeight());
                textureBlendList.add(processManager.textureTransform(transformImage, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(position).getTextureFill()), bitmapWidth, bitmapHeight));
            } else {
                resourceLoadBitmap = AssetUtil.getTextureBitmap(TextureController.textureList.getItemInfo(position).subTexture.getTextureResourceName(), AssetUtil.BitmapType.PREVIEW);
                transformImage = FilterProcessManager.NeoTextureImage(resourceLoadBitmap, ImageLegacyEngine.JBLegacyImageTextureTransform.JBLegacyImageTextureTransformNone, resourceLoadBitmap.getWidth(), resourceLoadBitmap.getHeight());
                textureBlendList.add(processManager.textureTransform(transformImage, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(position).subTexture.getTextureFill()), bitmapWidth, bitmapHeight));
            }
        }

        int blendCount = textureBlendList.size();
        int blendTextureIndex;
        BitmapInfo blendInputImage;

        // Counts down from the list size. With two textures, step 2 merges them into
        // subBitmapInfo, then step 1 blends that over the thumbnail. With one texture, only step 1
        // runs, using list entry 0.
        for (blendTextureIndex = blendCount; blendTextureIndex > 0; blendTextureIndex--) {
            if (blendTextureIndex == 2) {
                subBitmapInfo = ImageLegacyEngine.BlendImageSub(textureBlendList.get(0), textureBlendList.get(1), TextureController.textureList.getItemInfo(position).getTextureBlending(), TextureController.textureList.getItemInfo(position).getTextureOpacity());
            } else {
                if (subBitmapInfo == null) {
                    blendInputImage = textureBlendList.get(0);
                } else {
                    blendInputImage = subBitmapInfo;
                }

                // Fill mode "AspectFit" blends over the thumbnail through BlendImageSub; every
                // other fill mode uses BlendImage. Both use the item's blending and opacity.
                if (TextureController.textureList.getItemInfo(position).getTextureFill().equals("AspectFit")) {
                    BitmapInfo resultBitmapInfo = ImageLegacyEngine.BlendImageSub(thumbPreviewBitmapInfo, blendInputImage, TextureController.textureList.getItemInfo(position).getTextureBlending(), TextureController.textureList.getItemInfo(position).getTextureOpacity());
                    bitmap = ImageLegacyEngine.getBitmap(resultBitmapInfo);
                    ImageLegacyEngine.releaseBitmapInfo(resultBitmapInfo);
                } else {
                    BitmapInfo resultBitmapInfo = ImageLegacyEngine.BlendImage(thumbPreviewBitmapInfo, blendInputImage, TextureController.textureList.getItemInfo(position).getTextureBlending(), TextureController.textureList.getItemInfo(position).getTextureOpacity());
                    bitmap = ImageLegacyEngine.getBitmap(resultBitmapInfo);
                    ImageLegacyEngine.releaseBitmapInfo(resultBitmapInfo);
                }
            }
        }

        for (BitmapInfo bitmapInfo : textureBlendList) {
            ImageLegacyEngine.releaseBitmapInfo(bitmapInfo);
        }

        if (subBitmapInfo != null) {
            ImageLegacyEngine.releaseBitmapInfo(subBitmapInfo);
        }

        if (resourceLoadBitmap != null) {
            resourceLoadBitmap.recycle();
        }

        if (transformImage != null){
            transformImage.recycle();
        }

        return bitmap;
    }

    @Override
    public int getCount() {
        return TextureController.textureList.getItemSize();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        JBTextureListItemView textureItemView;

        if (view == null){
            textureItemView = new JBTextureListItemView(context);
        } else {
            textureItemView = (JBTextureListItemView)view;
        }

        // Items in the last row get itemSpacingLast; with 10 items and 3 columns that is positions
        // 7, 8 and 9.
        if (position >= (textureTotalCount - itemColumnsNum)){
            textureItemView.setSize(itemWidth, itemHeight, itemSpacingLast);
        } else {
            textureItemView.setSize(itemWidth, itemHeight, itemSpacingBottom);
        }

        lastPosition = position;
        // Empties the image so a reused view does not show the previous position's thumbnail while
        // loading.
        textureItemView.imageView.setImageDrawable(null);
        if (selectedTextureIndex == position && selectedTextureIndex != -1) {
            textureItemView.imageView.setBorderEnable(true);
        } else {
            textureItemView.imageView.setBorderEnable(false);
        }

        // itemPosition is what the tasks compare against to drop results for a view that has since
        // been reused for another position.
        textureItemView.imageView.setTag(String.valueOf(position));
        textureItemView.itemPosition = position;
        textureItemView.textView.setText(TextureController.textureList.getItemInfo(position).getTextureName());

        // A cached item gets a task with doNextProcess false, which starts at once and never
        // touches the queue.
        if (containsListFile(adapterName, position)) {
            processLoadBitmapTask = new ImageListProcessTask(textureItemView, adapterName, position, false);
            processLoadBitmapTask.execute(RookieType.ActionTaskId.TASK_SUB);
        } else {
            // With an empty queue the new task starts immediately. Otherwise it is only queued,
            // unless no queued task has been started yet.
            if (taskList.isEmpty()) {
                ImageListProcessTask imageProcessTask = new ImageListProcessTask(textureItemView, adapterName, position, true);

                if (!processTaskMap.containsKey(String.valueOf(position))) {
                    processTaskMap.remove(String.valueOf(position));
                }

                // put replaces any earlier task stored for the same position.
                processTaskMap.put(String.valueOf(position), imageProcessTask);
                taskList.add(position);

                imageProcessTask.execute(RookieType.ActionTaskId.TASK_SUB);
            } else {
                ImageListProcessTask imageProcessTask = new ImageListProcessTask(textureItemView, adapterName, position, true);

                if (!processTaskMap.containsKey(String.valueOf(position))) {
                    processTaskMap.remove(String.valueOf(position));
                }

                processTaskMap.put(String.valueOf(position), imageProcessTask);
                taskList.add(position);

                if (processNextTask == null) {
                    processNextTask = imageProcessTask;
                    processNextTask.execute(RookieType.ActionTaskId.TASK_SUB);
                }
            }
        }

        return textureItemView;
    }

    public void cacheBitmap(int position) {
        if (!containsListFile(adapterName, position)) {
            cacheTempBitmap(getListFilePath(adapterName, position), getBlendImage(position));
        }
    }

    // Async Task
    private class ImageListProcessTask extends AsyncTask<Object, Integer, Bitmap> {
        private String adapterName;
        private int position;
        /**
         * True only for tasks made for items with no cached file; only these advance the queue
         * when they finish.
         */
        private final boolean doNextProcess;

        private JBTextureListItemView textureItemView;

        public ImageListProcessTask(JBTextureListItemView textureItemView, String adapterName, int position, boolean doNextProcess) {
            this.adapterName = adapterName;
            this.textureItemView = textureItemView;
            this.position = position;
            this.doNextProcess = doNextProcess;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            textureTaskCount++;
            textureItemView.progressBar.startProgress();
            textureItemView.imageView.setImageDrawable(null);
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            if (isCancelled()) return null;
            // Returns early if the view was reused for another position before the work began.
            if (position != textureItemView.itemPosition) {
                return null;
            }

            Bitmap blendBitmap;
            String path = getListFilePath(adapterName, position);

            // Checks the cache again because another task may have written this position's file
            // since getView ran.
            if (JBTextureListScrollAdapter.containsListFile(adapterName, position)) {
                blendBitmap = JBTextureListScrollAdapter.loadTempBitmap(path);
            } else {
                blendBitmap = getBlendImage(position);
                cacheTempBitmap(path, blendBitmap);
            }

            return blendBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bitmap is shown only if the view still displays this position. A null bitmap
            // leaves the progress bar running.
            if (textureItemView != null && bitmap != null && position == textureItemView.itemPosition) {
                textureItemView.progressBar.stopProgress();
                textureItemView.imageView.setImageBitmap(bitmap);
            }

            // Drops the head of taskList, then starts every queued task that has not yet run, not
            // just the next one. processNextTask ends up null if the last entry examined was
            // already running or finished.
            if (doNextProcess) {
                if (!taskList.isEmpty()) {
                    taskList.remove(0);
                }

                if(!taskList.isEmpty()) {
                    for(int  i=0; i<taskList.size(); i++) {
                        int taskId = taskList.get(i);
                        ImageListProcessTask imageProcessTask = processTaskMap.get(String.valueOf(taskId));
                        if (imageProcessTask.getStatus() == Status.RUNNING || imageProcessTask.getStatus() == Status.FINISHED) {
                            processNextTask = null;
                        } else {
                            imageProcessTask.execute(RookieType.ActionTaskId.TASK_SUB);
                            processNextTask = imageProcessTask;
                        }
                    }
                }
            }

            // Lowered last, so clear's waiting thread sees zero only after this task has finished
            // with the thumbnail.
            textureTaskCount--;
        }
    }
}
