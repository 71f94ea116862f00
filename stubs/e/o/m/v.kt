// Stand-in for androidx.mediarouter's media session status.
package e.o.m

class v internal constructor()
