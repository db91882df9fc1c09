package model

// The site's API objects, as ApiClient reads them.

data class AppPromo(
    val id: String,
    val eyebrow: String,
    val title: String,
    val blurb: String,
    val cta: String,
    val kicker: String,
    val url: String,
    val track: String,
)

data class AppVersion(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val sizeBytes: Long,
    val sha256: String,
    val notes: String,
)

data class BanditMe(val name: String, val points: Int, val plays: Int, val weekPoints: Int, val rank: Int)

data class BanditPlayer(@JvmField val name: String, @JvmField val points: Int, @JvmField val plays: Int)

data class Chat(val messages: List<ChatMessage>, val total: Int)

data class ChatMessage(val id: Long, val name: String, val body: String, val timestamp: Long, val source: String)

data class Comment(val name: String, val body: String, val ts: Long, val source: String)

data class SupportTicket(val id: String, val subject: String, val status: String, val messages: List<Comment>)
