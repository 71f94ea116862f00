// Stand-in for the Cast framework's session: c() its id.
package com.google.android.gms.cast.framework

abstract class q internal constructor(private val id: String) {
    fun c() = id
}
