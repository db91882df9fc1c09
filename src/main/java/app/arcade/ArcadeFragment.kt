/*
 * Shows a chat-style list for the "arcade" channel, polling the server every five seconds while
 * the view is started and appending only messages whose ids have not been seen before.
 * onCreateView looks up each child view and builds the binding, and onViewCreated wires the list,
 * the name field and the send button, then starts the poll loop. loadUpdates is also called from
 * outside after a send. lastTimestamp carries the newest message time from one poll to the next,
 * and the adapter's items and seenIds are the state each call changes.
 */
package app.arcade

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import api.ApiClient
import app.gameui.ClickHandler
import app.prefs.PrefsHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The delay starts after each loadUpdates finishes, so the real period is this plus the request
 * time.
 */
private const val POLL_INTERVAL_MS = 5000L
/**
 * When the list grows past this cap, the oldest items are trimmed from the front.
 */
private const val MAX_DISPLAY_MESSAGES = 260

internal class ArcadeFragment : Fragment() {
    private var _binding: FragmentChipBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so loadUpdates reads _binding
     * instead.
     */
    val binding get() = _binding!!
    private lateinit var adapter: ArcadeAdapter
    /**
     * Newest timestamp received so far. It starts at 0, so the first request passes 0.
     */
    private var lastTimestamp = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = inflater.inflate(R.layout.fragment_chip, container, false)

        // Looks up a child view, failing with the missing view's resource name.
        fun <T : View> required(id: Int): T =
            ViewBindings.findChildViewById(binding, id)
                ?: throw NullPointerException("Missing required view with ID: " + binding.resources.getResourceName(id))

        val emptyText: TextView = required(R.id.chip_empty_text)
        val messageInput: EditText = required(R.id.chip_message_input)
        val recyclerView: RecyclerView = required(R.id.chip_recycler_view)
        val secondInput: EditText = required(R.id.chip_second_input)
        val sendButton: Button = required(R.id.chip_send_button)
        val countText: TextView = required(R.id.chip_count_text)

        this._binding = FragmentChipBinding(
            binding as LinearLayout,
            emptyText,
            messageInput,
            recyclerView,
            secondInput,
            sendButton,
            countText,
        )

        return binding
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val prefs = PrefsHelper.getInstance(requireContext())
        adapter = ArcadeAdapter()

        with(binding) {
            val layoutManager = LinearLayoutManager(requireContext())
            // stackFromEnd fills the list from the bottom, as a chat does.
            layoutManager.stackFromEnd = true
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = adapter
            nameInput.setText(prefs.name())
            sendButton.setOnClickListener(
                ClickHandler(
                    this@ArcadeFragment,
                    ClickHandler.SEND_NEW_MESSAGE,
                    prefs,
                ),
            )
        }

        // The scope is tied to the view's lifecycle, so the loop is cancelled when the view is
        // destroyed. whenStarted suspends the body while the fragment is stopped, which pauses
        // polling.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.whenStarted {
                while (true) {
                    loadUpdates()
                    delay(POLL_INTERVAL_MS)
                }
            }
        }
    }

    internal suspend fun loadUpdates() {
        val result = try {
            ApiClient.getChatMessages("arcade", lastTimestamp)
        } catch (_: Exception) {
            return
        }

        // The view may have been destroyed while the request was suspended. In that case the
        // result is dropped.
        val localBinding = _binding ?: return
        if (result.messages.isNotEmpty()) {
            // The maximum is taken over all returned messages, including duplicates that are
            // filtered out below.
            lastTimestamp = result.messages.maxOf { it.timestamp }
            // add returns false for an id already present, so repeated messages are dropped.
            val newMessages = result.messages.filter { adapter.seenIds.add(it.id) }
            if (newMessages.isNotEmpty()) {
                adapter.items += newMessages
                // For example, 250 items plus 15 new gives an overflow of 5. The first five are
                // removed and the whole list is refreshed because positions shifted. Without
                // overflow, the insert starts at position 250.
                val overflow = adapter.items.size - MAX_DISPLAY_MESSAGES
                if (overflow > 0) {
                    repeat(overflow) { adapter.items.removeAt(0) }
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.notifyItemRangeInserted(adapter.items.size - newMessages.size, newMessages.size)
                }
            }
            localBinding.emptyText.visibility = View.GONE
            localBinding.recyclerView.scrollToPosition(adapter.items.size - 1)
        }

        // The count updates on every successful poll, even when no messages arrived.
        localBinding.countText.text = requireContext().resources.getString(R.string.chip_player_count, result.total)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
