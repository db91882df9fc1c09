/*
 * Registers the player with the given token, then stores the returned token and name in
 * preferences. On success, it shows a toast and refreshes the fragment. Cancellation is rethrown;
 * any other failure shows an error toast.
 */
package app.leaderboard

import android.widget.Toast
import api.ApiClient
import app.prefs.PrefsHelper
import kotlinx.coroutines.CancellationException

internal class SavePlayerInfo(
    private val token: String,
    private val fragment: LeaderboardFragment,
) {
    suspend fun execute() {
        try {
            val (registeredToken, playerName) = ApiClient.registerPlayer(token)
            val context = fragment.requireContext()
            val prefs = PrefsHelper.getInstance(context)
            // The stored token is the one the server returned, and it is the value LoadPlayerStats
            // reads.
            prefs.prefs.edit().putString("player_token", registeredToken).apply()
            prefs.prefs.edit().putString("player_name", playerName).apply()
            // An existing display name is kept; the registered name is saved only when the current
            // one is blank.
            if (prefs.name().isBlank()) prefs.saveName(playerName)
            Toast.makeText(
                context,
                context.resources.getString(R.string.leaderboard_save_success, playerName),
                Toast.LENGTH_SHORT,
            ).show()
            // These refreshes run only after registration and all preference writes succeed.
            fragment.updateHeader()
            fragment.loadPlayer()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Toast.makeText(
                fragment.requireContext(),
                e.message ?: fragment.getString(R.string.leaderboard_error),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
