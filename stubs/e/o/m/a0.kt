// Stand-in for androidx.mediarouter's remote playback client of a route: m() starts a session, j() releases it.
package e.o.m

import android.content.Context
import android.os.Bundle
import java.util.UUID

class a0(context: Context, private val route: n_2.h_2) {
    abstract class e_2 {
        open fun b(data: Bundle, sessionId: String, sessionInfo: v?) {}
    }

    private var released = false

    fun m(extras: Bundle?, callback: e_2) {
        if (!released) callback.b(extras ?: Bundle(), route.l() + "/" + UUID.randomUUID(), v())
    }

    fun j() {
        released = true
    }
}
