/*
 * Shows games as cards through ListAdapter, which diffs each submitted list by slug and by full
 * equality. Binding fills the image, title, subtitle and star from the game, asking the
 * isFavourite callback for the star. Card and star clicks go through ClickHandler back to this
 * adapter's openGame and toggleFavourite callbacks.
 */
package app.gameui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.databinding.ItemGameCardBinding
import model.Game
import coil.load
import org.ixtanex.djarcade.R
import java.util.Locale

/**
 * Diffing matches items by slug and redraws a card when any other field differs.
 */
class GameListAdapter(val isFavourite: (String) -> Boolean,
                      val openGame: (Game) -> Unit,
                      val toggleFavourite: (Game) -> Unit)
    : ListAdapter<Game, GameViewHolder>(diffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_game_card, parent, false)
        val itemGameCardBinding = ItemGameCardBinding.bind(itemView)
        return GameViewHolder(itemGameCardBinding)
    }

    companion object {

        private val diffCallback = object : DiffUtil.ItemCallback<Game>() {

            override fun areItemsTheSame(oldItem: Game, newItem: Game) = (oldItem.slug == newItem.slug)
            override fun areContentsTheSame(oldItem: Game, newItem: Game) = (oldItem == newItem)
        }
        /**
         * Every dash becomes a space, and only the first character is upper-cased:
         * "space-invaders" becomes "Space invaders".
         */
        fun formatName(value: String): String {
            val valueStr = value.replace('-', ' ')
            return valueStr.replaceFirstChar { it.uppercase(Locale.ROOT) }
        }
    }

    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        val game = getItem(position)
        with (holder.binding) {
            // A blank imageUrl falls back to thumbnailUrl.
            image.load(game.imageUrl.ifBlank { game.thumbnailUrl }) {
                placeholder(2131099743) // color resource
                crossfade(100)
            }
            title.text = game.title
            // The play count is shown only when it is above zero. Otherwise the subtitle is just
            // the formatted name.
            subtitle.text = if (game.playCount > 0) {
                root.context.getString(R.string.list_games_playcount, formatName(game.name), game.playCount)
            } else {
                formatName(game.name)
            }
            favourite.text = if (isFavourite(game.slug)) "★" else "☆"
            favourite.setTextColor(
                root.context.getColor(
                    if (isFavourite(game.slug)) R.color.like_red else R.color.purple_200
                )
            )
            // The card and the star get the same listener class, told apart only by its type.
            root.setOnClickListener(ClickHandler(this@GameListAdapter, ClickHandler.OPEN_GAME, game))
            favourite.setOnClickListener(ClickHandler(this@GameListAdapter, ClickHandler.TOGGLE_FAVOURITE, game))
        }
    }
}
