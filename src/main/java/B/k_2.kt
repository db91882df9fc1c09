package B

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The comments sheet's views: count label, empty label, input, list and send button. */
class k_2(
    @JvmField val a: TextView,
    @JvmField val b: TextView,
    @JvmField val c: EditText,
    @JvmField val d: RecyclerView,
    @JvmField val e: Button,
)
