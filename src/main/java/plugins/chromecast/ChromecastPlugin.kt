/*
 * Bridges Flutter and the Cast framework: CastMessages.CastApi calls from Dart arrive here and are
 * passed on to sessionManager, mediaRouter and the object each call reads back as
 * remoteMediaClient, while results go back to Dart as maps over two event streams. The discovery
 * stream carries route insert, update and remove events from MediaRouterCallback. The events
 * stream carries session maps from SessionListener, notifySessionChanged and sendSessionState, and
 * playback maps from PlaybackStatusCallback. Both sinks are null while Dart has no listener, so
 * every send checks them first. onAttachedToEngine must run before any other member, since it
 * fills the lateinit fields they read.
 */
package plugins.chromecast

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log

import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.media.i_2
import com.google.android.gms.cast.framework.q
import com.google.android.gms.cast.framework.r
import com.google.android.gms.cast.framework.s
import com.google.android.gms.cast.k_2

import e.o.m.a0
import e.o.m.m_2
import e.o.m.n_2
import e.o.m.v

import k.a.d.a.c

private const val tag: String = "[CHROMECAST]"

class ChromecastPlugin : io.flutter.embedding.engine.i.a, io.flutter.embedding.engine.i.c.a, CastMessages.CastApi {

    /**
     * Set by the onListen handlers in onAttachedToEngine and cleared by onCancel; null means no
     * Dart listener, and messages are dropped while it is null.
     */
    private var eventSink: c.b? = null
    private var discoverySink: c.b? = null
    /**
     * Created for each selected route in MediaRouterCallback.i; released and set back to null in
     * MediaRouterCallback.l or on engine detach.
     */
    private var routeController: a0? = null
    /**
     * Set only in onAttachedToActivity and onReattachedToActivityForConfigChanges;
     * openExpandedControls throws if neither has run yet.
     */
    private lateinit var activity: Activity
    private lateinit var context: Context
    private lateinit var mediaRouter: n_2
    private lateinit var sessionManager: r
    private lateinit var mediaRouteSelector: m_2
    private lateinit var discoveryChannel: c
    private lateinit var eventChannel: c
    /**
     * One instance of each callback is kept, so the same object is used when registering and in
     * the later calls in stopDiscovery and onDetachedFromEngine.
     */
    private val sessionListener: SessionListener = SessionListener()
    private val playbackStatusCallback = PlaybackStatusCallback()
    private val mediaRouterCallback = MediaRouterCallback()

    /**
     * Receives session callbacks from sessionManager after registration in onAttachedToEngine;
     * only f, k, o and h act, and the rest log or do nothing.
     */
    private inner class SessionListener : s<q> {
        override fun m(session: q, error: Int) {
            Log.d(tag, "Session resume failed " + error)
        }

        override fun d(session: q, reason: Int) {
            Log.d(tag, "Session Suspended")
        }

        override fun k(session: q, wasSuspended: Boolean) {
            Log.d(tag, "Session resumed " + wasSuspended)
            // On resume the current state is pushed again, so Dart sees an active session without
            // having to call notifySessionChanged.
            sendSessionState()
        }

        override fun f(session: q, error: Int) {
            // Reports an inactive session with no device; it is the only callback in this listener
            // that sends an inactive state.
            eventSink?.success(mapOf("session" to mapOf("active" to false, "device" to null)))
        }

        override fun e(session: q, sessionId: String) {

        }

        override fun o(session: q) {
            // If no cast session remains, the callback is simply not passed to M.
            val remoteMediaClient = sessionManager.d()?.r()
            remoteMediaClient?.M(playbackStatusCallback)
        }

        override fun h(session: q, sessionId: String) {
            // Passes playbackStatusCallback to C, the same call sendSessionState makes, so status
            // events start for this session.
            var remoteMediaClient = sessionManager.d()!!.r()!!
            remoteMediaClient.C(playbackStatusCallback)
        }

        override fun n(session: q) {

        }

        override fun j(session: q, error: Int) {

        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: io.flutter.embedding.engine.i.a.b) {
        context = flutterPluginBinding.a()
        // The session manager and media router both come from the binding's context, so they exist
        // before any channel handler or Dart call can reach them.
        sessionManager = com.google.android.gms.cast.framework.b.e(flutterPluginBinding.a()).c()
        sessionManager.a(sessionListener)
        mediaRouter = n_2.j(flutterPluginBinding.a())

        val builder = m_2.a()
        // Routes are filtered by the remote playback category, and startDiscovery passes this
        // selector.
        builder.b("android.media.intent.category.REMOTE_PLAYBACK")
        mediaRouteSelector = builder.d();

        discoveryChannel = c(flutterPluginBinding.b(), "flutter.io/chromecast/discovery")
        discoveryChannel.d(object : c.d_2 {
            override fun onCancel(arguments: Any?) {
                discoverySink = null
            }

            override fun onListen(arguments: Any?, sink: c.b) {
                discoverySink = sink
            }

        })

        eventChannel = c(flutterPluginBinding.b(), "flutter.io/chromecast/events")
        eventChannel.d(object : c.d_2 {
            override fun onCancel(arguments: Any?) {
                eventSink = null
            }

            override fun onListen(arguments: Any?, sink: c.b) {
                // Sending state right after storing the sink gives a new listener the current
                // session at once instead of waiting for the next change.
                this@ChromecastPlugin.eventSink = sink

                Log.d(tag, "Setting sink")
                sendSessionState()
            }
        })

        // Registered last, so Dart calls can only arrive after every lateinit field set above.
        CastMessages.CastApi.setup(flutterPluginBinding.b(), this)
    }

    override fun onAttachedToActivity(binding: io.flutter.embedding.engine.i.c.c) {
        Log.d(tag, "Attached to activity")
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {

    }

    override fun onDetachedFromActivity() {

    }

    /**
     * Reverses the attach-time setup: the session listener, the router callback, any open route
     * controller, then the discovery handler.
     */
    override fun onDetachedFromEngine(binding: io.flutter.embedding.engine.i.a.b) {
        discoverySink = null
        sessionManager.f(sessionListener)
        mediaRouter.s(mediaRouterCallback)
        if (routeController != null) {
            routeController!!.j()
            routeController = null
        }

        discoveryChannel.d(null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: io.flutter.embedding.engine.i.c.c) {
        Log.d(tag, "Reattached to activity")
        activity = binding.activity
    }

    override fun getPosition(): Double {
        return getCurrentPosition()
    }

    override fun seek(position: Long) {
        seekTo(position)
    }

    override fun stopDiscovery() {
        mediaRouter.s(mediaRouterCallback)
    }

    override fun pause() {
        val castSession = sessionManager.d()
        val remoteMediaClient = castSession?.r()
        remoteMediaClient?.v()
    }

    override fun disconnect(): Boolean {
        return endSession()
    }

    override fun selectDevice(uniqueID: String, result: CastMessages.Result<Boolean>?) {
        Log.d(tag, "DEVICE SELECTED currentsession is ${sessionManager.e()}")
        if (sessionManager.e() != null) {
            // End any existing session before selecting the new device
            sessionManager.c(false)
        }

        // Compares against the l() value that buildRouteMap sends as uniqueID, so an ID Dart
        // received on the discovery stream can be selected here.
        val routeInfo = mediaRouter.m().firstOrNull { route ->
            route.l() == uniqueID
        }

        // An unknown ID is reported through result as an error. When the route is found, it is
        // selected and true is answered.
        if (routeInfo == null) {
            result?.error(Throwable("Route can't be found"))
        } else {
            routeInfo.J()
            result?.success(true)
        }
    }

    override fun notifySessionChanged() {
        val session = sessionManager.e()
        val castSession = sessionManager.d()
        val castDevice = castSession?.q()

        // Unlike sendSessionState, this also sends when there is no session, with active false and
        // a null device.
        eventSink?.success(mapOf("session" to
                mapOf(
                        "active" to (session != null),
                        "device" to castDevice?.buildDeviceMap()
                )))

        val remoteMediaClient = sessionManager.d()?.r()
        // A status request follows, which makes PlaybackStatusCallback send playback state after the
        // session event.
        remoteMediaClient?.F()
    }

    override fun loadMediaQueue(mediaQueue: List<CastMessages.MediaMessage>, startIndex: Long, startPosition: Long) {
        loadMedia(mediaQueue, startIndex, startPosition);
    }

    override fun stopPlayback() {
        val castSession = sessionManager.d()
        val remoteMediaClient = castSession?.r()
        remoteMediaClient?.x()
    }

    override fun startDiscovery() {
        Log.d(tag, "Start discovery ${mediaRouter.m()}")
        // Adds mediaRouterCallback with the selector built on attach; stopDiscovery and
        // onDetachedFromEngine pass the same callback to s.
        mediaRouter.b(mediaRouteSelector, mediaRouterCallback, 1)
    }

    override fun openControls(position: Long) {
        openExpandedControls(position)
    }

    private fun sendSessionState() {
        Log.d(tag, "Current session ${sessionManager.e()?.c()}")
        Log.d(tag, "Current cast session ${sessionManager.d()?.c()}")
        Log.d(tag, "Current cast session, event sink is $eventSink")

        // Both the cast session and its device must exist, or nothing is sent; inactive states
        // come only from SessionListener.f and notifySessionChanged.
        val castSession = sessionManager.d() ?: return
        val castDevice = sessionManager.d()?.q() ?: return
        val remoteMediaClient = castSession.r()
        // The playback callback is attached before the session event is sent, so the F() call
        // below leads to a playback map after the session map.
        remoteMediaClient?.C(playbackStatusCallback)
        eventSink?.success(mapOf("session" to mapOf("active" to true, "device" to castDevice.buildDeviceMap())))
        castSession.r()?.F()
    }

    private fun n_2.h_2.buildRouteMap(): Map<String, *> {
        // Routes supply no address or port here, so fixed values fill those keys; modelName and
        // statusText both take e(), and deviceID and uniqueID both take l().
        return mapOf(
                "ipAddress" to "::1",
                "servicePort" to 0,
                "deviceID" to this.l(),
                "friendlyName" to this.n(),
                "modelName" to this.e(),
                "status" to this.c(),
                "uniqueID" to this.l(),
                "statusText" to this.e(),
        )
    }

    /**
     * Unlike buildRouteMap, the address and port come from the device itself, while status is
     * fixed at 2 and statusText is empty.
     */
    private fun CastDevice.buildDeviceMap(): Map<String, *> {
        return mapOf(
                "ipAddress" to this.n().hostAddress,
                "servicePort" to this.p(),
                "deviceID" to this.i(),
                "friendlyName" to this.k(),
                "modelName" to this.o(),
                "status" to 2,
                "uniqueID" to this.i(),
                "statusText" to ""
        )
    }

    /**
     * position is not used; the activity is started from the stored activity using the plugin
     * context.
     */
    fun openExpandedControls(position: Long) {
        activity.startActivity(Intent(context, ExpandedControlsActivity::class.java))
    }

    /**
     * Passes true to c, where selectDevice passes false before switching devices; the answer is
     * true whatever happens.
     */
    fun endSession(): Boolean {
        sessionManager.c(true)
        return true
    }

    fun getCurrentPosition(): Double {
        var castSession = sessionManager.d()
        var remoteMediaClient = castSession?.r()
        // With no session or client the position is 0; otherwise A() is divided by 1000.0, so
        // 12500 becomes 12.5.
        var position = remoteMediaClient?.k()?.A() ?: 0
        return (position / 1000.0)
    }

    fun seekTo(newPosition: Long) {
        val builder = com.google.android.gms.cast.o_2.a()
        // The inverse scale of getCurrentPosition: seek(30) passes 30000 to the builder.
        builder.d(newPosition * 1000)
        builder.e(com.google.android.gms.cast.o_2.RESUME_STATE_PLAY);
        val options = builder.a()
        val castSession = sessionManager.d()
        val remoteMediaClient = castSession?.r()
        remoteMediaClient?.I(options)

    }

    fun loadMedia(mediaQueue: List<CastMessages.MediaMessage>, startIndex: Long, startPosition: Long) {
        val castSession = sessionManager.d()
        val remoteMediaClient = castSession?.r()
        // Only messages that pass the id and source check below are added, so indexes here can
        // differ from those in mediaQueue.
        val queueItems = ArrayList<com.google.android.gms.cast.n_2>(0)

        for (mediaMessage in mediaQueue) {
            val metadata = k_2(k_2.MEDIA_TYPE_MOVIE)
            // Missing text fields become empty strings rather than being left out.
            metadata.q("com.google.android.gms.cast.metadata.TITLE", mediaMessage.title ?: "")
            metadata.q("com.google.android.gms.cast.metadata.ALBUM_TITLE", mediaMessage.album ?: "")
            metadata.q("com.google.android.gms.cast.metadata.ARTIST", mediaMessage.author ?: "")
            val image = com.google.android.gms.common.k.a(Uri.parse(mediaMessage.imageURL))
            metadata.i(image)

            // Each subtitle track gets its list position as its ID, 0, 1, 2 and so on; with no
            // subtitles the list is empty.
            val tracks : List<MediaTrack> = mediaMessage.subtitles?.mapIndexed { index, track ->
                val mediaTrackBuilder = MediaTrack.a(index.toLong(), MediaTrack.TYPE_TEXT)
                mediaTrackBuilder.c("text/vtt")
                mediaTrackBuilder.d(track.language)
                mediaTrackBuilder.e(track.name)
                mediaTrackBuilder.b(track.url)
                mediaTrackBuilder.a()
            } ?: listOf<MediaTrack>()


            val mediaId = mediaMessage.id
            val videoSource = mediaMessage.videoSource

            // Messages without an id or video source are skipped, and startIndex then indexes the
            // shortened list: if the first of three is skipped, startIndex 1 picks the third
            // message.
            if (mediaId == null || videoSource == null) {
                continue;
            }

            val mediaInfoBuilder = MediaInfo.a(mediaId);

            mediaInfoBuilder.b(videoSource)

            // live must be non-null for every message that reaches this point, or the !! throws.
            val isLiveStream = mediaMessage.live!!
            val streamType = if (isLiveStream) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED

            mediaInfoBuilder.e(streamType)
            mediaInfoBuilder.d(metadata)
            mediaInfoBuilder.c(tracks)

            val mediaInfo = mediaInfoBuilder.a()
            val mediaQueueItemBuilder = com.google.android.gms.cast.n_2.a(mediaInfo)

            mediaQueueItemBuilder.b(true)
            mediaQueueItemBuilder.c(20.0)
            queueItems.add(mediaQueueItemBuilder.a())
        }

        // The builder list becomes an array for z, and startIndex is narrowed to Int.
        val queueArray = queueItems.toArray(arrayOfNulls<com.google.android.gms.cast.n_2>(queueItems.size))
        remoteMediaClient?.z(queueArray, startIndex.toInt(), 0, startPosition, p.a.c());
    }

    /**
     * Builds the playback map for the events stream; g runs on status updates and returns early
     * when there is no sink, session or client.
     */
    private inner class PlaybackStatusCallback : i_2.a() {
        override fun g() {
            if (eventSink == null) {
                return
            }

            sessionManager.d() ?: return
            val castSession = sessionManager.d()
            val remoteMediaClient = castSession?.r() ?: return
            var currentItem: Any? = null

            // currentItem stays null unless media with metadata is present; imageURL takes the
            // first entry of l(), or null when there is none.
            if (remoteMediaClient.j()?.r() != null) {
                val mediaInfo = remoteMediaClient.j()!!
                Log.d(tag, "onStatusUpdated ${mediaInfo.k()}")

                val mediaMetadata = remoteMediaClient.j()?.r()!!

                val img =
                        mediaMetadata.l().firstOrNull()?.j()?.toString()

                currentItem = mapOf(
                        "id" to mediaInfo.k(),
                        "title" to mediaMetadata.n("com.google.android.gms.cast.metadata.TITLE"),
                        "imageURL" to img,
                        "album" to mediaMetadata.n("com.google.android.gms.cast.metadata.ALBUM_TITLE"),
                        "author" to mediaMetadata.n("com.google.android.gms.cast.metadata.ARTIST"),
                )
            }

            // duration is scaled by 1000.0 as in getCurrentPosition, so 90000 becomes 90.0.
            val message: Map<String, Any?> = mapOf(

                    "playbackState" to mapOf(
                            "playing" to remoteMediaClient.t(),
                            "paused" to remoteMediaClient.s(),
                            "loading" to (remoteMediaClient.p() || remoteMediaClient.r()),
                            "idle" to (remoteMediaClient.h() != 0),
                            "duration" to remoteMediaClient.n() / 1000.0
                    ),
                    "currentItem" to currentItem
            )

            eventSink!!.success(message)
        }

    }

    /**
     * Turns router callbacks into discovery events, with d as insert, e and f as update and g as
     * remove; l and i manage routeController instead.
     */
    private inner class MediaRouterCallback : n_2.a() {
        /**
         * The event is dropped when Dart is not listening, so routes found before onListen are
         * never sent again.
         */
        private fun notifyDiscovery(route: n_2.h_2, action: String) {
            if (discoverySink == null) {
                return
            }

            discoverySink!!.success(mapOf("discovery" to mapOf("device" to route.buildRouteMap(), "action" to action)))
        }

        override fun d(router: n_2, route: n_2.h_2) {
            notifyDiscovery(route, "insert")
        }

        override fun e(router: n_2, route: n_2.h_2) {
            notifyDiscovery(route, "update")
        }

        override fun g(router: n_2, route: n_2.h_2) {
            notifyDiscovery(route, "remove")
        }

        override fun l(router: n_2, route: n_2.h_2, reason: Int) {
            if (routeController != null) {
                routeController!!.j()
                routeController = null
            }

        }

        override fun f(router: n_2, route: n_2.h_2) {
            notifyDiscovery(route, "update")
        }

        override fun i(router: n_2, route: n_2.h_2, reason: Int) {

            // The session event is sent from the controller's callback b using the route map, not
            // a device map, so its ipAddress and servicePort hold the fixed values.
            routeController = a0(context, route)

            routeController?.m(null, object : a0.e_2() {
                override fun b(data: Bundle, sessionId: String, sessionInfo: v?) {
                    eventSink?.success(mapOf("session" to
                            mapOf(
                                    "active" to true,
                                    "device" to route.buildRouteMap()
                            )))
                }
            })
        }
    }
}
