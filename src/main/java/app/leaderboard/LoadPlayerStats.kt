/*
 * Fetches the stats for the saved player token and fills the name, stats and rank views if the
 * view still exists. Any failure is swallowed, leaving the previous text.
 */
package app.leaderboard

import api.ApiClient
import app.prefs.PrefsHelper

internal class LoadPlayerStats(
    private val prefs: PrefsHelper,
    private val fragment: LeaderboardFragment,
) {
    suspend fun execute() {
        try {
            // A missing token is sent as an empty string.
            val stats = ApiClient.getPlayer(prefs.prefs.getString("player_token", "") ?: "")
            fragment.binding?.let { b ->
                b.playerName.text = stats.name
                b.statsText.text = fragment.requireContext().resources
                    .getString(R.string.leaderboard_player_stats, stats.points, stats.plays, stats.weekPoints)
                b.rankText.text = fragment.requireContext().resources.getString(R.string.leaderboard_rank, stats.rank)
            }
        } catch (e: Exception) {
        }
    }
}
