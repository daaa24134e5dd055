/*
 * Process-wide singleton that owns one AVPlayer drawing into the default GLContext's rendering
 * layout, and passes two kinds of events on to registered listeners: render-surface events from
 * that layout, and PLAY/PAUSE events derived from the player's commands. init must run first: it
 * creates the layout once, then the player on that layout with this service as the player's
 * command callback. Most command wrappers skip the call when no player exists, and the callback
 * forms of the play/pause toggle, seekConfirm and seekEnd then run the callback at once. The
 * remaining commands and the getters call the player directly and need init to have run. destroy
 * drops the layout, post layout, player and both listener lists' contents, and a later init builds
 * new ones.
 */
package com.privodex.av.edit.service;

import android.content.Context;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.privodex.GlobalThread;
import com.privodex.aimg.engine.BitmapRunnable;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerCommand;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.engine.legacy.encoder.AVEncoderSync;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.gl.EGLSurfaceWindow;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLLayout;
import com.privodex.gl.GLView;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

// PlayerService is singleton class.
// Player will be in GLContext and RenderingLayout.

public class PlayerService implements GLView.RenderSurfaceListener, AVPlayerCommand.Callback {

    /**
     * Receives PLAY, PAUSE and PROGRESSING_TIME events from performEvent, always on the main
     * thread.
     */
    public interface EventCallback {
        void onPlayerServiceEvent(AVPlayer currentPlayer, AVPlayerState.Event event, OptionMap optionMap);
    }

    /**
     * Shared GL layout from GLContext.defaultContext(); the player renders into it and this
     * service is its render-surface listener.
     */
    protected GLLayout mRenderingLayout;
    /**
     * Only stored and cleared in this class.
     */
    protected View mPostLayout;

    protected AVPlayer mPlayer;
    protected AVEncoderSync mEncoder;

    /**
     * Both lists are only emptied by destroy and never set to null here, so listeners added after
     * destroy are still kept.
     */
    protected List<GLView.RenderSurfaceListener> mRenderListeners = new ArrayList<>();
    protected List<EventCallback> mEventCallbacks = new ArrayList<>();

    //
    // Class functions.
    //

    public static PlayerService service() {
        // Holder idiom: the instance is built once, when Holder is first initialised by this call.
        return PlayerService.Holder.SINGLETON_INSTANCE;
    }

    private PlayerService() {}

    private static class Holder { public static final PlayerService SINGLETON_INSTANCE = new PlayerService(); }

    //
    // Build functions.
    //

    public void init(final Context context) {
        // Init Log.
        Log.aInit();
        // Init RenderingLayout for rendering context.
        initRenderingLayout();
        // Init AVPlayer
        if(mPlayer == null) {
            // The player is created only once, so later init calls keep the existing player and
            // ignore a new context. It is tied to the layout that initRenderingLayout has just
            // provided.
            mPlayer = new AVPlayer(context, mRenderingLayout, null);
            // This registration is what routes the player's commands into onCommanded and from
            // there to the event callbacks.
            mPlayer.setCommandCallback(this);
        }
    }

    /**
     * Idempotent: an existing layout is returned unchanged.
     */
    public GLLayout initRenderingLayout() {
        // Rendering Layout.
        if(mRenderingLayout == null) {
            mRenderingLayout = GLContext.defaultContext().getRenderingLayout();
            // The layout reports surface events here, and the four surface callbacks below pass
            // them on to mRenderListeners.
            mRenderingLayout.setRenderSurfaceListener(this);
        }
        return mRenderingLayout;
    }

    public void initPostLayout(View postLayout) {
        // Post Layout.
        mPostLayout = postLayout;
    }

    /**
     * Afterwards mPlayer is null, so the checked commands do nothing and the unchecked ones and
     * the getters need a new init.
     */
    public void destroy() {
        Log.aDestroy();
        // Destroy RenderingLayout.
        destroyRenderingLayout();
        // Destroy PostLayout.
        destroyPostLayout();
        // Destroy Player.
        if(mPlayer != null) {
            mPlayer.destroy();
            mPlayer = null;
        }
        // Destroy EventCallback.
        if(mEventCallbacks != null)
            mEventCallbacks.clear();
        // Destroy RenderListener.
        if(mRenderListeners != null)
            mRenderListeners.clear();
    }

    public void destroyRenderingLayout() {
        // Rendering Layout.
        if(mRenderingLayout != null) {
            // Remove View in ViewGroup.
            ViewParent renderViewParent = mRenderingLayout.getParent();
            // Detaches the layout from the view tree it sits in, so no screen keeps it once this
            // service drops it.
            if(renderViewParent != null && renderViewParent instanceof ViewGroup) {
                ((ViewGroup) renderViewParent).removeView(mRenderingLayout);
            }
            // Surface events stop reaching this service before the reference is dropped.
            mRenderingLayout.setRenderSurfaceListener(null);
            mRenderingLayout = null;
        }
    }

    public void destroyPostLayout() {
        mPostLayout = null;
    }

    //
    // Builder Utils.
    //

    public boolean stateIsPlaying() { return mPlayer != null ? mPlayer.state.isPlaying() : false; }

    /**
     * The two state queries return false without a player instead of touching it.
     */
    public boolean stateIsEnd() { return mPlayer != null ? mPlayer.state.isEnd() : false; }

    public boolean statePlayerIsNotNull() { return mPlayer != null; }

    //
    // Player command.
    //

    // Player play .

    public void commandPlay() { mPlayer.play(); }

    /**
     * The commandPlay overloads, commandPlayRangeCancel and commandPause(Runnable) call the player
     * without a null check, so they need init to have created it.
     */
    public void commandPlay(Runnable callback) { mPlayer.play(callback); }

    public void commandPlay(Time time, Runnable callback) { mPlayer.play(time, callback); }

    public void commandPlayRange(TimeRange timeRange) { commandPlayRange(timeRange, null); }

    /**
     * Without a player this does nothing and does not run the callback.
     */
    public void commandPlayRange(TimeRange timeRange, Runnable callback) { if(mPlayer != null) mPlayer.playRange(timeRange, callback); }

    public void commandPlayRangeCancel() { mPlayer.playRangeCancel(); }

    // Player pause.

    public void commandPause() { commandPause(null); }

    public void commandPause(Runnable callback) { mPlayer.pause(callback); }

    // Player play and pause.

    public void commandPlayPause() {
        // Picks pause or play from the player's current state; stateIsPlaying is safe here because
        // mPlayer was just checked.
        if(mPlayer != null) {
            if(stateIsPlaying()) {
                commandPause();
            } else {
                commandPlay();
            }
        }
    }

    public void commandPlayPause(Time time) { commandPlayPause(time, null); }

    /**
     * Passes a null time on to the three-argument form, which hands it to play when the player is
     * not playing.
     */
    public void commandPlayPause(Runnable callback) { commandPlayPause(null, callback); }

    /**
     * Without a player the callback runs at once on the calling thread, so code waiting on it
     * still goes on.
     */
    public void commandPlayPause(Time time, Runnable callback) {
        if(mPlayer != null) {
            if(stateIsPlaying()) {
                commandPause(callback);
            } else {
                commandPlay(time, callback);
            }
        } else {
            if(callback != null)
                callback.run();
        }
    }

    // Player changeMultiTrack.

    public void commandChangeMultiTrack(MultiTrack multiTrack, boolean play, Runnable callback) {
        // Both changeMultiTrack forms leave the callback unrun when there is no player.
        if(mPlayer != null)
            mPlayer.changeMultiTrack(multiTrack, play, callback);
    }

    public void commandChangeMultiTrack(MultiTrack multiTrack, boolean play, Time time, Runnable callback) {
        if(mPlayer != null)
            mPlayer.changeMultiTrack(multiTrack, play, time, callback);
    }

    // Player refreshFrame.

    public void commandRefreshFrame() {
        if(mPlayer != null)
            mPlayer.refreshFrame();
    }

    public void commandRefreshFrame(Time time, Runnable callback) {
        if(mPlayer != null)
            mPlayer.refreshFrame(time, callback);
    }

    // Player getCacheSourceBitmap.

    public void commandGetCacheSourceBitmap(BitmapRunnable bitmapRunnable) {
        if(mPlayer != null)
            mPlayer.getCacheSourceBitmap(bitmapRunnable);
    }

    public void commandGetCacheSourceBitmap(Time time, BitmapRunnable bitmapRunnable) {
        if(mPlayer != null)
            mPlayer.getCacheSourceBitmap(time, bitmapRunnable);
    }

    // Player commandSeek.

    public void commandSeekBegin() {
        // The seek calls are passed through unchanged; only the Runnable forms of seekConfirm and
        // seekEnd run the callback themselves when there is no player.
        if(mPlayer != null)
            mPlayer.seekBegin();
    }

    public void commandSeekBegin(boolean play) {
        if(mPlayer != null)
            mPlayer.seekBegin(play);
    }

    public void commandSeekConfirm(Time time) {
        if(mPlayer != null)
            mPlayer.seekConfirm(time);
    }

    public void commandSeekConfirm(Time time, Runnable callback) {
        if(mPlayer != null)
            mPlayer.seekConfirm(time, callback);
        else {
            if(callback != null)
                callback.run();
        }
    }

    public void commandSeekTo(double time) {
        if(mPlayer != null)
            mPlayer.seekTo(time);
    }

    public void commandSeekTo(Time time) {
        if(mPlayer != null)
            mPlayer.seekTo(time);
    }

    public void commandSeekEnd(double time) {
        if(mPlayer != null)
            mPlayer.seekEnd(time);
    }

    public void commandSeekEnd(Time time) {
        if(mPlayer != null)
            mPlayer.seekEnd(time);
    }

    public void commandSeekEnd(double time, Runnable callback) {
        if(mPlayer != null)
            mPlayer.seekEnd(time, callback);
        else {
            if(callback != null)
                callback.run();
        }
    }

    public void commandSeekEnd(Time time, Runnable callback) {
        if(mPlayer != null)
            mPlayer.seekEnd(time, callback);
        else {
            if(callback != null)
                callback.run();
        }
    }

    // Player ignoringAddonProcess.

    public void commandIgnoringAddonProcessAndRefreshFrame(boolean on) {
        // Switches addon processing, then redraws the current frame so the change is visible
        // without playback.
        if(mPlayer != null) {
            mPlayer.ignoringAddonProcess(on);
            mPlayer.refreshFrame();
        }
    }

    // Player shutdown.

    public void commandShutdown() {
        if(mPlayer != null) {
            mPlayer.shutdown();
        }
    }

    // Player recover.

    public void commandRecover(Runnable callback) {
        // Without a player the recover callback is not run.
        if(mPlayer != null) {
            mPlayer.recover(callback);
        }
    }

    // Player refresh pass range.

    public void commandRefreshPassRange(AssetClip assetClip) {
        if(mPlayer != null) {
            mPlayer.refreshPassRange(assetClip);
        }
    }

    public void commandRefreshPassRange(AssetClip assetClip, Time diff) {
        if(mPlayer != null) {
            mPlayer.refreshPassRange(assetClip, diff);
        }
    }

    public void commandRefreshPassRange(AssetClip assetClip, Time diff, boolean onlyHasVisualPassRange) {
        if(mPlayer != null) {
            mPlayer.refreshPassRange(assetClip, diff, onlyHasVisualPassRange);
        }
    }

    // Has sending cache.

    public boolean commandHasSendingCache() { return mPlayer.hasSendingCache(); }

    //
    // AVPlayerCommand.Callback.
    //

    @Override public void onCommanded(AVPlayerCommand playerCommand) {
        // Only CONTROL_PLAY_PAUSE commands become events: codes "play" and "play-range" give PLAY,
        // "pause" gives PAUSE, and any other type or code gives none.
        if(playerCommand.getType() == AVPlayerCommand.Type.CONTROL_PLAY_PAUSE) {
            if(playerCommand.getCode().contentEquals("play") ||
                playerCommand.getCode().contentEquals("play-range")) {
                performEvent(AVPlayerState.Event.PLAY);
            } else if(playerCommand.getCode().contentEquals("pause")) {
                performEvent(AVPlayerState.Event.PAUSE);
            }
        }
    }

    //
    // PlayerServiceEvent.
    //

    public void performEvent(AVPlayerState.Event event) { performEvent(event, OptionMap.getMap()); }

    public void performEvent(AVPlayerState.Event event, final OptionMap option) {
        // mPlayer is read when the runnable runs, so a posted event carries the player as it is at
        // delivery, which is null if destroy ran in between.
        Runnable runnable = () -> {
            if(mEventCallbacks != null) {
                for(EventCallback eventCallback : mEventCallbacks) {
                    eventCallback.onPlayerServiceEvent(mPlayer, event, option);
                }
            }
        };
        // On the main thread the callbacks run before performEvent returns. From any other thread
        // they are posted and run later, after the caller has moved on.
        if (GlobalThread.isMainThread()) {
            runnable.run();
        } else {
            GlobalThread.runAsyncOnMain(runnable);
        }
    }

    /**
     * There is no duplicate check, so a callback added twice receives every event twice, and one
     * remove call drops only one of the entries.
     */
    public void addEventCallback(final EventCallback callback) {
        if(mEventCallbacks != null)
            mEventCallbacks.add(callback);
    }

    public void removeEventCallback(final EventCallback callback) {
        if(mEventCallbacks != null)
            mEventCallbacks.remove(callback);
    }

    //
    // Getters.
    //

    public GLLayout getRenderingLayout() { return mRenderingLayout; }

    public AVPlayer getPlayer() { return mPlayer; }

    public long getTimeValue() { return mPlayer.state.getTime().value; }

    public double getTimeSeconds() { return mPlayer.state.getTime().getSeconds(); }

    public Time getTime() { return mPlayer.state.getTime(); }

    /**
     * The ratio source depends on the state: while playing it comes from the playing ratio,
     * otherwise from the stored time ratio.
     */
    public double getTimeRatio() { return stateIsPlaying() ? mPlayer.state.getPlayingTimeRatio() : mPlayer.state.getTimeRatio(); }

    /**
     * Only the isSaveProject=true path raises PROGRESSING_TIME. The overloads without the flag
     * pass false and just set the time.
     */
    public void setTime(final Time currentTime, boolean isSaveProject) {
        mPlayer.state.setTime(currentTime);
        if(isSaveProject) {
            performEvent(AVPlayerState.Event.PROGRESSING_TIME);
        }
    }

    /**
     * The double and long forms convert through Time.valueOf and then take the same path.
     */
    public void setTime(final double currentTimeSeconds, boolean isSaveProject) { setTime(Time.valueOf(currentTimeSeconds), isSaveProject); }

    public void setTime(final long currentTimeValue, boolean isSaveProject) { setTime(Time.valueOf(currentTimeValue), isSaveProject); }

    public void setTime(final Time currentTime) { setTime(currentTime, false); }

    public void setTime(final double currentTimeSeconds) { setTime(currentTimeSeconds, false); }

    public void setTime(final long currentTimeValue) { setTime(currentTimeValue, false); }

    public Time getTotalDuration() { return mPlayer.state.getTotalDuration(); }

    public double getTotalDurationSeconds() { return mPlayer.state.getTotalDuration().getSeconds(); }

    public long getTotalDurationValue() { return mPlayer.state.getTotalDuration().getValue(); }

    //
    // GLView.RenderSurfaceListener
    //

    public void addRenderSurfaceListener(final GLView.RenderSurfaceListener listener) {
        // Null listeners are ignored, and duplicates are neither rejected nor merged.
        if(Objects.nonNull(listener) && mRenderListeners != null)
            mRenderListeners.add(listener);
    }

    public void removeRenderSurfaceListener(final GLView.RenderSurfaceListener listener) {
        if(Objects.nonNull(listener) && mRenderListeners != null)
            mRenderListeners.remove(listener);
    }

    /**
     * Each surface event is passed to every listener in the order they were added.
     */
    @Override
    public void onRenderSurfaceAvailable(GLContext glContext, EGLSurfaceWindow eglSurfaceWindow, Surface surface, int width, int height) {
        if(mRenderListeners != null) {
            for (GLView.RenderSurfaceListener renderListener : mRenderListeners) {
                renderListener.onRenderSurfaceAvailable(glContext, eglSurfaceWindow, surface, width, height);
            }
        }
    }

    @Override
    public void onRenderSurfaceSizeChanged(GLContext glContext, EGLSurfaceWindow eglSurfaceWindow, Surface surface, int width, int height) {
        if(mRenderListeners != null) {
            for (GLView.RenderSurfaceListener renderListener : mRenderListeners) {
                renderListener.onRenderSurfaceSizeChanged(glContext, eglSurfaceWindow, surface, width, height);
            }
        }
    }

    /**
     * renderedSubStream is passed through unchanged.
     */
    @Override
    public void onRenderSurfaceUpdated(GLContext glContext, EGLSurfaceWindow eglSurfaceWindow, Surface surface, boolean renderedSubStream) {
        if(mRenderListeners != null) {
            for (GLView.RenderSurfaceListener renderListener : mRenderListeners) {
                renderListener.onRenderSurfaceUpdated(glContext, eglSurfaceWindow, surface, renderedSubStream);
            }
        }
    }

    /**
     * Listeners are told of the destroyed surface, but they stay registered.
     */
    @Override
    public void onRenderSurfaceDestroyed(GLContext glContext, EGLSurfaceWindow eglSurfaceWindow, Surface surface) {
        if(mRenderListeners != null) {
            for (GLView.RenderSurfaceListener renderListener : mRenderListeners) {
                renderListener.onRenderSurfaceDestroyed(glContext, eglSurfaceWindow, surface);
            }
        }
    }

}
