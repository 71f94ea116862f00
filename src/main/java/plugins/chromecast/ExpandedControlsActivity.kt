package plugins.chromecast

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

/** The cast framework's expanded controls, opened by openControls. */
class ExpandedControlsActivity : ExpandedControllerActivity()
