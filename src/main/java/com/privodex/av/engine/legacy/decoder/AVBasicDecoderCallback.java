/*
 * Receives each event a decoder fires: the decoder, event id and options.
 */
package com.privodex.av.engine.legacy.decoder;

import com.privodex.lang.OptionMap;

public interface AVBasicDecoderCallback {
    interface EventCallback {
        void onEvent(AVBasicDecoder decoder, int event, OptionMap map);
    }
}
