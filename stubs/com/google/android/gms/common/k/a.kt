// Stand-in for a Cast web image: j() its url.
package com.google.android.gms.common.k

import android.net.Uri

class a(private val url: Uri) {
    fun j() = url
}
