// Stand-in for Flutter's binary messenger (host program): one handler per channel name, set by the plug-in's side;
// the host sends a message to a channel and receives the replies.
package k.a.d.a

class b {
    fun interface Handler {
        fun onMessage(message: Any?, reply: Reply)
    }

    fun interface Reply {
        fun reply(reply: Any?)
    }

    private val handlers = HashMap<String, Handler>()

    fun setMessageHandler(channel: String, handler: Handler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /**
     * Messages here are plain objects, where Flutter's messenger carries ByteBuffers.
     */
    fun send(channel: String, message: Any?, reply: Reply) {
        handlers[channel]?.onMessage(message, reply)
    }
}
