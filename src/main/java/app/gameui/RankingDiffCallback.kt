package app.gameui

import androidx.recyclerview.widget.DiffUtil
import model.BanditPlayer

/** Ranking rows: the same name is the same row; [kind] names the call site. */
class RankingDiffCallback(val kind: Int) : DiffUtil.ItemCallback<BanditPlayer>() {
    override fun areItemsTheSame(oldItem: BanditPlayer, newItem: BanditPlayer) = oldItem.name == newItem.name
    override fun areContentsTheSame(oldItem: BanditPlayer, newItem: BanditPlayer) = oldItem == newItem
}
