/*
 * Builds the leaderboard screen. onCreateView finds every required view and wraps them in a
 * binding. onViewCreated then sets up the ranking list and the period toggle, and shows either a
 * sign-in card or the player's card depending on the stored player token. It also starts
 * background loads of the ranking list and, for a signed-in player, the player's stats. The
 * binding exists only between onCreateView and onDestroyView, and onViewCreated and updateHeader
 * read it. PeriodToggleListener rewrites the shared period field before each reload it starts.
 */
package app.leaderboard;

import coroutines.CoroutineHelper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import providers.TokenSource;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import app.gameui.ClickHandler;

import strings.StringUtils;

import app.prefs.PrefsHelper;

import databinding.LeaderboardBinding;

import viewlookup.ViewFinder;

public final class LeaderboardFragment extends Fragment {
    /**
     * Set in onCreateView once every required view is found, and cleared to null in onDestroyView,
     * so any read outside that span sees null.
     */
    public LeaderboardBinding binding;
    /**
     * Created anew on each onViewCreated and attached to the list there.
     */
    public RankingAdapter adapter;
    /**
     * Ranking period key: "all" by default, then set to "week" or "all" by PeriodToggleListener
     * whenever a toggle button becomes checked.
     */
    public String period = "all";

    /**
     * The framework calls onCreateView first, so this.binding is already set here. The list gets
     * its layout manager and adapter, then the toggle gets its listener and initial selection,
     * then the header is filled and the loads start.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        adapter = new RankingAdapter(new TokenSource(1, this));
        LeaderboardBinding binding = this.binding;
        LinearLayoutManager manager = new LinearLayoutManager(requireContext());
        binding.list.setLayoutManager(manager);
        RankingAdapter adapter = this.adapter;
        LeaderboardBinding binding1 = this.binding;
        binding1.list.setAdapter(adapter);
        LeaderboardBinding binding2 = this.binding;
        MaterialButtonToggleGroup materialButtonToggleGroup = binding2.periodToggle;
        PeriodToggleListener periodToggleListener = new PeriodToggleListener(this);
        materialButtonToggleGroup.addOnButtonCheckedListener(periodToggleListener);
        LeaderboardBinding binding3 = this.binding;
        // The listener is registered before this check, so if the check changes the selection,
        // PeriodToggleListener sees it, sets period to "all" and starts its own reload.
        binding3.periodToggle.check(R.id.btnAllTime);
        LeaderboardBinding binding4 = this.binding;
        ClickHandler clickListener = new ClickHandler(this, ClickHandler.SIGN_IN, null);
        binding4.actionButton.setOnClickListener(clickListener);
        // The header comes from stored preferences before any load starts, so the right card shows
        // at once.
        updateHeader();
        // Runs on the view lifecycle's scope, which androidx cancels when that view lifecycle is
        // destroyed.
        CoroutineHelper.launch(LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()), null,
                new LoadAdapterList(this)::execute, 3);
        loadPlayer();
    }

    /**
     * Starts a stats load only for a signed-in player. Example: a token of "  " is blank, so the
     * method returns without launching anything; a token of "abc" launches LoadPlayerStats with
     * the same PrefsHelper.
     */
    public final void loadPlayer() {
        PrefsHelper prefsHelper = PrefsHelper.Companion.getInstance(requireContext());
        String string = prefsHelper.prefs.getString("player_token", "");
        String playerToken = string != null ? string : "";

        if (StringUtils.isBlank(playerToken)) {
            return;
        }
        CoroutineHelper.launch(LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()), null,
                new LoadPlayerStats(prefsHelper, this)::execute, 3);
    }

    /**
     * Shows exactly one of the two header cards according to whether player_token is blank, and
     * sets the name only when it is not. Example: with no token, the sign-in card gets
     * View.VISIBLE (0), the player card gets View.GONE (8), and playerName keeps whatever text it
     * had.
     */
    public final void updateHeader() {
        PrefsHelper prefsHelper = PrefsHelper.Companion.getInstance(requireContext());
        LeaderboardBinding binding = this.binding;
        View signInCard = binding.signInCard;
        SharedPreferences prefs = prefsHelper.prefs;
        String string = prefs.getString("player_token", "");
        String s = string == null ? "" : string;

        boolean blank = StringUtils.isBlank(s);
        signInCard.setVisibility(blank ? 0 : 8);
        LeaderboardBinding binding2 = this.binding;
        View playerCard = binding2.playerCard;
        String string2 = prefs.getString("player_token", "");
        String s2 = string2 == null ? "" : string2;

        // Uses the inverse of the sign-in card's condition, so for one token value the two cards
        // never show together.
        playerCard.setVisibility(!StringUtils.isBlank(s2) ? 0 : 8);
        String string3 = prefs.getString("player_token", "");
        String s3 = string3 == null ? "" : string3;
        if (!StringUtils.isBlank(s3)) {
            LeaderboardBinding binding3 = this.binding;
            TextView playerName = binding3.playerName;
            String name = prefs.getString("player_name", "");
            playerName.setText(name != null ? name : "");
        }
    }

    /**
     * Looks up each required child in a fixed order. missingId always holds the ID currently being
     * sought, so the exception names the first view that is absent. On success, the root is cast
     * to LinearLayout and every found view goes into a new binding.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558459, container, false);
        int missingId = 2131361841;
        MaterialCardView signInCard = (MaterialCardView) ViewFinder.findChildViewById(view, 2131361841);
        if (signInCard != null) {
            missingId = 2131361842;
            MaterialCardView playerCard = (MaterialCardView) ViewFinder.findChildViewById(view, 2131361842);
            if (playerCard != null) {
                missingId = 2131361843;
                TextView playerName = (TextView) ViewFinder.findChildViewById(view, 2131361843);
                if (playerName != null) {
                    missingId = 2131361844;
                    TextView playerPoints = (TextView) ViewFinder.findChildViewById(view, 2131361844);
                    if (playerPoints != null) {
                        missingId = 2131361845;
                        TextView playerRank = (TextView) ViewFinder.findChildViewById(view, 2131361845);
                        if (playerRank != null) {
                            // Both period buttons must exist, but only their presence is checked;
                            // the fragment reaches them through periodToggle and their IDs rather
                            // than through the binding.
                            missingId = R.id.btnAllTime;
                            if ((Button) ViewFinder.findChildViewById(view, R.id.btnAllTime) != null) {
                                missingId = R.id.btnWeek;
                                if ((Button) ViewFinder.findChildViewById(view, R.id.btnWeek) != null) {
                                    missingId = 2131361936;
                                    Button actionButton = (Button) ViewFinder.findChildViewById(view, 2131361936);
                                    if (actionButton != null) {
                                        missingId = 2131362004;
                                        TextView statusText = (TextView) ViewFinder.findChildViewById(view, 2131362004);
                                        if (statusText != null) {
                                            missingId = 2131362132;
                                            RecyclerView list = (RecyclerView) ViewFinder.findChildViewById(view, 2131362132);
                                            if (list != null) {
                                                missingId = 2131362267;
                                                ProgressBar progressBar = (ProgressBar) ViewFinder.findChildViewById(view,
                                                        2131362267);
                                                if (progressBar != null) {
                                                    missingId = 2131362402;
                                                    MaterialButtonToggleGroup periodToggle =
                                                            (MaterialButtonToggleGroup) ViewFinder.findChildViewById(view,
                                                                    2131362402);
                                                    if (periodToggle != null) {
                                                        LinearLayout root = (LinearLayout) view;
                                                        this.binding = new LeaderboardBinding(root, signInCard, playerCard,
                                                                playerName, playerPoints, playerRank, actionButton,
                                                                statusText, list, progressBar, periodToggle);
                                                        return root;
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
        }
        // Reached only when some lookup returned null; getResourceName turns the recorded ID into
        // a readable name for the message.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        // super runs first, then the binding is dropped so the fragment, which can outlive its
        // view, holds no destroyed views; the next onCreateView builds a fresh one.
        super.onDestroyView();
        this.binding = null;
    }
}
