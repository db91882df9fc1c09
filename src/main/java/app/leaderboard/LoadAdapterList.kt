/*
 * Loads the leaderboard for the fragment's period into its adapter, showing the loading view only
 * while the list is empty. After the request, the binding is read again in case the view has gone.
 */
package app.leaderboard

import android.view.View
import api.ApiClient

internal class LoadAdapterList(private val fragment: LeaderboardFragment) {
    suspend fun execute() {
        // The view must exist when this is called, or this throws.
        val localBinding = fragment.binding!!
        localBinding.loadingView.visibility =
            if (fragment.adapter.itemCount == 0) View.VISIBLE else View.GONE

        try {
            val result = ApiClient.getLeaderboard(fragment.period)
            fragment.binding?.let { b ->
                fragment.adapter.submitList(result)
                b.emptyText.visibility = if (result.isEmpty()) View.VISIBLE else View.GONE
            }
        } catch (e: Exception) {
            // On failure, existing rows are kept, and the error text appears only when nothing is
            // shown.
            fragment.binding?.let { b ->
                if (fragment.adapter.itemCount == 0) {
                    b.emptyText.visibility = View.VISIBLE
                    b.emptyText.text = fragment.getString(R.string.leaderboard_load_error)
                }
            }
        } finally {
            // finally hides the loader on every exit path.
            fragment.binding?.loadingView?.visibility = View.GONE
        }
    }
}
