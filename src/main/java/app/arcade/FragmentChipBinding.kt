package app.arcade

import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** ArcadeFragment's view binding (layout fragment_chip). */
class FragmentChipBinding(
    val root: LinearLayout,
    val emptyText: TextView,
    val messageInput: EditText,
    val recyclerView: RecyclerView,
    val nameInput: EditText,
    val sendButton: Button,
    val countText: TextView,
)
