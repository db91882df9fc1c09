package databinding;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** GameActivity's view binding. */
public final class ActivityGameBinding {
    public final FrameLayout root;
    public final Button actionButton;
    public final Button favouriteButton;
    public final Button likeButton;
    public final Button extraButton;
    public final TextView loginButton;
    public final TextView backButton;
    public final FrameLayout fullscreenContainer;
    public final ProgressBar progressBar;
    public final LinearLayout contentLayout;
    public final TextView titleView;
    public final WebView webView;

    public ActivityGameBinding(FrameLayout root, Button actionButton, Button favouriteButton, Button likeButton,
            Button extraButton, TextView loginButton, TextView backButton, FrameLayout fullscreenContainer,
            ProgressBar progressBar, LinearLayout contentLayout, TextView titleView, WebView webView) {
        this.root = root;
        this.actionButton = actionButton;
        this.favouriteButton = favouriteButton;
        this.likeButton = likeButton;
        this.extraButton = extraButton;
        this.loginButton = loginButton;
        this.backButton = backButton;
        this.fullscreenContainer = fullscreenContainer;
        this.progressBar = progressBar;
        this.contentLayout = contentLayout;
        this.titleView = titleView;
        this.webView = webView;
    }
}
