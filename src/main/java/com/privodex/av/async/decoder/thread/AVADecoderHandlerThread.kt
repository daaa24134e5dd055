/*
 * A single process-wide handler thread, started when the object is first accessed, on which
 * AVADecoderRunnable objects run in order. Handler wraps each runnable in a message and stamps it
 * with a per-handler sequence number that is passed back to run. It refuses a normal message while
 * another normal one is still queued, so at most one normal request waits at a time, while forced
 * messages skip that check. Messages without a runnable payload are neither sent nor run.
 */
package com.privodex.av.async.decoder.thread

import android.os.HandlerThread

object AVADecoderHandlerThread: HandlerThread("com.privodex.av.AVADecoderHandlerThread") {

    init {
        start()
    }

    class Handler: android.os.Handler(looper) {

        /**
         * The counter belongs to each Handler instance, so sequence numbers are per handler, not
         * per thread.
         */
        private var sendingCount = 0

        object Message {
            const val NORMAL = 1000
            const val FORCED = 1001

            fun getMessageNormal(`that`: Handler, runnable: AVADecoderRunnable): android.os.Message {
                return `that`.obtainMessage(NORMAL).apply {
                    this.obj = runnable
                }
            }

            fun getMessageForced(`that`: Handler, runnable: AVADecoderRunnable): android.os.Message {
                return `that`.obtainMessage(FORCED).apply {
                    this.obj = runnable
                }
            }
        }

        /*
        *   Reserve
        * -------------------------------------------------------------------------------- */
        fun sendRunnableForced(runnable: AVADecoderRunnable) = sendRunnable(runnable, true)

        fun sendRunnableNormal(runnable: AVADecoderRunnable) = sendRunnable(runnable, false)

        fun sendRunnableForced(runnable: (Int) -> Unit) = sendRunnable(AVADecoderRunnableFactory.get(runnable), true)

        fun sendRunnableNormal(runnable: (Int) -> Unit) = sendRunnable(AVADecoderRunnableFactory.get(runnable), false)

        /*
        *   Send runnable
        * -------------------------------------------------------------------------------- */
        fun sendRunnable(runnable: AVADecoderRunnable, force: Boolean): Boolean {
            // Both paths go through sendMessage, which reaches the overridden sendMessageAtTime
            // where the drop rule applies. The Boolean tells whether the message was queued.
            return when(force) {
                true -> sendMessage(Message.getMessageForced(this, runnable))
                else -> sendMessage(Message.getMessageNormal(this, runnable))
            }
        }

        /*
        *   Send message
        * -------------------------------------------------------------------------------- */
        override fun sendMessageAtTime(msg: android.os.Message, uptimeMillis: Long): Boolean {
            // 1: Check runnable object is available
            return when (msg.obj is AVADecoderRunnable) {
                // The counter advances even for messages that are then dropped, so numbers seen in
                // run can skip. For example, if send 1 is queued and send 2 is dropped while 1 is
                // pending, the next accepted message gets 3.
                true -> {
                    // 2: Increase value and apply sending message arg 1 for check, then send
                    msg.arg1 = ++sendingCount

                    // 3: Drop non-forced messages while a normal message is pending
                    when (msg.what != Message.FORCED && hasMessages(Message.NORMAL)) {
                        // Only pending NORMAL messages block a send, so a queued forced message
                        // never stops a later normal one.
                        true -> false
                        else -> super.sendMessageAtTime(msg, uptimeMillis)
                    }
                }
                else -> false
            }
        }

        /*
        *   Handle message
        * -------------------------------------------------------------------------------- */
        override fun handleMessage(msg: android.os.Message) {
            // arg1 carries the sequence number stamped when the message was sent.
            if (msg.obj is AVADecoderRunnable) {
                (msg.obj as AVADecoderRunnable).run(msg.arg1)
            }
        }
    }
}
