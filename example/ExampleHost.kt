// The start: stands in for the Flutter host. It attaches ChromecastPlugin as the engine does, listens on both event
// channels, and calls each CastApi method through the messenger as a Dart user would, printing replies and events.
import android.app.Activity
import android.os.Looper
import io.flutter.embedding.engine.i.a
import io.flutter.embedding.engine.i.c.c
import k.a.d.a.b
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import plugins.chromecast.ChromecastPlugin
import plugins.chromecast.ExpandedControlsActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        // The router stub reads this on every rescan: ";" separates devices, each
        // "id,name,model,host:port", and the ids tv and hub are what selectDevice takes.
        System.setProperty("chromecast.devices", "tv,Living Room,Chromecast,127.0.0.1:8009;hub,Kitchen,Nest Hub,127.0.0.1:8010")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val messenger = b()
        val plugin = ChromecastPlugin()
        // This puts the CastApi and channel handlers on the messenger; a send to a channel without
        // a handler is dropped with no reply, so it must come before any call.
        plugin.onAttachedToEngine(a.b(activity.applicationContext, messenger))
        plugin.onAttachedToActivity(c(activity))
        for (channel in listOf("discovery", "events")) {
            // Every event the plug-in pushes comes through this reply, so the lambda prints all of
            // them, not one answer.
            messenger.send("flutter.io/chromecast/$channel", mapOf("method" to "listen", "arguments" to channel)) {
                println("$channel: $it")
            }
        }
        // Each reply is a map, {result: …} or {error: message}.
        fun call(method: String, vararg args: Any?) =
            messenger.send("dev.flutter.pigeon.CastApi.$method", args.toList()) { println("$method -> $it") }
        // Posted work, such as the router's one-second rescan and the queued media's start, runs
        // only as this advances the main looper's clock.
        fun wait(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

        call("startDiscovery")
        call("selectDevice", "tv")
        call("notifySessionChanged")
        val media = "http://127.0.0.1:8000"
        // Start index 0 and start position 30000 arrive as Integers and become Longs through
        // long() in CastMessages.
        call("loadMediaQueue", listOf(1, 2).map {
            mapOf("id" to "$it", "title" to "Episode $it", "album" to "Season 1", "author" to "Studio",
                "imageURL" to "$media/$it.jpg", "videoSource" to "$media/$it.mp4", "live" to false,
                "subtitles" to listOf(mapOf("language" to "en", "name" to "English", "url" to "$media/$it.vtt")))
        }, 0, 30000)
        wait(5)
        call("getPosition")
        call("seek", 90)
        call("pause")
        call("stopPlayback")
        call("openControls", 0)
        // Under Robolectric, openControls only records the started intent; building the activity
        // from it is what shows the controls.
        Robolectric.buildActivity(ExpandedControlsActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        call("disconnect")
        call("stopDiscovery")
    }
}
