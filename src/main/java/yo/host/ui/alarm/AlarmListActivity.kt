package yo.host.ui.alarm

import android.app.Activity

/**
 * The alarm list, opened from the wallpaper when its landscape controller reports a change.
 */
class AlarmListActivity : Activity()
