// Stand-in for the Cast framework's remote media client, with the device's player behind it. A loaded queue
// buffers until the main looper's next turn, then plays its start item from the start position, the position
// moving on with the clock while playing; every change calls the callbacks. The stand-in device preloads nothing
// and knows no durations (0).
package com.google.android.gms.cast.framework.media

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.cast.n_2
import com.google.android.gms.cast.o_2
import p.a.c

class i_2 internal constructor() {
    abstract class a {
        open fun g() {}
    }

    /** The media status: A() the position in ms. */
    inner class Status internal constructor() {
        fun A() = positionMs + if (playing) SystemClock.uptimeMillis() - since else 0
    }

    private val callbacks = LinkedHashSet<a>()
    private val player = Handler(Looper.getMainLooper())
    internal var items: Array<out n_2?> = emptyArray()
    private var index = 0
    private var positionMs = 0L
    private var since = 0L
    private var playing = false
    private var buffering = false
    private var idleReason = 0

    fun C(callback: a) { callbacks.add(callback) }
    fun M(callback: a) { callbacks.remove(callback) }

    /**
     * repeatMode and customData are ignored and nothing is returned, where the Cast client sends
     * both and returns a PendingResult.
     */
    fun z(items: Array<out n_2?>, startIndex: Int, repeatMode: Int, positionMs: Long, customData: c?) {
        this.items = items
        index = startIndex
        change(positionMs, playing = false, buffering = true)
        player.post { change(positionMs, playing = true) }
    }

    fun v() = change(k().A(), playing = false)
    fun x() = change(0, playing = false, idleReason = 2)
    fun I(options: o_2) = change(options.position, options.resumeState == o_2.RESUME_STATE_PLAY || playing)
    fun F() = callbacks.toList().forEach { it.g() }

    fun k() = Status()
    fun j() = items.getOrNull(index)?.info
    fun t() = playing
    fun s() = !playing && !buffering && idleReason == 0 && j() != null
    fun p() = false
    fun r() = buffering
    fun h() = idleReason
    fun n() = 0L

    private fun change(positionMs: Long, playing: Boolean, buffering: Boolean = false, idleReason: Int = 0) {
        player.removeCallbacksAndMessages(null)
        this.positionMs = positionMs
        since = SystemClock.uptimeMillis()
        this.playing = playing
        this.buffering = buffering
        this.idleReason = idleReason
        F()
    }
}
