/*
 * Gives MultiTrackFrame its sizing defaults: a 960 by 960 default size, a rendering size derived
 * from a clip through GlobalFeature settings, and a fixed list of five aspect ratios.
 */
package com.privodex.av.multitrack.frame

import com.privodex.GlobalFeature
import com.privodex.ag.geometry.AGRatio
import com.privodex.ag.geometry.AGSizeF
import com.privodex.av.multitrack.Clip
import java.util.ArrayList

fun MultiTrackFrame.Companion.defaultSize(): AGSizeF = AGSizeF(960.0f, 960.0f)

/**
 * @brief  렌더링 기준 크기.
 */
fun MultiTrackFrame.Companion.standardSize(clip: Clip): AGSizeF {
    val standardVideoLength = GlobalFeature.getStandardVideoLength()
    val standardSize = GlobalFeature.getStandardAddonVideoScaledSize(clip.naturalSize, clip.size)
    return AGSizeF.getLimitedSize(standardSize, standardVideoLength.toFloat())
}

/**
 * Builds a new list on each call, ordered 1:1, 16:9, 9:16, 4:5, 4:3.
 */
fun MultiTrackFrame.Companion.standardRatios(): List<AGRatio> {
    val ratios = ArrayList<AGRatio>()
    ratios.add(AGRatio(1, 1))
    ratios.add(AGRatio(16, 9))
    ratios.add(AGRatio(9, 16))
    ratios.add(AGRatio(4, 5))
    ratios.add(AGRatio(4, 3))
    return ratios
}
