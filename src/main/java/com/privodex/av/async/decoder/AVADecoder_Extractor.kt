/*
 * Creates the decoder's extractor on first use and caches its track format, duration and MIME type
 * on the decoder. destroyExtractor releases the extractor and clears the reference, so the next
 * createExtractor builds a new one.
 */
package com.privodex.av.async.decoder

import android.media.MediaFormat
import com.privodex.av.AVExtractor

/**
 * Duration and MIME type are set only on the call that creates the extractor; later calls just
 * return its current trackFormat.
 */
internal fun AVADecoder.createExtractor(): MediaFormat? {
    if (refExtractor.get() == null) {
        refExtractor.set(AVExtractor(source, defaultMimeType()))
        mediaFormat = refExtractor.get()!!.trackFormat
        val format = mediaFormat
        if (format != null) {
            // A format without a duration key gives mediaDurationUs = -1.
            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                mediaDurationUs = format.getLong(MediaFormat.KEY_DURATION)
            } else {
                mediaDurationUs = -1
            }
            mediaMimeType = format.getString(MediaFormat.KEY_MIME)
            logUnique("CREATE EXTRACTOR:" + refExtractor.get()!!.sampleTimeUs)
            logUnique("TRACK FORMAT:" + refExtractor.get()!!.trackFormat)
        }

        return refExtractor.get()!!.trackFormat
    }
    return refExtractor.get()!!.trackFormat
}

internal fun AVADecoder.destroyExtractor() {
    logUnique("CODEC DESTROY EXTRACTOR FRONT")
    // Exceptions are printed and not rethrown; if release throws, refExtractor is left set.
    try {
        if (refExtractor.get() != null) {
            logUnique("CODEC DESTROY EXTRACTOR BACK")
            refExtractor.get()!!.release()
            refExtractor.set(null)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
