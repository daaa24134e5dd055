/*
 * Receives decoder lifecycle events, plus updates carried in an OptionMap. SimpleUpdate supplies
 * empty lifecycle handlers, so a subclass implements only onDecoderEventUpdated. Blank ignores
 * every event.
 */
package com.privodex.av.async.decoder

import com.privodex.lang.OptionMap

interface AVADecoderCallbackEvent {
    fun onDecoderEventStarted()
    fun onDecoderEventReady()
    fun onDecoderEventReset()
    fun onDecoderEventFlushed()
    fun onDecoderEventStopped()
    fun onDecoderEventInterrupted()
    /**
     * The only event that carries data, and the one method SimpleUpdate leaves abstract.
     */
    fun onDecoderEventUpdated(optionMap: OptionMap)

    abstract class SimpleUpdate : AVADecoderCallbackEvent {
        override fun onDecoderEventStarted() {}
        override fun onDecoderEventReady() {}
        override fun onDecoderEventReset() {}
        override fun onDecoderEventFlushed() {}
        override fun onDecoderEventStopped() {}
        override fun onDecoderEventInterrupted() {}
    }

    /**
     * Useful wherever a callback object is required but no events need handling.
     */
    class Blank : AVADecoderCallbackEvent {
        override fun onDecoderEventStarted() {}
        override fun onDecoderEventReady() {}
        override fun onDecoderEventReset() {}
        override fun onDecoderEventFlushed() {}
        override fun onDecoderEventStopped() {}
        override fun onDecoderEventInterrupted() {}
        override fun onDecoderEventUpdated(optionMap: OptionMap) {}
    }
}
