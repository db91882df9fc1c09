package n1

import model.Comment
import model.SupportTicket
import org.json.JSONArray
import org.json.JSONObject

/** Reads a support ticket from the site's JSON. */
object p_2 {
    fun i(json: JSONObject): SupportTicket {
        val arr = json.optJSONArray("messages") ?: JSONArray()
        return SupportTicket(
            id = json.optString("id"),
            subject = json.optString("subject"),
            status = json.optString("status"),
            messages = (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                Comment(o.optString("name"), o.optString("body"), o.optLong("ts"), o.optString("source"))
            },
        )
    }
}
