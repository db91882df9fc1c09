package gameui

import android.view.View
import android.webkit.WebChromeClient
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import org.ixtanex.djarcade.games.GameActivity

/** Shows a page's fullscreen view (a video) over the game, with the system bars hidden. */
class GameChromeClient(private val activity: GameActivity) : WebChromeClient() {
    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        if (activity.customView != null) {
            callback.onCustomViewHidden()
            return
        }
        activity.customView = view
        activity.customViewCallback = callback
        activity.binding.fullscreenContainer.addView(view)
        activity.binding.fullscreenContainer.visibility = View.VISIBLE
        WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            .hide(WindowInsetsCompat.Type.systemBars())
    }

    override fun onHideCustomView() = GameActivity.exitFullScreen(activity)
}
