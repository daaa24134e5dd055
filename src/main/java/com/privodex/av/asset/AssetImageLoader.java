/*
 * Queues asset-to-I420 load requests on a worker thread and relays the I420 loader's callbacks to
 * one completion listener. Each load overload wraps its arguments in a Task, and addTask starts
 * the worker lazily. The worker's tasking runs the shared I420AssetLoader synchronously or
 * asynchronously, and that loader's progress, finish and cancel callbacks then reach
 * OnCompleteListener. load and logUnique need the thread and loader that destroy clears.
 */
package com.privodex.av.asset;

import android.graphics.Bitmap;

import com.privodex.lang.Log;
import com.privodex.lang.TaskThread;
import com.privodex.lang.time.Time;

public class AssetImageLoader implements I420Handler.Callback {

    private I420AssetLoader mAssetLoader;
    private TaskThread<Task> mThread;

    public OnCompleteListener mCompleteListener;

    /**
     * The loader reports back to this object through I420Handler.Callback, and the task thread
     * forwards each queued task to tasking on its own thread.
     */
    public AssetImageLoader(boolean black) {
        mAssetLoader = new I420AssetLoader(black);
        mAssetLoader.setCallback(this);

        mThread = new TaskThread<Task>() {
            @Override
            public void tasking(Task task) {
                AssetImageLoader.this.tasking(task);
            }
        };

    }

    public void destroy() {
        if(mThread != null) {
            mThread.destroy();
            mThread = null;
        }

        if(mAssetLoader != null){
            mAssetLoader.destroy();
            mAssetLoader = null;
        }

        mCompleteListener = null;
    }

    private void addTask(Task task) {

        Log.t("ADD TASK");
        mThread.addTask(task);

        // The worker starts only once a task is queued and it isn't already running.
        if(!mThread.isAlive()) {
            mThread.start();
        }

    }

    protected void tasking(Task task) {

        if(task.mAsync){
            // Both paths start at frame 0 with the same fixed flag; the outcome arrives through
            // the callbacks below, not from this call.
            mAssetLoader.loadAsync(task.mAsset, task.mIdentifier, task.mFormat, task.mDirPath, 0, false);
        } else {
            mAssetLoader.loadSync(task.mAsset, task.mIdentifier, task.mFormat, task.mDirPath, 0, false);
        }

    }

    /**
     * Overloads without a directory use the shared I420 directory, and overloads without async
     * queue an asynchronous load.
     */
    public void load(Asset asset, String identifier, String format, OnLoadListener loadListener, Task.Priority priority, boolean async) {

        addTask(new Task(asset, identifier, format, I420.getDirectoryPath(), loadListener, priority, async));

    }

    public void load(Asset asset, String identifier, String format, OnLoadListener loadListener, Task.Priority priority) {

        addTask(new Task(asset, identifier, format, I420.getDirectoryPath(), loadListener, priority, true));

    }

    public void load(Asset asset, String identifier, String format, String dirPath, OnLoadListener loadListener, Task.Priority priority, boolean async) {

        addTask(new Task(asset, identifier, format, dirPath, loadListener, priority, async));

    }

    public void load(Asset asset, String identifier, String format, String dirPath, OnLoadListener loadListener, Task.Priority priority) {

        addTask(new Task(asset, identifier, format, dirPath, loadListener, priority, true));

    }

    /**
     * Always reports true; the cancel is forwarded only while the loader exists.
     */
    public boolean cancel() {

        if(mAssetLoader != null){
            mAssetLoader.cancel();
        }

        return true;
    }

    @Override
    public void onI420FileLoad(String path, String identifier, Time targetTime, int frameIndex) {
        // Progress is the frame index over the loader's estimated frame count, so frame 30 of an
        // estimate of 120 reports 0.25. An estimate of 0 gives infinity or NaN rather than an
        // exception, because the division is in double.
        double progress = (double)frameIndex / (double)mAssetLoader.getEstimateFrameCount();

        if(mCompleteListener != null){
            mCompleteListener.onProgress(progress);
        }
    }

    @Override
    public void onI420FrameLoad(String folder, I420 result, Time targetTime, int index) {

    }

    /**
     * gotAllFrames decides between onComplete, which gets the loader's current index, and
     * onFailed.
     */
    @Override
    public void onI420Finish(String path, boolean gotAllFrames) {
        Log.logInfo("onI420Finish :" + path);
        if(mCompleteListener != null){
            if(gotAllFrames) {
                mCompleteListener.onComplete(mAssetLoader.getIndex());
            } else {
                mCompleteListener.onFailed();
            }
        }
    }

    @Override
    public void onI420Canceled(String path) {
        if(mCompleteListener != null){
            mCompleteListener.onCanceled();
        }
    }

    public void setCompleteListener(OnCompleteListener completeListener){
        mCompleteListener = completeListener;
    }

    public boolean isLoading(){

        if(mAssetLoader != null){
            return mAssetLoader.isLoading();
        }

        return false;

    }


    /**
     * An inner (non-static) task holding one request; init() runs before the fields are set, and
     * the priority is passed to the base Task.
     */
    public class Task extends com.privodex.lang.Task {

        public Asset mAsset;
        String mIdentifier;
        String mFormat;
        String mDirPath;
        public OnLoadListener mLoadListener;
        boolean mAsync;

        public Task(Asset asset, String identifier, String format, String dirPath, OnLoadListener loadListener, Priority priority, boolean async){
            init();

            mAsset = asset;
            mIdentifier = identifier;
            mFormat = format;
            mDirPath = dirPath;
            mLoadListener = loadListener;
            mAsync = async;

            setPriority(priority);
        }

    }


    public interface OnCompleteListener {
        void onComplete(int index);
        void onCanceled();
        void onFailed();
        void onProgress(double progress);
    }

    public interface OnLoadListener {
        void onLoaded(Bitmap bitmap, String path, int index);
    }

    public void logUnique(String s){
        mAssetLoader.logUnique(s);
    }

}
