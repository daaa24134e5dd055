package com.privodex.av.multitrack.frame

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.privodex.ag.geometry.AGRatio
import com.privodex.ag.geometry.AGSizeF
import com.privodex.lang.Log
import com.privodex.support.web.WebCacheString
import com.privodex.ui.drawable.NinePatchDrawable
import java.io.File
import java.io.FileOutputStream

fun MultiTrackFrame.loadCacheMaskImagePath(ratio: AGRatio): String? {
    val maskCacheImagePath = maskNinePatchImagePath(ratio)
    return maskCacheImagePath?.let {
        // A cached file at this path is reused as is; only a missing file triggers rendering and
        // storing. Null if the frame has no cache path or storing fails.
        if (File(maskCacheImagePath).exists() || storeCacheMaskImage(ratio)) maskCacheImagePath else null
    }
}

fun MultiTrackFrame.loadCacheColorImagePath(ratio: AGRatio): String? {
    val colorCacheImagePath = colorNinePatchImagePath(ratio)
    return colorCacheImagePath?.let {
        if (File(colorCacheImagePath).exists() || storeCacheColorImage(ratio)) colorCacheImagePath else null
    }
}

fun MultiTrackFrame.loadCacheMaskBasicImage(): String? {
    val maskBasicCacheImagePath = maskBasicImagePath()
    return maskBasicCacheImagePath?.let {
        // Unlike the ratio-based loaders, this rewrites the file on every call, so the returned
        // path always holds the latest maskBitmap output.
        if (storeCacheBasicMaskImage()) maskBasicCacheImagePath else null
    }
}

fun MultiTrackFrame.loadCacheStrokeImage(): String? {
    val strokeCacheImagePath = maskStrokeImagePath()
    return strokeCacheImagePath?.let {
        if (storeCacheStrokeImage()) strokeCacheImagePath else null
    }
}

fun MultiTrackFrame.loadCacheShadowImage(): String? {
    val shadowCacheImagePath = maskShadowImagePath()
    return shadowCacheImagePath?.let {
        if (storeCacheShadowImage()) shadowCacheImagePath else null
    }
}

/**
 * Frame 의 maskImage 를 ratio 에 맞게 보더 렌더링한 Bitmap
 * @param ratio 요구되는 비율
 * @return 해당 사진의 NinePatch Bitmap
 */
fun MultiTrackFrame.maskNinePatchBitmap(ratio: AGRatio): Bitmap? {
    val imagePath = maskImagePath
    val ninePatchBitmap =
        if (imagePath != null) {
            // A local maskImagePath wins only if the file exists. Otherwise the image is looked up
            // in the web cache under cacheKey and maskImageName, and the result is null if neither
            // source resolves.
            if (File(imagePath).exists()) {
                ninePatchBitmap(imagePath, ratio)
            } else {
                maskImageName?.let {
                    WebCacheString.filePath(cacheKey, it)?.let {
                        ninePatchBitmap(it, ratio)
                    }
                }
            }
        } else {
            maskImageName?.let {
                WebCacheString.filePath(cacheKey, it)?.let {
                    ninePatchBitmap(it, ratio)
                }
            }
        }
    return ninePatchBitmap
}

/**
 * Frame 의 colorImage 를 ratio 에 맞게 보더 렌더링한 Bitmap
 * @param ratio 요구되는 비율
 * @return 해당 사진의 NinePatch Bitmap
 */
fun MultiTrackFrame.colorNinePatchBitmap(ratio: AGRatio): Bitmap? {
    val colorImage = colorImagePath
    val ninePatchBitmap =
        if (colorImage != null) {
            // Same lookup order as the mask: an existing local colorImagePath first, then the web
            // cache entry for colorImageName.
            if (File(colorImage).exists()) {
                ninePatchBitmap(colorImage, ratio)
            } else {
                colorImageName?.let {
                    WebCacheString.filePath(cacheKey, it)?.let {
                        ninePatchBitmap(it, ratio)
                    }
                }
            }
        } else {
            colorImageName?.let {
                WebCacheString.filePath(cacheKey, it)?.let {
                    ninePatchBitmap(it, ratio)
                }
            }
        }
    return ninePatchBitmap
}

/**
 * 지정하는 PATH의 NinePatchDrawable 을 Bitmap 으로 변환.
 * @param path 지정하는 PATH
 * @return NinePatch 적용된 Bitmap
 */
fun MultiTrackFrame.ninePatchBitmap(path: String, ratio: AGRatio): Bitmap? {
    val size = imageSize(ratio)
    // Decoded at the file's own size; the nine-patch then stretches it to imageSize(ratio), so one
    // source serves every ratio.
    val bitmap = BitmapFactory.decodeFile(path)
    bitmap?.let {
        val ninePatch = NinePatchDrawable(it)
        ninePatch.setBounds(0, 0, size.widthInt(), size.heightInt())
        return ninePatch.bitmap()
    } ?: run {
        // An unreadable or missing file yields null, which makes the store functions return false.
        println("ERROR, image is null")
        return null
    }
}

/**
 * ratio 에 맞게 NinePatch 렌더링한 maskImage 를 캐시 path 에 저장 (이미 있으면 그대로 사용)
 * @return 캐시 파일이 있거나 저장에 성공한 경우 true
 */
fun MultiTrackFrame.storeCacheMaskImage(ratio: AGRatio): Boolean {
    // 9 patch 가공
    val maskCacheBitmap = maskNinePatchBitmap(ratio) ?: return false
    val maskCacheImagePath = maskNinePatchImagePath(ratio)
    return maskCacheImagePath?.let {
        // An existing file is kept and reported as success.
        if (!File(maskCacheImagePath).exists()) {
            writeBitmap(maskCacheBitmap, maskCacheImagePath)
        } else true
    } ?: false
}

/**
 * ratio 에 맞게 NinePatch 렌더링한 colorImage 를 캐시 path 에 저장 (이미 있으면 그대로 사용)
 * @return 캐시 파일이 있거나 저장에 성공한 경우 true
 */
fun MultiTrackFrame.storeCacheColorImage(ratio: AGRatio): Boolean {
    // 9 patch 가공
    val colorCacheBitmap = colorNinePatchBitmap(ratio) ?: return false
    val colorCacheImagePath = colorNinePatchImagePath(ratio)
    return colorCacheImagePath?.let {
        if (!File(colorCacheImagePath).exists()) {
            writeBitmap(colorCacheBitmap, colorCacheImagePath)
        } else true
    } ?: false
}

fun MultiTrackFrame.storeCacheBasicMaskImage(): Boolean {
    val maskCacheBitmap = maskBitmap() ?: return false
    val maskCacheImagePath = maskBasicImagePath()
    return maskCacheImagePath?.let {
        val maskCacheImageFile = File(maskCacheImagePath)
        // Any earlier file is removed first, so a stale image never survives a rewrite.
        if (maskCacheImageFile.exists()) {
            maskCacheImageFile.delete()
        }
        writeBitmap(maskCacheBitmap, maskCacheImagePath)
    } ?: false
}

fun MultiTrackFrame.storeCacheStrokeImage(): Boolean {
    val strokeBitmap = strokeBitmap() ?: return false

    createDirectory()

    // cache image path
    val cacheMaskStrokeImagePath = maskStrokeImagePath()
    return cacheMaskStrokeImagePath?.let {
        val maskStrokeImageFile = File(cacheMaskStrokeImagePath)
        if (maskStrokeImageFile.exists()) {
            maskStrokeImageFile.delete()
        }
        writeBitmap(strokeBitmap, cacheMaskStrokeImagePath)
    } ?: false
}

fun MultiTrackFrame.storeCacheShadowImage(): Boolean {
    val shadowBitmap = shadowBitmap() ?: return false

    createDirectory()

    // cache image path
    val cacheMaskShadowImagePath = maskShadowImagePath()
    return cacheMaskShadowImagePath?.let {
        val maskShadowImageFile = File(cacheMaskShadowImagePath)
        if (maskShadowImageFile.exists()) {
            maskShadowImageFile.delete()
        }
        writeBitmap(shadowBitmap, cacheMaskShadowImagePath)
    } ?: false
}

fun MultiTrackFrame.writeBitmap(bitmap: Bitmap, path: String): Boolean {

    val targetFile = File(path)

    // A failed mkdirs is only logged. Opening the stream then throws, and the catch below turns
    // that into false.
    if (!targetFile.parentFile.exists())
        if (!targetFile.parentFile.mkdirs()) {
            Log.a("Frame File.mkdirs() ERROR")
        }

    var fos: FileOutputStream? = null
    try {
        fos = FileOutputStream(targetFile)
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        fos.close()
        return true
    } catch (e: Exception) {
        // The stream is closed on the failure path too, and any error from that close is ignored.
        if (fos != null) {
            try {
                fos.close()
            }
            catch (ex: Exception) { }
        }
        e.printStackTrace()
        return false
    }
}

/**
 * 필터와 함께 합성이 되어야하는 mask 처리된 이미지.
 * @return Mask 이미지. 기본 구현은 null.
 */
fun MultiTrackFrame.maskBitmap(): Bitmap? {
    return null
}

/**
 * 그림자 표현을 위한 마스크 이미지.
 * @return Shadow 표현을 위한 마스크 이미지. 기본 구현은 null.
 */
fun MultiTrackFrame.shadowBitmap(): Bitmap? {
    return null
}

/**
 * 보더 표현을 위한 마스크 이미지.
 * @return Border 표현을 위한 마스크 이미지. 기본 구현은 null.
 */
fun MultiTrackFrame.strokeBitmap(): Bitmap? {
    return null
}
