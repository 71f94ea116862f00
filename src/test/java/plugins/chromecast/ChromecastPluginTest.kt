/*
 * Tests ChromecastPlugin only through the stub messenger, the way Dart would. Most tests call
 * attach, which binds engine and activity, listens on both event channels and starts discovery;
 * they then send CastApi calls and check the replies and the events collected in order. Time moves
 * only when pass idles the main looper, which runs the router's one-second rescans and the
 * player's posted start. Device lists come from a system property that the tests rewrite to add,
 * change or remove routes.
 */
package plugins.chromecast

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.cast.framework.b
import io.flutter.embedding.engine.i.a
import io.flutter.embedding.engine.i.c.c
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChromecastPluginTest {
    private val messenger = k.a.d.a.b()
    private val plugin = ChromecastPlugin()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val discovery = ArrayList<Any?>()
    private val events = ArrayList<Any?>()

    init {
        // Two devices, so the first rescan inserts TV and then Hub.
        devices("tv,TV,Chromecast,127.0.0.1:8009;hub,Hub,Nest,127.0.0.1:8010")
    }

    private fun devices(setting: String) = System.setProperty("chromecast.devices", setting)

    /**
     * Lets nested event maps be read as it["a"]["b"]; a null anywhere stays null.
     */
    private operator fun Any?.get(key: String): Any? = (this as Map<String, *>?)?.get(key)

    private fun listen(channel: String, into: MutableList<Any?>) =
        messenger.send("flutter.io/chromecast/$channel", mapOf("method" to "listen", "arguments" to null)) { into += it }

    /**
     * The reply map has one key, result or error, and values.single() returns its value either
     * way; with no handler, or an answer that comes later, this returns null.
     */
    private fun call(method: String, vararg args: Any?): Any? {
        var reply: Any? = null
        messenger.send("dev.flutter.pigeon.CastApi.$method", args.toList()) { reply = (it as Map<*, *>).values.single() }
        return reply
    }

    private fun pass(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * startDiscovery is sent after both listeners exist, so the first inserts are captured.
     */
    private fun attach() {
        plugin.onAttachedToEngine(a.b(activity.applicationContext, messenger))
        plugin.onAttachedToActivity(c(activity))
        listen("discovery", discovery)
        listen("events", events)
        call("startDiscovery")
    }

    /**
     * A null id also gives a null videoSource, which the queue test uses for an item that must be
     * dropped; subtitle names equal their languages.
     */
    private fun media(id: String?, vararg subtitles: String) = mapOf("id" to id, "title" to "Title $id",
        "imageURL" to "", "videoSource" to id?.let { "http://127.0.0.1/$it.mp4" }, "live" to false,
        "subtitles" to subtitles.map { mapOf("language" to it, "name" to it, "url" to "") })

    /**
     * The pass lets the player's posted start run; the result is the stub media client of the
     * session the tv selection started, and !! fails if no session exists.
     */
    private fun playing() = attach().let {
        call("selectDevice", "tv")
        call("loadMediaQueue", listOf(media("1"), media(null), media("2", "en", "fr")), 0, 0)
        pass(1)
        b.e(activity).c().d()!!.r()
    }

    @Test
    fun castApiAnswersThroughMessengerOnlyAfterAttach() {
        // No handlers exist yet, so the message is dropped and call returns null.
        assertEquals(null, call("getPosition"))
        attach()
        assertEquals(0.0, call("getPosition"))
    }

    @Test
    fun discoveryFollowsDeviceSettingUntilStopped() {
        attach()
        // The rescan removes missing ids before updating changed ones, so Hub is removed before TV
        // becomes "TV 2".
        devices("tv,TV 2,Chromecast,127.0.0.1:8009")
        pass(1)
        assertEquals(listOf("insert TV", "insert Hub", "remove Hub", "update TV 2"),
            discovery.map { it["discovery"].let { d -> "${d["action"]} ${d["device"]["friendlyName"]}" } })
        call("stopDiscovery")
        // Five seconds with an empty setting and no new events shows that rescans stopped after
        // stopDiscovery.
        devices("")
        pass(5)
        assertEquals(4, discovery.size)
    }

    @Test
    fun selectDeviceStartsSessionOrAnswersUnknownId() {
        attach()
        // An unknown id replies with the error message and starts no session, so no event is sent.
        assertEquals("Route can't be found", call("selectDevice", "nope"))
        assertEquals(listOf<Any?>(), events)
        assertEquals(true, call("selectDevice", "tv"))
        assertEquals(listOf(true, "tv"), events.last()["session"].let { listOf(it["active"], it["device"]["uniqueID"]) })
    }

    @Test
    fun detachStopsDiscoveryEvents() {
        plugin.onAttachedToEngine(a.b(activity.applicationContext, messenger))
        // After detaching, the messages below find no handlers and nothing arrives.
        plugin.onDetachedFromEngine(a.b(activity.applicationContext, messenger))
        listen("discovery", discovery)
        call("startDiscovery")
        assertEquals(listOf<Any?>(), discovery)
    }

    @Test
    fun lateListenerAndNotifyGetSessionThenStatus() {
        // No activity is attached here, yet selectDevice still answers true.
        plugin.onAttachedToEngine(a.b(activity.applicationContext, messenger))
        call("startDiscovery")
        assertEquals(true, call("selectDevice", "hub"))
        val late = ArrayList<Any?>()
        listen("events", late)
        assertEquals(listOf("127.0.0.1", 8010), late[0]["session"]["device"].let { listOf(it["ipAddress"], it["servicePort"]) })
        call("notifySessionChanged")
        // The expectation is session, playbackState, session, playbackState: one pair when
        // listening starts, another after notifySessionChanged.
        assertEquals(listOf("session", "playbackState").let { it + it }, late.map { (it as Map<*, *>).keys.first() })
    }

    @Test
    fun loadMediaQueueDropsItemsAndMakesSubtitleTracks() {
        val client = playing()
        // The item with the null id is dropped, leaving two items: the first has no tracks and the
        // second has tracks 0 and 1 in the order en, fr.
        assertEquals(listOf(listOf(), listOf("0 en", "1 fr")), client.items.map { it!!.info.tracks.map { t -> "${t.id} ${t.language}" } })
        assertEquals(listOf(true, "Title 1"), events.last().let { listOf(it["playbackState"]["playing"], it["currentItem"]["title"]) })
    }

    @Test
    fun playbackControlsDriveTheDevice() {
        playing()
        call("pause")
        assertEquals(true, events.last()["playbackState"]["paused"])
        call("seek", 90)
        pass(2)
        // 92.0 is 90 plus the 2 seconds passed, so playback must be running after the seek even
        // though it was paused before.
        assertEquals(92.0, call("getPosition"))
        call("stopPlayback")
        assertEquals(true, events.last()["playbackState"]["idle"])
    }

    @Test
    fun disconnectEndsSession() {
        playing()
        assertEquals(true, call("disconnect"))
        assertEquals(mapOf("active" to false, "device" to null), events.last()["session"])
    }

    @Test
    fun expandedControlsShowTitleAndPause() {
        val client = playing()
        call("openControls", 0)
        val controls = Robolectric.buildActivity(ExpandedControlsActivity::class.java,
            shadowOf(activity).nextStartedActivity).setup().get()
        // Child 0 of the stub's layout is the title and child 1 is the play/pause button.
        val views = controls.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        assertEquals("Title 1", (views.getChildAt(0) as TextView).text)
        // A click while playing pauses; the next click seeks to the current position asking to
        // play, so playing turns true again.
        views.getChildAt(1).performClick()
        assertEquals(listOf(false, true), listOf(client.t(), client.s()))
        views.getChildAt(1).performClick()
        assertEquals(true, client.t())
    }
}
