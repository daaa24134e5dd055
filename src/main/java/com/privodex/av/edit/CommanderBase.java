/*
 * Base fragment for one editing command screen, built from an InitialOption that registerOption
 * must store before onCreate. initOption clones the given tracks and clips, then runs these steps
 * in order: initServices attaches to the shared player service, initEditingTrack wraps the editing
 * track in a CommandTask and loads it into the player, and the initDetails, initImages and
 * initValues hooks run. Edits are queued through taskCommandToTrack or taskCommandToClip into the
 * CommandTask. Its onChangeTask callback swaps in the changed track, refreshes the player, then
 * fires a one-shot finalize callback held in refTaskFinalizeCallback. destroy unregisters from the
 * player service and recycles bitmaps, while onDestroy only drops references.
 */
package com.privodex.av.edit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Surface;

import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.av.edit.base.FragmentBase;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.gl.EGLSurfaceWindow;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLView;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.TemplateRunnableSingle;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.app.AppActivityLayout;
import com.privodex.ui.timeline.TimelineLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class CommanderBase extends FragmentBase implements Commandable.CommanderObject, GLView.RenderSurfaceListener, CommandTask.OnChangeTaskListener, PlayerService.EventCallback, AppActivityLayout.OnChangingHeightCallBack {

    /**
     * Fields shared by apply and back results: a completion to run and whether the transition
     * should be animated.
     */
    private static class Result {
        public Runnable completion;
        public boolean animated;
    }

    /**
     * Stored by registerOption and read in onCreate. initOption keeps clones of the tracks and
     * clips rather than these references. index is unboxed when editingMode is CLIP, so it must be
     * set then and lie within the clip list.
     */
    public static class InitialOption {
        public InitialOption() {}

        public MultiTrack totalTrack = null;
        public MultiTrack track = null;
        public MultiTrack editingTrack = null;
        public List<Clip> clips = null;
        public Integer index = null;
        public Bitmap bitmap = null;
        public OptionMap additionalOption = null;
        public Runnable completion = null;

        public TimelineLayout timelineLayout = null;
        public Command.Mode editingMode = Command.Mode.TRACK;
    }

    public static class BackResult extends Result {

        public BackResult() {
            super();
        }

        /**
         * Short form for a back result with no clip and crop off.
         */
        public static BackResult newResult(Time targetTime, boolean animated, Runnable completion) {
            return newResult(targetTime, null, animated, false, completion);
        }

        /**
         * reset is never set here and keeps its default of false.
         */
        public static BackResult newResult(Time targetTime, Clip clip, boolean animated, boolean crop, Runnable completion) {

            BackResult result = new BackResult();
            result.animated = animated;
            result.completion = completion;
            result.targetTime = targetTime;
            result.crop = crop;
            result.clip = clip;

            return result;
        }

        public Time targetTime;
        public Clip clip;
        public boolean crop;
        public boolean reset;
    }

    public static class ApplyResult extends Result {

        public ApplyResult() {
            super();
        }

        /**
         * The shorter overloads fill targetTime with null and crop with false.
         */
        public static ApplyResult newResult(Command command, ApplyResult.Type type, MultiTrack track, Clip clip, boolean animated, Runnable completion) {
            return newResult(command, type, track, clip, null, animated, completion);
        }

        public static ApplyResult newResult(Command command, ApplyResult.Type type, MultiTrack track, Clip clip, Time targetTime, boolean animated, Runnable completion) {
            return newResult(command, type, track, clip, targetTime, animated, false, completion);
        }

        /**
         * reset is not assigned by any factory and stays false.
         */
        public static ApplyResult newResult(Command command, ApplyResult.Type type, MultiTrack track, Clip clip, Time targetTime, boolean animated, boolean crop, Runnable completion) {

            ApplyResult result = new ApplyResult();
            result.animated = animated;
            result.command = command;
            result.type = type;
            result.track = track;
            result.clip = clip;
            result.completion = completion;
            result.targetTime = targetTime;
            result.crop = crop;

            return result;
        }

        public enum Type {
            NORMAL, TOTAL
        }

        public Type type;
        public Command command;
        public MultiTrack track;
        public Clip clip;
        public Time targetTime;
        public boolean crop;
        public boolean reset;
    }

    public interface OnCommandListener {
        void onCommandApply(CommanderBase commander, ApplyResult result);
        void onCommandBack(CommanderBase commander, BackResult result);
    }

    /**
     * Edge length for both thumbnails. The square thumbnail is exactly 128 by 128, and the aspect
     * thumbnail's size comes from AGSize.getStandardSize with this value.
     */
    protected static final int PREVIEW_THUMBNAIL_DIMENSION = 128;

    /**
     * Holds at most one pending callback for a queued command. onChangeTask runs it with true
     * after the track swap, and a newer clip command runs it with false before replacing it. It is
     * null until initFinalizeBack creates it, so the taskCommandTo methods must not be called
     * before then.
     */
    protected AtomicReference<TemplateRunnableSingle<Boolean>> refTaskFinalizeCallback;
    protected InitialOption mInitialOption;

    protected Command.Mode mEditingMode;
    /**
     * Stays -1 unless the mode is CLIP, in which case it is the index into the clip list.
     */
    protected int mFocusedClipIndex;

    protected AVPlayer mPlayer;
    protected PlayerService mPlayerService;
    protected CommandTask mTask;
    protected boolean mPlayerStarting;

    protected MultiTrack mTotalTrack;

    protected MultiTrack mTrack;
    protected MultiTrack mEditingTrack;
    protected Clip mEditingFocusedClip;
    protected List<Clip> mEditingClips;

    protected OnCommandListener mListener;

    protected Bitmap mPreviewBitmap;
    protected Bitmap mThumbnailSquareBitmap;
    protected Bitmap mThumbnailBitmap;

    protected boolean mDestroyed = false;

    /**
     * Subclasses override this to choose the Command subclass that defaultCommand builds.
     */
    public Class defaultCommandClass() {
        return Command.class;
    }

    /**
     * Built by reflection through the no-argument constructor. On an access or instantiation
     * failure the stack trace is printed and a plain Command is returned instead.
     */
    public Command defaultCommand() {

        Command instance = null;

        try {
            instance = ((Command) defaultCommandClass().newInstance());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }

        return instance != null ? instance : new Command();
    }

    public void registerOption(InitialOption option) {
        mInitialOption = option;
    }

    /**
     * Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // If registerOption was not called, option is null here, so the track and clip fields stay
        // unset and only the default bitmap and the init steps run.
        initOption(mInitialOption);

        // add callback for changes of the attaching layout's height
        AppActivityLayout activityLayout = AppActivityLayout.getAttachingLayout();
        // Registered under the key "commander"; onDestroy removes it by the same key.
        if (activityLayout != null)
            activityLayout.addOnChangingHeightCallBack("commander", this);
    }

    public void logOption(OptionMap option) {

    }

    /**
     * The init steps run in this order: initEditingTrack loads the track into mPlayer, which
     * initServices must set first. initImages relies on the 1x1 fallback bitmap when no preview
     * was given.
     */
    protected void initOption(InitialOption option) {

        if (option != null) {

            // init multi track
            if (option.track != null)
                mTrack = option.track.clone();
            if (option.editingTrack != null)
                mEditingTrack = option.editingTrack.clone();
            if (option.totalTrack != null)
                mTotalTrack = option.totalTrack.clone();

            // default clips
            if (option.clips != null) {

                // Each clip is cloned. If a clone throws, the loop stops and the list keeps only
                // the clones made before the failure.
                mEditingClips = new ArrayList<>();

                try {
                    for (Clip clip : option.clips)
                        mEditingClips.add(clip.clone());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // With no explicit clips, this is a new list holding the editing track's own clip
                // objects, which requires option.editingTrack to be non-null.
                mEditingClips = new ArrayList<>(mEditingTrack.getClips());
            }

            // editing clip (internal operation)
            mFocusedClipIndex = -1;
            if (option.editingMode == Command.Mode.CLIP) {
                // Example: with index 2, the third clip becomes the focused clip. An index outside
                // the list throws.
                mFocusedClipIndex = option.index;
                mEditingFocusedClip = mEditingClips.get(option.index);
            }

            // command mode
            mEditingMode = option.editingMode;

            // preview bitmap
            mPreviewBitmap = option.bitmap;
        }

        // 기본값
        if (mPreviewBitmap == null)
            mPreviewBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        Log.a("COMMANDER : " + getClass().getSimpleName() + " MODE:" + mEditingMode);

        // init services
        initServices();

        // init editing track
        initEditingTrack();

        // details
        initDetails();

        // init images
        initImages();

        // init values
        initValues();
    }

    protected void initServices() {

        Log.a("INIT SERVICES");

        // Listeners added here are removed only in destroyServices.
        mPlayerService = PlayerService.service();
        mPlayerService.addRenderSurfaceListener(this);
        mPlayerService.addEventCallback(this);

        mPlayer = mPlayerService.getPlayer();
    }

    protected void initEditingTrack() {

        if (mTrack != null) {
            Log.a("INIT TRACK");
        }

        if (mEditingTrack != null) {
            Log.a("INIT EDITING TRACK");
        }

        if (mTotalTrack != null) {
            Log.a("INIT TOTAL TRACK");
        }

        // The commander then works on whatever track the task reports as its target, so player
        // loads and later edits use that track.
        mTask = new CommandTask(mEditingTrack);
        mTask.setOnChangeTaskListener(this);
        mEditingTrack = mTask.getTargetTrack();

        // update editing clip
        if (mEditingMode == Command.Mode.CLIP) {
            // The focused clip is looked up again by index on the task's target track, because the
            // earlier one came from mEditingClips.
            if (mFocusedClipIndex >= 0)
                mEditingFocusedClip = mEditingTrack.getClip(mFocusedClipIndex);
        }

        // load the editing track into the player
        if (mEditingTrack != null) {
            // The first load into the player is not animated.
            refreshEditingTrack(false);
        }
    }

    /**
     * Copies the editing track's audio addon group onto track, then sets every music addon's pass
     * time to the clip's pass range. Nothing happens if either argument is null or the editing
     * track has no audio group.
     */
    protected void initAddonTrackGroupDetails(MultiTrack track, Clip clip) {

        if (track != null && clip != null) {

            AddonTrackGroup editingAddonTrackGroup = mEditingTrack.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO);

            if (editingAddonTrackGroup != null) {

                track.setAddonTrackGroup(AddonTrackGroup.Type.AUDIO, editingAddonTrackGroup.clone());

                TimeRange targetPassTime = clip.getTimeRangePassRanged();

                for (Addon addon : track.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).getAddons()) {

                    // Every addon in the audio group is expected to be a MusicAddon; the null
                    // check only skips null entries.
                    MusicAddon musicAddon = (MusicAddon) addon;
                    if (musicAddon != null)
                        musicAddon.setTrackPassTime(targetPassTime);
                }
            }
        }
    }

    protected void initDetails() {

    }

    /**
     * mThumbnailBitmap keeps the preview's proportions through the size from getStandardSize.
     * mThumbnailSquareBitmap is resized and cropped to 128 by 128.
     */
    protected void initImages() {

        if (mPreviewBitmap != null) {

            int width = mPreviewBitmap.getWidth();
            int height = mPreviewBitmap.getHeight();

            AGSize thumbnailSize = new AGSize(width, height);
            thumbnailSize = AGSize.getStandardSize(thumbnailSize, PREVIEW_THUMBNAIL_DIMENSION, true);

            mThumbnailBitmap = BitmapEngine.createResize(mPreviewBitmap, thumbnailSize);
            mThumbnailSquareBitmap = BitmapEngine.createResizeAndCrop(mPreviewBitmap, new AGSize(PREVIEW_THUMBNAIL_DIMENSION, PREVIEW_THUMBNAIL_DIMENSION));
        }
    }

    protected void initValues() {

    }

    @Override
    protected void initFinalizeBack() {

        // After the completion, action and callback setup, mInitialOption is cleared, so option
        // fields can no longer be read after this method.
        if (mInitialOption.completion != null)
            mInitialOption.completion.run();

        if (mPlayer != null)
            mPlayer.refreshFrame();

        // init perform action
        if (mInitialOption.additionalOption != null && mInitialOption.additionalOption.containsKey("action")) {
            String action = mInitialOption.additionalOption.getString("action");
            if (action != null) {
                initPerformAction(action);
            }
        }

        // Must exist before any taskCommandTo call, since those read and write it without a null
        // check.
        refTaskFinalizeCallback = new AtomicReference<>(null);

        mInitialOption = null;
    }

    protected void initPerformAction(String action) {

    }

    public void initPerformActionBack(String action) {

    }

    @Override
    public void onDestroy() {

        // Only drops references here. Unregistering from the player service and recycling bitmaps
        // happen in destroy, which must run first because destroyServices needs mPlayerService.
        mInitialOption = null;

        mTrack = null;
        mEditingTrack = null;
        mTotalTrack = null;

        if (mEditingClips != null) {
            mEditingClips.clear();
            mEditingClips = null;
        }

        mEditingFocusedClip = null;

        mPlayerService = null;
        mPlayer = null;

        if (AppActivityLayout.getAttachingLayout() != null)
            AppActivityLayout.getAttachingLayout().removeOnChangingHeightCallBack("commander");

        super.onDestroy();
    }

    /**
     * public
     */

    public void destroyServices() {
        mPlayerService.removeRenderSurfaceListener(this);
        mPlayerService.removeEventCallback(this);
    }

    /**
     * Each bitmap is recycled and then set to null, so a later pass skips it. mDestroyed records
     * that teardown happened.
     */
    public void destroy() {

        destroyServices();

        if (mThumbnailSquareBitmap != null) {
            mThumbnailSquareBitmap.recycle();
            mThumbnailSquareBitmap = null;
        }

        if (mThumbnailBitmap != null) {
            mThumbnailBitmap.recycle();
            mThumbnailBitmap = null;
        }

        if (mPreviewBitmap != null) {
            mPreviewBitmap.recycle();
            mPreviewBitmap = null;
        }

        mListener = null;

        mDestroyed = true;
    }

    public Command getEditedCommand() {
        return getEditedCommand(getCommandOptionMap());
    }

    /**
     * Returns null unless a subclass makes useEditedCommand return true.
     */
    public Command getEditedCommand(OptionMap option) {
        return useEditedCommand() ? getEditingCommand(option) : null;
    }

    public boolean useEditedCommand() {
        return false;
    };

    public Command getEditingCommand(OptionMap option) {
        return getEditingCommand(option, mEditingMode);
    }

    /**
     * A fresh command from defaultCommand, carrying the given mode and option.
     */
    public Command getEditingCommand(OptionMap option, Command.Mode mode) {

        Command command = defaultCommand();
        command.setMode(mode);
        command.setOption(option);

        return command;
    }

    public OptionMap getCommandOptionMap() {
        return new OptionMap();
    }

    /**
     * TRACK mode sends the track; any other mode sends the clip.
     */
    public void commandTo(MultiTrack track, Clip clip, OptionMap option) {
        if (mEditingMode == Command.Mode.TRACK)
            commandTo(track, option);
        else
            commandTo(clip, option);
    }

    @Override
    public void commandTo(MultiTrack track, OptionMap option) {

        // Applies a new command directly, not through mTask, so nothing is recorded in the task.
        Command command = defaultCommand();
        command.setMode(Command.Mode.TRACK);
        command.commandTo(track, option);
    }

    @Override
    public void commandTo(Clip clip, OptionMap option) {

        Command command = defaultCommand();
        command.setMode(Command.Mode.CLIP);
        command.commandTo(clip, option);
    }

    /**
     * Defaults from getCommandOptionMap are put first and the caller's entries after, so the
     * caller's values win on duplicate keys. Any pending finalize callback is left as it is.
     */
    public void taskCommandToTrack(OptionMap option) {

        OptionMap optionMap = getCommandOptionMap();
        optionMap.putAll(option);

        mTask.addCommand(getEditingCommand(null, Command.Mode.TRACK), optionMap);
    }

    /**
     * Replaces a pending finalize callback without running it, unlike the clip variant, which runs
     * the old one with false first.
     */
    public void taskCommandToTrack(OptionMap option, TemplateRunnableSingle<Boolean> taskFinalizeCallback) {

        OptionMap optionMap = getCommandOptionMap();
        optionMap.putAll(option);

        mTask.addCommand(getEditingCommand(null, Command.Mode.TRACK), optionMap);

        refTaskFinalizeCallback.set(taskFinalizeCallback);
    }

    public void taskCommandToClip(Clip clip, OptionMap option) {
        taskCommandToClip(clip, option, null);
    }

    public void taskCommandToClip(Clip clip, OptionMap option, TemplateRunnableSingle<Boolean> taskFinalizeCallback) {
        taskCommandToClip(clip, option, false, taskFinalizeCallback);
    }

    public void taskCommandToClip(Clip clip, OptionMap option, boolean withoutDefaults) {
        taskCommandToClip(clip, option, withoutDefaults, null);
    }

    /**
     * When withoutDefaults is true, option is passed as is with no defaults merged. The command
     * itself is built with a null option, and the options travel with addCommand.
     */
    public void taskCommandToClip(Clip clip, OptionMap option, boolean withoutDefaults, TemplateRunnableSingle<Boolean> taskFinalizeCallback) {

        OptionMap container = option;

        if (!withoutDefaults) {
            OptionMap optionMap = getCommandOptionMap();
            optionMap.putAll(option);
            container = optionMap;
        }

        mTask.addCommand(getEditingCommand(null, Command.Mode.CLIP), clip, container);

        if (refTaskFinalizeCallback.get() != null) {
            refTaskFinalizeCallback.get().run(false);
            refTaskFinalizeCallback.set(null);
        }

        refTaskFinalizeCallback.set(taskFinalizeCallback);
    }

    /**
     * Does nothing when the task has no undo step; availability is logged either way.
     */
    public void undo() {

        Log.a("Undo available:" + mTask.undoAvailable());

        if (mTask.undoAvailable()) {

            mTask.undo();
        }
    }

    public void redo() {

        Log.a("Redo available:" + mTask.redoAvailable());

        if (mTask.redoAvailable()) {

            mTask.redo();
        }
    }

    /**
     * getter
     */

    public CommandTask getTask() {
        return mTask;
    }

    /**
     * logging
     */

    public String getLogEventName() {
        return null;
    }

    /**
     * Both logging flags are true exactly when a subclass returns a non-null event name.
     */
    public boolean isLogEventEnabled() {
        return getLogEventName() != null;
    }

    public boolean isLogEventOriginEnabled() {
        return getLogEventName() != null;
    }

    public void logObject(MultiTrack track, Command command) {

    }

    public void logEvent(Map<String, Object> parameters) {

    }

    public void changeEditingTrack(MultiTrack track) {
        changeEditingTrack(track, true, false, null);
    }

    public void changeEditingTrack(MultiTrack track, boolean refresh, boolean animated) {
        changeEditingTrack(track, refresh, animated, null);
    }

    /**
     * With refresh on, the completion waits until the player has taken the track and redrawn a
     * frame.
     */
    public void changeEditingTrack(MultiTrack track, boolean refresh, boolean animated, Runnable completion) {

        // The track is replaced even without refresh. Without refresh the completion runs at
        // once.
        mEditingTrack = track;

        if (refresh) {
            refreshEditingTrack(animated, completion);
        } else if (completion != null) {
            completion.run();
        }

    }

    public void refreshEditingTrack(boolean animated) {
        refreshEditingTrackPerform(animated, null);
    }

    public void refreshEditingTrack(boolean animated, Runnable completion) {
        refreshEditingTrackPerform(animated, completion);
    }


    /**
     * If there is no player or track, the completion runs at once. mPlayer is checked again inside
     * the callback because onDestroy clears it.
     */
    public void refreshEditingTrackPerform(boolean animated, Runnable completion) {

        if (mPlayer != null && mEditingTrack != null) {
            mPlayer.changeMultiTrack(mEditingTrack, animated, () -> {

                if (mPlayer != null)
                    mPlayer.refreshFrame();

                if (completion != null)
                    completion.run();
            });
        } else {

            if (completion != null)
                completion.run();
        }
    }

    /**
     * interface
     */

    public void setOnCommandListener(OnCommandListener listener) {
        mListener = listener;
    }

    /**
     * interface GLView.RenderSurfaceListener
     */

    @Override
    public void onRenderSurfaceAvailable(GLContext glContext, EGLSurfaceWindow glSurface, Surface surface, int width, int height) {

    }

    @Override
    public void onRenderSurfaceSizeChanged(GLContext glContext, EGLSurfaceWindow glSurface, Surface surface, int width, int height) {

    }

    @Override
    public void onRenderSurfaceUpdated(GLContext glContext, EGLSurfaceWindow glSurface, Surface surface, boolean firstTime) {

    }

    @Override
    public void onRenderSurfaceDestroyed(GLContext glContext, EGLSurfaceWindow glSurface, Surface surface) {

    }

    /**
     * interface CommandTask.OnChangeTaskListener
     */

    @Override
    public void onChangeTask(CommandTask task, int type, Command command, MultiTrack changedTrack, OptionMap option) {

        // A missing "refresh_track" key counts as true. When it is false, the track is swapped
        // without reloading the player and the finalize steps run at once.
        boolean changeTrack = option.containsKey("refresh_track") ? option.getBoolean("refresh_track") : true;

        changeEditingTrack(changedTrack, changeTrack, false, () -> {

            onChangeTaskFinalize(option);

            // The null check on the reference covers changes reported before initFinalizeBack has
            // created it.
            if (refTaskFinalizeCallback != null && refTaskFinalizeCallback.get() != null) {
                refTaskFinalizeCallback.get().run(true);
                refTaskFinalizeCallback.set(null);
            }
        });
    }

    public void onChangeTaskFinalize(OptionMap option) {

    }

    /**
     * interface PlayerService.EventCallback
     */

    @Override
    public void onPlayerServiceEvent(AVPlayer avPlayer, AVPlayerState.Event event, OptionMap arguments) {

    }

    /**
     * Empty hook for the height changes registered in onCreate; subclasses override it.
     */
    @Override
    public void onChangingHeight(AppActivityLayout appActivityLayout, int height, final boolean appear) {

    }
}
