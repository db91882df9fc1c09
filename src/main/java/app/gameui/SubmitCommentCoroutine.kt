/*
 * Posts a comment for the current game. On success it clears the input, redraws the list from the
 * count and comments the server returns, and shows a toast.
 */
package app.gameui

import android.widget.EditText
import api.ApiClient
import B.k_2
import org.ixtanex.djarcade.R
import org.ixtanex.djarcade.games.GameActivity
import app.reviews.ScoreAdapter
import kotlinx.coroutines.CancellationException

suspend fun submitCommentCoroutine(
    activity: GameActivity,
    author: String,
    text: String,
    binding: k_2,
    adapter: ScoreAdapter
) {
    try {
        val (count, comments) = ApiClient.postComment(activity.game.key, author, text)
        (binding.c as EditText).setText("")
        GameActivity.updateReviews(adapter, binding, activity, count.toInt(), comments)
        activity.showToast(activity.getString(R.string.review_submit_success))
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it propagates instead of being reported as a failed submit.
        throw e
    } catch (e: Exception) {
        activity.showToast(e.message ?: activity.getString(R.string.review_submit_error))
    }
}
