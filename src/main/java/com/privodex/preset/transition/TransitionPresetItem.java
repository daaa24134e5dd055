/*
 * Holds one transition preset read from XML attributes and turns it into a playable Transition for
 * a given track size. During parsing, initAttributes, initSource and initGroup fill the fields,
 * and mProcesses is filled separately. createTransitionWithTrackSize then picks a complex, asset
 * or process transition from the mComplex and mMasking flags. Source choice depends on whether
 * more than one of the square, portrait and landscape names is usable. The per-orientation
 * TransitionPresetProcess entries supply mask, transform, fill and blend settings. Other methods
 * build thumbnail drawables and check that extracted I420 frames exist on disk.
 */
package com.privodex.preset.transition;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.asset.Asset;
import com.privodex.av.asset.I420;
import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.ProcessTransition;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.PresetItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransitionPresetItem extends PresetItem implements Cloneable {

    public static final String TAG = "TransitionPresetItem";

    protected TransitionPresetGroup mGroup;
    /**
     * Set only by setIsHistory, to the group held at that moment.
     */
    protected TransitionPresetGroup mOrgGroup;

    protected String mName;
    /**
     * Selects an asset transition over a process transition when mComplex is false.
     */
    protected boolean mMasking;

    protected String mAnimateType;
    protected boolean mAdjustDuration;

    /**
     * mDefaultDuration is the length the preset was authored for; complex transitions scale
     * mBasicEffectDuration and mStartOffset by the ratio of a requested duration to it.
     */
    protected Time mDefaultDuration;
    protected Time mStartOffset;
    protected Time mBasicEffectDuration;

    /**
     * Any of these may be null or the literal "none", which the source methods treat as absent.
     */
    protected String mPortraitSourceName;
    protected String mLandscapeSourceName;
    protected String mSquareSourceName;

    /**
     * Derived from mName by basicTransitionClassName whenever masking is turned off; used as the
     * class name of process transitions.
     */
    protected String mClassName;

    protected String mBasicEffect;
    protected boolean mHue;
    protected boolean mComplex;

    protected String mThumbnailImage;
    protected String mThumbnailGroupName;
    protected String mThumbnailFrameCount;
    protected String mThumbnailLoopStart;

    protected String mSubPath;

    /**
     * Filled by the parser from process elements; the create methods use the first entry matching
     * the track orientation or "default".
     */
    protected List<TransitionPresetProcess> mProcesses = new ArrayList<TransitionPresetProcess>();

    /**
     * True when more than one of the three source names is usable; set by initSource.
     */
    protected boolean multipleSource;
    protected boolean multipleProcess;

    protected boolean mIsHistory;

    protected boolean download;

    public TransitionPresetItem() {}

    /**
     * Object.clone gives a shallow copy, so the clone shares mProcesses, the Time objects and the
     * group references with this item.
     */
    @Override
    public Object clone() throws CloneNotSupportedException { return super.clone(); }

    public String getName() { return mName; }

    public String getImage() { return mThumbnailImage; }
    public String getThumbnailGroupName() { return mThumbnailGroupName; }
    public String getThumbnailFrameCount() { return mThumbnailFrameCount; }

    public TransitionPresetGroup getGroup() { return mGroup; }
    public TransitionPresetGroup getOrgGroup() { return mOrgGroup; }

    /**
     * Snapshots the current group into mOrgGroup, so a later change of mGroup still leaves the
     * earlier group reachable.
     */
    public void setIsHistory(boolean isHistory) {
        mIsHistory = isHistory;
        mOrgGroup = mGroup;
    }

    public boolean isHistory() { return mIsHistory; }

    /**
     * Maps a basic effect label to a GL filter class name, with a package prefix for the spin and
     * direction variants. Matching is exact and case-sensitive, and any other label, including
     * "NONE", gives null. A null name throws NullPointerException.
     */
    public String basicTransitionClassNameFromString(String name) {
        String className;

        if (name.equals("DISSOLVE")) {
            className = "GLFilterTransitionDissolve";
        } else if (name.equals("FADE BLACK")) {
            className = "GLFilterTransitionFadeBlack";
        } else if (name.equals("FADE WHITE")) {
            className = "GLFilterTransitionFadeWhite";
        } else if (name.equals("FADE BLUR")) {
            className = "GLFilterTransitionBlur";
        } else if (name.equals("WIPE")) {
            className = "GLFilterTransitionWipe";
        } else if (name.equals("PUSH")) {
            className = "GLFilterTransitionPush";
        } else if (name.equals("SLIDE")) {
            className = "GLFilterTransitionSlide";
        } else if (name.equals("UNCOVER")) {
            className = "GLFilterTransitionUncover";
        } else if (name.equals("V-SPLIT")) {
            className = "GLFilterTransitionVSplit";
        } else if (name.equals("H-SPLIT")) {
            className = "GLFilterTransitionHSplit";
        } else if (name.equals("SPIN-RIGHT")) {
            className = "spin.GLFilterTransitionSpinClockwise";
        } else if (name.equals("SPIN-LEFT")) {
            className = "spin.GLFilterTransitionSpinCounterClockwise";
        }
        else if (name.equals("RIGHT-A")) {
            className = "direction.GLFilterTransitionDirectionBlurLeftToRight";
        } else if (name.equals("LEFT-A")) {
            className = "direction.GLFilterTransitionDirectionBlurRightToLeft";
        } else if (name.equals("UP-A")) {
            className = "direction.GLFilterTransitionDirectionBlurDownToUp";
        } else if (name.equals("DOWN-A")) {
            className = "direction.GLFilterTransitionDirectionBlurUpToDown";
        }
        else if (name.equals("TOP-LEFT")) {
            className = "direction.GLFilterTransitionDirectionBlurRightBottomToLeftTop";
        } else if (name.equals("BOTTOM-LEFT")) {
            className = "direction.GLFilterTransitionDirectionBlurRightTopToLeftBottom";
        } else if (name.equals("TOP-RIGHT")) {
            className = "direction.GLFilterTransitionDirectionBlurLeftBottomToRightTop";
        } else if (name.equals("BOTTOM-RIGHT")) {
            className = "direction.GLFilterTransitionDirectionBlurLeftTopToRightBottom";
        }
        else if (name.equals("RIGHT-B")) {
            className = "direction.GLFilterTransitionDirectionLeftToRight";
        } else if (name.equals("LEFT-B")) {
            className = "direction.GLFilterTransitionDirectionRightToLeft";
        } else if (name.equals("UP-B")) {
            className = "direction.GLFilterTransitionDirectionDownToUp";
        } else if (name.equals("DOWN-B")) {
            className = "direction.GLFilterTransitionDirectionUpToDown";
        }
        else {
            className = null;
        }

        return className;
    }

    /**
     * Only the false case rederives mClassName; turning masking on leaves any existing class name
     * in place. mName must already be set for the class name to be derived.
     */
    public void setMasking(boolean masking) {
        mMasking = masking;

        if (!mMasking) {
            basicTransitionClassName();
        }
    }

    public boolean isMasking() { return mMasking; }
    public boolean isComplex() { return mComplex; }

    /**
     * Returns the text before the first dot, e.g. "wave.mp4" gives "wave"; a name with no dot
     * comes back whole.
     */
    public String getFileNameOnly(String fileName) { return fileName.split("\\.")[0]; }

    public boolean isPrepared() {
        return checkResource(getDefaultDuration());
    }

    /**
     * Looks under the I420 directory for a folder named after the source file chosen for a
     * 1920x1080 landscape track, and counts its entries as frames.
     */
    public boolean checkResource(Time duration) {

        Log.logInfo("checkResource :" + getName() + " " + getFileNameOnly(getSourceName(new AGSize(1920, 1080))));

        File rootDirectory = new File(I420.getDirectoryPath() + "/" + getFileNameOnly(getSourceName(new AGSize(1920,1080))));
        if (!rootDirectory.exists()) {
            return false;
        }
        File[] files = rootDirectory.listFiles();
        if (files != null && files.length > 0) {
            // enough frames are extracted when at least 95% of the expected 30 fps count exist
            double TOLERANCE = 0.95f;
            // For a 2-second duration 60 frames are expected and the threshold is about 57, so 57
            // files pass and 56 fail. An empty or unlistable directory returns false.
            double i420FrameCount = duration.getSeconds() * 30.0;
            return !(files.length < i420FrameCount * TOLERANCE);
        }
        return false;
    }

    /**
     * Does nothing when mName is null, keeping the previous mClassName.
     */
    public void basicTransitionClassName() {
        if (mName != null) {
            mClassName = basicTransitionClassNameFromString(mName);
        }
    }

    /**
     * Returns null for multi-source items. Otherwise it returns the first usable name in the order
     * square, portrait, landscape, or null if none is usable.
     */
    public String defaultSourceName() {

        String sourceName = null;

        if (!multipleSource) {
            if (mSquareSourceName != null && !mSquareSourceName.equals("none")) {
                sourceName = mSquareSourceName;
            } else if (mPortraitSourceName != null && !mPortraitSourceName.equals("none")) {
                sourceName = mPortraitSourceName;
            } else if (mLandscapeSourceName != null && !mLandscapeSourceName.equals("none")) {
                sourceName = mLandscapeSourceName;
            }
        }

        return sourceName;
    }

    /**
     * Chooses by aspect only: 720x1280 gives portrait, 1280x720 landscape, and equal sides square.
     * The chosen name may be null or "none"; it is returned unchecked.
     */
    public String multipleSourceNameWithTrackSize(AGSize size) {
        String sourceName = null;

        if (size.width < size.height) {
            sourceName = mPortraitSourceName;
        } else if (size.width > size.height) {
            sourceName = mLandscapeSourceName;
        } else {
            sourceName = mSquareSourceName;
        }

        return sourceName;
    }

    /**
     * The main name for the track comes first, then each other non-null name that differs from it.
     * For a landscape track with portrait "p", landscape "l" and square null, the result is [l,
     * p]. Equal portrait and square names that differ from the main one are both added, and a null
     * main name is still added.
     */
    public List<String> getSources(AGSize size) {
        List<String> sources = new ArrayList<String> ();

        String mainSourceName = multipleSourceNameWithTrackSize(size);

        sources.add(mainSourceName);

        String portraitItemName = mPortraitSourceName;
        String landscapeItemName = mLandscapeSourceName;
        String squareItemName   = mSquareSourceName;

        if (portraitItemName != null && !portraitItemName.equals(mainSourceName)) {
            sources.add(mPortraitSourceName);
        }

        if (landscapeItemName != null && !landscapeItemName.equals(mainSourceName)) {
            sources.add(mLandscapeSourceName);
        }

        if (squareItemName != null && !squareItemName.equals(mainSourceName)) {
            sources.add(mSquareSourceName);
        }

        return sources;
    }


    public String getGroupName() {
        return mGroup.getName().toLowerCase();
    }

    /**
     * Uses the same ordering as getSources, with each name prefixed by the lower-cased group name
     * and a slash; mGroup must be set.
     */
    public List<String> getSourcePaths(AGSize size) {
        List<String> sources = new ArrayList<String> ();

        String groupName = mGroup.getName().toLowerCase();
        String mainSourceName = multipleSourceNameWithTrackSize(size);

        sources.add(getSourcePath(mainSourceName, groupName));

        String portraitItemName = mPortraitSourceName;
        String landscapeItemName = mLandscapeSourceName;
        String squareItemName   = mSquareSourceName;

        if (portraitItemName != null && !portraitItemName.equals(mainSourceName)) {
            sources.add(getSourcePath(mPortraitSourceName, groupName));
        }

        if (landscapeItemName != null && !landscapeItemName.equals(mainSourceName)) {
            sources.add(getSourcePath(mLandscapeSourceName, groupName));
        }

        if (squareItemName != null && !squareItemName.equals(mainSourceName)) {
            sources.add(getSourcePath(mSquareSourceName, groupName));
        }

        return sources;
    }

    protected String getSourcePath(String sourceName, String groupName) {
        return groupName + "/" + sourceName;
    }

    public Transition createTransitionWithTrackSize(AGSize size, TimeRange timeRange) {
        return createTransitionWithTrackSize(size, timeRange.getStart(), timeRange.getDuration());
    }

    /**
     * Returns null when the name is exactly "NONE". Otherwise it builds the transition kind
     * selected first by mComplex and then by mMasking, tags it with name, group and type, and
     * records the requested duration as its applied duration. A null mName throws.
     */
    public Transition createTransitionWithTrackSize(AGSize size, Time startTime, Time duration) {

        Transition transition = null;
        if (!mName.equals("NONE")) {

            if (mComplex) {
                transition = createComplexTransition(size, startTime, duration);
            } else {
                if (mMasking) {
                    // asset
                    transition = createAssetTransitionWithSize(size);
                    transition.setTimeRange(new TimeRange(startTime, duration));
                } else {
                    // process
                    transition = createProcessTransitionWithDuration(duration);
                    transition.setTimeRange(new TimeRange(startTime, duration));
                }
            }

            if (transition != null) {
                transition.setName(mName);
                transition.setCategoryName(mGroup.mName);

                // Anything that is neither asset nor process is taken to be the ComplexTransition
                // from createComplexTransition; its inner asset transition also receives the group
                // name.
                if (transition instanceof AssetTransition) {
                    ((AssetTransition) transition).setGroupName(mGroup.mName);
                    transition.setTransitionType(Transition.TransitionType.ASSET);
                } else if (transition instanceof ProcessTransition) {
                    transition.setTransitionType(Transition.TransitionType.PROCESS);
                } else {
                    ((ComplexTransition) transition).setGroupName(mGroup.mName);
                    ((ComplexTransition) transition).getAssetTransition().setGroupName(mGroup.mName);
                    transition.setTransitionType(Transition.TransitionType.COMPLEX);
                }
            }

            transition.setApplyDuration(duration);
        }

        return transition;
    }

    public String getSourceSubPath() {
        return mSubPath;
    }

    public String sourceFilePath(String directoryAndFileName) {

        String animateURL = null;

        boolean hasLocalSubPath = (mSubPath != null && !download)? true : false;
        if (!hasLocalSubPath) {
            String[] headerParse = directoryAndFileName.split(":");
            String sourceDirectory = headerParse[0];
            String sourceFileName = headerParse[1];
        }

        return animateURL;
    }

    /**
     * Builds a complex transition that plays the asset over the full range while a basic process
     * effect runs inside it.
     */
    public ComplexTransition createComplexTransition(AGSize size, Time startTime, Time duration) {
        ComplexTransition complexTransition;

        String sourceFilePath = sourceFilePath(defaultSourceName());

        Time animateDuration = duration == null?mDefaultDuration:duration;
        Time basicDuration = mBasicEffectDuration;
        Time offset = mStartOffset;

        // Scales the basic effect length and start offset in proportion to the requested duration.
        // With a 2 s default, a 1 s request gives rate 0.5, so a 1 s basic effect becomes 0.5 s
        // and a 0.4 s offset becomes 0.2 s.
        if (duration.getValue() != mDefaultDuration.getValue()) {

            double rate = duration.getSeconds()/(mDefaultDuration.getSeconds());
            basicDuration = new Time(basicDuration.getSeconds() * rate);
            offset = new Time(offset.getSeconds() * rate);

        }

        OptionMap optionMap = new OptionMap();
        optionMap.put("className", mClassName);
        optionMap.put("animateType", mAnimateType);
        optionMap.put("basicDuration", animateDuration);
        optionMap.put("startOffset", offset);

        complexTransition = new ComplexTransition(sourceFilePath, optionMap);

        // Square tracks use the landscape settings. The first process whose type matches the
        // orientation or is "default" wins, so list order decides between a "default" and a
        // specific entry. With no match, the ComplexTransition keeps its own settings.
        if (size.width >= size.height) {
            for (TransitionPresetProcess process : mProcesses) {
                if (process.mType.equals("landscape") || process.mType.equals("default")) {
                    complexTransition.setMaskPosition(process.mMaskPosition);
                    complexTransition.setTransformMode(process.mTransformMode);
                    complexTransition.setFillMode(process.mFillMode);
                    complexTransition.setBlendMode(process.mBlendMode);
                    break;
                }
            }
        } else if (size.width < size.height) {
            for (TransitionPresetProcess process : mProcesses) {
                if (process.mType.equals("portrait") || process.mType.equals("default")) {
                    complexTransition.setMaskPosition(process.mMaskPosition);
                    complexTransition.setTransformMode(process.mTransformMode);
                    complexTransition.setFillMode(process.mFillMode);
                    complexTransition.setBlendMode(process.mBlendMode);
                    break;
                }
            }
        }

        complexTransition.setTimeRange(new TimeRange(startTime, animateDuration));
        complexTransition.setGroupName(mGroup.mName);

        // The process effect starts offset after the complex range begins and lasts the scaled
        // basic duration: a start of 10 s with offset 0.2 s and basic 0.5 s runs from 10.2 s to
        // 10.7 s.
        TimeRange procTimeRange = new TimeRange(complexTransition.getTimeRange().getStart().add(offset), basicDuration);
        ProcessTransition processTransition = createProcessTransitionWithDuration(animateDuration);
        // Replaces the class name taken from mClassName with the one for mBasicEffect, which is
        // null for an unmapped label.
        processTransition.setClassName(basicTransitionClassNameFromString(mBasicEffect));
        processTransition.setTimeRange(procTimeRange);

        complexTransition.setStartOffset(offset);
        complexTransition.setProcessTransition(processTransition);
        complexTransition.setProcessTimeRange(procTimeRange);

        AssetTransition assetTransition = createAssetTransitionWithSize(size);
        // The asset transition is given the complex transition's full range.
        assetTransition.setTimeRange(complexTransition.getTimeRange());
        complexTransition.setAssetTransition(assetTransition);

        return complexTransition;
    }

    /**
     * Multi-source items pick by track aspect; single-source ones use the one usable name.
     */
    public String getSourceName(AGSize size) {
        return multipleSource ? multipleSourceNameWithTrackSize(size) : defaultSourceName();
    }

    /**
     * Follows the same orientation and first-match rule as the complex case, but sets no blend
     * mode.
     */
    public AssetTransition createAssetTransitionWithSize(AGSize size) {
        String sourceField = multipleSource ? multipleSourceNameWithTrackSize(size) : defaultSourceName();

        AssetTransition assetTransition = new AssetTransition(sourceField);

        if (size.width >= size.height) {
            for (TransitionPresetProcess process : mProcesses) {
                if (process.mType.equals("landscape") || process.mType.equals("default")) {
                    assetTransition.setMaskPosition(process.mMaskPosition);
                    assetTransition.setTransformMode(process.mTransformMode);
                    assetTransition.setFillMode(process.mFillMode);
                    break;
                }
            }
        } else if (size.width < size.height) {
            for (TransitionPresetProcess process : mProcesses) {
                if (process.mType.equals("portrait") || process.mType.equals("default")) {
                    assetTransition.setMaskPosition(process.mMaskPosition);
                    assetTransition.setTransformMode(process.mTransformMode);
                    assetTransition.setFillMode(process.mFillMode);
                    break;
                }
            }
        }

        return assetTransition;
    }

    /**
     * Uses mClassName, so the result depends on setMasking having run with masking off or on
     * basicTransitionClassName having been called.
     */
    public ProcessTransition createProcessTransitionWithDuration(Time duration) {

        ProcessTransition processTransition = new ProcessTransition();

        processTransition.setClassName(this.mClassName);
        processTransition.setDuration(duration);
        processTransition.setAnimateTypeString(mAnimateType);

        return processTransition;
    }

    /**
     * Returns a Time built by Time.valueOf from the stored value, or Time.zero() when no default
     * was parsed.
     */
    public Time getDefaultDuration() {
        return mDefaultDuration != null? Time.valueOf(mDefaultDuration.getValue()):Time.zero();
    }

    public Time getBasicEffectDuration() {
        return mBasicEffectDuration;
    }

    public List<TransitionPresetProcess> getProcesses() {
        return mProcesses;
    }

    /**
     * Reads one transition element's attributes. mName is set before setMasking so the class name
     * can be derived from it. Integer flags count as true when greater than zero.
     * basic-effect-duration falls back to a clone of the default duration, and
     * thumbnail-loop-start defaults to "0".
     */
    @Override
    public void initAttributes(OptionMap info) {
        mName = info.getString("name");
        mMasking = info.getInt("masking") > 0;
        setMasking(mMasking);

        mAnimateType = info.getString("animate-type");
        mBasicEffect = info.getString("basic-effect");
        mAdjustDuration = info.getInt("adjust-duration") > 0;

        mDefaultDuration = new Time(info.getDouble("default-duration"));

        if (info.containsKey("basic-effect-duration")) {
            mBasicEffectDuration = new Time(info.getDouble("basic-effect-duration"));
        } else {
            mBasicEffectDuration = mDefaultDuration.clone();
        }

        mStartOffset = new Time(info.getDouble("start-offset"));

        mHue = info.getInt("hue") > 0;
        mComplex = info.getInt("complex") > 0;

        mThumbnailImage = info.getString("image");
        mThumbnailGroupName = info.getString("thumb-format");
        mThumbnailFrameCount = info.getString("thumb-count");
        mThumbnailLoopStart = info.getString("thumbnail-loop-start", "0");

        mSubPath = info.getString("sub-path");
        mItemType = PresetItem.ItemType.from(info);
    }

    /**
     * Returns the none thumbnail for an empty format name. Otherwise it replaces the placeholder
     * "t_%02d.jpg" with the two-digit loop start, so "fade_t_%02d.jpg" with loop start "3" gives
     * "fade_t_03". A non-numeric loop start throws NumberFormatException.
     */
    public Drawable getFrontDrawable() {

        if (mThumbnailGroupName.equalsIgnoreCase("")) {
            return GlobalResource.getDrawable("transition_none_t");
        } else if (!mThumbnailGroupName.isEmpty()) {
            String thumbnailName = mThumbnailGroupName.replace("t_%02d.jpg", String.format("t_%02d", Integer.parseInt(mThumbnailLoopStart)));
            return GlobalResource.getDrawable(thumbnailName);
        }

        return null;
    }

    public AnimationDrawable getAnimationDrawable() {

        if (!mThumbnailGroupName.isEmpty()) {

            // Matches, from the start, the longest prefix before any point where "_t_%02d.jpg"
            // begins, where the dot matches any character. So "fade_t_%02d.jpg" yields "fade" and
            // the resource image_sequence_fade.
            Pattern pattern = Pattern.compile("^((?!_t_%02d.jpg).)*");
            Matcher matcher = pattern.matcher(mThumbnailGroupName);

            if (matcher.find()) {
                String resName = "image_sequence_" + matcher.group();
                return (AnimationDrawable) GlobalResource.getDrawable(resName);
            } else {
                // Falls back to the dissolve sequence, printing a stack trace but still returning
                // the drawable.
                String resName = "image_sequence_transition_dissolve";
                AnimationDrawable drawable = (AnimationDrawable) GlobalResource.getDrawable(resName);
                try {
                    throw new Throwable("image_sequence_transition~ 리소스 찾을 수 없음. 확인 필요;");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                return drawable;
            }
        }
        return null;
    }

    /**
     * Logs each parsed attribute at error level; source names and processes are not included.
     */
    public void printValues() {
        Log.e(TAG, "mName:" + mName);
        Log.e(TAG, "mMasking:" + mMasking);
        Log.e(TAG, "mAnimateType:" + mAnimateType);
        Log.e(TAG, "mAdjustDuration:" + mAdjustDuration);
        Log.e(TAG, "mDefaultDuration:" + mDefaultDuration);
        Log.e(TAG, "mBasicEffectDuration:" + mBasicEffectDuration);
        Log.e(TAG, "mStartOffset:" + mStartOffset);
        Log.e(TAG, "mHue:" + mHue);
        Log.e(TAG, "mComplex:" + mComplex);
        Log.e(TAG, "mImage:" + mThumbnailImage);
        Log.e(TAG, "mThumbnailGroupName:" + mThumbnailGroupName);
        Log.e(TAG, "mThumbnailFrameCount:" + mThumbnailFrameCount);
        Log.e(TAG, "mThumbnailLoopStart:" + mThumbnailLoopStart);
        Log.e(TAG, "mSubPath:" + mSubPath);
        Log.e(TAG, "mItemType:" + mItemType);
    }

    /**
     * Counts names that are non-null and not "none"; more than one usable name makes the item
     * multi-source. Each call resets the flag first, so a later source element replaces the
     * earlier one.
     */
    public void initSource(OptionMap info) {
        multipleSource = false;

        mSquareSourceName = info.getString("square");
        mPortraitSourceName = info.getString("portrait");
        mLandscapeSourceName = info.getString("landscape");

        int sourceCount = 0;
        if (mSquareSourceName != null && !mSquareSourceName.equals("none")) {
            sourceCount++;
        }
        if (mPortraitSourceName != null && !mPortraitSourceName.equals("none")) {
            sourceCount++;
        }
        if (mLandscapeSourceName != null && !mLandscapeSourceName.equals("none")) {
            sourceCount++;
        }

        if (sourceCount > 1) {
            multipleSource = true;
        }
    }

    public boolean isMultipleSource() {
        return multipleSource;
    }

    /**
     * Matches any name containing "NONE", whereas createTransitionWithTrackSize tests for exact
     * equality.
     */
    public boolean isNone(){
        return mName.contains("NONE");
    }

    /**
     * A name containing "BASIC" marks the group as holding a normal transition; mName must be set
     * first, as initAttributes does.
     */
    public void initGroup(TransitionPresetGroup group) {
        mGroup = group;

        if(mName.contains("BASIC")){
            mGroup.mHasNormalTransition = true;
        }
    }

    /**
     * Copies attributes from another item, cloning the three Time values rather than sharing the
     * references. Source names, processes, group and history state are not carried over.
     */
    public void initPresetFromItem(TransitionPresetItem item) {
        mName = item.mName;

        mMasking = item.mMasking;
        setMasking(mMasking);

        mAnimateType = item.mAnimateType;
        mAdjustDuration = item.mAdjustDuration;

        mDefaultDuration = item.mDefaultDuration.clone();
        mBasicEffectDuration = item.mBasicEffectDuration.clone();
        mStartOffset = item.mStartOffset.clone();
        mHue = item.mHue;
        mComplex = item.mComplex;

        mThumbnailImage = item.mThumbnailImage;
        mThumbnailGroupName = item.mThumbnailGroupName;
        mThumbnailFrameCount = item.mThumbnailFrameCount;
        mThumbnailLoopStart = item.mThumbnailLoopStart;

        mSubPath = item.mSubPath;
        mItemType = item.mItemType;
    }


    /**
     * Wraps the raw path as a video Asset; context and path go straight to Asset.valueOf.
     */
    public Asset getAsset(Context context, String rawPath) {
        Asset asset = null;

        asset = Asset.valueOf(context, rawPath, Asset.Type.VIDEO);

        return asset;
    }

    /**
     * Drops the extension of the default source name and appends a frame index pattern, so
     * "wave.mp4" becomes "wave_%d".
     */
    public String getSourceFormat() {

        String[] nameExt = defaultSourceName().split("\\.");

        return nameExt[0] + "_%d";
    }


    public String cacheKey() {
        return null;
    }

    public boolean download() {
        return false;
    }

    @Override
    public boolean isObtained() {
        return false;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }
}
