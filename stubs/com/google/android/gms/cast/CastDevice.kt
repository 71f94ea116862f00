// Stand-in for a Cast device, made from a route's entry in the device setting: id, name, model, host:port.
package com.google.android.gms.cast

import java.net.InetAddress

class CastDevice internal constructor(private val fields: List<String>) {
    fun i() = fields[0]
    fun k() = fields[1]
    fun o() = fields[2]
    fun n(): InetAddress = InetAddress.getByName(fields[3].substringBeforeLast(':'))
    fun p() = fields[3].substringAfterLast(':').toInt()
}
