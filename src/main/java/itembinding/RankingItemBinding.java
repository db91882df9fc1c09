package itembinding;

import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

/** The views of a ranking row (layout item_ranking). */
public final class RankingItemBinding {
    public final MaterialCardView root;
    public final MaterialCardView card;
    public final TextView games;
    public final TextView medal;
    public final TextView name;
    public final TextView points;
    public final TextView rank;

    public RankingItemBinding(MaterialCardView root, MaterialCardView card, TextView games, TextView medal,
            TextView name, TextView points, TextView rank) {
        this.root = root;
        this.card = card;
        this.games = games;
        this.medal = medal;
        this.name = name;
        this.points = points;
        this.rank = rank;
    }
}
