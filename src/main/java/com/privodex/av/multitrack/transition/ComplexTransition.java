/*
 * Pairs a mask-sequence AssetTransition spanning the whole transition with a ProcessTransition
 * running in a sub-range. Parsing feeds it through setValue and setData: the file name goes to the
 * asset part, while the process class name, start offset and process duration go to the process
 * part or to its offset field. setTimeRange then derives the process range from the transition
 * start plus the offset and the process duration, and setProcessTimeRange pushes it into the
 * process part. processInfo lists the asset filter, then the process filter when it has a class
 * name.
 */
package com.privodex.av.multitrack.transition;

import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

/**
 * An asset (mask sequence) transition over the whole range with a process transition inside it,
 * starting at the start offset for its own time range.
 */
public class ComplexTransition extends Transition {

    protected AssetTransition mAssetTransition;
    protected ProcessTransition mProcessTransition;
    protected TimeRange mProcessTimeRange;
    /**
     * Zero by default, so the process part starts with the transition.
     */
    protected Time mStartOffset = Time.zero();

    public ComplexTransition() {
        super();
        mTransitionType = TransitionType.COMPLEX;
        mOptions = new OptionMap();
        // Both parts exist from construction, so the parsing setters write into them without null
        // checks.
        mAssetTransition = new AssetTransition();
        mProcessTransition = new ProcessTransition();
    }

    /**
     * The options hold className, animateType, basicDuration and startOffset.
     */
    public ComplexTransition(String sourceFilePath, OptionMap optionMap) {
        this();
        mAssetTransition.setSourceName(sourceFilePath);
        if (optionMap != null) {
            mClassName = optionMap.getString("className");
            setAnimateTypeString(optionMap.getString("animateType"));
            // Values that are missing or not Time objects are skipped, keeping the defaults.
            if (optionMap.get("basicDuration") instanceof Time) {
                setDuration((Time) optionMap.get("basicDuration"));
            }
            if (optionMap.get("startOffset") instanceof Time) {
                mStartOffset = (Time) optionMap.get("startOffset");
            }
        }
    }

    public ComplexTransition(ComplexTransition transition) {
        super(transition);
        mTransitionType = TransitionType.COMPLEX;
        mGroupName = transition.mGroupName;
        // Parts and process range are cloned, so editing the copy leaves the source's parts as
        // they are.
        mAssetTransition = transition.mAssetTransition != null ? transition.mAssetTransition.clone() : null;
        mProcessTransition = transition.mProcessTransition != null ? transition.mProcessTransition.clone() : null;
        mProcessTimeRange = transition.mProcessTimeRange != null ? transition.mProcessTimeRange.clone() : null;
        mStartOffset = transition.mStartOffset;
    }

    @Override
    public void setValue(String key, String value) {
        super.setValue(key, value);
        if (key.equalsIgnoreCase(TAG_FILE_NAME) || key.equalsIgnoreCase(TAG_ASSET)) {
            mAssetTransition.setSourceName(value);
        }
    }

    @Override
    public void setData(String key, OptionMap data) {
        // data must be non-null for the three keys handled below.
        super.setData(key, data);
        if (key.equalsIgnoreCase(TAG_PROCESS_CLASS_NAME)) {
            mProcessTransition.setClassName(data.getString(TAG_VALUE));
        } else if (key.equalsIgnoreCase(TAG_START_OFFSET)) {
            mStartOffset = new Time(data.getString(TAG_TIME));
        } else if (key.equalsIgnoreCase(TAG_PROCESS_DURATION)) {
            // The process duration has to arrive before setTimeRange, which skips the process
            // range without it.
            mProcessTransition.setDuration(new Time(data.getString(TAG_TIME)));
        }
    }

    @Override
    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);
        if (timeRange != null && mProcessTransition != null && mProcessTransition.getDuration() != null) {
            // E.g. a range starting at 2 s with a 0.5 s offset and a 1 s process duration gives a
            // process range from 2.5 s with the 1 s duration.
            setProcessTimeRange(new TimeRange(timeRange.getStart().add(mStartOffset), mProcessTransition.getDuration()));
        }
    }

    /**
     * Both parts as GL process infos, asset mask first, under "process-list".
     */
    @Override
    public OptionMap processInfo() {
        List<OptionMap> processList = new ArrayList<>();
        if (mAssetTransition != null) {
            OptionMap assetInfo = mAssetTransition.processInfo();
            // Suffixes keep the two filter names apart within one transition.
            assetInfo.put("name", getName() + "_asset");
            processList.add(assetInfo);
        }
        // Without a class name the list holds only the asset mask.
        if (mProcessTransition != null && mProcessTransition.getClassName() != null) {
            OptionMap processInfo = mProcessTransition.processInfo();
            processInfo.put("name", getName() + "_process");
            processList.add(processInfo);
        }
        OptionMap info = new OptionMap();
        info.put("process-list", processList);
        return info;
    }

    public AssetTransition getAssetTransition() {
        return mAssetTransition;
    }

    public void setAssetTransition(AssetTransition assetTransition) {
        mAssetTransition = assetTransition;
    }

    public void setProcessTransition(ProcessTransition processTransition) {
        // Does not apply the current process range to the new part; setProcessTimeRange or
        // setTimeRange does.
        mProcessTransition = processTransition;
    }

    public TimeRange processTimeRange() {
        return mProcessTimeRange;
    }

    public void setProcessTimeRange(TimeRange processTimeRange) {
        mProcessTimeRange = processTimeRange;
        if (mProcessTransition != null && processTimeRange != null) {
            mProcessTransition.setTimeRange(processTimeRange);
        }
    }

    public Time getStartOffset() {
        return mStartOffset;
    }

    public void setStartOffset(Time startOffset) {
        // Takes effect at the next setTimeRange; the current process range stays.
        mStartOffset = startOffset;
    }

    @Override
    public ComplexTransition clone() {
        return new ComplexTransition(this);
    }
}
