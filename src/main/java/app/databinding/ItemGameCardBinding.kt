package app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.google.android.material.card.MaterialCardView
import org.ixtanex.djarcade.R

/** The views of a game card (layout item_game_card). */
class ItemGameCardBinding(
    val root: MaterialCardView,
    val image: ImageView,
    val title: TextView,
    val subtitle: TextView,
    val favourite: TextView,
) {
    companion object {
        fun bind(view: View) = ItemGameCardBinding(
            view as MaterialCardView,
            ViewCompat.requireViewById(view, R.id.game_card_image),
            ViewCompat.requireViewById(view, R.id.game_card_title),
            ViewCompat.requireViewById(view, R.id.game_card_subtitle),
            ViewCompat.requireViewById(view, R.id.game_card_favourite),
        )
    }
}
