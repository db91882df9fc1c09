package model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray

/** A game of the catalogue; Parcelable so that GameActivity gets it as the intent extra "game". */
data class Game(
    @JvmField val slug: String,
    @JvmField val title: String,
    @JvmField val url: String,
    @JvmField val orientation: String,
    @JvmField val imageUrl: String,
    @JvmField val thumbnailUrl: String,
    @JvmField val name: String,
    @JvmField val playCount: Int,
    @JvmField val key: String,
    @JvmField val tags: List<String>,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        listOf(slug, title, url, orientation, imageUrl, thumbnailUrl, name).forEach(out::writeString)
        out.writeInt(playCount)
        out.writeString(key)
        out.writeStringList(tags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Game> {
            override fun createFromParcel(p: Parcel): Game {
                val s = List(7) { p.readString() ?: "" }
                return Game(s[0], s[1], s[2], s[3], s[4], s[5], s[6], p.readInt(), p.readString() ?: "", p.createStringArrayList() ?: emptyList())
            }

            override fun newArray(size: Int) = arrayOfNulls<Game>(size)
        }

        /** The catalogue that ships with the app, assets/games.json. */
        fun catalogue(context: Context): List<Game> {
            val arr = JSONArray(context.assets.open("games.json").bufferedReader().use { it.readText() })
            return (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                val tags = o.optJSONArray("tags") ?: JSONArray()
                Game(
                    slug = o.getString("slug"),
                    title = o.optString("title"),
                    url = o.optString("url"),
                    orientation = o.optString("orientation"),
                    imageUrl = o.optString("imageUrl"),
                    thumbnailUrl = o.optString("thumbnailUrl"),
                    name = o.optString("name"),
                    playCount = o.optInt("playCount"),
                    key = o.optString("key"),
                    tags = (0 until tags.length()).map { tags.getString(it) },
                )
            }
        }
    }
}
