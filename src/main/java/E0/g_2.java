package E0;

import android.widget.LinearLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/** MainActivity's view binding: a the root, b the bottom navigation, c the content. */
public final class g_2 {
    public final LinearLayout a;
    public final BottomNavigationView b;
    public final LinearLayout c;

    public g_2(LinearLayout a, BottomNavigationView b, LinearLayout c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
