package app.gameui

import android.view.View
import api.ApiClient
import org.ixtanex.djarcade.R
import org.ixtanex.djarcade.games.GameActivity

suspend fun loadSessionCoroutine(activity: GameActivity) { try {
    // A missing or blank stored token is sent as null rather than an empty string.
    val (_, firstTime) = ApiClient.recordPlay(gameId = activity.game.gameId,
        token = (activity.prefs.sharedPreferences.getString("player_token", "") ?: "").ifBlank { null })
    if (firstTime) activity.showToast(activity.getString(R.string.login_play_saved))
    else if ((activity.prefs.sharedPreferences.getString("player_token", "") ?: "").isBlank()) {
        activity.binding.loginButton.visibility = View.VISIBLE
        activity.binding.loginButton.setOnClickListener(
            LoginClickListener(activity, 5)
        )
    }
} catch (_: Exception) { /* errors are ignored */ }
}
