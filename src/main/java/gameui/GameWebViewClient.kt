package gameui

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import org.ixtanex.djarcade.games.GameActivity

/** Keeps the game's pages in the WebView and hides the progress bar when one has loaded. */
class GameWebViewClient(private val activity: GameActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String?) {
        activity.binding.progressBar.visibility = View.GONE
    }
}
