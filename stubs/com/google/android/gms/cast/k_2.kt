// Stand-in for Cast media metadata: string values by key, and images.
package com.google.android.gms.cast

import com.google.android.gms.common.k.a

class k_2(internal val mediaType: Int) {
    private val values = HashMap<String, String>()
    private val images = ArrayList<a>()

    fun q(key: String, value: String) { values[key] = value }
    fun n(key: String) = values[key]
    fun i(image: a) { images.add(image) }
    fun l(): List<a> = images

    companion object {
        const val MEDIA_TYPE_MOVIE = 1
    }
}
