/*
 * Plays one game in a WebView: onCreate inflates the layout, checks every required child view,
 * reads the Game passed as the "game" intent extra and finishes at once if it is absent. It then
 * sets the screen orientation, configures and loads the WebView, shows like and favourite state
 * from SharedPreferences, wires the buttons to ClickHandler actions, moves the game to the front
 * of the recent list and starts coroutines that load scores and session data on the lifecycle
 * scope. Its fields are public, and the handlers and WebView clients are each given this activity.
 * The WebView follows the activity's pause, resume and destroy, and customView with
 * customViewCallback hold the fullscreen state that exitFullScreen tears down.
 */
package org.ixtanex.djarcade.games;

import B.k_2;

import coroutines.CoroutineHelper;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBindings;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import gameui.GameBackCallback;

import f2.l_2;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.gameui.ClickHandler;
import app.gameui.LoadScoreCoroutineKt;
import app.gameui.LoadSessionCoroutineKt;
import app.prefs.PrefsHelper;

import databinding.ActivityGameBinding;

import gameui.GameChromeClient;
import gameui.GameWebViewClient;

import model.Game;

import app.reviews.ScoreAdapter;

/** In-app WebView game player. */
public final class GameActivity extends AppCompatActivity {

    /**
     * Set in onCreate only once every required view is found; otherwise onCreate throws before any
     * later use.
     */
    public ActivityGameBinding binding;
    public PrefsHelper prefs;
    public Game game;
    /**
     * Like count shown by updateLikeButton; its default of 0 is shown until something assigns it.
     */
    public int count;

    /**
     * Non-null only while a fullscreen view is shown; exitFullScreen clears it together with the
     * callback.
     */
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(2131558428, null, false);
        // missingId is advanced before each lookup, so the exception below names the first
        // required view that is not found.
        int missingId = 2131361905;
        Button actionButton = (Button) ViewBindings.findChildViewById(root, 2131361905);
        if (actionButton != null) {
            missingId = 2131361906;
            Button favouriteButton = (Button) ViewBindings.findChildViewById(root, 2131361906);
            if (favouriteButton != null) {
                missingId = 2131361907;
                Button likeButton = (Button) ViewBindings.findChildViewById(root, 2131361907);
                if (likeButton != null) {
                    missingId = 2131361908;
                    Button extraButton = (Button) ViewBindings.findChildViewById(root, 2131361908);
                    if (extraButton != null) {
                        missingId = 2131361937;
                        TextView labelView = (TextView) ViewBindings.findChildViewById(root, 2131361937);
                        if (labelView != null) {
                            missingId = 2131361942;
                            TextView backButton = (TextView) ViewBindings.findChildViewById(root, 2131361942);
                            if (backButton != null) {
                                missingId = 2131362086;
                                FrameLayout fullscreenContainer = (FrameLayout) ViewBindings.findChildViewById(root, 2131362086);
                                if (fullscreenContainer != null) {
                                    missingId = 2131362135;
                                    ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(root, 2131362135);
                                    if (progressBar != null) {
                                        missingId = 2131362317;
                                        LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(root, 2131362317);
                                        if (contentLayout != null) {
                                            missingId = 2131362399;
                                            TextView titleView = (TextView) ViewBindings.findChildViewById(root, 2131362399);
                                            if (titleView != null) {
                                                missingId = 2131362437;
                                                WebView webView = (WebView) ViewBindings.findChildViewById(root, 2131362437);
                                                if (webView != null) {
                                                    binding = new ActivityGameBinding((FrameLayout) root,
                                                            actionButton, favouriteButton, likeButton,
                                                            extraButton, labelView, backButton,
                                                            fullscreenContainer, progressBar, contentLayout,
                                                            titleView, webView);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (binding == null) {
            String resourceName = root.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        setContentView(root);

        l_2.H(binding.contentLayout);

        prefs = PrefsHelper.Companion.getInstance(this);
        // Without a Game there is nothing to load, so the activity finishes and returns here,
        // leaving game null and skipping all setup below.
        Game parsed = getIntent().getParcelableExtra("game");
        if (parsed == null) {
            finish();
            return;
        }
        game = parsed;

        // Honour the orientation declared on the game.
        String orientation = game.orientation;
        // These checks are null-safe; any other value, including null, leaves the orientation
        // unspecified.
        if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("portrait".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        binding.titleView.setText(game.title);
        binding.backButton.setOnClickListener(new ClickHandler(this, ClickHandler.GAME_BACK, null));

        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new GameBackCallback(this));

        // WebView with media settings.
        WebView web = binding.webView;
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets game audio and video start without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Together with overview mode, pages that declare a wide viewport are scaled to fit the
        // screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        web.setWebViewClient(new GameWebViewClient(this));
        web.setWebChromeClient(new GameChromeClient(this));

        // The progress bar is made visible before the load starts.
        binding.progressBar.setVisibility(View.VISIBLE);
        web.loadUrl(game.url);

        // Both buttons are filled from the current fields and stored sets before the score
        // coroutine is launched.
        updateLikeButton();
        updateFavouriteButton();
        CoroutineHelper.launch(LifecycleOwnerKt.getLifecycleScope(this), null,
                c -> LoadScoreCoroutineKt.loadScoreCoroutine(this, c), 3);
        binding.likeButton.setOnClickListener(new ClickHandler(this, ClickHandler.GAME_LIKE, null));
        binding.favouriteButton.setOnClickListener(new ClickHandler(this, ClickHandler.GAME_FAVOURITE, null));
        binding.extraButton.setOnClickListener(new ClickHandler(this, ClickHandler.GAME_SHARE, null));
        binding.actionButton.setOnClickListener(new ClickHandler(this, ClickHandler.GAME_COMMENTS, null));
        // No savedInstanceState check guards this, so the recent list is also rewritten when the
        // activity is recreated.
        recordSession();
        CoroutineHelper.launch(LifecycleOwnerKt.getLifecycleScope(this), null,
                c -> LoadSessionCoroutineKt.loadSessionCoroutine(this, c), 3);
    }

    public final void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows the like count and whether this game's thread is liked. */
    public final void updateLikeButton() {
        // The count is passed as the format argument of the string resource.
        binding.likeButton.setText(getString(2131886125, count));
        // The game's key is looked up among the stored liked-thread keys, and the button is
        // selected when it is present.
        String thread = game.key;
        Set emptySet = Collections.emptySet();
        // If the key is missing or null comes back, the empty set is used, so contains is never called on
        // null.
        Set<String> liked = prefs.prefs.getStringSet("liked_threads", emptySet);
        binding.likeButton.setSelected((liked != null ? liked : emptySet).contains(thread));
    }

    public final void updateFavouriteButton() {
        String slug = game.slug;
        Set emptySet = Collections.emptySet();
        // If the key is missing or null comes back, the empty set is used, so contains is never called on
        // null.
        Set<String> favourites = prefs.prefs.getStringSet("favourites", emptySet);
        boolean saved = (favourites != null ? favourites : emptySet).contains(slug);
        // A filled star means the slug is in the favourites set, an empty star that it is not.
        binding.favouriteButton.setText(saved ? "★" : "☆");
    }

    // Moves this game to the front of the recent list, keeping at most 12 entries.
    private void recordSession() {
        String slug = game.slug;
        List list = Collections.singletonList(slug);
        ArrayList others = new ArrayList<>();
        // Copies every stored entry except this slug, so the game appears once; for stored a,b,c
        // and slug b, others is a,c and the new list is b,a,c.
        for (Object item : prefs.getRecent()) {
            if (!slug.equals(item)) {
                others.add(item);
            }
        }
        ArrayList recent = new ArrayList<>(list);
        recent.addAll(others);
        // Only the first 12 entries of the new list are joined with commas and saved, so with 12
        // stored and a new slug the last one is dropped; apply writes in the background.
        prefs.prefs.edit()
                .putString("recent", String.join(",", recent.subList(0, Math.min(12, recent.size()))))
                .apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause is forwarded to the WebView, and onResume below forwards the resume.
        binding.webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        binding.webView.onResume();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed while the activity still exists, before super.onDestroy runs.
        binding.webView.destroy();
        super.onDestroy();
    }

    // Fullscreen custom view

    public static final void exitFullScreen(GameActivity activity) {
        // Does nothing unless a fullscreen view is showing.
        if (activity.customView != null) {
            activity.customView = null;
            activity.binding.fullscreenContainer.removeAllViews();
            activity.binding.fullscreenContainer.setVisibility(View.GONE);
            // The callback is read and the field cleared before it is called, so the activity
            // holds no callback by the time onCustomViewHidden runs.
            WebChromeClient.CustomViewCallback callback = activity.customViewCallback;
            activity.customViewCallback = null;
            // Show the system bars again.
            Window window = activity.getWindow();
            View decorView = activity.getWindow().getDecorView();
            WindowCompat.getInsetsController(window, decorView).show(WindowInsetsCompat.Type.systemBars());
            if (callback != null) {
                callback.onCustomViewHidden();
            }
        }
    }

    // Fills a list: entries, count label and empty-state label.
    public static final void updateReviews(ScoreAdapter adapter, k_2 views, GameActivity activity, int total,
            List list) {
        // The count label is set from total, not from the list size, and the empty-state view is
        // shown only when the list is empty.
        adapter.submitList(list);
        ((TextView) views.a).setText(activity.getString(2131886161, Integer.valueOf(total)));
        ((TextView) views.b).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

}
