package app.gameui;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.arcade.ArcadeFragment;
import app.leaderboard.LeaderboardFragment;

import com.google.android.material.navigation.NavigationBarView;

import org.ixtanex.djarcade.MainActivity;
import org.ixtanex.djarcade.R;

/** MainActivity's bottom navigation: shows the games list, the arcade chat or the leaderboard. */
public final class BottomNavListener implements NavigationBarView.OnItemSelectedListener {
    public final MainActivity activity;

    public BottomNavListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment;
        int id = item.getItemId();
        if (id == R.id.nav_arcade) {
            fragment = new ArcadeFragment();
        } else if (id == R.id.nav_leaderboard) {
            fragment = new LeaderboardFragment();
        } else {
            fragment = new ChipFragment();
        }
        activity.getSupportFragmentManager().beginTransaction().replace(2131362083, fragment).commit();
        return true;
    }
}
