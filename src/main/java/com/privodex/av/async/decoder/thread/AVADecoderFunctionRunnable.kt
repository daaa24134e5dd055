/*
 * Adapts a lambda to AVADecoderRunnable, passing run's index straight through.
 */
package com.privodex.av.async.decoder.thread

class AVADecoderFunctionRunnable internal constructor(private val runnable : (Int) -> Unit) : AVADecoderRunnable {

    override fun run(index: Int) {
        runnable(index)
    }

}
