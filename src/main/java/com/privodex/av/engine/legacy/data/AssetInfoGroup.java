/*
 * Keeps a list of AssetInfo members ordered by start time, plus a combined range that starts at
 * the earliest member start and lasts the sum of the member durations. Each addAssetInfo call
 * re-sorts the list and recomputes that range. Lookups return the first member whose range
 * contains a time, or the first or last member.
 */
package com.privodex.av.engine.legacy.data;

import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.Comparator;

public class AssetInfoGroup extends AssetInfo {

    private ArrayList<AssetInfo> mAssetInfoList;

    private TimeRange mTimeRange;

    public AssetInfoGroup(){

        mAssetInfoList = new ArrayList<>();
        mTimeRange = TimeRange.zero();
    }


    /**
     * Gaps between members are not counted: two members of length 5 starting at 0 and 10 give a
     * range starting at 0 and lasting 10.
     */
    public void addAssetInfo(AssetInfo info){
        mAssetInfoList.add(info);

        if(mAssetInfoList.size() > 1){
            sortAssetInfoList();
        }

        Time startTime = mAssetInfoList.get(0).getTimeRange().getStart();
        Time duration = Time.zero();
        for(AssetInfo assetInfo : mAssetInfoList){
            duration.add(assetInfo.getTimeRange().getDuration());
        }

        mTimeRange.setStart(startTime);
        mTimeRange.setDuration(duration);
    }

    /**
     * Returns the earliest-starting member whose range contains time, or null if none does.
     */
    public AssetInfo getAssetInfo(Time time){
        for(AssetInfo info : mAssetInfoList){
            TimeRange timeRange = info.getTimeRange();
            if(timeRange.contains(time)) return info;
        }
        return null;
    }

    public AssetInfo getFirstInfo(){
        if(mAssetInfoList.size() > 0) return mAssetInfoList.get(0);
        return null;
    }

    public AssetInfo getLastInfo(){
        if(mAssetInfoList.size() > 0) return mAssetInfoList.get(mAssetInfoList.size() - 1);
        return null;
    }

    public void sortAssetInfoList(){

        mAssetInfoList.sort(new Comparator<AssetInfo>() {
            @Override
            public int compare(AssetInfo assetInfo, AssetInfo otherInfo) {
                Time assetInfoStartTime = assetInfo.getTimeRange().getStart();
                Time otherStartTime = otherInfo.getTimeRange().getStart();

                // Orders members by the getSeconds value of each start. List.sort is stable, so
                // equal starts keep their insertion order.
                if(assetInfoStartTime.getSeconds() < otherStartTime.getSeconds()) return -1;
                else if(assetInfoStartTime.getSeconds() > otherStartTime.getSeconds()) return 1;
                else return 0;

            }
        });

    }


}
