package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;

/** LeaderboardFragment's view binding. */
public final class LeaderboardBinding {
    public final LinearLayout root;
    public final MaterialCardView signInCard;
    public final MaterialCardView playerCard;
    public final TextView playerName;
    public final TextView statsText;
    public final TextView rankText;
    public final Button actionButton;
    public final TextView emptyText;
    public final RecyclerView list;
    public final ProgressBar loadingView;
    public final MaterialButtonToggleGroup periodToggle;

    public LeaderboardBinding(LinearLayout root, MaterialCardView signInCard, MaterialCardView playerCard,
            TextView playerName, TextView statsText, TextView rankText, Button actionButton, TextView emptyText,
            RecyclerView list, ProgressBar loadingView, MaterialButtonToggleGroup periodToggle) {
        this.root = root;
        this.signInCard = signInCard;
        this.playerCard = playerCard;
        this.playerName = playerName;
        this.statsText = statsText;
        this.rankText = rankText;
        this.actionButton = actionButton;
        this.emptyText = emptyText;
        this.list = list;
        this.loadingView = loadingView;
        this.periodToggle = periodToggle;
    }
}
