/*
 * Shows one thumbnail per filter in a grid, rendering each by running that filter over a small
 * resized copy of the current preview image and caching the result as a JPEG in the temp
 * directory's "list" folder. init must run first: it sizes the items, builds the shared thumbnail
 * source and reads the filter count, and until it runs getCount reports zero. getView maps a flat
 * position to a theme group and filter, then either loads the cached file in its own task or
 * queues a rendering task. Queued tasks are started one after another from onPostExecute through
 * taskList and processTaskMap. clear hides the items and frees the thumbnail source once no task
 * is counted as running.
 */
package com.privodex.rookie.zlegacy.ui.filter;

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
import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.filter.FilterObject;
import com.privodex.rookie.filter.FilterProcessManager;
import com.privodex.rookie.filter.FunctionObject;
import com.privodex.rookie.filter.ThemeObject;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.util.old.Executor;
import com.privodex.rookie.util.old.Size;
import com.privodex.util.AssetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class JBFilterListScrollAdapter extends BaseAdapter {

    private static final String TAG = "FXListScrollAdapter";

    private Context context;

    /**
     * Owned by this adapter; getBitmap uses it both to render a filter and to drop per-function
     * caches right after rendering.
     */
    private FilterProcessManager processManager;

    // 전체 필터 개수
    private int filterTotalCount = 0;

    // task 처리중인 개수
    private int filterTaskCount = 0;

    // view 설정 완료
    private boolean isViewSet = false;

    // grid view item size
    private int itemWidth, itemHeight;

    // grid view item spacing
    private int itemSpacingBottom, itemSpacingLast;

    // 인네일용(프리뷰 대신 이 이미지 사용) 이미지
    private BitmapInfo thumbPreviewBitmapInfo;

    // 선택된 필터 인덱스
    private int selectedFilterIndex;

    // 한 줄 아이템 갯수
    private int itemColumnsNum;

    // grid view 하나 화면에 들어올 수 있는 아이템 개수(display에 꽉 차지 않는 것도 포함하여 짤려서 보이는 것도 포함)
    private int displayItemCount;

    // 최근 아이템
    private int lastPosition = 0;

    // max width
    private int maxWidth;

    // preloading
    private boolean isPreloading;

    // -----------------------------------------------
    // <legacy> list processing
    // -----------------------------------------------

    // 리스트용 필터 적용된 비트맵 임시 캐시 path
    private static String getListFilePath(int index) {
        // The name depends only on the flat position, so a cached image is reused for whatever
        // filter sits at that position; nothing in this class deletes these files.
        return GlobalControl.getTempPath() + "/list"
                + File.separator + "list_" + index + ".jpg";
    }

    // 리스트용 필터 적용된 비트맵 임시 캐시 포함 유무
    private static boolean containsListFile(int index) {
        File file = new File(getListFilePath(index));
        return file.exists();
    }

    // 임시 캐시
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void cacheTempBitmap(String path, Bitmap image) {

        // A null image writes nothing. The folder created is always temp/list whatever path is
        // given, and an existing file at path is never overwritten, so the first image written for
        // a position stays. Exceptions are printed, not rethrown, and the stream is closed in
        // finally.
        if (image != null) {
            File dir = new File(GlobalControl.getTempPath() + "/list");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File f = new File(path);
            if (!f.exists()) {
                OutputStream outStream = null;
                try {
                    f.createNewFile();
                    outStream = new FileOutputStream(f);
                    image.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try{if (outStream != null) outStream.close();}catch(IOException e){e.printStackTrace();}
                }
            }
        }
    }

    // 임시 로드
    private static Bitmap loadTempBitmap(String path) {
        Bitmap image = null;
        File f = new File(path);
        if (f.exists()) {
            // Returns null when the file is missing or cannot be decoded, and doInBackground
            // passes that straight on as a null result.
            image = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
        }
        return image;
    }

    // -----------------------------------------------
    // <legacy> constructor
    // -----------------------------------------------
    public JBFilterListScrollAdapter(Context context) {
        this.context = context;

        processManager = new FilterProcessManager();
    }

    // -----------------------------------------------
    // <new> get accessors
    // -----------------------------------------------
    public int getFilterTotalCount() {
        return filterTotalCount;
    }

    /**
     * Must run before getView binds anything: it reads display metrics through context, needs a
     * non-zero itemHeight for the integer division below, and sets isViewSet so getCount stops
     * returning zero.
     */
    public void init(int itemWidth, int itemHeight, int itemSpacingBottom, int itemSpacingLast, int itemColumnsNum) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;

        this.itemSpacingBottom = itemSpacingBottom;
        this.itemSpacingLast = itemSpacingLast;

        this.itemColumnsNum = itemColumnsNum;

        // 디스플레이에 영역에 들어오는지 잘린상태로 들어오는지 포함해서 들어올 수 있는 item 갯수.
        // 0, 1, 2, 3, 4, 5, 6... 이렇게 넘어갈때 0을 기준으로 이름.
        this.displayItemCount = (context.getResources().getDisplayMetrics().heightPixels / itemHeight) * 2 + 4;

        // 인네임용 프리뷰 비트맵 생성
        ImageService imageService = ImageService.sharedInstance();
        Size<Integer> size = imageService.getPreviewSize();
        float ratioOfWH = (float)size.width / size.height;
        // Target thumbnail width: the item width divided by screen density, then scaled by the
        // density ratio helper.
        float listRatio = itemWidth / GlobalFeature.getScreenDensity();
        listRatio *= GlobalFeature.getScreenDensityRatio(0.5f);
        // Aspect is clamped: a preview wider than 2:1 becomes listRatio wide and listRatio / 2
        // tall, one taller than 1:2 becomes listRatio wide and 2 * listRatio tall, and otherwise
        // width is listRatio with the ratio kept, e.g. listRatio 150 and a 1200x900 preview give
        // factor 0.125 and 150x112.
        if (ratioOfWH > 2) {
            float resizefactor = listRatio / (size.height * 2);
            thumbPreviewBitmapInfo = ImageLegacyEngine.ResizeBitmap((int) listRatio, (int) ( size.height * resizefactor),  imageService.getPreviewBitmapInfo());
        }
        else if (ratioOfWH < 0.5f) {
            float resizefactor = listRatio * 2 / size.height;
            thumbPreviewBitmapInfo = ImageLegacyEngine.ResizeBitmap((int) listRatio, (int) ( size.height * resizefactor),  imageService.getPreviewBitmapInfo());
        }
        else {
            float resizefactor = listRatio / size.width;
            thumbPreviewBitmapInfo = ImageLegacyEngine.ResizeBitmap((int) ( size.width * resizefactor), (int) ( size.height * resizefactor),  imageService.getPreviewBitmapInfo());
        }

        this.filterTotalCount = ActionFilterController.getFilterTotalCount();
        // Converts the selected group and in-group index into a flat position so getView can
        // compare it with its own position to draw the selection border.
        this.selectedFilterIndex = ActionFilterController.getTotalIndexFromGroupFilterIndex(ActionFilterController.selectedFilterGroup, ActionFilterController.selectedFilterIndex);

        this.isViewSet = true;

        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    // -----------------------------------------------
    // <new> clear
    // -----------------------------------------------

    public void clear() {
        // Makes getCount return zero at once, so the list shows nothing while the thumbnail source
        // is still being waited on.
        this.isViewSet = false;

        final BitmapInfo releaseBitmapInfo = thumbPreviewBitmapInfo;

        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // Waits until every running task has finished before freeing the thumbnail
                // taken at clear(), because doInBackground passes it to getBitmap.
                // filterTaskCount only drops in onPostExecute.
                while (filterTaskCount > 0) {
                    GlobalThread.sleepCurrentThreadUnException(0.01f);
                }
                ImageLegacyEngine.releaseBitmapInfo(releaseBitmapInfo);
                // init may already have built a new thumbnail while this thread waited; only the
                // one captured at clear() is nulled, so a newer one survives.
                if (thumbPreviewBitmapInfo == releaseBitmapInfo) {
                    thumbPreviewBitmapInfo = null;
                }
            }
        }, GlobalThread.Type.NEW);

        // With the queue emptied, running queued tasks find nothing to start in onPostExecute, so
        // pending queued tasks never run.
        taskList.clear();
        processTaskMap.clear();
    }

    // -----------------------------------------------
    // <new> get accessors, setters
    // -----------------------------------------------
    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    // -----------------------------------------------
    // <new> process
    // -----------------------------------------------
    public Bitmap getBitmap(ThemeObject theme, FilterObject filter) {
        // Takes the theme's functions with default values and marks every one skip before
        // processing.
        ArrayList<FunctionObject> functions = theme.copyFunctionsDefaultValue();
        {
            // skip all functions
            for (int i = 0; i < functions.size(); i++) {
                FunctionObject function = functions.get(i);
                function.skip = true;
            }
            // reset and load thumbnail textures
            for (int i = 0; i < functions.size(); i++) {
                FunctionObject function = functions.get(i);

                // Only texture, light leak and film grain functions are reset and get their
                // textures reloaded at thumbnail size for this filter; the same three are reset
                // again after processing.
                if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(function.functionType)
                        || FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(function.functionType)
                        || FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(function.functionType)) {

                    function.resetValue();
                    FilterProcessManager.refreshTextureWithFilter(filter, function, AssetUtil.BitmapType.THUMBNAIL, ImageLegacyEngine.JBLegacyImageTextureTransform.JBLegacyImageTextureTransformNone);
                }
            }
        }

        BitmapInfo adjustBitmapInfo = processManager.processedImage(thumbPreviewBitmapInfo, theme, filter, functions, false);

        // The result is copied into a mutable ARGB_8888 bitmap before adjustBitmapInfo is
        // released, so the returned bitmap belongs to the caller and survives the release.
        Bitmap processedBitmap = adjustBitmapInfo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);

        // release bitmap info
        ImageLegacyEngine.releaseBitmapInfo(adjustBitmapInfo);

        {
            // reset texture
            for (int i = 0; i < functions.size(); i++) {
                FunctionObject function = functions.get(i);

                if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(function.functionType)
                        || FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(function.functionType)
                        || FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(function.functionType)) {
                    function.resetValue();
                }
            }
        }

        // Per-function caches are cleared only when a usable bitmap came back.
        if (processedBitmap != null && !processedBitmap.isRecycled()) {
            // 필터 정보가 너무 크기 때문에 바로 바로 지워주는 방법으로 메모리를 관리
            for (int i = 0; i < functions.size(); i++) {
                processManager.clearCacheWithFunctions(functions.get(i));
            }
        }

        return processedBitmap;
    }



    // -----------------------------------------------
    // <new-base adapter> override
    // -----------------------------------------------

    // 전체 필터 개수
    @Override
    public int getCount() {

        // Zero items unless init has run and clear has not run since, themes are loaded and
        // non-empty, a group is selected and preloading is off; otherwise the count read in init.
        return (!isViewSet
                || ActionFilterController.themes == null
                || ActionFilterController.themes.isEmpty()
                || ActionFilterController.selectedFilterGroup == -1
                || isPreloading) ? 0 : filterTotalCount;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        int groupIndex;
        int groupCount;

        int filterIndex;
        int filterCount;

        // The array holds group index, group count, filter index within the group and that group's
        // filter count, in that order, read by index below.
        int[] filterIndexs = ActionFilterController.getGroupFilterIndexFromTotalIndex(i);

        // filter index
        groupIndex = filterIndexs[0];
        groupCount = filterIndexs[1];

        filterIndex = filterIndexs[2];
        filterCount = filterIndexs[3];

        JBFilterListItemView itemView;
        if (view == null) {
            itemView = new JBFilterListItemView(this.context);
        } else {
            itemView = (JBFilterListItemView) view;
        }

        // item size, spacing
        if ((filterIndex >= filterCount - itemColumnsNum)
                && groupIndex == (groupCount - 1)) {
            itemView.setSize(itemWidth, itemHeight, itemSpacingLast);
        }
        else {
            itemView.setSize(itemWidth, itemHeight, itemSpacingBottom);
        }

        // 스크롤 위치 정보
        lastPosition = i;

        // 이미지 초기화
        itemView.imageView.setImageDrawable(null);

        // 셀렉션 체크
        if ((selectedFilterIndex == i) && (ActionFilterController.selectedFilterIndex != -1)) {
            itemView.imageView.setBorderEnable(true);
        }
        else {
            itemView.imageView.setBorderEnable(false);
        }

        // sync check
        itemView.imageView.setTag(String.valueOf(i));

        // 텍스트 설정
        itemView.textView.setText(ActionFilterController.themes.get(groupIndex).getFilterAt(filterIndex).getFilterTitle().toUpperCase());

        // A cached image is loaded in its own task with doNextProcess false, outside the queue;
        // the field keeps only the latest such task.
        if (containsListFile(i)) {
            // 이미 파일이 있으면 SUB own thread로 처리
            // 캐시파일이 출력하는 것은 속도가 빠르니까.
            processLoadBitmapTask = new ImageListProcessTask(itemView, groupIndex, filterIndex, i, false);
            processLoadBitmapTask.execute(RookieType.ActionTaskId.TASK_SUB);
        }
        else {
            // Queue path: the task is registered under its position, replacing any earlier task
            // for that position in the map without cancelling it, and appended to taskList. With
            // an empty list it starts at once; otherwise it starts only while processNextTask is
            // null, else it waits for a finishing queued task to start it.
            if (taskList.isEmpty()) {

                ImageListProcessTask processTimageTask = new ImageListProcessTask(itemView, groupIndex, filterIndex, i, true);

                if (processTaskMap.containsKey(String.valueOf(i))) {
                    processTaskMap.remove(String.valueOf(i));
                }

                processTaskMap.put(String.valueOf(i), processTimageTask);

                taskList.add(i);
                processTimageTask.execute(RookieType.ActionTaskId.TASK_SUB);
            }
            else {
                ImageListProcessTask processTimageTask = new ImageListProcessTask(itemView, groupIndex, filterIndex, i, true);

                if (processTaskMap.containsKey(String.valueOf(i))) {
                    processTaskMap.remove(String.valueOf(i));
                }

                processTaskMap.put(String.valueOf(i), processTimageTask);

                taskList.add(i);

                if (processNextTask == null) {
                    processNextTask = processTimageTask;
                    processTimageTask.execute(RookieType.ActionTaskId.TASK_SUB);
                }
            }

        }

        return itemView;
    }


    // -----------------------------------------------
    // <new> process task
    // -----------------------------------------------
    private ArrayList<Integer> taskList = new ArrayList<>();
    /**
     * Maps position strings to the most recent queued task for that position; taskList keeps queue
     * order and can hold a position more than once when it is bound again.
     */
    private HashMap<String, ImageListProcessTask> processTaskMap = new HashMap<>();

    /**
     * The queued task last started, or null when the last queue pass found the final entry already
     * running or finished; getView starts a queued task directly only while this is null.
     */
    private ImageListProcessTask processNextTask;
    private ImageListProcessTask processLoadBitmapTask;

    /**
     * Renders or loads one thumbnail off the main thread; onPreExecute and onPostExecute run on
     * the main thread and bracket filterTaskCount, which clear waits on.
     */
    private class ImageListProcessTask extends AsyncTask<Object, Integer, Bitmap> {

        private JBFilterListItemView filterItemView;
        private int position;
        private String tag;
        private Executor completion = null;
        private final boolean doNextProcess;
        private ThemeObject theme;
        private FilterObject filter;

        public ImageListProcessTask(JBFilterListItemView filterItemView, int groupIndex, int filterIndex, int position, boolean doNextProcess) {
            this.filterItemView = filterItemView;
            this.position = position;
            // getView sets the tag from the position just before construction, so this records
            // which position the view held when the task was made.
            this.tag = (String) filterItemView.imageView.getTag();
            this.doNextProcess = doNextProcess;

            this.theme = ActionFilterController.themes.get(groupIndex);
            this.filter = theme.getFilterAt(filterIndex);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            filterTaskCount++;

            if (this.filterItemView != null) {
                this.filterItemView.progressBar.startProgress();
                this.filterItemView.imageView.setImageDrawable(null);
            }
        }

        @Override
        protected Bitmap doInBackground(Object... objects) {

            // 종료 상태면 null 리턴.
            if (isCancelled() || position != Integer.parseInt(tag)) {
                // Returns null when cancelled or when the captured tag does not match the
                // position.
                return null;
            }

            Bitmap processedBitmap = null;

            String filePath = getListFilePath(position);
            if (containsListFile(position)) {
                processedBitmap = loadTempBitmap(filePath);
            }
            else {
                // 스크롤 위치로 부터 item 갯수 이상의 위치에 있는 것에 대해서는 계산하지 않도록함.
                // 처리속도를 빠르게 하기 위해서.
                if ((Math.abs(position - lastPosition) <= displayItemCount) || completion != null) {
                    // Nothing renders once clear has released and nulled the thumbnail source.
                    if (thumbPreviewBitmapInfo != null) {
                        processedBitmap = getBitmap(theme, filter);
                        cacheTempBitmap(filePath, processedBitmap);
                    }
                }
            }

            return processedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap resultBitmap) {

            // The view may have been rebound to another position while the task ran, so the image
            // is set only when its tag still matches; a null result leaves the progress indicator
            // running.
            if ((resultBitmap != null)
                    && (this.filterItemView != null)
                    && (position == Integer.parseInt((String) this.filterItemView.imageView.getTag()))) {
                this.filterItemView.progressBar.stopProgress();
                this.filterItemView.imageView.setImageBitmap(resultBitmap);
            }

            // Pops the head of the queue, then walks the rest and executes every task not yet
            // running or finished; an AsyncTask instance can be executed only once, hence the
            // status check. processNextTask ends as whatever the last entry yielded.
            if (doNextProcess) {
                if (!taskList.isEmpty()) {
                    taskList.remove(0);
                }
                if (!taskList.isEmpty()) {

                    for (int i = 0; i < taskList.size(); i++) {
                        int p = taskList.get(i);
                        ImageListProcessTask nextTask = processTaskMap.get( String.valueOf(p) );


                        if ((nextTask.getStatus() != Status.RUNNING) && (nextTask.getStatus() != Status.FINISHED)) {
                            nextTask.execute(RookieType.ActionTaskId.TASK_SUB);
                            processNextTask = nextTask;
                        }
                        else {
                            processNextTask = null;
                        }
                    }
                }
            }

            if (completion != null) {
                completion.execute();
            }

            // Decremented last, after the image and next tasks are handled, which lets the wait in
            // clear finish.
            filterTaskCount--;
        }
    }

    /**
     * Renders and caches one position synchronously on the calling thread without touching the
     * task queue; does nothing if the file already exists or the thumbnail source is gone.
     */
    public void cacheBitmap(final int position) {

        if (containsListFile(position)) {
            return;
        }

        final int[] filterIndexs = ActionFilterController.getGroupFilterIndexFromTotalIndex(position);

        // filter index
        final int groupIndex = filterIndexs[0];

        final int filterIndex = filterIndexs[2];

        final ThemeObject theme = ActionFilterController.themes.get(groupIndex);
        final FilterObject filter = theme.getFilterAt(filterIndex);
        final String filePath = getListFilePath(position);

        if (thumbPreviewBitmapInfo != null) {
            Bitmap processedBitmap = getBitmap(theme, filter);
            cacheTempBitmap(filePath, processedBitmap);
        }
    }
}
