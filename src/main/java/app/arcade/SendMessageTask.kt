/*
 * Posts a message, then calls loadUpdates so the list refreshes without waiting for the next poll.
 * Cancellation is rethrown so it propagates; any other failure shows a toast.
 */
package app.arcade

import android.widget.Toast
import api.ApiClient
import kotlinx.coroutines.CancellationException

internal class SendMessageTask(
    private val sourceKey: String,
    private val sourceValue: String,
    private val arcadeFragment: ArcadeFragment,
) {
    suspend fun execute() {
        try {
            ApiClient.postChatMessage(sourceKey, sourceValue)
            arcadeFragment.loadUpdates()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Toast.makeText(
                arcadeFragment.requireContext(),
                e.message ?: arcadeFragment.getString(R.string.chat_send_failed),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
