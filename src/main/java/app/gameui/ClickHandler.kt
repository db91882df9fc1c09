package app.gameui

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.arcade.ArcadeFragment
import app.arcade.sendMessageTask
import app.comments.CommentViewHolder
import app.model.Comment
import app.prefs.PrefsHelper
import com.google.android.material.chip.Chip
import kotlinx.coroutines.launch
import org.ixtanex.djarcade.R

/** View.OnClickListener dispatcher */
class ClickHandler(val owner: Any, val type: Int, val data: Any,)
    : View.OnClickListener {

    companion object {
        const val CHIP_SELECTED = 0
        const val SEND_NEW_MESSAGE = 1
    }

    /**
     * Owner and data are cast to whatever the branch expects, so a mismatched pair throws
     * ClassCastException.
     */
    override fun onClick(view: View) {
        when (type) {
            CHIP_SELECTED -> {
                val owner = owner as ChipFragment // fragment holding the chip group
                owner.selectedTag = data as String // clicked tag

                val tag = owner.selectedTag // clicked tag
                // Only the chip whose tag equals the selected tag stays checked, and every other
                // chip is unchecked.
                for (index in 0 until owner.binding!!.chipGroup.childCount) {
                    (owner.binding!!.chipGroup.getChildAt(index) as Chip).isChecked = (owner.binding!!.chipGroup.getChildAt(index) as Chip).tag == tag
                }

                owner.applyFilter()
            }
            SEND_NEW_MESSAGE -> {
                val fragment = owner as ArcadeFragment
                val saveName = fragment.binding!!.nameInput.text?.toString()?.trim() ?: ""
                val saveMsg = fragment.binding!!.messageInput.text?.toString()?.trim() ?: ""
                // Trimmed names under two characters get a hint, and an empty message is ignored
                // without feedback.
                if (saveName.length < 2) {
                    val msg = fragment.getString(R.string.arcade_name_hint)
                    Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_SHORT).show()
                } else if (saveMsg.isNotEmpty()) {
                    val prefs = data as PrefsHelper
                    prefs.saveName(saveName)
                    fragment.binding!!.messageInput.setText("")
                    // Runs on the view lifecycle scope, so the send is cancelled when the
                    // fragment's view is destroyed.
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        sendMessageTask(saveName, saveMsg, fragment)
                    }
                }
            }
            else -> {
                val viewHolder = owner as CommentViewHolder
                viewHolder.listener.onCommentClicked(data as Comment)
            }
        }
    }
}
