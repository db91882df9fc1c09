package app.comments

import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.gameui.ClickHandler
import app.reviews.ScoreAdapter
import model.Comment

/** A comment row: the author above the text. */
class CommentViewHolder(itemView: View, val listener: ScoreAdapter) : RecyclerView.ViewHolder(itemView) {
    fun bind(comment: Comment) {
        ViewCompat.requireViewById<TextView>(itemView, android.R.id.text1).text = comment.name
        ViewCompat.requireViewById<TextView>(itemView, android.R.id.text2).text = comment.body
        itemView.setOnClickListener(ClickHandler(this, ClickHandler.COMMENT_CLICKED, comment))
    }
}
