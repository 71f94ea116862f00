/*
 * Turns each CastApi message from Dart into a call on a CastApi object and sends the answer back.
 * setup puts one handler per method on the messenger: it takes the argument list, turns numbers
 * into Longs with long() and media maps into MediaMessage and SubtitleMessage, calls the api, and
 * replies {result: value} or {error: message}. Methods that return Unit reply {result: null}.
 * selectDevice alone gets the Result itself, so its reply comes whenever the api answers. An
 * exception thrown while decoding or calling, such as a failed cast or a missing argument, becomes
 * an error reply instead of escaping the handler.
 */
package plugins.chromecast

import k.a.d.a.b

/**
 * The messages between Dart and the plug-in. Each CastApi method has the channel
 * "dev.flutter.pigeon.CastApi.<method>": its message is the list of arguments (a media message as a map of its
 * fields), and its reply is {result: …} or {error: …}.
 */
class CastMessages {
    /**
     * A missing key gives a null field, while a value of another type throws a ClassCastException;
     * inside a handler that becomes an error reply.
     */
    class SubtitleMessage(map: Map<*, *>) {
        val language = map["language"] as String?
        val name = map["name"] as String?
        val url = map["url"] as String?
    }

    class MediaMessage(map: Map<*, *>) {
        val id = map["id"] as String?
        val title = map["title"] as String?
        val album = map["album"] as String?
        val author = map["author"] as String?
        val imageURL = map["imageURL"] as String?
        val videoSource = map["videoSource"] as String?
        val live = map["live"] as Boolean?
        val subtitles = (map["subtitles"] as List<*>?)?.map { SubtitleMessage(it as Map<*, *>) }
    }

    /**
     * Only selectDevice receives one; error() sends just the throwable's message, so a throwable
     * without a message replies {error: null}.
     */
    interface Result<in T> {
        fun success(result: T)
        fun error(error: Throwable)
    }

    interface CastApi {
        fun getPosition(): Double
        fun seek(position: Long)
        fun stopDiscovery()
        fun pause()
        fun disconnect(): Boolean
        fun selectDevice(uniqueID: String, result: Result<Boolean>?)
        fun notifySessionChanged()
        fun loadMediaQueue(mediaQueue: List<MediaMessage>, startIndex: Long, startPosition: Long)
        fun stopPlayback()
        fun startDiscovery()
        fun openControls(position: Long)

        companion object {
            /** Puts one handler for each CastApi method of api on the messenger. */
            fun setup(messenger: b, api: CastApi) {
                // A null message is treated as no arguments, so argument-free methods accept null;
                // indexing a missing argument throws and becomes an error reply.
                fun on(method: String, call: (List<*>, Result<Any?>) -> Unit) =
                    messenger.setMessageHandler("dev.flutter.pigeon.CastApi.$method") { message, reply ->
                        val result = object : Result<Any?> {
                            override fun success(result: Any?) = reply.reply(mapOf("result" to result))
                            override fun error(error: Throwable) = reply.reply(mapOf("error" to error.message))
                        }
                        // Only exceptions thrown before call returns are caught here; a Result
                        // that the api completes later is not covered.
                        try {
                            call(message as List<*>? ?: listOf<Any>(), result)
                        } catch (e: Exception) {
                            result.error(e)
                        }
                    }
                fun answer(method: String, call: (List<*>) -> Any) =
                    on(method) { args, result -> result.success(call(args).takeIf { it != Unit }) }
                // Accepts any Number, so an Integer 90 from Dart becomes 90L; a null or non-number
                // argument throws and ends in an error reply.
                fun long(argument: Any?) = (argument as Number).toLong()

                answer("getPosition") { api.getPosition() }
                answer("seek") { api.seek(long(it[0])) }
                answer("stopDiscovery") { api.stopDiscovery() }
                answer("pause") { api.pause() }
                answer("disconnect") { api.disconnect() }
                // If the api never calls the Result, Dart gets no reply at all.
                on("selectDevice") { args, result -> api.selectDevice(args[0] as String, result) }
                answer("notifySessionChanged") { api.notifySessionChanged() }
                answer("loadMediaQueue") {
                    api.loadMediaQueue((it[0] as List<*>).map { m -> MediaMessage(m as Map<*, *>) }, long(it[1]), long(it[2]))
                }
                answer("stopPlayback") { api.stopPlayback() }
                answer("startDiscovery") { api.startDiscovery() }
                answer("openControls") { api.openControls(long(it[0])) }
            }
        }
    }
}
