package app.arcade

import android.widget.Toast
import api.ApiClient

internal class SendMessageTask(
    private val sourceKey: String,
    private val sourceValue: String,
    private val arcadeFragment: ArcadeFragment,
) {
    suspend fun execute() {
        try {
            ApiClient.postChatMessage(sourceKey, sourceValue)
            // Reloads at once so the sent message appears without waiting for the next poll.
            arcadeFragment.loadUpdates()
        } catch (e: Exception) {
            Toast.makeText(
                arcadeFragment.requireContext(),
                e.message ?: arcadeFragment.getString(R.string.chat_send_failed),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
