package app.leaderboard;

import com.google.android.material.card.MaterialCardView;

import itembinding.RankingItemBinding;

import recycler.ItemViewHolder;

/**
 * Wraps a ranking row binding so binding can reach the row's views.
 */
public final class RankingViewHolder extends ItemViewHolder {
    public final RankingItemBinding binding;

    public RankingViewHolder(RankingItemBinding binding) {
        super((MaterialCardView) binding.root);
        this.binding = binding;
    }
}
