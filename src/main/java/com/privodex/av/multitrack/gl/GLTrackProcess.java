/*
 * Renders one frame of a multi-track timeline through a chain of GL filter stages and hands the
 * resulting buffers to a caller. prepareBuffer turns each cached track buffer into an upright,
 * cropped original buffer. processBuffer then runs four steps in order: per-track basic processing
 * (frame crop, resize or transform to standard size, layer processes, canvas, output and final
 * processes), transitions, addons unless ignored, and a watermark when saving. Results are kept in
 * tag-keyed source, input and output maps whose buffers are held in the default pool, and the tag
 * of the clip that starts earliest picks which entries are returned. prepareBuffer must run before
 * processBuffer for the same cache, because basic processing reads the original buffers and skips
 * any track without one.
 */
package com.privodex.av.multitrack.gl;

import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.AVCodec;
import com.privodex.av.AVUtil;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLTexture;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.buffer.GLBufferRunnable;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.GLFilterResultTransform;
import com.privodex.gl.filter.blend.GLFilterBlendHueBuffer;
import com.privodex.gl.filter.frame.GLFilterFrame;
import com.privodex.gl.filter.render.GLFilterRenderCanvas;
import com.privodex.gl.filter.render.GLFilterRenderWatermarkBlend;
import com.privodex.gl.filter.transition.GLFilterTransitionBasic;
import com.privodex.gl.filter.transition.GLFilterTransitionMask;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.GLProcessGroup;
import com.privodex.gl.render.GLRenderBuffer;
import com.privodex.gl.render.GLRenderGreenShiftCrop;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.support.store.StoreService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p>
 * 트랙 처리 그룹 프로세스.
 */
public class GLTrackProcess extends GLProcessGroup {

    /**
     * Log tag, used when the addon step finds no output buffer for the primary stream.
     */
    private static final String TAG = "GLTrackProcess";

    // 결과물을 재생성하는 데 필요한 프로세스의 상태

    // 트랙의 전체 사이즈
    AGSizeF mTrackSize;

    // 프로세스의 결과 사이즈
    AGSizeF mProcessOutputSize;

    // 캔버스의 전체 사이즈
    AGSizeF mCanvasSize;

    // 기준 시간
    double mStandardLength;

    // 프로세스 관리를 위한 데이터
    Map<String, GLTrackProcessClipItem> mClipItemMap;
    /**
     * Filled by prepareBuffer with buffers rendered through getBuffer. Each entry goes back to
     * mBufferPool once basic processing has used it, so every frame needs a fresh prepareBuffer
     * call.
     */
    Map<String, GLBuffer> mOriginalBufferMap;
    /**
     * Buffer per tag after the frame crop and the resize to standard size. It is held in the
     * default pool while mapped, and the hold is released on replacement or clear.
     */
    Map<String, GLBuffer> mSourceBufferMap;
    /**
     * Buffer per tag after the clip's layer processes. When a clip has no layer processes, this is
     * the same buffer as its source entry.
     */
    Map<String, GLBuffer> mInputBufferMap;
    /**
     * Final buffer per tag after canvas, output and final processes. For the primary tag it is
     * then replaced by the transition, addon and watermark results in turn.
     */
    Map<String, GLBuffer> mOutputBufferMap;

    /**
     * Frame kept from before a transition and used as the second image by mask and hue-blend
     * transitions. Its timestamp stores the track time it was rendered for, so a repeated request
     * for the same time does not re-render it.
     */
    GLBuffer mTransitionBuffer;

    /**
     * Applied to every track's canvas result in list order. They are also reported by
     * getAllProcesses.
     */
    List<GLProcess> mOutputProcesses;
    /**
     * Emptied as soon as the frame time falls outside a mask or basic transition's range.
     * Transitions then stop until the list is filled again.
     */
    List<GLProcess> mTransitionProcesses;

    /**
     * Optional last stage of basic processing; when it is null, the stage is skipped.
     */
    GLFilter mFinalProcess;

    // Addon 을 처리하기 위한 프로세스
    Addon mPreviewAddon;
    /**
     * Per-key lists that the getAddon* methods flatten in the map's key order. processAddonBuffer
     * pairs the flattened process, time range and time lists by position, so each key's three
     * lists must line up in length.
     */
    HashMap<String, List<GLProcess>> mAddonProcessMap;
    HashMap<String, List<TimeRange>> mAddonTimeRangeMap;
    HashMap<String, List<Time>> mAddonTimeMap;
    HashMap<String, List<Time>> mAddonDurationMap;

    // Addon을 무시하고 처리하기 위한 변수
    boolean mIgnoringProcessAddon = false;

    // 저장용 그리기 플래그
    boolean mIsSaveProcess = false;

    // 공용 버퍼를 관리하기 위한 풀
    GLBufferPool mBufferPool;

    // 버퍼를 처리하기 위한 변수들
    GLFilter mPassFilter;
    /**
     * Crops each original buffer to its clip's leadingRect before any other stage runs.
     */
    GLFilterFrame mFrameFilter;

    /**
     * getBuffer picks this renderer when the source texture is TEXTURE_OES and mBufferRender for
     * every other texture type.
     */
    GLRenderBuffer mBufferRenderOes;
    GLRenderBuffer mBufferRender;

    /**
     * Used instead of mPassFilter when a clip has a rotation degree or a transform mode.
     */
    GLFilterResultTransform mTransformFilter;
    /**
     * Places each track's processed buffer onto an output of mProcessOutputSize, driven by the
     * clip's time range and operation options.
     */
    GLFilterRenderCanvas mCanvasFilter;

    /**
     * Applied only in the watermark step, which runs only while saving.
     */
    GLFilterRenderWatermarkBlend mWatermarkFilter;


    /**
     * The three sizes are stored as clones, and the pool, filters and renderers are all created on
     * the given context. The option argument is not read.
     */
    public GLTrackProcess(AGSizeF trackSize, AGSizeF processOutputSize, AGSizeF canvasSize, double standardLength, GLContext context, OptionMap option) {

        // The parent group keeps the context as mGLContext, which processBuffer flushes after each
        // frame.
        super(context);

        mTrackSize = trackSize.clone();
        mProcessOutputSize = processOutputSize.clone();
        mCanvasSize = canvasSize.clone();
        mStandardLength = standardLength;

        // 데이터 모델 초기화
        mClipItemMap = new LinkedHashMap<>();
        // Insertion-ordered maps keep track order stable when the maps are iterated, for example
        // in getAllProcesses and transition lookups.
        mOriginalBufferMap = new LinkedHashMap<>();
        mSourceBufferMap = new LinkedHashMap<>();
        mInputBufferMap = new LinkedHashMap<>();
        mOutputBufferMap = new LinkedHashMap<>();

        mOutputProcesses = new ArrayList<>();
        mTransitionProcesses = new ArrayList<>();

        mAddonProcessMap = new HashMap<>();
        mAddonTimeRangeMap = new HashMap<>();
        mAddonTimeMap = new HashMap<>();
        mAddonDurationMap = new HashMap<>();

        // 버퍼풀 초기화
        mBufferPool = new GLBufferPool();

        // 버퍼 처리 초기화
        mPassFilter = new GLFilter(context);
        mFrameFilter = new GLFilterFrame(context);

        // Both renderers are the same class; the boolean is true only for the OES instance.
        mBufferRenderOes = new GLRenderGreenShiftCrop(context, true);
        mBufferRender = new GLRenderGreenShiftCrop(context, false);

        mTransformFilter = new GLFilterResultTransform(context);
        mCanvasFilter = new GLFilterRenderCanvas(context);

        mWatermarkFilter = new GLFilterRenderWatermarkBlend(context);
    }

    public GLTrackProcess(AGSizeF trackSize, AGSizeF processOutputSize, AGSizeF canvasSize, double standardLength, GLContext context) {
        // Delegates with a default OptionMap.
        this(trackSize, processOutputSize, canvasSize, standardLength, context, OptionMap.getMap());
    }

    /**
     * Order matters here: original and transition buffers are pushed back into mBufferPool before
     * the pool itself is destroyed. The renderers are only dropped, not destroyed. The cached maps
     * are cleared last so that their default-pool holds are released.
     */
    @Override
    public void destroy() {

        if (mOutputProcesses != null) {
            for (GLProcess process : mOutputProcesses) {
                process.destroy();
            }
            if (mOutputProcesses.size() > 0) {
                mOutputProcesses.clear();
            }
            mOutputProcesses = null;
        }

        if (mTransitionProcesses != null) {
            for (GLProcess process : mTransitionProcesses) {
                process.destroy();
            }
            if (mTransitionProcesses.size() > 0) {
                mTransitionProcesses.clear();
            }
            mTransitionProcesses = null;
        }

        destroyBuffers();

        if (mBufferPool != null) {
            mBufferPool.destroy();
            mBufferPool = null;
        }

        if (mPassFilter != null) {
            mPassFilter.destroy();
            mPassFilter = null;
        }

        if (mFrameFilter != null) {
            mFrameFilter.destroy();
            mFrameFilter = null;
        }

        if (mTransformFilter != null) {
            mTransformFilter.destroy();
            mTransformFilter = null;
        }

        if (mCanvasFilter != null) {
            mCanvasFilter.destroy();
            mCanvasFilter = null;
        }

        if (mWatermarkFilter != null) {
            mWatermarkFilter.destroy();
            mWatermarkFilter = null;
        }

        mBufferRenderOes = null;
        mBufferRender = null;

        clearSourceBufferMap();
        clearInputBufferMap();
        clearOutputBufferMap();
    }

    /**
     * Returns every original buffer and the transition buffer to mBufferPool.
     */
    protected void destroyBuffers() {
        destroyOriginalBuffers();
        destroyTransitionBuffer();
    }

    /**
     * Pushes each original buffer back at once, unlike destroyOriginalBuffer, which uses the
     * pool's delayed push.
     */
    protected void destroyOriginalBuffers() {
        for (String key : mOriginalBufferMap.keySet()) {
            GLBuffer glBuffer = mOriginalBufferMap.get(key);
            mBufferPool.pushObjectImmediately(glBuffer);
        }

        if (mOriginalBufferMap.size() > 0) {
            mOriginalBufferMap.clear();
        }
    }

    /**
     * Returns the one original buffer stored under the track buffer's tag with the pool's default
     * delay, and removes the entry. It does nothing when the map or the argument is null or the
     * tag is absent.
     */
    protected void destroyOriginalBuffer(GLTrackBuffer trackBuffer) {
        if (mOriginalBufferMap == null || trackBuffer == null) {
            return;
        }

        String tag = trackBuffer.getTag();
        if (mOriginalBufferMap.containsKey(tag)) {
            GLBuffer glBuffer = mOriginalBufferMap.get(tag);
            mBufferPool.pushObjectDelayDefault(glBuffer);
            if (mOriginalBufferMap.size() > 0) {
                mOriginalBufferMap.remove(tag);
            }
        }
    }

    /**
     * The field keeps its reference after the push; setTransitionBuffer(GLTrackBuffer) overwrites
     * it right after calling this.
     */
    protected void destroyTransitionBuffer() {
        if (mTransitionBuffer != null) {
            mBufferPool.pushObjectDelayDefault(mTransitionBuffer);
        }
    }

    /**
     * Only the sizes and the standard length change. The context and option are ignored, and
     * existing processes and cached buffers are kept.
     */
    public void changeProcess(AGSizeF trackSize, AGSizeF processOutputSize, AGSizeF canvasSize, double standardLength, GLContext context, OptionMap option) {
        mTrackSize = trackSize.clone();
        mProcessOutputSize = processOutputSize.clone();
        mCanvasSize = canvasSize.clone();
        mStandardLength = standardLength;
    }


    /***********************************************************************************************
     * Process data
     ***********************************************************************************************/

    /**
     * 트랙 레이어의 기준 사이즈를 반환합니다.
     *
     * 편집 작업의 기준이 되는 화면 비율입니다.
     *
     * @return AGSizeF
     */
    public AGSizeF getTrackSize() {
        // Returns the stored field itself, not a new copy.
        return mTrackSize;
    }

    /**
     * 캔버스 사이즈 반환한다.
     *
     * 캔버스 작업의 기준이 되는 화면 비율입니다.
     *
     * @return AGSizeF
     */
    public AGSizeF getCanvasSize() {
        return mCanvasSize;
    }

    /**
     * 전체 렌더링의 기준 길이를 반환합니다.
     *
     * 애니메이션의 단위로 사용됩니다.
     *
     * @return double
     */
    public double getStandardLength() {
        return mStandardLength;
    }


    /***********************************************************************************************
     * Process
     ***********************************************************************************************/

    public List<GLProcess> getAllProcesses() {

        // Layer processes of each clip come first in clip insertion order, followed by the output
        // processes. Transition, addon and final processes are not included.
        List<GLProcess> processes = new ArrayList<>();

        List<GLProcess> layerProcesses;
        for (GLTrackProcessClipItem processItem : mClipItemMap.values()) {
            layerProcesses = processItem.getLayerProcesses();
            processes.addAll(layerProcesses);
        }

        processes.addAll(mOutputProcesses);

        return processes;
    }

    public List<GLProcess> getAddonProcesses() {

        List<GLProcess> processes = new ArrayList<>();

        List<GLProcess> addonProcesses;
        // Flattens every key's addon process list. Keys with a null list are skipped.
        for (String key : mAddonProcessMap.keySet()) {

            addonProcesses = mAddonProcessMap.get(key);

            if (addonProcesses != null) {
                processes.addAll(addonProcesses);
            }
        }

        return processes;
    }

    public List<TimeRange> getAddonTimeRanges() {

        List<TimeRange> timeRanges = new ArrayList<>();

        List<TimeRange> addonTimeRanges;
        // Same flattening as getAddonProcesses, so the positions match only when each key's lists
        // have equal length.
        for (String key : mAddonTimeRangeMap.keySet()) {

            addonTimeRanges = mAddonTimeRangeMap.get(key);

            if (addonTimeRanges != null) {
                timeRanges.addAll(addonTimeRanges);
            }
        }

        return timeRanges;
    }

    public List<Time> getAddonTimes() {

        List<Time> times = new ArrayList<>();

        List<Time> addonTimes;
        // Supplies the per-addon sequence time that processAddonBuffer pairs with the process at
        // the same index.
        for (String key : mAddonTimeMap.keySet()) {

            addonTimes = mAddonTimeMap.get(key);

            if (addonTimes != null) {
                times.addAll(addonTimes);
            }
        }

        return times;
    }

    public List<GLProcess> getProcesses(Layer layer) {
        // Matches the layer's type against each process name.
        return getProcesses(layer.getType());
    }

    public List<GLProcess> getProcesses(String name) {

        List<GLProcess> processes = new ArrayList<>();

        for (GLProcess process : getAllProcesses()) {
            // name must be non-null, because equals is called on it. Process names may be null.
            if (name.equals(process.getName())) {
                processes.add(process);
            }
        }

        return processes;
    }

    /**
     * Picks, among cache keys that have both a track buffer and a clip item, the buffer tag of the
     * clip with the smallest start value. Example: clip A starts at 2 and clip B at 1, so B's tag
     * is returned. On equal starts the first key seen wins, because the comparison is strict. "0"
     * is returned when no key qualifies or the cache has no data map.
     */
    public String getPrimaryStreamTag(GLTrackCache cache) {

        String tag = "0";
        long earliestStart = -1;

        Map<String, GLTrackBuffer> dataMap = cache.getDataMap();

        if (dataMap != null) {

            for (String key : dataMap.keySet()) {

                GLTrackBuffer trackBuffer = dataMap.get(key);
                GLTrackProcessClipItem processItem = mClipItemMap.get(key);

                if (Objects.nonNull(trackBuffer) && Objects.nonNull(processItem)) {

                    // The clip item is looked up by the cache key, but the tag returned is the
                    // track buffer's own tag.
                    Time time = processItem.timeRange.getStart();
                    String bufferTag = trackBuffer.getTag();

                    if (earliestStart < 0) {
                        tag = bufferTag;
                        earliestStart = time.getValue();

                    } else if (earliestStart > time.getValue()) {
                        tag = bufferTag;
                        earliestStart = time.getValue();
                    }
                }
            }
        }

        return tag;
    }


    /***********************************************************************************************
     * Buffer
     ***********************************************************************************************/

    public GLBuffer getBuffer(GLTrackBuffer trackBuffer, String tag) {
        // Renders with this process's own pool.
        return getBuffer(trackBuffer, mBufferPool, tag);
    }

    /**
     * Returns null when the track buffer, its size, its GL buffer, that buffer's size or texture,
     * or the computed crop is missing. Otherwise it renders the texture into a pooled buffer of
     * the crop result size, applying the crop's matrix, frame and edge, and tags the buffer.
     */
    public GLBuffer getBuffer(GLTrackBuffer trackBuffer, GLBufferPool bufferPool, String tag) {

        if (Objects.isNull(trackBuffer) || trackBuffer.getSize() == null) {
            return null;
        }

        // 트랙 버퍼가 생성된 상태가 아니면 생성하지 않습니다.
        GLBuffer originalBuffer = trackBuffer.mBuffer;

        if (Objects.isNull(originalBuffer) || Objects.isNull(originalBuffer.getSize()) || Objects.isNull(trackBuffer.mBuffer.getTexture())) {
            return null;
        }

        // Track Size
        AGSize size = trackBuffer.getSize();

        // Original Size & Matrix & Flip
        AGSize originalSize = trackBuffer.getNaturalSize();

        // Video Orientation
        AVCodec.Type codecType = trackBuffer.getCodecType();

        // Natural Size
        AGSize naturalSize = trackBuffer.hasVideoFormatSize() ? trackBuffer.getVideoFormatSize() : originalBuffer.getSize();

        // Video Crop Rect
        AGRect naturalRect = trackBuffer.hasVideoFormatCrop() && trackBuffer.hasVideoFormatSize()
                ? trackBuffer.getVideoFormatCrop(1)
                : new AGRect(0, 0, originalSize.width, originalSize.height);

        // Crop Value Data
        AVCodec.CropValue cropValue = AVUtil.getCropValue(codecType, originalSize, naturalSize, originalBuffer.getSize(), naturalRect, trackBuffer.getVideoMatrix());
        if (Objects.isNull(cropValue) || Objects.isNull(cropValue.getResultSize())) {
            return null;
        }

        // 결과물 버퍼를 생성
        GLBuffer bufferOutput = bufferPool.poolBuffer(cropValue.getResultSize());
        bufferOutput.setTag(tag);

        OptionMap option = OptionMap.getMap(
                "buffer", originalBuffer,
                "input_size", originalSize,
                "result_size", cropValue.getResultSize(),
                "matrix", cropValue.getResultMatrix(),
                "texture_frame", cropValue.getResultFrame(),
                "edge", cropValue.getResultEdge()
        );

        // OES textures need their own renderer, so the choice depends on the texture type and not
        // on the codec.
        if (originalBuffer.getTexture().getType() == GLTexture.Type.TEXTURE_OES) {
            mBufferRenderOes.processInputOptionMap(option, bufferOutput);
        } else {
            mBufferRender.processInputOptionMap(option, bufferOutput);
        }

        return bufferOutput;
    }

    /**
     * Releases the hold on any buffer already stored under this tag before holding the new one, so
     * each tag keeps one hold at most. Passing the same buffer again leaves its hold count
     * unchanged.
     */
    public void cacheSourceBuffer(GLBuffer buffer, String tag) {

        GLBuffer prevBuffer = mSourceBufferMap.get(tag);
        if (prevBuffer != null) {
            GLBufferPool.defaultPool().unholdObject(prevBuffer);
        }

        mSourceBufferMap.put(tag, buffer);
        GLBufferPool.defaultPool().holdObject(buffer);
    }

    /**
     * Same hold bookkeeping as cacheSourceBuffer, for the input map.
     */
    public void cacheInputBuffer(GLBuffer buffer, String tag) {

        GLBuffer prevBuffer = mInputBufferMap.get(tag);
        if (prevBuffer != null) {
            GLBufferPool.defaultPool().unholdObject(prevBuffer);
        }

        mInputBufferMap.put(tag, buffer);
        GLBufferPool.defaultPool().holdObject(buffer);
    }

    /**
     * Same hold bookkeeping, for the output map. The transition, addon and watermark steps use it
     * to replace the primary tag's result.
     */
    public void cacheOutputBuffer(GLBuffer buffer, String tag) {

        GLBuffer prevBuffer = mOutputBufferMap.get(tag);
        if (prevBuffer != null) {
            GLBufferPool.defaultPool().unholdObject(prevBuffer);
        }

        mOutputBufferMap.put(tag, buffer);
        GLBufferPool.defaultPool().holdObject(buffer);
    }

    /**
     * Releases one default-pool hold per mapped buffer, then empties the map. The same holds as
     * the cache methods apply to the input and output clears below.
     */
    public void clearSourceBufferMap() {
        for (GLBuffer buffer : mSourceBufferMap.values()) {
            GLBufferPool.defaultPool().unholdObject(buffer);
        }
        mSourceBufferMap.clear();
    }

    public void clearInputBufferMap() {
        for (GLBuffer buffer : mInputBufferMap.values()) {
            GLBufferPool.defaultPool().unholdObject(buffer);
        }
        mInputBufferMap.clear();
    }

    public void clearOutputBufferMap() {
        for (GLBuffer buffer : mOutputBufferMap.values()) {
            GLBufferPool.defaultPool().unholdObject(buffer);
        }
        mOutputBufferMap.clear();
    }

    public GLBuffer getTransitionBuffer() {
        return mTransitionBuffer;
    }

    /**
     * Re-renders only when the track's current time differs from the stored timestamp. If
     * getBuffer fails, the previous transition buffer is kept. Otherwise the old buffer is
     * returned to the pool, and the new one is stored and stamped with the track time.
     */
    public void setTransitionBuffer(GLTrackBuffer trackBuffer) {

        if (trackBuffer != null) {

            if (mTransitionBuffer != null) {

                // 현재 들어온 TrackBuffer 와 존재하고있는 trackbuffer 의 time이 같다면 regen하지 않도록
                if(mTransitionBuffer.getTimestamp() == trackBuffer.getCurrent().getValue()) {
                    return;
                }
            }

            GLBuffer transitionBuffer = getBuffer(trackBuffer, "transition-buffer");
            if (transitionBuffer == null) {
                return;
            }

            destroyTransitionBuffer();
            mTransitionBuffer = transitionBuffer;

            mTransitionBuffer.setTimestamp(trackBuffer.getCurrent().getValue());
        }
    }

    // 전환을 위한 시간 이전의 버퍼를 저장합니다.
    public void setTransitionBuffer(GLBuffer glBuffer) {

        if (glBuffer != null) {
            mTransitionBuffer = glBuffer;
        }
    }

    /**
     * Renders an original buffer for each cache key that has a clip item. A null result from
     * getBuffer is still stored, and basic processing then logs and skips that track. The time
     * argument is not read.
     */
    public void prepareBuffer(GLTrackCache trackCache, Time time) {

        if (trackCache != null) {

            trackCache.enumerateTrackBuffer(new GLTrackBufferRunnable.KeySingle() {
                @Override
                public void run(String key, GLTrackBuffer trackBuffer) {

                    // 정상적으로 생성된 데이터가 아니면 추가하지 않습니다.
                    GLTrackProcessClipItem processItem = mClipItemMap.get(key);

                    if (Objects.isNull(processItem)) {
                        return;
                    }

                    GLBuffer buffer = getBuffer(trackBuffer, "originalBuffer-fromTrackBuffer");
                    mOriginalBufferMap.put(key, buffer);
                }
            });

        } else {
            Log.t("PREPARE BUFFER CACHE IS NULL");
        }
    }

    /**
     * The frame's steps run synchronously. Then the primary tag's source, input and output buffers
     * get an extra hold before the maps are cleared. Example: an output buffer held once by its
     * map gets a second hold, drops back to one when the map is cleared, and to zero after the
     * callback, so it survives exactly until the callback returns.
     */
    public void processBuffer(GLTrackCache trackCache, Time time, GLBufferRunnable.Triple runnable) {

        AtomicReference<GLBuffer> bufferSource = new AtomicReference<>();
        AtomicReference<GLBuffer> bufferInput = new AtomicReference<>();
        AtomicReference<GLBuffer> bufferOutput = new AtomicReference<>();

        // 다음 렌더링 프레임 처리
        Runnable nextRenderRunnable = new Runnable() {
            @Override
            public void run() {

                // 스트림 반환한다.
                String primaryStreamTag = getPrimaryStreamTag(trackCache); // 전환(트랜지션) 처리를 위한 스트림

                // 기본 버퍼 처리
                processBasicBuffer(trackCache, time);

                // 트랙 간 전환 효과 처리
                processTransitionBuffer(trackCache, primaryStreamTag, time);

                // Addon 관련 처리
                if (!isIgnoringAddonProcess()) {
                    // Skipped while beginIgnoringAddonProcess is in effect.
                    processAddonBuffer(trackCache, primaryStreamTag, time);
                }

                // 최종 적용될 워터마크과 같은 버퍼를 처리합니다.
                if (isSaveProcess()) {
                    // The watermark step runs only for saving and still checks the store flag
                    // inside.
                    processWatermark(trackCache, primaryStreamTag, time);
                }

                // Any of these can be null when the primary tag has no entry, for example when the
                // default tag "0" was chosen.
                bufferSource.set(mSourceBufferMap.get(primaryStreamTag));
                bufferInput.set(mInputBufferMap.get(primaryStreamTag));
                bufferOutput.set(mOutputBufferMap.get(primaryStreamTag));

                // 결과 버퍼들이 반환되지 않도록 유지한다.
                GLBufferPool.defaultPool().holdObject(bufferSource.get());
                GLBufferPool.defaultPool().holdObject(bufferInput.get());
                GLBufferPool.defaultPool().holdObject(bufferOutput.get());

                // 이전 결과물 소모
                clearSourceBufferMap();
                clearInputBufferMap();
                clearOutputBufferMap();

                // 처리된 GL 명령을 반영한다.
                if (mGLContext != null) {
                    // The flush sends the frame's GL commands before any callback reads the
                    // buffers.
                    mGLContext.flush();
                }
            }
        };

        // Both branches run the frame the same way; only the second hands the three primary
        // buffers to the callback before the extra holds are released.
        if (runnable == null) {
            nextRenderRunnable.run();

            // 버퍼를 모두 복원한다.
            GLBufferPool.defaultPool().unholdObject(bufferSource.get());
            GLBufferPool.defaultPool().unholdObject(bufferInput.get());
            GLBufferPool.defaultPool().unholdObject(bufferOutput.get());
        } else {
            nextRenderRunnable.run();
            runnable.run(bufferSource.get(), bufferInput.get(), bufferOutput.get());

            // 버퍼를 모두 복원한다.
            GLBufferPool.defaultPool().unholdObject(bufferSource.get());
            GLBufferPool.defaultPool().unholdObject(bufferInput.get());
            GLBufferPool.defaultPool().unholdObject(bufferOutput.get());
        }
    }

    // step 1: 기본 버퍼(오리지널 버퍼)를 처리 합니다.
    public void processBasicBuffer(GLTrackCache trackCache, Time time) {

        trackCache.enumerateTrackBuffer(new GLTrackBufferRunnable.KeySingle() {
            @Override
            public void run(String key, GLTrackBuffer trackBuffer) {

                String tag = trackBuffer.getTag();
                GLTrackProcessClipItem processItem = mClipItemMap.get(tag);
                // 처리 중인 버퍼 (오리지널 버퍼에서 시작)
                GLBuffer currentBuffer = mOriginalBufferMap.get(tag);
                GLBuffer standardBuffer = null;

                // A missing original buffer, such as a failed getBuffer in prepareBuffer, skips
                // this track for the frame, so it gets no entries in any map.
                if (currentBuffer == null) {
                    Log.t("SOURCE BUFFER IS NULL, TIME: " + time.getSeconds());
                    return;
                }

                // 프레임 처리
                if (processItem != null && currentBuffer != null) {

                    GLProcess.Option frameOption = GLProcess.Option.newOption();

                    // Forces the output size to the clip's leadingRect size, and frames that rect
                    // against the clip's original size.
                    mFrameFilter.setOutputSizeForced(processItem.leadingRect.size);
                    mFrameFilter.setFrame(processItem.leadingRect.toFloatRect(), processItem.originalSize.toIntSize());

                    currentBuffer = mFrameFilter.processBuffer(currentBuffer, frameOption);

                    standardBuffer = currentBuffer;
                }

                // 기준 사이즈 변환 처리
                if (processItem != null && currentBuffer != null) {

                    GLProcess.Option transformOption = GLProcess.Option.newOption();

                    // The transform filter runs only when there is a non-zero rotation degree or a
                    // transform mode other than NONE. Otherwise the pass filter only resizes to
                    // the standard natural size.
                    if (processItem.degree != 0 || processItem.transformFilterTransformMode != GLTransformMode.NONE) {

                        mTransformFilter.setOutputSizeForced(processItem.standardNaturalSize.toIntSize());
                        mTransformFilter.setResultTransformMode(processItem.transformFilterTransformMode);

                        currentBuffer = mTransformFilter.processBuffer(currentBuffer, transformOption);

                    } else {

                        mPassFilter.setOutputSizeForced(processItem.standardNaturalSize.toIntSize());

                        currentBuffer = mPassFilter.processBuffer(currentBuffer, transformOption);
                    }

                    standardBuffer = currentBuffer;
                }

                // 소스 버퍼 저장
                cacheSourceBuffer(standardBuffer, tag);
                // 오리지널 버퍼를 제거합니다.
                destroyOriginalBuffer(trackBuffer);

                // 트랙 프로세스에 대한 처리
                if (processItem != null) {

                    List<GLProcess> processList = processItem.getLayerProcesses();

                    // Each layer process takes the previous result, so list order is the order of
                    // application.
                    if (processList.size() > 0) {

                        for (GLProcess process : processList) {
                            standardBuffer = process.processBuffer(currentBuffer, null);
                            currentBuffer = standardBuffer;
                        }
                    }
                }

                // 트랙 처리 결과 저장
                cacheInputBuffer(standardBuffer, tag);

                // 캔버스 작업에 대한 처리
                if (processItem != null) {

                    // The canvas needs the frame time and the clip's operation options, because it
                    // renders with the clip's time range.
                    GLProcess.Option option = GLProcess.Option.newOption();
                    option.time = time;
                    option.data = processItem.operationOptionMap;

                    mCanvasFilter.setTimeRange(processItem.timeRange);
                    mCanvasFilter.setOutputSizeForced(mProcessOutputSize.toIntSize());

                    currentBuffer = mCanvasFilter.processBuffer(currentBuffer, option);
                }

                // Output Process 처리
                for (GLProcess process : mOutputProcesses) {
                    currentBuffer = process.processBuffer(currentBuffer, null);
                }

                // 최종 결과 프로세스 처리
                if (mFinalProcess != null) {
                    currentBuffer = mFinalProcess.processBuffer(currentBuffer, null);
                }

                // 최종 결과물 저장
                cacheOutputBuffer(currentBuffer, tag);
            }
        });
    }

    // step 2: 트랜지션 처리된 버퍼를 생성합니다.
    public void processTransitionBuffer(GLTrackCache trackCache, String primaryStreamTag, Time time) {

        GLBuffer standardBuffer = mOutputBufferMap.get(primaryStreamTag);

        if (mTransitionProcesses.size() > 0) {

            // 전환된 결과물을 저장한다.
            GLBuffer resultBuffer = null;

            GLProcess.Option option = GLProcess.Option.newOption(time);

            // 옵션들을 초기화
            GLFilterTransitionMask maskProcess;
            GLFilterTransitionBasic captureProcess;

            int index = 0;
            for (GLProcess process : mTransitionProcesses) {

                // Only the last process in the list is asked to wait for completion.
                if (index == mTransitionProcesses.size() - 1) {
                    option.waitUntilCompleted = true;
                }

                if (process instanceof GLFilterTransitionMask) {

                    // 버퍼 생성을 위한 변환 작업
                    maskProcess = (GLFilterTransitionMask) process;

                    // 전환 구간에만 적용되도록 적용
                    if (maskProcess.getTimeRange().contains(time, false)) {

                        // Example with tracks a (primary) and b: the primary buffer is first set
                        // to a's output, then replaced by b's, and the secondary buffer is the
                        // stored transition frame. The input to the process is still a's output.
                        // With more than one other track, the last one iterated wins.
                        maskProcess.setPrimaryBuffer(standardBuffer);

                        // 트랙이 2개 이상이며, 전환에 대한 버퍼가 없는 경우에는 처리하지 않도록 합니다.
                        if (mInputBufferMap.size() > 1 && mTransitionBuffer != null) {

                            final GLFilterTransitionMask finalMaskProcess = maskProcess;
                            mOutputBufferMap.forEach((key, buffer) -> {
                                if (!key.equals(primaryStreamTag)) {
                                    finalMaskProcess.setPrimaryBuffer(buffer);
                                }
                            });
                            maskProcess.setSecondaryBuffer(mTransitionBuffer);

                            resultBuffer = maskProcess.processBuffer(standardBuffer, option);

                            standardBuffer = resultBuffer;
                        }

                        // 트랜지션이 종료된 뒤에 처리(패스처리로 변경)
                    }
                    else {
                        resultBuffer = mPassFilter.processBuffer(standardBuffer, option);

                        standardBuffer = resultBuffer;

                        mTransitionProcesses.clear();
                        break;
                    }

                }
                else if (process instanceof GLFilterTransitionBasic) {

                    // 캡쳐 데이터 처리를 위한 변환 작업
                    captureProcess = (GLFilterTransitionBasic) process;

                    // 전환 구간에만 적용되도록 적용
                    if (captureProcess.getTimeRange().contains(time, false)) {

                        // The primary buffer is set only from a non-primary track. With a single
                        // track, it keeps whatever was set on the process earlier.
                        final GLFilterTransitionBasic finalCaptureProcess = captureProcess;
                        mOutputBufferMap.forEach((key, buffer) -> {
                            if (!key.equals(primaryStreamTag)) {
                                finalCaptureProcess.setPrimaryBuffer(buffer);
                            }
                        });

                        resultBuffer = captureProcess.processBuffer(standardBuffer, option);

                        standardBuffer = resultBuffer;

                    } else {
                        resultBuffer = mPassFilter.processBuffer(standardBuffer, option);

                        standardBuffer = resultBuffer;

                        mTransitionProcesses.clear();
                        break;
                    }
                }
                else if (process instanceof GLProcessGroup) {

                    GLProcessGroup processGroup = (GLProcessGroup) process;
                    List<GLProcess> groupProcesses = processGroup.getProcesses();

                    for (GLProcess groupProcess : groupProcesses) {

                        if (groupProcess instanceof GLFilterTransitionBasic) {

                            GLFilterTransitionBasic groupCaptureProcess = (GLFilterTransitionBasic) groupProcess;
                            mOutputBufferMap.forEach((key, buffer) -> {
                                if (!key.equals(primaryStreamTag)) {
                                    groupCaptureProcess.setPrimaryBuffer(buffer);
                                }
                            });

                            resultBuffer = groupCaptureProcess.processBuffer(standardBuffer, option);

                            standardBuffer = resultBuffer;

                        } else if (groupProcess instanceof GLFilterBlendHueBuffer) {

                            GLFilterBlendHueBuffer blendHueBuffer = (GLFilterBlendHueBuffer) groupProcess;
                            blendHueBuffer.setPrimaryBuffer(mTransitionBuffer);

                            resultBuffer = blendHueBuffer.processBuffer(standardBuffer, option);

                            standardBuffer = resultBuffer;
                        }
                    }
                }

                index ++;
            }

            // 버퍼 저장하기
            if (resultBuffer != null) {
                cacheOutputBuffer(resultBuffer, primaryStreamTag);
            }
        }
    }

    // step3: Addon 관련 워터마크를 제외한 작업을 전처리한 이후 사용됩니다.
    public void processAddonBuffer(GLTrackCache trackCache, String primaryStreamTag, Time time) {

        if (primaryStreamTag == null) {
            return;
        }

        GLBuffer standardBuffer = mOutputBufferMap.get(primaryStreamTag);

        if (standardBuffer == null) {
            Log.e(TAG, "ERROR: PROCESS ADDON BUFFER,");
            return;
        }

        List<GLProcess> addonProcesses = getAddonProcesses();
        List<TimeRange> addonTimeRanges = getAddonTimeRanges();
        List<Time> addonTimes = getAddonTimes();

        if (addonProcesses == null || addonProcesses.size() == 0) {
            return;
        }

        final Map<String, GLTrackBuffer> targetTrackBufferMap = new LinkedHashMap<>();

        trackCache.enumerateTrackBuffer(new GLTrackBufferRunnable.KeySingle() {

            @Override
            public void run(String key, GLTrackBuffer trackBuffer) {
                targetTrackBufferMap.put(trackBuffer.getTag(), trackBuffer);
            }
        });

        GLBuffer resultBuffer = null;

        if (addonProcesses.size() > 0) {

            for (int index = 0; index < addonProcesses.size(); index++) {

                GLProcess process = addonProcesses.get(index);

                TimeRange timeRange = addonTimeRanges.get(index);
                Time sequenceTime = addonTimes.get(index);

                // A new option map is created for each addon, so a change one addon makes to its
                // data does not reach the next.
                GLProcess.Option option = GLProcess.Option.newOption(sequenceTime, timeRange);
                option.data = new OptionMap();
                option.data.put("save_process", mIsSaveProcess);

                resultBuffer = process.processBuffer(standardBuffer, option);

                standardBuffer = resultBuffer;
            }

            // 버퍼 저장하기
            if (resultBuffer != null) {
                cacheOutputBuffer(resultBuffer, primaryStreamTag);
            }

        }
    }

    // step4: 워터마크 처리를 수행합니다.
    public void processWatermark(GLTrackCache trackCache, String primaryStreamTag, Time time) {

        if (!isEnableWatermark()) {
            return;
        }

        GLBuffer standardBuffer = mOutputBufferMap.get(primaryStreamTag);
        GLBuffer resultBuffer = null;

        if (standardBuffer != null) {
            resultBuffer = mWatermarkFilter.processBuffer(standardBuffer, new GLProcess.Option());
        }

        // When the primary tag has no output, null is cached under it, and processBuffer then gets
        // null as its output buffer.
        cacheOutputBuffer(resultBuffer, primaryStreamTag);
    }


    /***********************************************************************************************
     * Addon relative
     ***********************************************************************************************/

    public void setSaveProcess(boolean enable) {
        // Turns on the watermark step in processBuffer and is passed to each addon as
        // "save_process".
        mIsSaveProcess = enable;
    }

    public boolean isSaveProcess() {
        return mIsSaveProcess;
    }

    /**
     * True unless the store reports that watermark removal has been bought.
     */
    protected boolean isEnableWatermark() {

        // 워터마크 제거 구매 여부에 따라 결정합니다.
        return !StoreService
                .service()
                .getBoolean(StoreService.Key.REMOVE_WATERMARK.toKey());

    }

    public void setPreviewAddon(Addon addon) {
        mPreviewAddon = addon;
    }

    public Addon getPreviewAddon() {
        return mPreviewAddon;
    }

    /**
     * A single boolean, not a counter: one end call clears any number of begin calls. While it is
     * set, processBuffer skips the addon step.
     */
    public void beginIgnoringAddonProcess() {
        mIgnoringProcessAddon = true;
    }

    public void endIgnoringAddonProcess() {
        mIgnoringProcessAddon = false;
    }

    public boolean isIgnoringAddonProcess() {
        return mIgnoringProcessAddon;
    }

}
