/*
 * Fetches the current game's comment count and comments and passes them to
 * GameActivity.updateReviews. Any exception instead makes one view from the bundle visible.
 */
package app.gameui

import android.view.View
import android.widget.TextView
import api.ApiClient
import B.k_2
import org.ixtanex.djarcade.games.GameActivity
import app.reviews.ScoreAdapter

suspend fun loadCommentsCoroutine(activity: GameActivity, binding: k_2, adapter: ScoreAdapter) {
    try {
        val (count, comments) = ApiClient.getComments(activity.game.key)
        GameActivity.updateReviews(adapter, binding, activity, count.toInt(), comments)
    } catch (_: Exception) {
        // on failure the placeholder is shown
        (binding.b as TextView).visibility = View.VISIBLE
    }
}
