// Stand-in for the Flutter engine's activity binding (host program).
package io.flutter.embedding.engine.i.c

class c(val activity: android.app.Activity)
