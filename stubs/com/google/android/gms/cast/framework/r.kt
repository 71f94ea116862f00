// Stand-in for the Cast framework's session manager: the current cast session and the session listeners.
package com.google.android.gms.cast.framework

import com.google.android.gms.cast.CastDevice
import e.o.m.n_2

class r internal constructor() {
    private val listeners = ArrayList<s<q>>()
    private var session: CastSession? = null

    fun a(listener: s<q>) {
        listeners.add(listener)
    }

    fun f(listener: s<q>) {
        listeners.remove(listener)
    }

    fun d() = session

    fun e(): q? = session

    /**
     * stopCasting is ignored here, while in the Cast framework true also stops the receiver app.
     */
    fun c(stopCasting: Boolean) {
        val ending = session ?: return
        listeners.forEach { it.o(ending) }
        session = null
        listeners.forEach { it.f(ending, 0) }
    }

    internal fun start(route: n_2.h_2) {
        c(false)
        val starting = CastSession(CastDevice(route.fields))
        listeners.forEach { it.n(starting) }
        session = starting
        listeners.forEach { it.h(starting, starting.c()) }
    }
}
