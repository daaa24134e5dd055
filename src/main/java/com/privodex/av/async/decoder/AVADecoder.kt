/*
 * Abstract base for a media decoder whose state sits in atomic fields shared between caller
 * threads and the threads that run queued work. The constructor fills defaults, then creates the
 * extractor and calls the subclass initDetails hook. Enabling and disabling are queued on
 * commandHandler and register or unregister the decoder with loopThread. Teardown goes through
 * destroy, so that disabling is requested before the extractor and surface are released. Callers
 * open a play or seek window with playBegin or seekToBegin; play or seekTo then rewrite the shared
 * command that onCommandThreadPerform branches on for each step.
 */
package com.privodex.av.async.decoder

import android.content.Context
import android.media.MediaFormat
import com.google.common.util.concurrent.AtomicDouble
import com.privodex.av.AVCodec
import com.privodex.av.AVExtractor
import com.privodex.av.AVSource
import com.privodex.av.async.decoder.thread.AVADecoderHandlerThread
import com.privodex.av.async.decoder.thread.AVADecoderLoopThread
import com.privodex.av.async.decoder.thread.AVADecoderRunnable
import com.privodex.av.async.decoder.thread.AVADecoderSync
import com.privodex.gl.GLContext
import com.privodex.gl.GLSurface
import com.privodex.lang.Log
import com.privodex.lang.OptionMap
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

abstract class AVADecoder {

    companion object {
        /**
         * Shared by every instance: each constructor takes the current value as its uniqueId and
         * then increments it, so the first decoder gets 0, the next 1, and so on.
         */
        @JvmStatic
        protected var staticBasicUniqueId: Int = 0
    }

    /**
     * Set to -1 by the constructor.
     */
    var NO_ID: Int

    /**
     * Shown in every logUnique line, so log output can be told apart per decoder.
     */
    protected var uniqueId: Int

    protected var context: Context?
    var source: AVSource?

    var mediaDurationUs: Long = 0L
    var mediaFormat: MediaFormat? = null
    var mediaMimeType: String? = null

    /**
     * Holds one command object that change rewrites in place, so the reference itself is not
     * swapped when play or seekTo run; it starts as NONE with index 0.
     */
    protected var refCommandInfo: AtomicReference<AVADecoderCommand>
    /**
     * Counts onCommandThreadPerform steps; each step passes count + 1 to the input and output
     * hooks and then stores it.
     */
    protected var refCommandCount: AtomicLong
    internal open var refCodec: AtomicReference<AVCodec?>
    internal open var refExtractor: AtomicReference<AVExtractor?>
    protected var refSpeedRate: AtomicDouble
    protected var refEnabled: AtomicBoolean
    protected var refGLContext: AtomicReference<GLContext?>
    protected var refGLSurface: AtomicReference<GLSurface?>
    protected var refSync: AtomicReference<AVADecoderSync?>
    /**
     * Starts at -1, so getCurrentTimeUs returns -1 until something sets a real time.
     */
    protected var refCurrentTimeUs: AtomicLong
    /**
     * While true, another configEnable is refused; it is cleared at the end of the queued enable
     * block.
     */
    protected var refConfigureEnabling: AtomicBoolean
    /**
     * Same guard for configDisable, cleared at the end of its queued block.
     */
    protected var refConfigureDisabling: AtomicBoolean
    /**
     * Weak references, so the decoder does not keep the event or render callback alive; the
     * setters replace the reference.
     */
    protected var refEventCallback: WeakReference<AVADecoderCallbackEvent?>
    protected var refRenderCallback: WeakReference<AVADecoderCallbackRender?>

    /**
     * Seek and play windows: the Begin methods set these, the End methods clear them, and seekTo
     * or play fail with a listener message while they are false.
     */
    protected var refSeeking = AtomicBoolean(false)
    protected var refPlaying = AtomicBoolean(false)

    var commandHandler: AVADecoderHandlerThread.Handler
    var loopThread: AVADecoderLoopThread

    /**
     * initExtractor and initDetails run last, after all fields are assigned. Because initDetails
     * is called from this base constructor, the override runs before the subclass's own property
     * initializers.
     */
    @JvmOverloads
    constructor(context: Context?, source: AVSource?, sync: AVADecoderSync, encodeEnabled: Boolean = false) {
        // Command handler.
        commandHandler = AVADecoderHandlerThread.Handler()

        // Add loop.
        loopThread = AVADecoderLoopThread

        // Unique Id.
        uniqueId = staticBasicUniqueId
        ++staticBasicUniqueId

        // Set variable.
        NO_ID = -1

        // Sync.
        refSync = AtomicReference(sync)

        // Configure.
        this.context = context
        this.source = source
        refEnabled = AtomicBoolean(false)
        refConfigureEnabling = AtomicBoolean(false)
        refConfigureDisabling = AtomicBoolean(false)
        refGLContext = AtomicReference(null)
        refGLSurface = AtomicReference(null)
        refCodec = AtomicReference(null)
        refExtractor = AtomicReference(null)
        refSpeedRate = AtomicDouble(1.0)

        // Command.
        refCommandInfo = AtomicReference(AVADecoderCommand.getDefault())
        refCommandCount = AtomicLong(0)

        // Sync.
        refSync = AtomicReference(sync)

        // Command.
        refCommandInfo = AtomicReference(AVADecoderCommand.getDefault())
        refCommandCount =AtomicLong(0)

        // Callback default.
        refEventCallback = WeakReference(null)
        refRenderCallback = WeakReference(null)

        // Set variable.
        refCurrentTimeUs = AtomicLong(-1)

        // Set states.
        initStates()

        // Set extractor.
        initExtractor()

        // Set details.
        initDetails()
    }

    protected fun initStates() {
    }

    protected fun initExtractor() {
        createExtractor(this)
    }

    /**
     * Order matters: the subclass front hook runs first, then disabling and queued release, then
     * the back hook.
     */
    protected fun destroy() {
        destroyFront()
        destroyPerform()
        destroyBack()
    }

    protected fun destroyPerform() {
        // Disabling is requested only for an enabled decoder; the release block below is queued
        // whether or not it was enabled.
        if (isEnabled()) {
            configDisable(true, null)
        }

        // Queued behind the disable step so teardown runs after it.
        commandHandler.sendRunnableForced {
            destroyExtractor(this)

            destroySurface()
        }
    }

    protected fun destroySurface() {
        // Release is keyed on the GL context, and both references are cleared, so hasSurface
        // returns false afterwards.
        if (refGLContext.get() != null) {
            val glSurface = refGLSurface.get()
            glSurface!!.destroy()

            refGLSurface.set(null)
            refGLContext.set(null)
        }
    }

    protected abstract fun initDetails()

    protected abstract fun destroyFront()
    protected abstract fun destroyBack()

    abstract fun defaultMimeType(): String?

    open fun configEnable(force: Boolean, listener: AVADecoderListener?): Boolean {

        // A second enable while one is still pending is refused: the listener gets onFailed with
        // an empty message and false is returned.
        if (!refConfigureEnabling.get()) {
            refConfigureEnabling.set(true)

            commandHandler.sendRunnableForced{

                // onCompleted is reported only when configEnablePerform succeeds.
                if (configEnablePerform(force)) {

                    // Callback decoder listener.
                    listener?.onCompleted(this, -1L, OptionMap.getMap())

                    // The decoder is added to loopThread only after configEnablePerform succeeded
                    // and the listener was told.
                    loopThread.addDecoder(this)
                } else {
                    listener?.onFailed(this, "")
                }

                refConfigureEnabling.set(false)
            }

            // True means the work was queued, not that enabling succeeded; the outcome reaches the
            // caller only through the listener.
            return true
        } else {
            listener?.onFailed(this, "")
            return false
        }
    }

    open fun configDisable(force: Boolean, listener: AVADecoderListener?): Boolean {

        if (!refConfigureDisabling.get()) {
            refConfigureDisabling.set(true)

            // The result of configDisablePerform is not checked, so the listener always gets
            // onCompleted and the decoder is always removed from loopThread.
            commandHandler.sendRunnableForced{
                configDisablePerform(force)

                // Callback decoder listener.
                listener?.onCompleted(this, -1L, OptionMap.getMap())

                loopThread.removeDecoder(this)

                refConfigureDisabling.set(false)
            }

            return true
        } else {
            listener?.onFailed(this, "")
            return false
        }
    }

    abstract fun configEnablePerform(force: Boolean): Boolean
    abstract fun configDisablePerform(force: Boolean): Boolean

    /**
     * NONE, the default state, means there is no work; PLAY or SEEK makes this true.
     */
    open fun onCommandThreadAvailable(): Boolean {
        val command = refCommandInfo.get()

        return command.state != AVADecoderCommand.State.NONE
    }

    /**
     * Boolean `or` does not short-circuit, so both the input hook and the output hook run on every
     * step, and the step reports work if either returns true. For example, after four steps both
     * hooks get index 5. The count advances even when the state is NONE.
     */
    open fun onCommandThreadPerform(): Boolean {
        val input = refCommandCount.get() + 1
        var available = false
        val command = refCommandInfo.get()
        if (command != null) {
            if (command.state == AVADecoderCommand.State.PLAY) {
                available = onCommandPlayInput(input) or available
                available = onCommandPlayOutput(input) or available
            } else if (command.state == AVADecoderCommand.State.SEEK) {
                available = onCommandSeekInput(input) or available
                available = onCommandSeekOutput(input) or available
            }
        }
        refCommandCount.set(input)

        return available
    }

    abstract fun onCommandSeekInput(index: Long): Boolean
    abstract fun onCommandSeekOutput(index: Long): Boolean
    abstract fun onCommandPlayInput(index: Long): Boolean
    abstract fun onCommandPlayOutput(index: Long): Boolean

    /**
     * Returns false while a seek window is already open, so Begin calls do not nest; seekToEnd
     * closes the window.
     */
    open fun seekToBegin(timeUs: Long): Boolean {
        if (!refSeeking.get()) {
            refSeeking.set(true)

            return true
        }

        return false
    }

    open fun seekToEnd(): Boolean {
        if (refSeeking.get()) {
            refSeeking.set(false)

            return true
        }

        return false
    }

    /**
     * Same gate for play: only the first call after playEnd returns true.
     */
    open fun playBegin(timeUs: Long): Boolean {

        if (!refPlaying.get()) {
            refPlaying.set(true)

            return true
        }

        return false
    }

    open fun playEnd(): Boolean {
        if (refPlaying.get()) {
            refPlaying.set(false)

            return true
        }

        return false
    }

    open fun play(timeUs: Long, force: Boolean, listener: AVADecoderListener?): Boolean {
        // Because change mutates the object already held in refCommandInfo, the next
        // onCommandThreadPerform sees PLAY at timeUs without any reference swap.
        if (refPlaying.get()) {

            Log.a("command STATE.PLAY")
            refCommandInfo.get().change(AVADecoderCommand.State.PLAY, timeUs)
            return true

        } else {
            listener?.onFailed(this, "play_not_available")

            return false
        }
    }

    open fun seekTo(timeUs: Long, force: Boolean, listener: AVADecoderListener?): Boolean {

        // Same flow as play, but it sets SEEK and fails with "seek_to_not_available".
        if (refSeeking.get()) {

            Log.a("command STATE.SEEK")
            refCommandInfo.get()!!.change(AVADecoderCommand.State.SEEK, timeUs)
            return true
        } else {
            listener?.onFailed(this, "seek_to_not_available")

            return false
        }
    }

    /**
     * Returns the handler's own result for queuing the task.
     */
    open fun executorTask(task: AVADecoderRunnable, force: Boolean): Boolean {
        return commandHandler.sendRunnable(task, force)
    }

    fun getSurface(): GLSurface? {
        return refGLSurface.get()
    }

    fun hasSurface(): Boolean {
        return refGLSurface.get() != null
    }

    /**
     * False when there is no surface; otherwise it returns the surface's own validity check.
     */
    fun isValidSurface(): Boolean {
        if (hasSurface()) {
            return refGLSurface.get()!!.isValid()
        }
        return false
    }

    /**
     * Returns -1 when there is no surface; otherwise it returns the value from the surface's
     * updateTexture.
     */
    fun updateSurfaceTexture(): Int {
        if (hasSurface()) {
            Log.a("UPDATE SURFACE TEXTURE")
            return refGLSurface.get()!!.updateTexture()
        }

        return -1
    }

    fun resetSurfaceTexture(): Boolean {
        if (hasSurface()) {
            Log.a("RESET SURFACE TEXTURE")

            return true
        }
        return false
    }

    abstract fun setup(optionMap: OptionMap?)

    fun setEnabled(enabled: Boolean) {
        refEnabled.set(enabled)
    }

    fun isEnabled(): Boolean {
        return refEnabled.get()
    }

    fun getSpeedRate(): Double {
        return refSpeedRate.get()
    }

    /**
     * Stored as given, with no range check; the default is 1.0.
     */
    fun setSpeedRate(speedRate: Double) {
        refSpeedRate.set(speedRate)
    }

    fun getCurrentTimeUs(): Long {
        return refCurrentTimeUs.get()
    }

    fun setEventCallback(callback: AVADecoderCallbackEvent) {
        refEventCallback = WeakReference<AVADecoderCallbackEvent?>(callback)
    }

    fun setRenderCallback(callback: AVADecoderCallbackRender) {
        refRenderCallback = WeakReference<AVADecoderCallbackRender?>(callback)
    }

    /**
     * The product is computed as a Float and then truncated: a duration of 10_000_000 us with
     * 0.25f gives 2_500_000.
     */
    fun getTimeUsFromProgressFloat(progressFloat : Float) : Long {
        return (mediaDurationUs * progressFloat).toLong()
    }

    /**
     * Multiplying before dividing keeps whole-percent accuracy: 10_000_000 * 37 / 100 = 3_700_000,
     * and the integer division truncates any remainder.
     */
    fun getTimeUsFromProgress(progress: Int) : Long {
        return mediaDurationUs * progress / 100
    }

    /**
     * Prefixes the message with the instance's uniqueId, for example "DECODER #3 >> ...".
     */
    fun logUnique(string: String) {
        Log.a("DECODER #${uniqueId} >> $string")
    }
}
