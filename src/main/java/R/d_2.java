package R;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.arcade.ArcadeFragment;
import app.gameui.ChipFragment;
import app.leaderboard.LeaderboardFragment;

import com.google.android.material.navigation.NavigationBarView;

import org.ixtanex.djarcade.MainActivity;

/** MainActivity's bottom navigation: shows the games list, the arcade chat or the leaderboard. */
public final class d_2 implements NavigationBarView.OnItemSelectedListener {
    public final MainActivity activity;

    public d_2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment;
        int id = item.getItemId();
        if (id == org.ixtanex.djarcade.R.id.nav_arcade) {
            fragment = new ArcadeFragment();
        } else if (id == org.ixtanex.djarcade.R.id.nav_leaderboard) {
            fragment = new LeaderboardFragment();
        } else {
            fragment = new ChipFragment();
        }
        activity.getSupportFragmentManager().beginTransaction().replace(2131362083, fragment).commit();
        return true;
    }
}
