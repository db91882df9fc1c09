package app.prefs

import android.content.Context
import android.content.SharedPreferences

/** The app's one SharedPreferences file. */
class PrefsHelper private constructor(context: Context) {
    @JvmField
    val prefs: SharedPreferences = context.getSharedPreferences("djarcade", Context.MODE_PRIVATE)

    /** The display name used for chat and comments. */
    fun name(): String = prefs.getString("display_name", "") ?: ""

    fun saveName(name: String) = prefs.edit().putString("display_name", name).apply()

    /** The recently played slugs, newest first. */
    fun getRecent(): List<String> = (prefs.getString("recent", "") ?: "").split(",").filter { it.isNotEmpty() }

    /** Adds [value] to the string set [key], or removes it when present; true when it is now in. */
    fun toggle(key: String, value: String): Boolean {
        val set = prefs.getStringSet(key, emptySet())!!.toMutableSet()
        val added = set.add(value)
        if (!added) set.remove(value)
        prefs.edit().putStringSet(key, set).apply()
        return added
    }

    companion object {
        fun getInstance(context: Context) = PrefsHelper(context.applicationContext)
    }
}
