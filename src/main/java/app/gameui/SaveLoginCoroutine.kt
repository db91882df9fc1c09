/*
 * Registers a name with the server, stores the returned token and name in prefs, then hides the
 * login button and confirms with a toast.
 */
package app.gameui

import android.view.View
import api.ApiClient
import org.ixtanex.djarcade.R
import org.ixtanex.djarcade.games.GameActivity
import kotlinx.coroutines.CancellationException

suspend fun saveLoginCoroutine(username: String, activity: GameActivity) {
    try {
        val (token, name) = ApiClient.registerPlayer(username)
        activity.prefs.prefs.edit().putString("player_token", token).apply()
        activity.prefs.prefs.edit().putString("player_name", name).apply()
        activity.binding.loginButton.visibility = View.GONE
        activity.showToast(activity.getString(R.string.login_save_success, name))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // The error's message is shown, or a stock string when the message is null.
        activity.showToast(e.message ?: activity.getString(R.string.login_save_error))
    }
}
