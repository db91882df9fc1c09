/*
 * Wraps the site's JSON API as suspend functions. Each typed endpoint builds a URL from BASE and
 * either calls get with query parameters or postForm with a field map. The base call's JSON object
 * goes through parseReply, which throws ApiException when `ok` is not true. The endpoint then maps
 * fields into model objects, using defaults for anything missing.
 */
package api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.AppPromo
import model.AppVersion
import model.BanditMe
import model.BanditPlayer
import model.Chat
import model.ChatMessage
import model.Comment
import model.SupportTicket
import org.json.JSONArray
import org.json.JSONObject
import okhttp3.OkHttpClient
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import s1.q_2

/**
 * HTTP client for the site's JSON API. GETs read the reply as-is; POSTs are
 * form-encoded.
 *
 * Requests run on [Dispatchers.IO]; any failure throws [ApiException].
 */
object ApiClient {

    /** The site's address; the system property "djarcade.api" points the app at another server. */
    private val BASE get() = System.getProperty("djarcade.api", "https://arcadehub.example")

    /** The HTTP client that the app's image loader shares. */
    @JvmField
    val client: Lazy<OkHttpClient> = lazy { OkHttpClient() }

    /**
     * Form-encodes as UTF-8, so a space becomes '+', e.g. "a b&c" gives "a+b%26c". It is used both
     * for query values and for POST body keys and values.
     */
    fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    /** Every reply is a JSON object carrying `ok`; otherwise `error` holds the message. */
    fun parseReply(raw: String?): JSONObject {
        // A null body, such as a missing error stream, becomes JSONObject(""), which throws. Like
        // any other parse failure, that becomes the generic ApiException, and the cause is
        // dropped.
        val json = try {
            JSONObject(raw ?: "")
        } catch (e: Exception) {
            throw ApiException("Unexpected reply from the server.")
        }
        // optBoolean yields false when `ok` is absent or not a boolean, so a reply without `ok`
        // counts as a failure.
        if (!json.optBoolean("ok")) {
            // A missing or blank `error` falls back to "Request failed.", so the exception message
            // is never empty.
            val err = json.optString("error").let { if (it.isBlank()) "Request failed." else it }
            throw ApiException(err)
        }
        return json
    }

    suspend fun get(url: String): JSONObject =
        withContext(Dispatchers.IO) {
            (URL(url).openConnection() as HttpURLConnection).run {
                useCaches = false
                // Reading responseCode sends the request, so the status is known before the stream
                // is chosen. Bodies of 4xx/5xx replies still reach parseReply, and the server's
                // `error` text surfaces.
                val code = responseCode
                val raw = (if (code < 400) inputStream else errorStream)?.bufferedReader()?.use { it.readText() }
                parseReply(raw)
            }
        }

    suspend fun postForm(url: String, fields: Map<String, String>): JSONObject =
        withContext(Dispatchers.IO) {
            // Follows the same reply path as get, but first writes a urlencoded body.
            val conn = URL(url)
                .openConnection() as HttpURLConnection
            conn.run {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                // doOutput must be set before outputStream is requested, and the body must be
                // fully written and closed before responseCode is read.
                doOutput = true
                useCaches = false
                outputStream.bufferedWriter().use {
                    // Pairs are joined in the map's iteration order; mapOf and linkedMapOf keep
                    // insertion order. For example, op=play and slug "x y" give
                    // "op=play&slug=x+y".
                    it.write(
                        fields.entries.joinToString("&") { (k, v) -> "${encode(k)}=${encode(v)}" }
                    )
                }
                val code = responseCode
                val raw = (if (code < 400) inputStream else errorStream)?.bufferedReader()?.use { it.readText() }
                parseReply(raw)
            }
        }

    // ── Typed endpoints ─────────────────────────────────────────────────────

    /** GET /api/chat?ch=&since= -- messages of [channel] after [since]. */
    suspend fun getChatMessages(channel: String, since: Long): Chat {
        // `since` goes into the URL as a plain number; only the channel needs encoding.
        val json = get("$BASE/api/chat?ch=${encode(channel)}&since=$since")
        // A missing `messages` array yields an empty list instead of an error.
        val arr = json.optJSONArray("messages") ?: JSONArray()
        val messages = (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // Missing fields default to 0 or "" through the opt* getters. The server's key `ts`
            // maps to timestamp.
            ChatMessage(
                id = o.optLong("id"),
                name = o.optString("name"),
                body = o.optString("body"),
                timestamp = o.optLong("ts"),
                source = o.optString("source"),
            )
        }
        // `watching` defaults to 0 when absent.
        return Chat(messages, json.optInt("watching"))
    }

    /** POST /api/chat (form-encoded). Throws [ApiException] if the server rejects it. */
    suspend fun postChatMessage(name: String, body: String) {
        // The channel is fixed to "arcade" whatever channel was read, and `url` is always sent
        // empty. The reply is parsed for `ok` but otherwise discarded.
        postForm("$BASE/api/chat", mapOf("ch" to "arcade", "name" to name, "body" to body, "url" to ""))
    }

    /** GET /api/comments?thread= -- returns (count, comments). */
    suspend fun getComments(thread: String): Pair<Int, List<Comment>> {
        // The thread id is encoded because it is user-visible text placed in a query string.
        val json = get("$BASE/api/comments?thread=${encode(thread)}")
        val arr = json.optJSONArray("comments") ?: JSONArray()
        val comments = (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            Comment(
                name = o.optString("name"),
                body = o.optString("body"),
                ts = o.optLong("ts"),
                source = o.optString("source"),
            )
        }
        // The count comes from the server's `count` field, not from comments.size, so the two can
        // differ.
        return json.optInt("count") to comments
    }

    /** POST /api/comments (form-encoded). Returns the updated (count, comments). */
    suspend fun postComment(thread: String, name: String, body: String): Pair<Int, List<Comment>> {
        // The reply is parsed the same way as in getComments, so the caller can refresh its list
        // without a second request.
        val json = postForm(
            "$BASE/api/comments",
            mapOf("thread" to thread, "name" to name, "body" to body, "url" to ""),
        )
        val arr = json.optJSONArray("comments") ?: JSONArray()
        val comments = (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            Comment(
                name = o.optString("name"),
                body = o.optString("body"),
                ts = o.optLong("ts"),
                source = o.optString("source"),
            )
        }
        return json.optInt("count") to comments
    }

    /** GET /api/app-version?app=djarcade -- the published version metadata of this app. */
    suspend fun getLatestAppVersion(): AppVersion {
        // The app name is fixed, so no encoding is needed.
        val json = get("$BASE/api/app-version?app=djarcade")
        return AppVersion(
            versionCode = json.optInt("versionCode"),
            versionName = json.optString("versionName"),
            apkUrl = json.optString("apkUrl"),
            sizeBytes = json.optLong("sizeBytes"),
            sha256 = json.optString("sha256"),
            notes = json.optString("notes"),
        )
    }

    /** GET /api/app-promos?app= -- the promo cards for [app]. */
    suspend fun getPromos(app: String): List<AppPromo> {
        val json = get("$BASE/api/app-promos?app=${encode(app)}")
        val arr = json.optJSONArray("promos") ?: JSONArray()
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // Each field is read through q_2.j with its key and a second string argument. That
            // argument is "" for every field except cta, which gets "Open".
            AppPromo(
                id = q_2.j(o, "id", ""),
                eyebrow = q_2.j(o, "eyebrow", ""),
                title = q_2.j(o, "title", ""),
                blurb = q_2.j(o, "blurb", ""),
                cta = q_2.j(o, "cta", "Open"),
                kicker = q_2.j(o, "kicker", ""),
                url = q_2.j(o, "url", ""),
                track = q_2.j(o, "track", ""),
            )
        }
    }

    /** GET /api/react?thread= -- the thread's like count. */
    suspend fun getLikes(thread: String): Int =
        get("$BASE/api/react?thread=${encode(thread)}").optInt("likes")

    /** POST /api/react (form-encoded). op=like|unlike. Returns the new count. */
    suspend fun setLiked(thread: String, liked: Boolean): Int {
        val op = if (liked) "like" else "unlike"
        // Only the `likes` count in the reply is used.
        return postForm("$BASE/api/react", mapOf("thread" to thread, "op" to op))
            .optInt("likes")
    }

    /** GET /api/arcade?op=leaderboard&period= */
    suspend fun getLeaderboard(period: String): List<BanditPlayer> {
        // Period is encoded and passed through unchecked. A missing `players` array gives an empty
        // leaderboard.
        val json = get("$BASE/api/arcade?op=leaderboard&period=${encode(period)}")
        val arr = json.optJSONArray("players") ?: JSONArray()
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            BanditPlayer(
                name = o.optString("name"),
                points = o.optInt("points"),
                plays = o.optInt("plays"),
            )
        }
    }

    /** GET /api/arcade?op=me&token= -- the player for a device token. */
    suspend fun getPlayer(token: String): BanditMe {
        val json = get("$BASE/api/arcade?op=me&token=${encode(token)}")
        // Unlike the opt* reads, getJSONObject throws JSONException rather than ApiException when
        // `player` is absent or not an object.
        val p = json.getJSONObject("player")
        return BanditMe(
            name = p.optString("name"),
            points = p.optInt("points"),
            plays = p.optInt("plays"),
            weekPoints = p.optInt("weekPoints"),
            rank = p.optInt("rank"),
        )
    }

    /** POST /api/arcade op=register. Returns (token, name) from the reply. */
    suspend fun registerPlayer(name: String): Pair<String, String> {
        val json = postForm("$BASE/api/arcade", mapOf("op" to "register", "name" to name))
        // Both values come from the reply, not the argument. Either is "" if absent.
        return json.optString("token") to json.optString("name")
    }

    /** POST /api/arcade op=play. Pass [token] null for an anonymous play. */
    suspend fun recordPlay(slug: String, token: String?): Pair<Int, Boolean> {
        // A mutable linkedMapOf lets the token be added conditionally while keeping field order. A
        // null or blank token is simply left out.
        val f = linkedMapOf("op" to "play", "slug" to slug)
        if (!token.isNullOrBlank()) f["token"] = token
        val json = postForm("$BASE/api/arcade", f)
        val plays = json.optInt("plays")
        // Yields false when `player` or its `scored` flag is absent, as in anonymous plays.
        val scored = json.optJSONObject("player")?.optBoolean("scored") ?: false
        return plays to scored
    }

    /** POST /api/support op=create. Returns (id, token, ticket). */
    suspend fun createSupportTicket(
        name: String,
        email: String,
        subject: String,
        body: String,
        appVersion: String,
        device: String,
    ): Triple<String, String, SupportTicket> {
        // app_version is prefixed, so "1.4" is sent as "DJArcade 1.4". `url` is always empty.
        val json = postForm("$BASE/api/support", mapOf(
            "op" to "create",
            "name" to name,
            "email" to email,
            "subject" to subject,
            "body" to body,
            "app_version" to "DJArcade $appVersion",
            "device" to device,
            "url" to "",
        ))
        // id and token default to "" if absent. The ticket object itself is required, and its
        // absence throws JSONException.
        return Triple(
            json.optString("id"),
            json.optString("token"),
            n1.p_2.i(json.getJSONObject("ticket")),
        )
    }

    /** GET /api/support?id=&token= -- re-fetch a ticket. */
    suspend fun getSupportTicket(id: String, token: String): SupportTicket {
        // Both id and token are needed to read a ticket. Both are encoded into the query.
        val json = get("$BASE/api/support?id=${encode(id)}&token=${encode(token)}")
        return n1.p_2.i(json.getJSONObject("ticket"))
    }

    /** POST /api/support op=reply. Returns the updated ticket. */
    suspend fun replyToTicket(id: String, token: String, body: String): SupportTicket {
        // Form values are encoded by postForm, so id and token go in raw here.
        val json = postForm(
            "$BASE/api/support",
            mapOf("op" to "reply", "id" to id, "token" to token, "body" to body),
        )
        return n1.p_2.i(json.getJSONObject("ticket"))
    }
}
