package gameui

import androidx.activity.OnBackPressedCallback
import org.ixtanex.djarcade.games.GameActivity

/** GameActivity's back: leaves fullscreen, else goes back in the page, else closes. */
class GameBackCallback(private val activity: GameActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        when {
            activity.customView != null -> GameActivity.exitFullScreen(activity)
            activity.binding.webView.canGoBack() -> activity.binding.webView.goBack()
            else -> activity.finish()
        }
    }
}
