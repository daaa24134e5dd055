package com.privodex.av.async.decoder.thread

import com.privodex.av.async.decoder.AVADecoder
import com.privodex.lang.Log
import java.util.Deque
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Singleton thread, started on first access. It cycles through the registered decoders.
 */
object AVADecoderLoopThread: Thread() {

    /**
     * Concurrent deque, because decoders are added and removed from other threads while run
     * iterates.
     */
    val decoders: Deque<AVADecoder> = ConcurrentLinkedDeque()

    val refRunning = AtomicBoolean()
    val refLocked = AtomicBoolean()
    val refLock = Object()

    init {

        // ! Set initial states
        refRunning.set(true)
        refLocked.set(false)

        // ! Start thread
        start()
    }

    override fun run() {

        // Each pass takes the head decoder, runs one command if one is available, then moves it
        // to the tail unless it was removed during its turn. Decoders take turns with a 500 ns
        // pause between turns.
        while (refRunning.get()) {

            //! Get decoders count
            if (decoders.size > 0) {

                //! Get decoder first index
                val decoder = decoders.peekFirst() ?: continue

                //! Check current avaiable command
                if (decoder.onCommandThreadAvailable()) {

                    //! Perform command
                    decoder.onCommandThreadPerform()
                }

                //! Decoder order for another command present after frist
                synchronized(refLock) { if (decoders.remove(decoder)) decoders.addLast(decoder) }

                //! Command thread sleep
                sleep(0, 500)

            } else {

                //! Check command thread is locked
                if (!refLocked.get()) {

                    //! Log for command thread lock
                    Log.a("LOCK COMMAND THREAD!")
                    // refLocked is set before waiting. addDecoder notifies only when it sees this
                    // flag.
                    Log.a("LOCK COMMAND WAIT START!")

                    //! Lock command thread pool
                    refLocked.set(true)

                    synchronized(refLock) {

                        //! State is waiting for decoders added, unless one arrived before the lock was taken
                        if (decoders.isEmpty()) refLock.wait() else refLocked.set(false)

                    }

                    //! Log for command thread lock
                    Log.a("LOCK COMMAND WAIT END!")
                }
            }
        }
    }

    /*
    *   Decoder
    * -------------------------------------------------------------------------------- */
    fun addDecoder(decoder: AVADecoder) {

        // ! Check for overlaped
        synchronized(refLock) {
            if (!decoders.contains(decoder)) {

                // ! Add decoder
                decoders.addLast(decoder)
            }
        }

        // ! If stored decoder is 1 and command thread is locked, unlock for addDecoder
        if (decoders.size == 1) {

            // ! Check command is locked
            if (refLocked.get()) {

                // ! Log for command thread unlock
                Log.a("UNLOCK COMMAND THREAD!")
                // Notifies only when the first decoder arrives in an empty deque. With more
                // decoders present, the loop is not waiting.
                Log.a("UNLOCK COMMAND NOTIFY START!")

                // ! Unlock command thread for added
                synchronized(refLock) {

                    // ! Notify synchronize
                    refLock.notify()
                }

                // ! Command thread unlock end
                refLocked.set(false)

                // ! log for comman thread unlock
                Log.a("UNLOCK COMMAND NOTIFY END!")

            }

        }

    }

    /**
     * Removing an absent decoder does nothing.
     */
    fun removeDecoder(decoder: AVADecoder) {
        synchronized(refLock) {
            if (decoders.contains(decoder)) {
                decoders.remove(decoder)
            }
        }
    }

}
