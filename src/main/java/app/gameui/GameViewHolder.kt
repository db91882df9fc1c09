package app.gameui

import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemGameCardBinding

/** A game card's row in GameListAdapter. */
class GameViewHolder(val binding: ItemGameCardBinding) : RecyclerView.ViewHolder(binding.root)
