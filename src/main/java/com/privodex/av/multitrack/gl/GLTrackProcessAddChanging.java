/*
 * Syncs a GLTrackProcess's GL processes with the current edit state at a given time: clip geometry
 * and input layers, the active transition, and visual addon groups. Each sync function takes a
 * pool of processes from the previous call, reuses one when a matching helper
 * (GLTrackProcessAddLayer, GLTrackProcessAddTransition, GLTrackProcessAddAddon) reports it
 * similar, creates a new one otherwise, and pushes the current parameters through the
 * changeProcess overloads. The result then replaces the old list held by the track process. The
 * shared state lives on the track process: per-clip items in mClipItemMap, the transition list in
 * mTransitionProcesses, and four addon maps that share one key per group. Clip sizes are clamped
 * to the smaller of the encoder's maximum width and the GL maximum texture length before they are
 * stored.
 */
package com.privodex.av.multitrack.gl;

import com.privodex.GlobalCodec;
import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.av.multitrack.source.TrackImageSource;
import com.privodex.av.multitrack.source.TrackStickerSource;
import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.ProcessTransition;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.filter.blend.GLFilterBlendBufferAlpha;
import com.privodex.gl.filter.blend.GLFilterBlendHueBuffer;
import com.privodex.gl.filter.color.GLFilterColor;
import com.privodex.gl.filter.color.GLFilterLight;
import com.privodex.gl.filter.color.GLFilterSharpen;
import com.privodex.gl.filter.color.GLFilterVignetting;
import com.privodex.gl.filter.text.GLFilterLetterText;
import com.privodex.gl.filter.transition.GLFilterTransitionBasic;
import com.privodex.gl.filter.transition.GLFilterTransitionMask;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.GLProcessGroup;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

public class GLTrackProcessAddChanging {

    private static final String TAG = "GLTrackProcessAddChanging";

    // ----- Clip Item ----- //

    private static GLTrackProcessClipItem getClipItem(GLTrackProcess trackProcess, String clipIdentifier) {

        // Looks up the per-clip item by identifier and creates and registers one on first use, so
        // repeated calls with the same identifier return the same object. It returns null only
        // when the track process has no clip item map at all.
        GLTrackProcessClipItem clipItem = null;

        if (trackProcess.mClipItemMap != null) {
            // Generate Clip Item Mapper.
            if (trackProcess.mClipItemMap.containsKey(clipIdentifier)) {
                clipItem = trackProcess.mClipItemMap.get(clipIdentifier);
            } else {
                clipItem = new GLTrackProcessClipItem();
                trackProcess.mClipItemMap.put(clipIdentifier, clipItem);
            }
        }

        return clipItem;
    }

    // ----- Clip ----- //

    public static void changeClip(GLTrackProcess trackProcess, Clip clip, String clipIdentifier, Time time) {

        // Stores the clip's pass-ranged time range on its item, then hands the clip's input layers
        // and geometry (natural degree, flip, size, leading rect, natural size) to
        // changeInputLayers, which recomputes the limited sizes and rebuilds that clip's layer
        // processes.
        GLTrackProcessClipItem clipItem = getClipItem(trackProcess, clipIdentifier);

        if (clipItem != null) {
            clipItem.timeRange = new TimeRange(clip.getTimeRangePassRanged());
        }

        changeInputLayers(trackProcess, clip.getLayers(Layer.Location.INPUT), clipIdentifier, time, clip.getNaturalDegree(), clip.getFlip(), clip.getSize(), clip.getLeadingRect(), clip.getNaturalSize());
    }

    public static void changeOperationLayer(GLTrackProcess trackProcess, Layer operationLayer, String clipIdentifier, Time time, AGSize finalSize) {

        GLTrackProcessClipItem clipItem = getClipItem(trackProcess, clipIdentifier);

        clipItem.operationOutputSize = trackProcess.mProcessOutputSize;

        // Each call builds a new option map and stores it on the clip item. The save flag is put
        // first and the layer's own options are added after it, so a layer entry with the same key
        // is written later.
        OptionMap optionMap = OptionMap.getMap();

        optionMap.put("save", trackProcess.isSaveProcess());
        if (operationLayer != null) optionMap.putAll(operationLayer.getOptionMap());

        clipItem.operationOptionMap = optionMap;
    }

    // ----- Layer ----- //

    public static void changeGlassFrameProcess(GLTrackProcess trackProcess, OptionMap optionMap) {}

    public static void changeOutputLayers(GLTrackProcess trackProcess, List<Layer> outputLayers, Time time) {}
    
    public static void changeInputLayers(GLTrackProcess trackProcess, List<Layer> inputLayers, String clipIdentifier, Time time,
                                         double degree, AGFlip flip, AGSizeF originalSize, AGRect leadingRect, AGSizeF naturalSize) {
        
        // Collects, in input-layer order, every process kept or created during this call; it
        // becomes the clip item's complete process list at the end, and anything not collected
        // here is dropped from the item.
        List<GLProcess> addedInputProcesses = new ArrayList<GLProcess>();

        GLTrackProcessClipItem clipItem = getClipItem(trackProcess, clipIdentifier);

        // Raw values are stored first. The three size fields are then overwritten below with
        // limited versions, while the unlimited arguments are still what the ratio and
        // standard-size steps read.
        clipItem.degree = degree;
        clipItem.originalSize = originalSize;
        clipItem.leadingSize = leadingRect.size.toFloatSize();
        clipItem.leadingRect = leadingRect;
        clipItem.naturalSize = naturalSize;

        // Calculate System Limit Length.
        float systemLimitedLength = GlobalCodec.getMaxEncoderSize().width;

        // The cap is the smaller of the two limits; for example, an encoder width of 3840 and a
        // texture length of 4096 give a cap of 3840.
        if (GlobalFeature.getGlMaximumTextureLength() < systemLimitedLength) {
            systemLimitedLength = GlobalFeature.getGlMaximumTextureLength();
        }

        // System Limit Length 에 맞춰 size 를 넣어준다

        /** originalSize limited **/
        clipItem.originalSize = AGSizeF.getLimitedSize(originalSize, systemLimitedLength);

        // The ratio is taken from the original's longer side, limited length over raw length. For
        // example, if a 5000x2000 original comes back limited to a width of 4000, the ratio is
        // 0.8. If no limiting happened, it is 1.0 and the leading values below are unchanged.
        float limitedLengthRatio;

        if (originalSize.width >= originalSize.height) {
            limitedLengthRatio = clipItem.originalSize.width / originalSize.width;
        } else {
            limitedLengthRatio = clipItem.originalSize.height / originalSize.height;
        }

        /** leadingSize limited **/
        float limitedLeadingWidth = clipItem.leadingSize.width * limitedLengthRatio;
        float limitedLeadingHeight = clipItem.leadingSize.height * limitedLengthRatio;

        clipItem.leadingSize = new AGSizeF(limitedLeadingWidth, limitedLeadingHeight);
        // The leading rect is scaled by the same ratio so it stays in proportion to the limited
        // original. Its origin is truncated to int, so a left edge of 101 at ratio 0.5 becomes 50,
        // and its size is the limited leading size converted to int.
        clipItem.leadingRect = new AGRect((int) (leadingRect.leftTop().x * limitedLengthRatio), (int) (leadingRect.leftTop().y * limitedLengthRatio), clipItem.leadingSize.toIntSize());

        /** naturalSize limited **/
        clipItem.naturalSize = AGSizeF.getLimitedSize(naturalSize, systemLimitedLength);

        // Standard Leading Size 를 따로 담아주고 가공시켜준다.

        AGSizeF originalLeadingSize = leadingRect.size.toFloatSize();

        // The standard sizes start from the unlimited leading and natural sizes and are only
        // clamped to the system cap after the standard length is applied. This keeps them within
        // the same bound as the original size.
        AGSizeF standardLeadingSize = originalLeadingSize;

        // standardLength 가 shortLength 보다 클 경우에는 standardLength 를 적용하지 않음
        if (trackProcess.mStandardLength < originalLeadingSize.getShortLength()) {
            standardLeadingSize = AGSizeF.getStandardSize(leadingRect.size, trackProcess.mStandardLength, false);
        }

        AGSizeF standardNaturalSize = naturalSize.clone();

        // standardLength 가 shortLength 보다 클 경우에는 standardLength 를 적용하지 않음
        if (trackProcess.mStandardLength < naturalSize.getShortLength()) {
            standardNaturalSize = AGSizeF.getStandardSize(naturalSize, trackProcess.mStandardLength, false);
        }

        // The clamp runs after standardizing because a size left unchanged by the standard-length
        // check can still exceed the cap.
        standardLeadingSize = AGSizeF.getLimitedSize(standardLeadingSize, systemLimitedLength);
        standardNaturalSize = AGSizeF.getLimitedSize(standardNaturalSize, systemLimitedLength);

        clipItem.standardLeadingSize = standardLeadingSize;
        clipItem.standardNaturalSize = standardNaturalSize;

        // flip 처리
        GLTransformMode transformMode = GLTransformMode.NONE;

        // Flip is applied to a NONE mode before any rotation. A null flip, or any AGFlip value
        // other than the three tested, leaves the mode unflipped.
        if (flip == AGFlip.HORIZONTAL) {
            transformMode = transformMode.flip(AGFlip.HORIZONTAL);
        } else if (flip == AGFlip.VERTICAL) {
            transformMode = transformMode.flip(AGFlip.VERTICAL);
        } else if (flip == AGFlip.HORIZONTAL_VERTICAL) {
            transformMode = transformMode.flip(AGFlip.HORIZONTAL_VERTICAL);
        }

        // rotate 처리
        if (degree != 0d) {
            // The degree is truncated to int before rotating, so 90.7 rotates by 90. An exact zero
            // skips the rotate call.
            transformMode = transformMode.rotate((int) degree);
        }

        clipItem.transformFilterTransformMode = transformMode;

        // Layers are matched one at a time against the clip item's current processes, so each
        // input layer ends up paired with a reused or newly created process in the same order.
        for (Layer inputLayer : inputLayers) {

            GLProcess theProcess = null;

            // ----- 프로세스 업데이트 ----- //

            for (GLProcess process : clipItem.getLayerProcesses()) {

                if (GLTrackProcessAddLayer.similarProcess(trackProcess, process, inputLayer)) {
                    addedInputProcesses.add(process);
                    theProcess = process;
                }
            }

            // 같은 프로세스를 찾지 못한 경우 새로생성합니다.
            if (theProcess == null) {
                // No similar process was found, so the layer gets a new process from
                // GLTrackProcessAddLayer and it is appended to the new list.
                theProcess = GLTrackProcessAddLayer.createProcess(trackProcess, inputLayer);
                addedInputProcesses.add(theProcess);
            } else {
                // 같은 프로세스를 찾았을 경우 기존 목록에서 지워줍니다.
                clipItem.getLayerProcesses().remove(theProcess);
            }

            if (theProcess != null) {
                // Opacity and values are pushed on every call, whether the process was reused or
                // new. A reused process therefore picks up the layer's current settings, not the
                // ones it was created with.
                theProcess.setOpacity((float) inputLayer.getOpacity());

                // The value list goes through the overload that dispatches on the process's
                // runtime type. A GLProcessGroup spreads the values over its members, and the
                // colour, light, sharpen and vignetting filters read fixed indices.
                changeProcess(trackProcess, theProcess, inputLayer.getValues());

                changeProcess(trackProcess, theProcess, inputLayer.getOptionMap(), time);
            }
        }

        // 기존 프로세스들을 완전히 교체합니다. (in process)
        clipItem.changeLayerProcesses(addedInputProcesses);
    }

    public static void changeProcess(GLTrackProcess trackProcess, Layer layer, OptionMap optionMap) {}

    public static void changeProcess(GLTrackProcess trackProcess, GLProcess theProcess, OptionMap optionMap, Time time) {
        // Add Overriding Process Here.
    }

    public static void changeProcess(GLTrackProcess trackProcess, String layerType, OptionMap optionMap) {}

    // ----- Transition ----- //

    public static void changeTransition(GLTrackProcess trackProcess, Transition transition, Time time) {

        // With a transition present, the list is rebuilt to hold only that transition's process
        // when the time falls inside its range, and is left empty when it does not. With no
        // transition, the list is emptied.
        if (transition != null) {
            List<GLProcess> addedTransitionProcesses = new ArrayList<GLProcess>();

            if (transition.getTimeRange().contains(time)) {

                GLProcess theProcess = null;

                // ----- 프로세스 업데이트 ----- //

                for (GLProcess process : trackProcess.mTransitionProcesses) {

                    // Matching is by process name against the transition name, so a transition
                    // with a different name always gets a newly created process.
                    if (GLTrackProcessAddTransition.similarProcess(process, transition)) {
                        addedTransitionProcesses.add(process);
                        theProcess = process;
                    }
                }

                // 같은 프로세스를 찾지 못한 경우 새로생성합니다.
                if (theProcess == null) {
                    theProcess = GLTrackProcessAddTransition.createProcessWithTransition(trackProcess, transition);
                    addedTransitionProcesses.add(theProcess);
                }

                // Parameters such as the time range are refreshed on every call, for reused and
                // newly created processes alike.
                changeProcess(trackProcess, theProcess, transition, time);
            }

            // 기존 프로세스들을 완전히 교체합니다. (in process)
            trackProcess.mTransitionProcesses.clear();
            // Clearing and refilling changes the contents of the list the track process already
            // holds rather than swapping in a new list object.
            trackProcess.mTransitionProcesses.addAll(addedTransitionProcesses);
        } else {
            List<GLProcess> addedTransitionProcesses = new ArrayList<GLProcess>();

            // 기존 프로세스들을 완전히 교체합니다. (in process)
            trackProcess.mTransitionProcesses.clear();
            trackProcess.mTransitionProcesses.addAll(addedTransitionProcesses);
        }
    }

    // ----- Addon ----- //

    public static void changeAddonTrackGroup(GLTrackProcess trackProcess, AddonTrackGroup addonTrackGroup, Time time) {

        // Audio groups have no GL process. They return before any map is read or written, so their
        // entries are left as they were.
        if (addonTrackGroup.getType() == AddonTrackGroup.Type.AUDIO) return;

        // All four addon maps on the track process are keyed by this group key, and every one of
        // them is overwritten at the end of the call.
        String addonKey = GLTrackProcessAddAddon.getAddonTrackGroupKey(addonTrackGroup);

        List<GLProcess> addedInputProcesses = null;

        // The processes stored for this group by the previous call form the reuse pool. A group
        // seen for the first time starts with an empty pool, so every addon in it gets a new
        // process.
        if (trackProcess.mAddonProcessMap.containsKey(addonKey)) {
            addedInputProcesses = trackProcess.mAddonProcessMap.get(addonKey);
        } else {
            addedInputProcesses = new ArrayList<GLProcess>();
        }

        List<GLProcess> addedProcesses = new ArrayList<GLProcess>();

        // ----- TimeRange ----- //

        List<TimeRange> addonTimeRanges = new ArrayList<TimeRange>();
        List<Time> addonTimes = new ArrayList<Time>();

        List<Time> durationTimes = new ArrayList<Time>();

        // ----- Process ----- //

        for (Addon addon : addonTrackGroup.getSortAddons()) {

            GLProcess theProcess = null;

            // This is an identity comparison: only the exact addon object set as the preview addon
            // counts, not an equal copy.
            boolean isPreview = (trackProcess.mPreviewAddon != null && trackProcess.mPreviewAddon == addon);

            TimeRange addonTimeRange = null;

            if (isPreview) {
                // preview 중인 addon 은 끝 시간을 열어둔다
                addonTimeRange = new TimeRange(addon.getStart(), Time.max());
            } else {
                // Non-preview addons use their natural range, which decides below whether they are
                // drawn at all.
                addonTimeRange = addon.getNaturalTimeRange();
            }

            // clip preview 를 위한 루틴
            if (trackProcess.mPreviewAddon != null && !isPreview) {
                // While another addon is being previewed, this addon is shown only if the player
                // service's current time falls in its range. That player time, not the time
                // argument, is recorded and passed on, so the surrounding addons are evaluated at
                // the playback position.
                if (addonTimeRange.contains(PlayerService.service().getTime())) {
                    // Only the first similar process in the pool is taken, because the loop breaks
                    // on the first match.
                    for (int i = 0; i < addedInputProcesses.size(); i++) {
                        GLProcess process = addedInputProcesses.get(i);
                        if (process != null && GLTrackProcessAddAddon.similarProcess(trackProcess, process, addon)) {
                            addedProcesses.add(process);
                            theProcess = process;
                            break;
                        }
                    }

                    if (theProcess == null) {
                        theProcess = GLTrackProcessAddAddon.createProcess(trackProcess, addon);
                        addedProcesses.add(theProcess);
                    }

                    addonTimeRanges.add(addonTimeRange);
                    addonTimes.add(PlayerService.service().getTime());

                    changeProcess(trackProcess, theProcess, addon, PlayerService.service().getTime(), addonTimeRange);
                }
            }
            // 일반적인 루틴
            else if (addonTimeRange.contains(time) || isPreview) {

                // When no preview is active, an addon is shown only if the time argument lies in
                // its natural range. The preview addon itself always takes this path because
                // isPreview forces it and its range is open-ended.
                for (int i = 0; i < addedInputProcesses.size(); i++) {
                    GLProcess process = addedInputProcesses.get(i);
                    if (process != null && GLTrackProcessAddAddon.similarProcess(trackProcess, process, addon)) {
                        addedProcesses.add(process);
                        theProcess = process;
                        break;
                    }
                }

                if (theProcess == null) {
                    theProcess = GLTrackProcessAddAddon.createProcess(trackProcess, addon);
                    addedProcesses.add(theProcess);
                }

                // The range and time lists grow in step with addedProcesses, one entry per shown
                // addon in sorted order, so index i in each list refers to the same addon.
                addonTimeRanges.add(addonTimeRange);
                addonTimes.add(time);

                changeProcess(trackProcess, theProcess, addon, time, addonTimeRange);
            }
        }

        // 더 이상 사용하지 않는 프로세스를 해제합니다.
        for (GLProcess process : addedInputProcesses) {
            // Pool processes that no shown addon reused are destroyed here. indexOf finds reused
            // ones through equals, so those are kept alive.
            if (process != null && addedProcesses.indexOf(process) == -1) {
                process.destroy();
            }
        }

        // Storing the new lists replaces the previous entries, so the next call's reuse pool is
        // exactly the set of processes kept in this call.
        trackProcess.mAddonProcessMap.put(addonKey, addedProcesses);
        trackProcess.mAddonTimeRangeMap.put(addonKey, addonTimeRanges);
        trackProcess.mAddonDurationMap.put(addonKey, durationTimes);
        trackProcess.mAddonTimeMap.put(addonKey, addonTimes);
    }

    // ----- Process ----- //

    public static void changeProcess(GLTrackProcess trackProcess, Layer layer, List<Double> optionValues) {
        // Resolves the layer to its type string and delegates to the type-based overload.
        changeProcess(trackProcess, layer.getType(), optionValues);
    }

    public static void changeProcess(GLTrackProcess trackProcess, String layerType, List<Double> optionValues) {

        // The loop stops at the shorter of the two lists, so extra values or extra processes are
        // ignored. For example, three processes and two values update only indices 0 and 1.
        List<GLProcess> processes = trackProcess.getProcesses(layerType);

        for (int i = 0; i < processes.size() && i < optionValues.size(); i++) {
            // Each value is applied by index to the process of the same position, which ends up as
            // that process's opacity.
            changeProcess(trackProcess, layerType, i, optionValues.get(i).doubleValue());
        }
    }

    public static void changeProcess(GLTrackProcess trackProcess, Layer layer, int processIndex, double optionValue) {
        changeProcess(trackProcess, layer.getType(), processIndex, optionValue);
    }

    public static void changeProcess(GLTrackProcess trackProcess, String layerType, int processIndex, double optionValue) {

        List<GLProcess> processes = trackProcess.getProcesses(layerType);

        // An index past the end of the process list is ignored rather than raising an error.
        if (processes.size() > processIndex) {

            GLProcess process = processes.get(processIndex);

            changeProcess(trackProcess, process, optionValue);
        }
    }

    public static void changeProcess(GLTrackProcess trackProcess, GLProcess theProcess, double optionValue) {
        // A single option value is interpreted as the process opacity and narrowed from double to
        // float.
        theProcess.setOpacity((float) optionValue);
    }

    public static void changeProcess(GLTrackProcess trackProcess, GLProcess theProcess, List<Double> optionValues) {


        // Dispatch is on the runtime process type, and each type reads fixed positions from the
        // list. Colour and light filters need at least five values (indices 0 to 4); sharpen and
        // vignetting need at least one. Any other process uses only the first value, as opacity.
        if (theProcess instanceof GLProcessGroup) {

            List<GLProcess> processes = ((GLProcessGroup) theProcess).getProcesses();

            for (int i = 0; i < processes.size() && i < optionValues.size(); i++) {
                // Group members receive their value through the single-value overload, so each
                // member gets an opacity rather than its own parameter list. A colour filter
                // inside a group therefore never has its hue or saturation set by this path.
                changeProcess(trackProcess, processes.get(i), ((Number) optionValues.get(i)).doubleValue());
            }
        } else if (theProcess instanceof GLFilterColor) {

            ((GLFilterColor) theProcess).setHue(optionValues.get(0).floatValue());
            ((GLFilterColor) theProcess).setSaturation(optionValues.get(1).floatValue());
            ((GLFilterColor) theProcess).setVibrance(optionValues.get(2).floatValue());
            ((GLFilterColor) theProcess).setTemperature(optionValues.get(3).floatValue());
            ((GLFilterColor) theProcess).setTint(optionValues.get(4).floatValue());

        } else if (theProcess instanceof GLFilterLight) {

            ((GLFilterLight) theProcess).setBrightness(optionValues.get(0).floatValue());
            ((GLFilterLight) theProcess).setContrast(optionValues.get(1).floatValue());
            ((GLFilterLight) theProcess).setFade(optionValues.get(2).floatValue());
            ((GLFilterLight) theProcess).setHighlight(optionValues.get(3).floatValue());
            ((GLFilterLight) theProcess).setShadow(optionValues.get(4).floatValue());

        } else if (theProcess instanceof GLFilterSharpen) {
            ((GLFilterSharpen) theProcess).setStrength(optionValues.get(0).floatValue());
        } else if (theProcess instanceof GLFilterVignetting) {
            ((GLFilterVignetting) theProcess).setStrength(optionValues.get(0).floatValue());
        } else {
            // An empty list, or a first element that is not a Number, leaves the process
            // unchanged.
            if (optionValues.size() > 0 && optionValues.get(0) instanceof Number) {
                double optionValue = ((Number)optionValues.get(0)).doubleValue();
                changeProcess(trackProcess, theProcess, optionValue);
            }
        }
    }

    public static void changeProcess(GLTrackProcess trackProcess, GLProcess theProcess, Transition transition, Time time) {

        // Asset and process transitions cast the process without a type check, so it must be a
        // GLFilterTransitionMask or a GLFilterTransitionBasic respectively. A complex transition
        // is handled only when the process is a GLProcessGroup.
        if (transition instanceof AssetTransition) {
            ((GLFilterTransitionMask)theProcess).setTimeRange(transition.getTimeRange());
            ((GLFilterTransitionMask)theProcess).setTransformMode(transition.getTransformMode(), transition.getFillMode(), transition.getMaskPosition());
        } else if (transition instanceof ProcessTransition) {
            ((GLFilterTransitionBasic)theProcess).setTimeRange(transition.getTimeRange());
        } else if (transition instanceof ComplexTransition) {

            ComplexTransition complexTransition = (ComplexTransition)transition;

            if (theProcess instanceof GLProcessGroup) {

                // Inside the group, transition filters get the complex transition's
                // processTimeRange, and hue blend buffers get its transform mode, blend mode, fill
                // mode and hue. Members of any other type are left as they are.
                for (GLProcess process : ((GLProcessGroup) theProcess).getProcesses()) {

                    if (process instanceof GLFilterTransitionBasic) {
                        ((GLFilterTransitionBasic)process).setTimeRange(complexTransition.processTimeRange());
                    } else if (process instanceof GLFilterBlendHueBuffer) {
                        ((GLFilterBlendHueBuffer)process).setTextureTransformModeEnabled(true);
                        ((GLFilterBlendHueBuffer)process).setTextureTransformMode(complexTransition.getTransformMode());

                        ((GLFilterBlendHueBuffer)process).setBlendTextureClipEnabled(true);
                        ((GLFilterBlendHueBuffer)process).setBlendMode(complexTransition.getBlendMode());
                        ((GLFilterBlendHueBuffer)process).setFillMode(complexTransition.getFillMode());
                        ((GLFilterBlendHueBuffer)process).setHueValue(complexTransition.getHue());
                    }
                }
            }
        }
    }

    public static void changeProcess(GLTrackProcess trackProcess, GLProcess theProcess, Addon addon, Time time, TimeRange timeRange) {

        // A null range falls back to the addon's natural range; changeAddonTrackGroup passes its
        // own computed range, which for a preview addon is open-ended.
        if (timeRange == null) timeRange = addon.getNaturalTimeRange();

        // Only two pairings are updated: a sticker addon on an alpha blend filter and a text addon
        // on a letter text filter. Any other combination leaves the process untouched.
        if (theProcess instanceof GLFilterBlendBufferAlpha && addon instanceof StickerAddon) {

                StickerAddon stickerAddon = (StickerAddon) addon;

                GLFilterBlendBufferAlpha filter = (GLFilterBlendBufferAlpha) theProcess;

                TrackImageSource source;

                String addonDirPath = stickerAddon.getSourceDirPath();

                // A filter without an image source gets one loaded from the sticker's source
                // directory. Otherwise the existing source is kept unless its identifier is null
                // or differs from the addon's identifier string, in which case a new source is
                // loaded.
                if (filter.getImageSource() == null) {

                    source = stickerAddon.getImageSource(addonDirPath, trackProcess.isSaveProcess());

                } else {

                    String filterIdentifier = null;

                    if (filter.getImageSource() != null) {
                        filterIdentifier = filter.getImageSource().getIdentifier();
                    }

                    boolean needToBeChanged = filterIdentifier == null
                            || (filterIdentifier != null && !filterIdentifier.equals(((StickerAddon) addon).getIdentifierString()));

                    if (needToBeChanged) {
                        source = stickerAddon.getImageSource(addonDirPath, trackProcess.isSaveProcess());
                    } else {
                        source = filter.getImageSource();
                    }
                }

            // The range and speed are applied to whichever source ends up in use, reused or
            // freshly loaded, so timing follows the addon on every call.
            source.setTimeRange(timeRange);

            source.setSpeedRate(stickerAddon.getSpeedRate());

            if (source instanceof TrackStickerSource) {
                TrackStickerSource stickerSource = (TrackStickerSource) source;
                // The old animated flag is read before it is overwritten, so the filter cache is
                // reset only when the flag actually changes.
                boolean isDiffAnimatedOption = stickerSource.getAnimatedEnabled() != stickerAddon.getAnimateEnabled();
                stickerSource.setAnimatedEnabled(stickerAddon.getAnimateEnabled());
                if (isDiffAnimatedOption) filter.resetCache();
            }

            // The texture scale uses the same save-process flag that was used when loading the
            // image source.
            float textureScale = (float) stickerAddon.defaultTextureScale(trackProcess.isSaveProcess());

            filter.setImageSource(source);
            filter.setTextureScale(textureScale);
            filter.setTransform3D(stickerAddon.getTransform3D());

            filter.setAnimationIn(stickerAddon.getAnimationIn());
            filter.setAnimationOut(stickerAddon.getAnimationOut());

            filter.setHue(stickerAddon.getHue().floatValue());
            filter.setAlphaEnabled(stickerAddon.getAlphaEnabled());

            // The colour string is applied only when the addon has one, so a colour set earlier
            // stays on the filter otherwise.
            if (stickerAddon.getColor() != null) filter.setColorString(stickerAddon.getColor());

            // Opacity comes from the addon's rendering opacity and is the last setting applied in
            // this branch.
            filter.setOpacity(stickerAddon.getRenderingOpacity().floatValue());

        } else if (theProcess instanceof GLFilterLetterText && addon instanceof TextAddon) {

            // The letter text is given the range passed in, so while previewing, the text timing
            // runs to the open-ended preview range.
            TextAddon textAddon = (TextAddon)addon;
            LetterText letterText = textAddon.getLetterText();

            // 글자 변경.
            ((GLFilterLetterText)theProcess).setLetterText(letterText, timeRange);
            ((GLFilterLetterText)theProcess).setTransform3D(textAddon.getTransform3D());
        }
    }
}
