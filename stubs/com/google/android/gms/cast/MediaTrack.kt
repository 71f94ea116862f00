// Stand-in for a Cast media track and its builder.
package com.google.android.gms.cast

class MediaTrack private constructor(internal val id: Long, internal val type: Int) {
    internal var contentType: String? = null
    internal var language: String? = null
    internal var name: String? = null
    internal var url: String? = null

    class a(id: Long, type: Int) {
        private val track = MediaTrack(id, type)

        fun c(contentType: String) { track.contentType = contentType }
        fun d(language: String?) { track.language = language }
        fun e(name: String?) { track.name = name }
        fun b(url: String?) { track.url = url }
        fun a() = track
    }

    companion object {
        const val TYPE_TEXT = 1
    }
}
