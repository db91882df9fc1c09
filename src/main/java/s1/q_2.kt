package s1

import org.json.JSONObject

/** JSON reading helper for ApiClient. */
object q_2 {
    /** The string at [key], or [fallback] when it is missing or null. */
    fun j(json: JSONObject, key: String, fallback: String): String =
        if (json.isNull(key)) fallback else json.optString(key, fallback)
}
