// Stand-in for a Cast media queue item and its builder.
package com.google.android.gms.cast

class n_2 private constructor(internal val info: MediaInfo) {
    internal var autoplay = false
    internal var preloadTime = 0.0

    class a(info: MediaInfo) {
        private val item = n_2(info)

        fun b(autoplay: Boolean) { item.autoplay = autoplay }
        fun c(preloadTime: Double) { item.preloadTime = preloadTime }
        fun a() = item
    }
}
