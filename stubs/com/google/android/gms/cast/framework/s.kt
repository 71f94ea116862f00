// Stand-in for the Cast framework's session listener.
package com.google.android.gms.cast.framework

interface s<T : q> {
    fun n(session: T)
    fun h(session: T, sessionId: String)
    fun j(session: T, error: Int)
    fun o(session: T)
    fun f(session: T, error: Int)
    fun e(session: T, sessionId: String)
    fun k(session: T, wasSuspended: Boolean)
    fun m(session: T, error: Int)
    fun d(session: T, reason: Int)
}
