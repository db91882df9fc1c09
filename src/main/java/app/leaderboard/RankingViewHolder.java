/*
 * Holds a ranking item's binding and uses its card root as the item view, so onBindViewHolder
 * reaches every child without lookups.
 */
package app.leaderboard;

import com.google.android.material.card.MaterialCardView;

import itembinding.RankingItemBinding;

import androidx.recyclerview.widget.RecyclerView;

public final class RankingViewHolder extends RecyclerView.ViewHolder {
    public final RankingItemBinding binding;

    public RankingViewHolder(RankingItemBinding binding) {
        super((MaterialCardView) binding.root);
        this.binding = binding;
    }
}
