package providers

import androidx.fragment.app.Fragment
import app.prefs.PrefsHelper

/** Supplies the stored player name to the fragment's views; [kind] names the call site. */
class TokenSource(val kind: Int, private val fragment: Fragment) {
    fun get(): String? = PrefsHelper.getInstance(fragment.requireContext()).prefs.getString("player_name", null)
}
