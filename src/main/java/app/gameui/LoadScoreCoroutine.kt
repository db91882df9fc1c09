/*
 * Loads the game's like count into activity.count, using zero when the request throws, and redraws
 * the like button in either case.
 */
package app.gameui

import api.ApiClient
import org.ixtanex.djarcade.games.GameActivity

suspend fun loadScoreCoroutine(activity: GameActivity) {
    activity.count = try {
        ApiClient.getLikes(activity.game.key).toInt()
    } catch (_: Exception) {
        0 // errors fall back to zero
    }
    activity.updateLikeButton()
}
