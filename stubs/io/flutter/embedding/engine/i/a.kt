// Stand-in for the Flutter engine's plug-in interface (host program), with its engine binding.
package io.flutter.embedding.engine.i

import android.content.Context

interface a {
    fun onAttachedToEngine(flutterPluginBinding: b)
    fun onDetachedFromEngine(binding: b)

    /** The engine binding: a() the application context, b() the messenger. */
    class b(private val context: Context, private val messenger: k.a.d.a.b) {
        fun a() = context
        fun b() = messenger
    }
}
