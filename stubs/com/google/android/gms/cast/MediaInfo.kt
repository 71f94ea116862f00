// Stand-in for the Cast media info and its builder.
package com.google.android.gms.cast

class MediaInfo private constructor(private val id: String) {
    internal var url: String? = null
    internal var streamType = STREAM_TYPE_BUFFERED
    private var metadata: k_2? = null
    internal var tracks = listOf<MediaTrack>()

    fun k() = id
    fun r() = metadata

    class a(id: String) {
        private val info = MediaInfo(id)

        fun b(url: String) { info.url = url }
        fun e(streamType: Int) { info.streamType = streamType }
        fun d(metadata: k_2) { info.metadata = metadata }
        fun c(tracks: List<MediaTrack>) { info.tracks = tracks }
        fun a() = info
    }

    companion object {
        const val STREAM_TYPE_BUFFERED = 1
        const val STREAM_TYPE_LIVE = 2
    }
}
