package app.arcade

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import model.ChatMessage

/** The arcade chat's rows: a name above its message. */
internal class ArcadeAdapter : RecyclerView.Adapter<ArcadeAdapter.Row>() {
    val items = mutableListOf<ChatMessage>()
    /** The ids of the messages already shown. */
    val seenIds = mutableSetOf<Long>()

    class Row(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Row, position: Int) {
        ViewCompat.requireViewById<TextView>(holder.itemView, android.R.id.text1).text = items[position].name
        ViewCompat.requireViewById<TextView>(holder.itemView, android.R.id.text2).text = items[position].body
    }
}
