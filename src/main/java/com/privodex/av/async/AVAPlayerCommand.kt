/*
 * Holds one command for an asynchronous player as an immutable type and code, a mutable option map
 * and an optional completion action. The companion's getCommand overloads only forward to the
 * constructor, one of them with no completion. Callback is the interface through which a built
 * command is handed on. runCompletion runs the stored action and does nothing when none was given.
 */
package com.privodex.av.async

import com.privodex.lang.OptionMap

class AVAPlayerCommand {

    enum class Type {
        CONTROL_PLAY_PAUSE,
        CONTROL_SEEK,
        CHANGE_SET,
        CHANGE_UPDATE,
        REFRESH_FRAME,
        REFRESH_PASSRANGE,
        GET_CACHING_BITMAP
    }

    interface Callback {
        fun onCommanded(command: AVAPlayerCommand)
    }

    companion object {
        fun getCommand(type: Type, code: String, data: OptionMap?): AVAPlayerCommand = AVAPlayerCommand(type, code, data, null)
        fun getCommand(type: Type, code: String, data: OptionMap?, completion: Runnable?): AVAPlayerCommand = AVAPlayerCommand(type, code, data, completion)
    }

    val type: Type
    val code: String
    var data: OptionMap?
    private var completion: Runnable? = null

    constructor(type: Type, code: String, data: OptionMap?, completion: Runnable?) {
        // A null map becomes an empty OptionMap, so data starts non-null; a given map is passed to
        // the OptionMap constructor rather than stored directly.
        this.data = if (data == null) OptionMap() else OptionMap(data)
        this.type = type
        this.code = code
        this.completion = completion
    }

    fun runCompletion() {
        completion?.run()
    }

}
