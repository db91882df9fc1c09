/*
 * Routes the game screens' clicks through one listener class. Each ClickHandler carries an owner,
 * an action code and an optional payload, and onClick casts owner and data to the types that
 * action expects before it acts. Some actions change local prefs and redraw at once, then launch a
 * coroutine on the owner's lifecycle scope that calls the server and redraws again. The comments
 * action builds a bottom sheet, wires its send button to submitCommentCoroutine and starts
 * loadCommentsCoroutine. Name prompts go through askName, which calls back only when OK is
 * pressed.
 */
package app.gameui

import B.k_2
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.arcade.ArcadeFragment
import app.arcade.SendMessageTask
import app.comments.CommentViewHolder
import app.leaderboard.LeaderboardFragment
import app.leaderboard.SavePlayerInfo
import app.prefs.PrefsHelper
import app.reviews.ScoreAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import model.Comment
import model.Game
import org.ixtanex.djarcade.games.GameActivity
import org.ixtanex.djarcade.R

/** View.OnClickListener dispatcher */
class ClickHandler(val owner: Any, val type: Int, val data: Any?,)
    : View.OnClickListener {

    /**
     * Action codes are passed as type. onClick has no branch of its own for COMMENT_CLICKED, so
     * that code and any unknown code reach the else branch.
     */
    companion object {
        const val CHIP_SELECTED = 0
        const val SEND_NEW_MESSAGE = 1
        const val COMMENT_CLICKED = 2
        const val OPEN_GAME = 3
        const val TOGGLE_FAVOURITE = 4
        const val GAME_BACK = 5
        const val GAME_LIKE = 6
        const val GAME_FAVOURITE = 7
        const val GAME_SHARE = 8
        const val GAME_COMMENTS = 9
        const val GAME_LOGIN = 10
        const val SIGN_IN = 11
    }

    /**
     * Every branch casts owner, and data where it is used, without a check. A handler built with
     * the wrong owner or data for its type throws ClassCastException on click.
     */
    override fun onClick(view: View) {
        when (type) {
            CHIP_SELECTED -> {
                val owner = owner as ChipFragment // fragment holding the chip group
                // Setting selectedTag first lets both the check loop and applyFilter read the new
                // tag.
                owner.selectedTag = data as String // clicked tag

                val tag = owner.selectedTag // clicked tag
                // Every chip whose tag equals the clicked tag is checked and every other chip is
                // unchecked. With chips tagged "all", "rpg" and "puzzle" and a click on "rpg",
                // only the second chip stays checked.
                for (index in 0 until owner.binding!!.chipGroup.childCount) {
                    (owner.binding!!.chipGroup.getChildAt(index) as Chip).isChecked = (owner.binding!!.chipGroup.getChildAt(index) as Chip).tag == tag
                }

                owner.applyFilter()
            }
            SEND_NEW_MESSAGE -> {
                val fragment = owner as ArcadeFragment
                // Missing text becomes an empty string. Because of the trim, a name made only of
                // spaces counts as empty.
                val saveName = fragment.binding!!.nameInput.text?.toString()?.trim() ?: ""
                val saveMsg = fragment.binding!!.messageInput.text?.toString()?.trim() ?: ""
                // A name shorter than two characters after trimming only shows a hint. A valid
                // name with an empty message does nothing at all.
                if (saveName.length < 2) {
                    val msg = fragment.getString(R.string.arcade_name_hint)
                    Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_SHORT).show()
                } else if (saveMsg.isNotEmpty()) {
                    // For this action data must be a PrefsHelper. The name is saved and the
                    // message box is cleared before the send is launched, so the box is empty
                    // whatever the send's outcome.
                    val prefs = data as PrefsHelper
                    prefs.saveName(saveName)
                    fragment.binding!!.messageInput.setText("")
                    // The send runs on the view lifecycle scope, so it is cancelled if the
                    // fragment's view is destroyed.
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        SendMessageTask(saveName, saveMsg, fragment).execute()
                    }
                }
            }
            OPEN_GAME -> (owner as GameListAdapter).openGame(data as Game)
            TOGGLE_FAVOURITE -> {
                val adapter = owner as GameListAdapter
                adapter.toggleFavourite(data as Game)
                // Only the toggled card is redrawn, at the position found by equality in the
                // adapter's current list.
                adapter.notifyItemChanged(adapter.currentList.indexOf(data))
            }
            GAME_BACK -> (owner as GameActivity).finish()
            GAME_LIKE -> {
                val activity = owner as GameActivity
                // The Boolean that toggle returns is passed on as the liked flag. The button is
                // redrawn right away and again once loadRankCoroutine stores the server's count.
                val liked = activity.prefs.toggle("liked_threads", activity.game.key)
                activity.updateLikeButton()
                activity.lifecycleScope.launch { loadRankCoroutine(activity, activity.game.key, liked) }
            }
            GAME_FAVOURITE -> {
                val activity = owner as GameActivity
                // Favourites are keyed by slug, while likes are keyed by the game key.
                activity.prefs.toggle("favourites", activity.game.slug)
                activity.updateFavouriteButton()
            }
            GAME_SHARE -> {
                val activity = owner as GameActivity
                // The game's URL is shared as plain text, and the chooser is titled with the
                // game's title.
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, activity.game.url)
                activity.startActivity(Intent.createChooser(send, activity.game.title))
            }
            GAME_COMMENTS -> {
                val activity = owner as GameActivity
                val sheet = activity.layoutInflater.inflate(R.layout.sheet_comments, null)
                // The five sheet views are looked up once and bundled for the coroutines.
                // requireViewById throws if the layout lacks any of them.
                val views = k_2(
                    ViewCompat.requireViewById(sheet, R.id.comments_count),
                    ViewCompat.requireViewById(sheet, R.id.comments_empty),
                    ViewCompat.requireViewById(sheet, R.id.comments_input),
                    ViewCompat.requireViewById(sheet, R.id.comments_list),
                    ViewCompat.requireViewById(sheet, R.id.comments_send),
                )
                val adapter = ScoreAdapter(views.c)
                views.d.layoutManager = LinearLayoutManager(activity)
                views.d.adapter = adapter
                // Each tap reads and trims the input at that moment and starts a new submit, with
                // the author name taken from prefs.
                views.e.setOnClickListener {
                    val text = views.c.text.toString().trim()
                    activity.lifecycleScope.launch {
                        submitCommentCoroutine(activity, activity.prefs.name(), text, views, adapter)
                    }
                }
                BottomSheetDialog(activity).apply { setContentView(sheet) }.show()
                // Comments are requested after the sheet is shown, so the sheet opens first and
                // fills in when the request returns.
                activity.lifecycleScope.launch { loadCommentsCoroutine(activity, views, adapter) }
            }
            GAME_LOGIN -> {
                val activity = owner as GameActivity
                // The save runs only after OK; cancelling the dialog does nothing.
                askName(activity) { name -> activity.lifecycleScope.launch { saveLoginCoroutine(name, activity) } }
            }
            SIGN_IN -> {
                val fragment = owner as LeaderboardFragment
                askName(fragment.requireContext()) { name ->
                    fragment.viewLifecycleOwner.lifecycleScope.launch { SavePlayerInfo(name, fragment).execute() }
                }
            }
            else -> {
                // Reached by COMMENT_CLICKED and by any code not matched above. owner must be a
                // CommentViewHolder and data a Comment.
                val viewHolder = owner as CommentViewHolder
                viewHolder.listener.onCommentClicked(data as Comment)
            }
        }
    }
}

/** Asks for a player name in a dialog and hands on the trimmed answer. */
private fun askName(context: Context, onName: (String) -> Unit) {
    // The input is read only when OK is tapped, and the trimmed text is handed on even if it is
    // empty.
    val input = EditText(context)
    MaterialAlertDialogBuilder(context)
        .setTitle(R.string.name_dialog_title)
        .setView(input)
        .setPositiveButton(android.R.string.ok) { _, _ -> onName(input.text.toString().trim()) }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}
