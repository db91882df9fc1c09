/*
 * Reacts to the period toggle by storing "week" or "all" in the fragment's period field, then
 * launching a fresh LoadAdapterList on the fragment's view lifecycle scope.
 */
package app.leaderboard;

import coroutines.CoroutineHelper;

import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.button.MaterialButtonToggleGroup;

public final class PeriodToggleListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final LeaderboardFragment fragment;

    public PeriodToggleListener(LeaderboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        String section;
        // Uncheck events are ignored, so only the newly checked button triggers a reload.
        if (!isChecked) {
            return;
        }
        // Any checked ID other than btnWeek, including btnAllTime, maps to "all".
        if (checkedId == R.id.btnWeek) {
            section = "week";
        } else {
            section = "all";
        }
        LeaderboardFragment fragment = this.fragment;
        fragment.period = section;
        CoroutineHelper.launch(LifecycleOwnerKt.getLifecycleScope(fragment.getViewLifecycleOwner()), null,
                new LoadAdapterList(fragment)::execute, 3);
    }
}
