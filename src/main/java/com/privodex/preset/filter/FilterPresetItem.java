/*
 * Describes one filter: display names, premium and free-unlock flags, opacity defaults and an
 * ordered list of process entries, some of which are nested process groups. The parser fills it by
 * calling initAttributes, initGroup and initItemType in that order, then appends processes to
 * mProcesses. The process list is read in three ways: flattened for type checks, reordered with
 * slider-opacity entries first for value editing and comparison, and turned into a GL process
 * group for rendering. Update and obtained badge flags persist in StoreService under keys built
 * from the item name.
 */
package com.privodex.preset.filter;

import com.privodex.GlobalFeature;
import com.privodex.gl.GLContext;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.GLProcessGroup;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;
import com.privodex.support.store.StoreService;
import com.privodex.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FilterPresetItem extends PresetItem implements Cloneable {

    protected FilterPresetGroup mGroup;

    /**
     * Top-level entries in XML order. The parser may add FilterPresetProcessGroup entries here,
     * and their children are reached only through getProcessIterator.
     */
    protected List<FilterPresetProcess> mProcesses = new ArrayList<>();
    /**
     * Derived from mProcesses by cacheValueProcesses and replaced each time that runs. Until then
     * it is an empty list, so getValueProcesses and getValueProcess may see stale or empty data.
     */
    protected List<FilterPresetProcess> mValueProcesses = new ArrayList<>();
    protected boolean mResetOpacity;
    protected double mDefaultOpacity;

    protected String mName;
    protected String mPrimaryImageName;
    protected String mSecondaryImageName;
    protected String mThumbnailImageName;
    protected String mTagName;

    protected boolean mPremium;
    protected boolean mFreeAfterInstagram;
    protected boolean mFreeAfterReview;

    public enum ProcessComparison {
        EQUAL, SIMILAR, DIFFERENT
    }

    public FilterPresetItem() {
        super();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void initAttributes(OptionMap attributes) {
        // Missing attributes fall back to zero opacity and false flags.
        mDefaultOpacity = attributes.getDouble("default_opacity", 0.0);
        mResetOpacity = attributes.getBoolean("reset_opacity", false);

        mName =  attributes.getString("name");
        mPrimaryImageName = attributes.getString("image");
        mThumbnailImageName = attributes.getString("thumbnail");
        mTagName = attributes.getString("tag");

        mPremium = attributes.getBoolean("premium", false);
        mFreeAfterInstagram = attributes.getBoolean("free_with_instagram", false);
        mFreeAfterReview = attributes.getBoolean("free_with_review", false);
    }

    /**
     * Needs mName to be set, so initAttributes must run first. A name containing "Normal"
     * (case-sensitive) marks the owning group.
     */
    public void initGroup(FilterPresetGroup group) {
        mGroup = group;

        if (mName.contains("Normal")) {
            mGroup.mHasNormalFilter = true;
        }
    }

    /**
     * Starts from the group's type; in a NORMAL group a premium item becomes PREMIUM. Otherwise
     * the Instagram flag wins over the review flag, whatever the group type. For example, a
     * premium item with free_with_instagram in a non-NORMAL group ends up FREE_AFTER_INSTAGRAM.
     * Without a group the type is left unchanged.
     */
    public void initItemType() {

        if (mGroup == null) {
            return;
        }

        ItemType itemType = mGroup.getItemType();
        setItemType(itemType);

        if (itemType == ItemType.NORMAL && mPremium) {
            setItemType(ItemType.PREMIUM);

        } else if (mFreeAfterInstagram) {
            setItemType(ItemType.FREE_AFTER_INSTAGRAM);

        } else if (mFreeAfterReview) {
            setItemType(ItemType.FREE_AFTER_REVIEW);
        }
    }

    public List<FilterPresetProcess> getProcesses() {
        return mProcesses;
    }

    public List<FilterPresetProcess> getValueProcesses() {
        return mValueProcesses;
    }

    public boolean getResetOpacity() {
        return mResetOpacity;
    }

    public double getDefaultOpacity() {
        return mDefaultOpacity;
    }

    public FilterPresetProcess getProcess(int groupIndex) {
        return mProcesses.get(groupIndex);
    }

    public FilterPresetProcess getValueProcess(int groupIndex) {
        return mValueProcesses.get(groupIndex);
    }

    /**
     * Opacities of the top-level entries in XML order, unlike getValueProcessValues, which uses
     * slider-first order.
     */
    public List<Double> getProcessValues() {
        List<Double> list = new ArrayList<>();

        for (FilterPresetProcess process : mProcesses) {
            list.add(process.mOpacity);
        }

        return list;
    }

    /**
     * Rebuilds the value-process cache before reading, so the result reflects the current
     * mProcesses.
     */
    public List<Double> getValueProcessValues() {

        cacheValueProcesses();

        List<Double> valueList = new ArrayList<>();

        for (FilterPresetProcess process : mValueProcesses) {
            valueList.add(process.mOpacity);
        }

        return valueList;
    }

    /**
     * Matches by reference against top-level entries only, so a process nested inside a process
     * group gives -1.
     */
    public int indexOf(FilterPresetProcess process) {
        for (int i = 0; i < mProcesses.size(); i++) {
            if (process == mProcesses.get(i)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Flattens the list by asking each top-level entry for its own iterator, which expands the
     * members of nested groups. The returned iterator runs over a fresh list, so removing through
     * it does not touch mProcesses.
     */
    public Iterator<FilterPresetProcess> getProcessIterator() {
        List<FilterPresetProcess> list = new ArrayList<>();
        for (FilterPresetProcess group : mProcesses) {
            Iterator<FilterPresetProcess> iterator = group.getIterator();
            while (iterator.hasNext()) {
                list.add(iterator.next());
            }
        }

        return list.iterator();
    }

    /**
     * Stable partition: slider-opacity entries come first, then the rest, each part keeping XML
     * order. For [A slider, B, C slider] the cache becomes [A, C, B].
     */
    public List<FilterPresetProcess> cacheValueProcesses() {

        if (mValueProcesses != null) {
            mValueProcesses = null;
        }

        List<FilterPresetProcess> valueProcessList = new ArrayList<>();

        for (FilterPresetProcess process : mProcesses) {
            if (process.isSliderOpacity()) {
                valueProcessList.add(process);
            }
        }

        for (FilterPresetProcess process : mProcesses) {
            if (!process.isSliderOpacity()) {
                valueProcessList.add(process);
            }
        }

        mValueProcesses = valueProcessList;

        return valueProcessList;
    }

    /**
     * Builds this item's opacities in the same slider-first order as cacheValueProcesses, so
     * valueList is expected to come from getValueProcessValues. Each value is multiplied by 100
     * and truncated before comparing, so 0.501 and 0.509 both give 50 and count as equal. A
     * shorter valueList throws inside the loop and yields false; extra trailing values are
     * ignored.
     */
    public boolean isEqualToValues(List<Double> valueList) {

        List<Double> processValueList = new ArrayList<>();

        for (FilterPresetProcess process : mProcesses) {
            if (process.isSliderOpacity()) {
                processValueList.add(process.mOpacity);
            }
        }

        for (FilterPresetProcess process : mProcesses) {
            if (!process.isSliderOpacity()) {
                processValueList.add(process.mOpacity);
            }
        }

        boolean isEqual = true;

        try {

            for (int i = 0; i < processValueList.size(); i++) {
                double opacity = processValueList.get(i) * 100;
                double value = valueList.get(i) * 100;

                if ((int) opacity != (int) value) {
                    isEqual = false;
                }
            }

        } catch(Exception e) {
            isEqual = false;
        }

        return isEqual;
    }

    /**
     * Refreshes both caches first, and either side having no value processes gives DIFFERENT. Both
     * EQUAL and SIMILAR need the same group instance, equal default opacities and this item's
     * reset flag off; the other item's reset flag is not consulted. EQUAL also needs the slider
     * types to match position by position over the slider-first lists. Otherwise the result is
     * SIMILAR.
     */
    public ProcessComparison compareProcessTo(FilterPresetItem item) {
        cacheValueProcesses();
        item.cacheValueProcesses();

        boolean sliderTypesEqual =
                mValueProcesses.size() == item.mValueProcesses.size();

        if (sliderTypesEqual) {
            sliderTypesEqual = true;

            for (int i = 0; i < mValueProcesses.size(); i++) {
                FilterPresetProcess myProcess = mValueProcesses.get(i);
                FilterPresetProcess pairProcess = item.mValueProcesses.get(i);

                if (!myProcess.mSliderType.equals(pairProcess.mSliderType)) {
                    sliderTypesEqual = false;
                }
            }
        }

        if (mValueProcesses.size() == 0 || !(item.mValueProcesses.size() > 0)) {
            return ProcessComparison.DIFFERENT;
        }

        if (mGroup == item.mGroup &&
                mDefaultOpacity == item.mDefaultOpacity &&
                !mResetOpacity &&
                sliderTypesEqual) {

            return ProcessComparison.EQUAL;
        }

        if (mGroup == item.mGroup &&
                mDefaultOpacity == item.mDefaultOpacity &&
                !mResetOpacity) {

             return ProcessComparison.SIMILAR;
        }

        return ProcessComparison.DIFFERENT;
    }

    /**
     * Both texture checks walk the flattened list, so a texture inside a process group counts.
     */
    public boolean hasProcessTexture() {

        for (Iterator it = getProcessIterator(); it.hasNext(); ) {
            FilterPresetProcess process = (FilterPresetProcess) it.next();
            if (process.mType.isTexture()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasProcessTextureShuffle() {

        for (Iterator it = getProcessIterator(); it.hasNext(); ) {
            FilterPresetProcess process = (FilterPresetProcess) it.next();
            if (process.mType.isTextureShuffle()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the name with FilterPresetProcess.Type.from, then compares that type by identity
     * against the type of each flattened entry.
     */
    public boolean hasProcess(String typeName) {

        FilterPresetProcess.Type type = FilterPresetProcess.Type.from(typeName);
        return hasProcess(type);
    }

    public boolean hasProcess(FilterPresetProcess.Type type) {

        for (Iterator it= getProcessIterator(); it.hasNext(); ) {
            FilterPresetProcess process = (FilterPresetProcess) it.next();
            if (process.mType == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * The key embeds the app version name, so an item checked under one version reads as unchecked
     * after the version changes.
     */
    public void setUpdatingChecked() {
        StoreService.service().setValue(getUpdateFilterStoreKey(), true);
    }

    private String getUpdateFilterStoreKey() {
        String version = GlobalFeature.getAppPackageVersionName();
        return String.format("UpdateFilterBadge-%s-%s", version, getName());
    }

    @Override
    public boolean isUpdatingChecked() {
        return StoreService.service().getBoolean(getUpdateFilterStoreKey());
    }

    /**
     * Keyed by item name only, so obtained state carries across app versions and is shared by
     * items with equal names.
     */
    private String getObtainFilterStoreKey() {
        return String.format("ObtainFilterBadge-%s", getName());
    }

    public void setObtained() {
        StoreService.service().setValue(getObtainFilterStoreKey(), true);
    }

    @Override
    public boolean isObtained() {
        return StoreService.service().getBoolean(getObtainFilterStoreKey());
    }

    /**
     * Uses a new empty OptionMap and the default GL context.
     */
    public GLProcess getGLProcess(boolean complex, GLTransformMode transformMode) {
        return getGLProcess(complex, transformMode, new OptionMap(), GLContext.defaultContext());
    }

    /**
     * Adds each top-level entry's GL process in order and drops null results. When complex is
     * true, entries that report isComplex are skipped. An item with no entries still yields one
     * plain GLFilter stage.
     */
    public GLProcess getGLProcess(boolean complex, GLTransformMode transformMode, OptionMap options, GLContext glContext) {

        GLProcessGroup processGroup = new GLProcessGroup(glContext);

        if (mProcesses.size() > 0) {
            for (FilterPresetProcess process : mProcesses) {
                if (complex && process.isComplex()) {
                    continue;
                }

                GLProcess glProcess = process.getGLProcess(complex, options, glContext);
                if (glProcess != null) {
                    processGroup.addProcess(glProcess);
                }
            }
        } else {
            GLFilter filter = new GLFilter(glContext);
            processGroup.addProcess(filter);
        }

        return processGroup;
    }

    public String getName() {
        return mName;
    }

    /**
     * Names in the first list, matched ignoring case, are returned fully upper case, and the six
     * names after it get fixed mixed case. Any other name is lowered with the English locale and
     * passed to StringUtil.toCapitalize.
     */
    public String getCapitalizeName() {

        String name = getName();
        String originName = name;
        String capitalize = originName.toUpperCase();

        if (capitalize.equalsIgnoreCase("5:30 AM") ||
                capitalize.equalsIgnoreCase("B&W") ||
                capitalize.equalsIgnoreCase("X-PRO") ||
                capitalize.equalsIgnoreCase("EX1") ||
                capitalize.equalsIgnoreCase("TW1") ||
                capitalize.equalsIgnoreCase("TW2") ||
                capitalize.equalsIgnoreCase("TW3") ||
                capitalize.equalsIgnoreCase("EX2") ||
                capitalize.equalsIgnoreCase("EX3") ||
                capitalize.equalsIgnoreCase("REC") ||
                capitalize.equalsIgnoreCase("BW200") ||
                capitalize.equalsIgnoreCase("BW800") ||
                capitalize.equalsIgnoreCase("PX600") ||
                capitalize.equalsIgnoreCase("TMAX") ||
                capitalize.equalsIgnoreCase("XP2") ||
                capitalize.equalsIgnoreCase("XOXO")) {

            return capitalize;
        }

        if (capitalize.equalsIgnoreCase("BW200 NIGHT")) {
            return "BW200 Night";
        }

        if (capitalize.equalsIgnoreCase("BW400 NIGHT")) {
            return "BW400 Night";
        }

        if (capitalize.equalsIgnoreCase("TMAX NIGHT")) {
            return "TMAX Night";
        }

        if (capitalize.equalsIgnoreCase("IR FILTER")) {
            return "IR Filter";
        }

        if (capitalize.equalsIgnoreCase("SWAN-B")) {
            return "Swan-B";
        }

        if (capitalize.equalsIgnoreCase("PRINCESS-B")) {
            return "Princess-B";
        }

        return StringUtil.toCapitalize(originName.toLowerCase(Locale.ENGLISH));
    }

    public String getPrimaryImageName() {
        return mPrimaryImageName;
    }

    public String getSecondaryImageName() {
        return mSecondaryImageName;
    }

    public String getThumbnailImageName() {
        return mThumbnailImageName;
    }

    public String getTagName() {
        return mTagName;
    }

    /**
     * Depends on initGroup having run, since mGroup is null until then.
     */
    public String getCategoryName() {
        return mGroup.getName();
    }

    @Override
    public String toString() {
        return "FilterPresetItem{" +
                "name='" + mName + '\'' +
                '}';
    }
}
