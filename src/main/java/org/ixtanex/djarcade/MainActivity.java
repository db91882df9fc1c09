/*
 * Sets up the main screen behind a splash screen: it inflates the layout, checks that its required
 * child views exist and hooks the bottom navigation to BottomNavListener. On a fresh start only,
 * it also selects the starting tab, launches an update check and opens a game named by a /play/
 * deep link. The update check and the deep-link task run as coroutines on the activity's lifecycle
 * scope, so they are cancelled when the activity is destroyed.
 */
package org.ixtanex.djarcade;

import androidx.appcompat.app.AppCompatActivity;

import E0.g_2;

import coroutines.CoroutineHelper;

import androidx.core.splashscreen.SplashScreen;

import app.gameui.BottomNavListener;
import app.gameui.OpenGameLinkTask;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import f2.l_2;

import androidx.viewbinding.ViewBindings;

import app.update.UpdateCheckTask;

public final class MainActivity extends AppCompatActivity {

    public g_2 binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed before super.onCreate and setContentView, as the splash
        // screen library requires.
        SplashScreen.installSplashScreen(this);
        setTheme(2131952207);
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(2131558429, null, false);
        // missingId always holds the ID of the view about to be looked up, so when a lookup fails
        // the exception below names the first view not found.
        int missingId = 2131361898;
        BottomNavigationView navigation = (BottomNavigationView) ViewBindings.findChildViewById(root, 2131361898);
        if (navigation != null) {
            missingId = 2131361903;
            LinearLayout content = (LinearLayout) ViewBindings.findChildViewById(root, 2131361903);
            if (content != null) {
                missingId = 2131362083;
                // This view is only checked for presence; it is not passed to the binding.
                if ((FrameLayout) ViewBindings.findChildViewById(root, 2131362083) != null) {
                    binding = new g_2((LinearLayout) root, navigation, content);
                }
            }
        }
        if (binding == null) {
            String resourceName = root.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        setContentView(root);

        l_2.H((LinearLayout) binding.c);

        ((BottomNavigationView) binding.b).setOnItemSelectedListener(new BottomNavListener(this));

        // savedInstanceState is null only on a first start, not after recreation such as a
        // rotation, so the default tab, update check and deep link are not repeated.
        if (savedInstanceState == null) {
            ((BottomNavigationView) binding.b).setSelectedItemId(2131362202);

            CoroutineHelper.launch(LifecycleOwnerKt.getLifecycleScope(this), null,
                    new UpdateCheckTask(this)::execute, 3);

            // "Open in app" deep link: /play/<slug>.
            Uri data = getIntent() == null ? null : getIntent().getData();
            if (data != null) {
                String path = data.getPath();
                if (path == null) {
                    path = "";
                }
                // For the path "/play//snake/", the text after the prefix is "/snake/", which the
                // loops below trim to "snake".
                if (path.startsWith("/play/")) {
                    String slug = path.substring("/play/".length());
                    // Drop leading and trailing slashes.
                    int start = 0;
                    int end = slug.length();
                    while (start < end && slug.charAt(start) == '/') {
                        start++;
                    }
                    while (end > start && slug.charAt(end - 1) == '/') {
                        end--;
                    }
                    slug = slug.substring(start, end);
                    // A bare "/play/", or one followed only by slashes, leaves an empty slug, and
                    // no task is launched.
                    if (!slug.isEmpty()) {
                        CoroutineHelper.launch(LifecycleOwnerKt.getLifecycleScope(this), null,
                                new OpenGameLinkTask(this, slug)::execute, 3);
                    }
                }
            }
        }
    }

}
