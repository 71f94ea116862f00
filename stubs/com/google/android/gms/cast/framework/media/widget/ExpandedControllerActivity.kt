// Stand-in for the Cast framework's expanded controller screen: the current media's title and a play/pause button
// bound to the current cast session's remote media client.
package com.google.android.gms.cast.framework.media.widget

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.cast.o_2
import com.google.android.gms.cast.framework.b
import com.google.android.gms.cast.framework.media.i_2

/**
 * This stub extends Activity and shows only a title and one button, while the Cast framework's
 * activity is an AppCompatActivity with a seek bar and more controls.
 */
open class ExpandedControllerActivity : Activity() {
    private val client by lazy { b.e(this).c().d()?.r() }
    private lateinit var title: TextView
    private lateinit var button: Button
    private val update = object : i_2.a() {
        override fun g() = show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = TextView(this)
        button = Button(this)
        button.setOnClickListener {
            val client = client ?: return@setOnClickListener
            if (client.t()) client.v()
            else client.I(o_2.a().apply { d(client.k().A()); e(o_2.RESUME_STATE_PLAY) }.a())
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(button)
        })
        client?.C(update)
        show()
    }

    override fun onDestroy() {
        client?.M(update)
        super.onDestroy()
    }

    private fun show() {
        val media = client?.j()
        title.text = media?.r()?.n("com.google.android.gms.cast.metadata.TITLE") ?: "Nothing is playing"
        button.text = if (client?.t() == true) "Pause" else "Play"
        button.isEnabled = media != null
    }
}
