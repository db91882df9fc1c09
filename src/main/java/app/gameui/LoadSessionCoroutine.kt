/*
 * Records a play of the current game, passing the stored player token, or null when it is blank or
 * missing. A first play gets a toast. Otherwise, when no token is stored, the login button is
 * shown and wired to the GAME_LOGIN action. Errors are swallowed.
 */
package app.gameui

import android.view.View
import api.ApiClient
import org.ixtanex.djarcade.R
import org.ixtanex.djarcade.games.GameActivity

suspend fun loadSessionCoroutine(activity: GameActivity) { try {
    val (_, firstTime) = ApiClient.recordPlay(slug = activity.game.slug,
        token = (activity.prefs.prefs.getString("player_token", "") ?: "").ifBlank { null })
    if (firstTime) activity.showToast(activity.getString(R.string.login_play_saved))
    else if ((activity.prefs.prefs.getString("player_token", "") ?: "").isBlank()) {
        activity.binding.loginButton.visibility = View.VISIBLE
        activity.binding.loginButton.setOnClickListener(
            ClickHandler(activity, ClickHandler.GAME_LOGIN, null)
        )
    }
} catch (_: Exception) { /* errors are ignored */ }
}
