// Stand-in for the Cast framework's cast context (Play services): selecting a media route starts a cast session
// for its device; unselecting the route ends it.
package com.google.android.gms.cast.framework

import android.content.Context
import e.o.m.m_2
import e.o.m.n_2

class b private constructor(private val app: Context) {
    private val sessionManager = r()

    init {
        n_2.j(app).b(m_2.a().d(), object : n_2.a() {
            override fun i(router: n_2, route: n_2.h_2, reason: Int) = sessionManager.start(route)
            override fun l(router: n_2, route: n_2.h_2, reason: Int) = sessionManager.c(false)
        }, 0)
    }

    fun c() = sessionManager

    companion object {
        private var context: b? = null

        /** One cast context per application. */
        @JvmStatic
        fun e(context: Context) = this.context?.takeIf { it.app === context.applicationContext }
            ?: b(context.applicationContext).also { this.context = it }
    }
}
