/*
 * Feeds a sticky-header grid with one cell per filter, each showing the filter title and a
 * thumbnail made by running that filter over a small copy of the shared preview image. getView
 * maps a flat position to a theme and filter index, then starts an ImageListProcessTask that takes
 * the thumbnail from MemCache, from a JPEG in the temp folder whose path is kept in the static
 * processedPathMap, or renders it through FilterProcessManager and saves it there. Rendering tasks
 * are tracked in taskList and processTaskMap, and a finished one starts the ones still pending.
 * preloadCategoryImage renders the first cells while the grid reports no items, and clear cancels
 * tasks and frees the shared bitmaps, after which refreshInit must run before cells appear again.
 */
package com.privodex.rookie.zlegacy.ui.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privodex.GlobalControl;
import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.rookie.R;
import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.filter.FilterObject;
import com.privodex.rookie.filter.FilterProcessManager;
import com.privodex.rookie.filter.FunctionObject;
import com.privodex.rookie.filter.ThemeObject;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.util.old.Executor;
import com.privodex.rookie.util.old.MemCache;
import com.privodex.rookie.util.old.Size;
import com.privodex.rookie.zlegacy.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.privodex.util.AssetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Header ids are theme indices, so cells whose flat positions fall inside the same theme's range
 * share one sticky header.
 */
public class Adapter_FilterStickyList extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private Context context;
    private int maxWidth;

    /**
     * Cell size handed to every JBFilterListItemView through setSize.
     */
    private int itemH = 0;
    private int itemW = 0;

    /**
     * Number of cells around lastPosition that may still be rendered, and the number of cells
     * preloadCategoryImage renders up front.
     */
    private int displayItemCount;

    private int filterTotalCount;

    private FilterProcessManager processManager;

    /**
     * True only between init and clear; while false getCount reports no items, so the grid binds
     * no cells.
     */
    private boolean isViewSet = false;

    /**
     * Flat index of the selected filter, used to draw the border on that cell.
     */
    private int selectedFilterIndex;

    /**
     * Downscaled preview shared by every rendering task; it is read for processing and released
     * only while holding the adapter's monitor.
     */
    private BitmapInfo thumbPreviewBitmapInfo;

    /**
     * Position most recently bound in getView; tasks whose position is too far from it skip
     * rendering.
     */
    private int lastPosition = 0;

    /**
     * Holds only the latest direct-load task, which is the only one clear cancels while it runs.
     */
    private ImageListProcessTask processLoadBitmapTask;

    /**
     * Static, so it outlives clear and new adapter instances; a key maps a flat position string to
     * the JPEG already written for it.
     */
    public static HashMap<String, String> processedPathMap = new HashMap<>();

    /**
     * Latest rendering task per position string; a later getView for the same position replaces
     * the entry.
     */
    private HashMap<String, ImageListProcessTask> processTaskMap = new HashMap<>();

    /**
     * Positions of rendering tasks in the order they were queued; each chained finish removes the
     * oldest entry.
     */
    private ArrayList<Integer> taskList = new ArrayList<>();
    /**
     * Last chained task started; while it is non-null, getView only queues new tasks instead of
     * executing them.
     */
    private ImageListProcessTask processNextTask;

    /**
     * While true getCount reports no items, so the grid waits for preloading to finish.
     */
    private boolean isPreloading = false;

    private ArrayList<ImageListProcessTask> preloadTaskList = new ArrayList<>();

    /**
     * Counts preload tasks (and already-cached preload cells) that have completed.
     */
    private int taskFinishedCount = 0;

    public Adapter_FilterStickyList(Context context, int width, int height) {

        filterTotalCount = 0;

        this.context = context;

        isViewSet = false;

        lastPosition = 0;

        processTaskMap = new HashMap<String, Adapter_FilterStickyList.ImageListProcessTask>();
        taskList = new ArrayList<Integer>();

        init(width, height);
    }

    private void init(int width, int height) {

        itemW = width;
        itemH = height;

        // The integer division runs first: a 1920 px high screen with 240 px cells gives 1920/240
        // = 8, times 2 is 16, plus 4 makes 20.
        displayItemCount = 4 + (context.getResources().getDisplayMetrics().heightPixels / height * 2);

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        processManager = new FilterProcessManager();

        ImageService imageService = ImageService.sharedInstance();

        Size previewSize = imageService.getPreviewSize();

        // The Size fields are boxed Integers, so they are cast before the float division; a
        // 1080×1440 preview gives 0.75.
        float imageRatio = (float) ((Integer) previewSize.width) / (Integer) previewSize.height;
        int previewShortSide = Math.min((Integer) previewSize.width, (Integer) previewSize.height);

        // For that preview on a 1080 px wide screen the short side 1080 gives a scale of 1.0.
        float previewScale = (float) previewShortSide / (float) screenWidth;

        // The dimension is truncated to whole pixels before scaling; 100 px times 1.0 gives a 100
        // px thumbnail width.
        float listItemThumbnailWidth = (int) context.getResources().getDimension(R.dimen.filter_list_item_width) * previewScale;

        // Wide previews (more than 2:1) always come out at width × width/2: height × (100 / (2 ×
        // height)) = 50, so 100×50.
        if (imageRatio > 2) {

            float thumbnailScale = listItemThumbnailWidth / ((Integer) previewSize.height * 2);

            thumbPreviewBitmapInfo = ImageLegacyEngine.ResizeBitmap((int) listItemThumbnailWidth, (int) ((Integer) previewSize.height * thumbnailScale), imageService.getPreviewBitmapInfo());

        } else if (imageRatio < 0.5f) {

            // Tall previews (narrower than 1:2) always come out at width × 2·width: height × (200
            // / height) = 200, so 100×200.
            float thumbnailScale = listItemThumbnailWidth * 2 / (Integer) previewSize.height;

            thumbPreviewBitmapInfo = ImageLegacyEngine.ResizeBitmap((int) listItemThumbnailWidth, (int) ((Integer) previewSize.height * thumbnailScale), imageService.getPreviewBitmapInfo());

        } else {

            // Other previews keep their aspect: 100/1080 ≈ 0.0926, so 1080×1440 becomes 100×133.
            float thumbnailScale = listItemThumbnailWidth / (Integer) previewSize.width;

            thumbPreviewBitmapInfo = ImageLegacyEngine.ResizeBitmap((int) ((Integer) previewSize.width * thumbnailScale), (int) ((Integer) previewSize.height * thumbnailScale), imageService.getPreviewBitmapInfo());

        }

        filterTotalCount = ActionFilterController.getFilterTotalCount();

        // Converts the controller's group and in-group selection into the flat grid index compared
        // against position in getView.
        selectedFilterIndex = ActionFilterController.getTotalIndexFromGroupFilterIndex(ActionFilterController.selectedFilterGroup, ActionFilterController.selectedFilterIndex);

        isViewSet = true;

        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Must be called after clear, since it rebuilds the thumbnail preview and sets isViewSet back
     * to true.
     */
    public void refreshInit(int width, int height) {

        init(width, height);
    }

    @Override
    public int getCount() {

        // Each of these conditions hides every cell; getView relies on themes being non-empty and
        // a group being selected.
        if (!isViewSet
                || (ActionFilterController.themes == null || ActionFilterController.themes.isEmpty())
                || ActionFilterController.selectedFilterGroup == -1
                || isPreloading) {

            return 0;
        }

        return filterTotalCount;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // Element 0 is the theme index and element 1 the filter index inside that theme.
        int[] themeIndexAndFilterIndex = ActionFilterController.getGroupFilterIndexFromTotalIndex(position);
        int themeIndex = themeIndexAndFilterIndex[0];
        int filterIndex = themeIndexAndFilterIndex[1];

        JBFilterListItemView filterListItem;

        if (convertView == null) {

            filterListItem = new JBFilterListItemView(context);

        } else {

            filterListItem = (JBFilterListItemView) convertView;
        }
        filterListItem.setSize(itemW, itemH, 0);

        // Later rendering tasks measure their distance from this value to decide whether to
        // render.
        lastPosition = position;


        // Recycling the reused view's bitmap is possible because onPostExecute gives each view its
        // own copy rather than the cached bitmap.
        BitmapDrawable drawable = (BitmapDrawable) filterListItem.imageView.getDrawable();

        Bitmap prevBitmap = null;

        // 이전 비트맵
        if (drawable != null) {

            prevBitmap = drawable.getBitmap();
        }

        // 이전 비트맵 해제
        filterListItem.imageView.setImageBitmap(null);

        if (prevBitmap != null) {

            prevBitmap.recycle();
        }

        // The border needs both the matching flat index and a selected filter; an unselected
        // filter (-1) draws no border anywhere.
        if (selectedFilterIndex == position
                && ActionFilterController.selectedFilterIndex != -1) {

            filterListItem.imageView.setBorderEnable(true);

        } else {

            filterListItem.imageView.setBorderEnable(false);
        }

        // The tag ties the view to this position; onPostExecute compares it to drop results that
        // arrive after the view was rebound.
        filterListItem.imageView.setTag(String.valueOf(position));
        filterListItem.textView.setText(ActionFilterController.themes.get(themeIndex).getFilterAt(filterIndex).getFilterTitle().toUpperCase());


        // A JPEG already exists, so the task only loads it; doNextProcess is false so it does not
        // touch the render queue.
        if (processedPathMap.containsKey(String.valueOf(position))) {

            processLoadBitmapTask = new ImageListProcessTask(filterListItem, themeIndex, filterIndex, position, false);
            processLoadBitmapTask.execute(RookieType.ActionTaskId.TASK_SUB);

        } else {

            // Nothing is queued, so the rendering task starts at once.
            if (taskList.isEmpty()) {

                ImageListProcessTask task = new ImageListProcessTask(filterListItem, themeIndex, filterIndex, position, true);

                if (!processTaskMap.containsKey(String.valueOf(position))) {

                    processTaskMap.remove(String.valueOf(position));
                }

                processTaskMap.put(String.valueOf(position), task);

                taskList.add(position);

                task.execute(RookieType.ActionTaskId.TASK_SUB);

            } else {

                // Other tasks are queued; this one is recorded and started only if no chained task
                // is currently marked in processNextTask.
                ImageListProcessTask task = new ImageListProcessTask(filterListItem, themeIndex, filterIndex, position, true);

                if (!processTaskMap.containsKey(String.valueOf(position))) {

                    processTaskMap.remove(String.valueOf(position));
                }

                processTaskMap.put(String.valueOf(position), task);

                taskList.add(position);

                if (processNextTask == null) {

                    processNextTask = task;
                    task.execute(RookieType.ActionTaskId.TASK_SUB);
                }
            }
        }

        return filterListItem;
    }

    /**
     * Creates the temp list folder if needed and writes the bitmap as JPEG at quality 100; an
     * existing file is left as it is.
     */
    public void saveTempFilterBitmap(String filepath, Bitmap bitmap) {

        // 파일 저장
        File saveFile = new File(GlobalControl.getTempPath() + "/list");

        if (!saveFile.exists()) {

            saveFile.mkdirs();
        }

        File saveFilePath = new File(filepath);

        if (!saveFilePath.exists()) {

            FileOutputStream outStream = null;

            try {

                saveFilePath.createNewFile();

                outStream = new FileOutputStream(saveFilePath);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

            }
            catch (Exception e) {

                // Write failures are only printed; the caller still records the path, and a later
                // load returns null if no file exists.
                e.printStackTrace();
            }
            finally {

                try {

                    if (outStream != null) {

                        outStream.close();
                    }
                }
                catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Returns null when the file is missing, otherwise a decoded bitmap.
     */
    private Bitmap loadTempFilterBitmap(String filePath) {

        File file = new File(filePath);

        if (file.exists()) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel, half of ARGB_8888, with no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            return BitmapFactory.decodeFile(filePath, options);

        }
        else {

            return null;
        }
    }

    /**
     * Produces one cell's thumbnail off the main thread: MemCache first, then the temp JPEG, then
     * a full render that is saved for next time.
     */
    private class ImageListProcessTask extends AsyncTask<Object, Integer, Bitmap> {

        private int position;

        private JBFilterListItemView filterItemView;

        private FilterObject filter;
        private ThemeObject theme;

        private ArrayList<FunctionObject> functions;

        /**
         * Set only by the preload constructor; it lets rendering run regardless of distance from
         * lastPosition and is called after every result.
         */
        private Executor completion = null;

        private String tag;

        /**
         * True for tasks queued by getView; on finish they advance taskList and start pending
         * tasks.
         */
        private final boolean doNextProcess;

        /**
         * Preload tasks have no view; they only fill MemCache and the temp folder.
         */
        public ImageListProcessTask(int groupIndex, int filterIndex, int position, Executor completion) {

            this.position = position;

            tag = String.valueOf(position);

            this.completion = completion;

            doNextProcess = false;

            this.theme = ActionFilterController.themes.get(groupIndex);
            this.filter = theme.getFilterAt(filterIndex);
            // Works on a copy of the theme's functions at default values with skip set on each, so
            // the theme's own function objects are not changed.
            this.functions = theme.copyFunctionsDefaultValue();

            for (int i = 0; i < functions.size(); i++) {

                FunctionObject function = functions.get(i);

                function.skip = true;
            }
        }

        public ImageListProcessTask(JBFilterListItemView filterListItem, int groupIndex, int filterIndex, int position, boolean doNextProcess) {

            this.filterItemView = filterListItem;

            this.position = position;

            // The tag is captured now, when getView has just set it to this position.
            tag = (String) filterListItem.imageView.getTag();

            this.doNextProcess = doNextProcess;

            this.theme = ActionFilterController.themes.get(groupIndex);
            this.filter = theme.getFilterAt(filterIndex);
            this.functions = theme.copyFunctionsDefaultValue();

            for (int i = 0; i < functions.size(); i++) {

                FunctionObject function = functions.get(i);

                function.skip = true;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the spinner and frees the bitmap currently in the view; preload tasks have no
            // view and skip this.
            if (filterItemView != null) {

                filterItemView.progressBar.startProgress();

                // 미리보기 이미지 해제
                BitmapDrawable previewDrawable = (BitmapDrawable) filterItemView.imageView.getDrawable();
                Bitmap previewBitmap = null;

                if (previewDrawable != null) {

                    previewBitmap = previewDrawable.getBitmap();
                }

                // 이전 비트맵 해제
                filterItemView.imageView.setImageBitmap(null);

                if (previewBitmap != null && !previewBitmap.isRecycled()) {

                    previewBitmap.recycle();
                }
            }
        }

        @Override
        protected Bitmap doInBackground(Object... params) {

            Bitmap returnBitmap = null;

            // Cancelled or mismatched tasks return null, so onPostExecute neither caches nor shows
            // anything.
            if (isCancelled() || position != Integer.parseInt(tag)) {

                return returnBitmap;
            }

            Bitmap processImageBitmap = MemCache.memCache.get("FilterCategoryChild_" + position);

            if (processImageBitmap != null && !processImageBitmap.isRecycled()) {

                return processImageBitmap;
            }

            if (processedPathMap.containsKey(String.valueOf(position))) {

                String path = processedPathMap.get(String.valueOf(position));

                Bitmap bitmap = loadTempFilterBitmap(path);

                returnBitmap = bitmap;
            }
            else {

                // With lastPosition 30 and displayItemCount 20, positions 10 to 50 render; others
                // return null and their spinner keeps running.
                if (Math.abs(position - lastPosition) <= displayItemCount || completion != null) {

                    for (int i = 0; i < functions.size(); i++) {

                        FunctionObject function = functions.get(i);

                        // Texture, light-leak and film-grain functions are reset and get their
                        // textures reloaded at thumbnail size before processing.
                        if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(function.functionType) ||
                                FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(function.functionType) ||
                                FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(function.functionType)) {

                            function.resetValue();
                            FilterProcessManager.refreshTextureWithFilter(filter, function, AssetUtil.BitmapType.THUMBNAIL, ImageLegacyEngine.JBLegacyImageTextureTransform.JBLegacyImageTextureTransformNone);
                        }
                    }

                    BitmapInfo processedBitmapInfo;

                    // Same monitor clear holds when releasing thumbPreviewBitmapInfo, so a render
                    // never starts on a released preview.
                    synchronized (Adapter_FilterStickyList.this) {

                        if (isCancelled() || thumbPreviewBitmapInfo.isReleased()) {

                            return null;
                        }

                        processedBitmapInfo = processManager.processedImage(thumbPreviewBitmapInfo, theme, filter, functions, false);
                    }
                    // A mutable ARGB_8888 copy is kept so the engine's bitmap info can be released
                    // straight away.
                    Bitmap bitmap = processedBitmapInfo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    ImageLegacyEngine.releaseBitmapInfo(processedBitmapInfo);
                    processImageBitmap = bitmap;

                    for (int i = 0; i < functions.size(); i++) {

                        FunctionObject function = functions.get(i);

                        if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(function.functionType) ||
                                FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(function.functionType) ||
                                FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(function.functionType)) {

                            // Resets the texture functions again after processing.
                            function.resetValue();
                        }
                    }

                    // 임시폴더 저장
                    String filePath = GlobalControl.getTempPath() + "/list" + File.separator + "list_" + position + ".jpg";
                    // The path is recorded even if writing fails.
                    saveTempFilterBitmap(filePath, processImageBitmap);
                    processedPathMap.put(String.valueOf(position), filePath);

                    // Clears the processing cache for each copied function once the render
                    // produced a usable bitmap.
                    if (processImageBitmap != null && !processImageBitmap.isRecycled()) {

                        for (int j = 0; j < functions.size(); j++) {

                            processManager.clearCacheWithFunctions(functions.get(j));
                        }
                    }

                    returnBitmap = processImageBitmap;
                }
            }

            return returnBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // Every usable result, including preload ones, goes into MemCache under the same key
            // doInBackground reads.
            if (bitmap != null && !bitmap.isRecycled()) {

                Log.i("test", "cache : " + position + " / filter : " + filter.getFilterTitle());

                MemCache.memCache.put("FilterCategoryChild_" + position, bitmap);
            }

            // The view shows the result only if it still carries this task's position.
            if (bitmap != null && !bitmap.isRecycled()
                    && filterItemView != null
                    && position == Integer.parseInt((String) filterItemView.imageView.getTag())) {

                Log.i("test", "image : " + position + " / filter : " + filter.getFilterTitle());

                filterItemView.progressBar.stopProgress();
                // Each view gets its own copy, so recycling it on rebind leaves the cached bitmap
                // and other views intact.
                filterItemView.imageView.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
            }

            // Removes the oldest queued position, then walks the rest: each still-pending task is
            // executed and becomes processNextTask, while a running or finished one sets
            // processNextTask to null.
            if (doNextProcess) {

                if (!taskList.isEmpty()) {

                    taskList.remove(0);
                }

                if (!taskList.isEmpty()) {

                    for (int i = 0; i < taskList.size(); i++) {

                        int tempPosition = taskList.get(i);
                        ImageListProcessTask task = processTaskMap.get(String.valueOf(tempPosition));

                        if (task.getStatus() == Status.RUNNING || task.getStatus() == Status.FINISHED) {

                            processNextTask = null;

                        } else {

                            task.execute(RookieType.ActionTaskId.TASK_SUB);
                            processNextTask = task;
                        }
                    }
                }
            }

            // Per-item preload callback; AsyncTask skips onPostExecute for cancelled tasks, so
            // these never report.
            if (completion != null) {

                completion.execute();
            }
        }
    }

    /**
     * Renders the first displayItemCount filters of the selected group, counting cached ones as
     * done, and calls completion once enough have finished.
     */
    public void preloadCategoryImage(final Executor completion) {

        Executor itemCompletion = new Executor() {

            @Override
            public void execute() {

                taskFinishedCount++;

                // With displayItemCount 20 the completion fires on the 19th finished item, then
                // the counter, lastPosition and isPreloading reset.
                if (taskFinishedCount >= displayItemCount - 1) {

                    completion.execute();

                    lastPosition = 0;
                    taskFinishedCount = 0;
                    isPreloading = false;
                }
            }
        };

        // Set before any task starts so getCount reports no items during preloading.
        isPreloading = true;

        // 초기 노출 필터 프로세스 처리
        for (int i = 0; i < displayItemCount; i++) {

            int position = ActionFilterController.getTotalIndexFromGroupFilterIndex(ActionFilterController.selectedFilterGroup, i);

            // Already on disk, so the item counts as finished at once, inside this loop.
            if (processedPathMap.containsKey(String.valueOf(position))) {

                int[] themeIndexAndFilterIndex = ActionFilterController.getGroupFilterIndexFromTotalIndex(position);
                int themeIndex = themeIndexAndFilterIndex[0];
                int filterIndex = themeIndexAndFilterIndex[1];

                Log.i("test", "preload : " + position + " / group : " + themeIndex + " / filter : " + filterIndex);

                itemCompletion.execute();

            }
            else {

                int[] themeIndexAndFilterIndex = ActionFilterController.getGroupFilterIndexFromTotalIndex(position);
                int themeIndex = themeIndexAndFilterIndex[0];
                int filterIndex = themeIndexAndFilterIndex[1];

                ImageListProcessTask task = new ImageListProcessTask(themeIndex, filterIndex, position, itemCompletion);
                preloadTaskList.add(task);
                task.execute(RookieType.ActionTaskId.TASK_SUB);

                Log.d("test", "preload : " + position + " / group : " + themeIndex + " / filter : " + filterIndex);
            }
        }
    }

    /**
     * Linear search for the theme whose range holds position; with ranges 0–4 and 5–7, position 6
     * gives 1, and a position in no range gives 0.
     */
    private int getHeaderIndexAt(int position) {

        int headerIndex = 0;

        for (int i = 0; i < ActionFilterController.themes.size(); i++) {

            ThemeObject theme = ActionFilterController.themes.get(i);
            int startIndex = theme.getFilterStartIndex();
            int filterCount = theme.getFilterCount();

            if (startIndex <= position && startIndex + filterCount > position) {

                headerIndex = i;
                break;
            }
        }

        return headerIndex;
    }

    @Override
    public long getHeaderId(int position) {

        int headerIndex = getHeaderIndexAt(position);

        return headerIndex;
    }

    /**
     * Shows the upper-cased group name of the theme that holds position.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        JBFilterListHeaderItemView headerItemView;

        if (convertView == null) {

            headerItemView = new JBFilterListHeaderItemView(context);

        } else {

            headerItemView = (JBFilterListHeaderItemView) convertView;
        }

        int headerIndex = getHeaderIndexAt(position);

        String headerText = ActionFilterController.themes.get(headerIndex).getFilterGroupName();
        headerItemView.text.setText(headerText.toUpperCase());

        return headerItemView;
    }

    /**
     * Stops all work and frees shared bitmaps; getCount reports no items until refreshInit runs.
     */
    public void clear() {

        // The last direct-load task is cancelled while running; queued and preload tasks are
        // cancelled as well.
        if (processLoadBitmapTask != null && processLoadBitmapTask.getStatus() == AsyncTask.Status.RUNNING) {

            processLoadBitmapTask.cancel(true);
        }

        for (ImageListProcessTask task : processTaskMap.values()) {

            task.cancel(false);
        }

        for (ImageListProcessTask task : preloadTaskList) {

            task.cancel(false);
        }

        preloadTaskList.clear();
        processNextTask = null;
        taskFinishedCount = 0;
        isPreloading = false;

        isViewSet = false;

        // Waits for any render inside its synchronized block to finish before the preview is
        // released.
        synchronized (this) {

            ImageLegacyEngine.releaseBitmapInfo(thumbPreviewBitmapInfo);
        }

        // Recycles every cached thumbnail; views keep working because they hold their own copies.
        MemCache.memCache.recycleAll();

        // processedPathMap is static and not cleared, so JPEGs already written are reused after
        // refreshInit.
        taskList.clear();
        processTaskMap.clear();
    }
}
