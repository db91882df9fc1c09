package app.gameui

import android.content.Intent
import android.widget.Toast
import model.Game
import org.ixtanex.djarcade.MainActivity
import org.ixtanex.djarcade.R
import org.ixtanex.djarcade.games.GameActivity

/** Opens the game of a /play/<slug> link. */
class OpenGameLinkTask(private val activity: MainActivity, private val slug: String) {
    suspend fun execute() {
        val game = Game.catalogue(activity).firstOrNull { it.slug == slug }
        if (game == null) {
            Toast.makeText(activity, activity.getString(R.string.game_not_found, slug), Toast.LENGTH_SHORT).show()
        } else {
            activity.startActivity(Intent(activity, GameActivity::class.java).putExtra("game", game))
        }
    }
}
