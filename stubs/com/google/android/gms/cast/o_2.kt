// Stand-in for Cast seek options and their builder.
package com.google.android.gms.cast

class o_2 private constructor() {
    internal var position = 0L
    internal var resumeState = 0

    class a {
        private val options = o_2()

        fun d(position: Long) { options.position = position }
        fun e(resumeState: Int) { options.resumeState = resumeState }
        fun a() = options
    }

    companion object {
        const val RESUME_STATE_PLAY = 1
    }
}
