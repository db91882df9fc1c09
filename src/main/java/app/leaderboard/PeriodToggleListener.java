package app.leaderboard;

import coroutines.CoroutineHelper;

import androidx.lifecycle.LifecycleOwnerKt;

import toggle.ButtonCheckedListener;

public final class PeriodToggleListener implements ButtonCheckedListener {
    public final LeaderboardFragment fragment;

    public PeriodToggleListener(LeaderboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(int checkedId, boolean isChecked) {
        String section;
        // The group also reports the previously checked button being unchecked. Only the newly
        // checked button starts a reload.
        if (!isChecked) {
            return;
        }
        // Any checked button other than btnWeek maps to "all".
        if (checkedId == R.id.btnWeek) {
            section = "week";
        } else {
            section = "all";
        }
        LeaderboardFragment fragment = this.fragment;
        fragment.period = section;
        CoroutineHelper.launch(LifecycleOwnerKt.getLifecycleScope(fragment.getViewLifecycleOwner()), null,
                new LoadAdapterList(fragment, null), 3);
    }
}
