// Stand-in for androidx.mediarouter's media router. Its devices come from the system property "chromecast.devices":
// "id,name,model,host:port" entries separated by ";". While a callback with the remote playback category is
// registered, the router rescans the property every second on the main looper and tells the callbacks of routes
// added (d), changed (e) and removed (g); selecting a route unselects (l) the previous one and selects (i) it.
package e.o.m

import android.content.Context
import android.os.Handler
import android.os.Looper

class n_2 private constructor(private val app: Context) {
    abstract class a {
        open fun d(router: n_2, route: h_2) {}
        open fun e(router: n_2, route: h_2) {}
        open fun f(router: n_2, route: h_2) {}
        open fun g(router: n_2, route: h_2) {}
        open fun i(router: n_2, route: h_2, reason: Int) {}
        open fun l(router: n_2, route: h_2, reason: Int) {}
    }

    inner class h_2 internal constructor(internal var fields: List<String>) {
        internal var state = 0

        fun l() = fields[0]
        fun n() = fields[1]
        fun e() = fields[2]
        fun c() = state

        fun J() {
            val previous = selected
            if (previous === this) return
            selected = this
            previous?.let { it.state = 0; tell { l(this@n_2, it, 2) } }
            state = 2
            tell { i(this@n_2, this@h_2, 0) }
        }
    }

    private val callbacks = LinkedHashMap<a, Boolean>()
    private val routes = LinkedHashMap<String, h_2>()
    private var selected: h_2? = null
    private val handler = Handler(Looper.getMainLooper())
    private val rescan = object : Runnable {
        override fun run() {
            // Routes come from this property, rescanned every second, where MediaRouter learns
            // them from route providers.
            val found = System.getProperty("chromecast.devices", "").split(';')
                .filter { it.isNotBlank() }.map { it.split(',').map(String::trim) }.associateBy { it[0] }
            for (id in routes.keys - found.keys) routes.remove(id)?.let { tell { g(this@n_2, it) } }
            for ((id, fields) in found) {
                val route = routes[id]
                if (route == null) h_2(fields).let { routes[id] = it; tell { d(this@n_2, it) } }
                else if (route.fields != fields) { route.fields = fields; tell { e(this@n_2, route) } }
            }
            if (true in callbacks.values) handler.postDelayed(this, 1000)
        }
    }

    fun m() = routes.values.toList()

    fun b(selector: m_2, callback: a, flags: Int) {
        val discovering = "android.media.intent.category.REMOTE_PLAYBACK" in selector.categories
        callbacks[callback] = discovering
        if (discovering) {
            handler.removeCallbacks(rescan)
            rescan.run()
        }
    }

    fun s(callback: a) {
        callbacks.remove(callback)
    }

    private fun tell(event: a.() -> Unit) = callbacks.keys.toList().forEach(event)

    companion object {
        private var router: n_2? = null

        /** One router per application. */
        @JvmStatic
        fun j(context: Context) = router?.takeIf { it.app === context.applicationContext }
            ?: n_2(context.applicationContext).also { router = it }
    }
}
