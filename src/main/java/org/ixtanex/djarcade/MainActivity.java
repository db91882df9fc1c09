package org.ixtanex.djarcade;

import B.a_2;

import E0.g_2;

import L1.w_2;

import M.c_2;

import R.d_2;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.lifecycle.N_2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import f2.l_2;

import h.j;

import n2.b_2;

public final class MainActivity extends j {

    public g_2 binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new c_2(this) : new a_2(4, this)).x();
        setTheme(2131952207);
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(2131558429, null, false);
        // missingId always holds the last ID looked up, so the exception below names the first
        // required view that is absent.
        int missingId = 2131361898;
        BottomNavigationView navigation = (BottomNavigationView) r0.a_2.e(root, 2131361898);
        if (navigation != null) {
            missingId = 2131361903;
            LinearLayout content = (LinearLayout) r0.a_2.e(root, 2131361903);
            if (content != null) {
                missingId = 2131362083;
                if ((FrameLayout) r0.a_2.e(root, 2131362083) != null) {
                    binding = new g_2((LinearLayout) root, navigation, content);
                }
            }
        }
        // binding is still null only when a lookup failed.
        if (binding == null) {
            String resourceName = root.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        setContentView(root);

        l_2.H((LinearLayout) binding.c);

        ((BottomNavigationView) binding.b).setOnItemSelectedListener(new d_2(this));

        // Only on a fresh start. After recreation neither the default tab nor the deep link is
        // applied again.
        if (savedInstanceState == null) {
            ((BottomNavigationView) binding.b).setSelectedItemId(2131362202);

            w_2.k(N_2.d(this), null, new b_2(this, null), 3);

            // "Open in app" deep link: /play/<slug>.
            Uri data = getIntent() == null ? null : getIntent().getData();
            if (data != null) {
                String path = data.getPath();
                // A URI without a path becomes "", so the check below always gets a non-null
                // string.
                if (path == null) {
                    path = "";
                }
                if (K1.l_2.e0(path, "/play/", false)) {
                    String slug = K1.d_2.s0(path, "/play/");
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
                    if (!slug.isEmpty()) {
                        w_2.k(N_2.d(this), null, new n2.a_2(this, slug, null), 3);
                    }
                }
            }
        }
    }

}
