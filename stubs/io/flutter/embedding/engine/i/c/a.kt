// Stand-in for the Flutter engine's activity-aware plug-in interface (host program).
package io.flutter.embedding.engine.i.c

interface a {
    fun onAttachedToActivity(binding: c)
    fun onDetachedFromActivityForConfigChanges()
    fun onReattachedToActivityForConfigChanges(binding: c)
    fun onDetachedFromActivity()
}
