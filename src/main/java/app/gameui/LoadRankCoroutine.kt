/*
 * Sends the new liked state, stores the returned count on the activity as an Int and redraws the
 * like button. On failure count is left unchanged.
 */
package app.gameui

import api.ApiClient
import org.ixtanex.djarcade.games.GameActivity

suspend fun loadRankCoroutine(activity: GameActivity, gameKey: String, liked: Boolean) {
    try {
        activity.count = ApiClient.setLiked(gameKey, liked).toInt()
        activity.updateLikeButton()
    } catch (_: Exception) {
        // errors are ignored
    }
}
