// Stand-in for the Cast framework's cast session: q() its device, r() its remote media client.
package com.google.android.gms.cast.framework

import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.media.i_2
import java.util.UUID

class CastSession internal constructor(private val device: CastDevice) : q(UUID.randomUUID().toString()) {
    private val client = i_2()

    fun q() = device

    fun r() = client
}
