package api

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import testutil.Site

class ApiClientTest {
    @get:Rule
    val site = Site()

    private fun refusal(block: suspend () -> Unit): String? =
        try {
            runBlocking { block() }
            null
        } catch (e: ApiException) {
            e.message
        }

    @Test
    fun promosReadEveryFieldAndAMissingCtaReadsOpen() = runBlocking {
        site.reply("GET /api/app-promos", """{"ok":true,"promos":[{"id":"p1","title":"Beat","cta":"Play"},{"id":"p2","title":"Maze"}]}""")
        val promos = ApiClient.getPromos("djarcade")
        assertEquals(listOf("Play", "Open"), promos.map { it.cta })
        assertEquals("Maze", promos[1].title)
        assertEquals("djarcade", site.requests.single()["app"])
    }

    @Test
    fun latestAppVersion() = runBlocking {
        site.reply("GET /api/app-version", """{"ok":true,"versionCode":7,"versionName":"1.7","apkUrl":"https://x/a.apk","notes":"New"}""")
        val version = ApiClient.getLatestAppVersion()
        assertEquals(7, version.versionCode)
        assertEquals("https://x/a.apk", version.apkUrl)
    }

    @Test
    fun supportTicketIsCreatedFetchedAndRepliedWithItsIdAndToken() = runBlocking {
        val ticket = """"ticket":{"id":"T1","subject":"Crash","status":"open","messages":[{"name":"Ann","body":"It crashes","ts":5}]}"""
        site.reply("POST /api/support create", """{"ok":true,"id":"T1","token":"tok",$ticket}""")
        site.reply("GET /api/support", """{"ok":true,$ticket}""")
        site.reply("POST /api/support reply", """{"ok":true,$ticket}""")
        val (id, token, created) = ApiClient.createSupportTicket("Ann", "a@b.c", "Crash", "It crashes", "1.0", "Pixel")
        assertEquals("It crashes", created.messages.single().body)
        ApiClient.getSupportTicket(id, token)
        ApiClient.replyToTicket(id, token, "Still")
        assertEquals("DJArcade 1.0", site.requests[0]["app_version"])
        assertEquals(listOf("T1" to "tok", "T1" to "tok"), site.requests.drop(1).map { it["id"] to it["token"] })
        assertEquals("Still", site.requests[2]["body"])
    }

    @Test
    fun refusalsCarryTheServersErrorOrAGenericMessage() {
        assertEquals("Name taken", refusal { ApiClient.parseReply("""{"ok":false,"error":"Name taken"}""") })
        assertEquals("Request failed.", refusal { ApiClient.parseReply("""{"ok":false}""") })
        assertEquals("Unexpected reply from the server.", refusal { ApiClient.parseReply("<html>") })
        site.reply("POST /api/arcade register", """{"ok":false,"error":"Missing name"}""", code = 400)
        assertEquals("Missing name", refusal { ApiClient.registerPlayer(" ") })
    }

    @Test
    fun aBlankTokenRecordsAnAnonymousPlay() = runBlocking {
        site.reply("POST /api/arcade play", """{"ok":true,"plays":3}""")
        assertEquals(3 to false, ApiClient.recordPlay("space-race", " "))
        assertFalse(site.requests.single().containsKey("token"))
    }
}
