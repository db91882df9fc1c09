/*
 * Opens GameActivity in Robolectric for the first catalogue game while the Site rule answers its
 * requests. open waits for the "play" request that the activity sends on start, and dialogInput
 * fills and confirms the latest dialog's text field. Tests cover the web view and back handling,
 * fullscreen video, likes, favourites, the recent list, recording a play and signing in, comments,
 * leaving with requests in flight, and sharing. Preferences are written before open when a test
 * depends on them at start.
 */
package org.ixtanex.djarcade.games

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.webkit.WebChromeClient
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.prefs.PrefsHelper
import model.Game
import org.ixtanex.djarcade.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.Site
import testutil.firstOf
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {
    @get:Rule
    val site = Site()

    private val prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).prefs
    /**
     * The first catalogue entry; other tests expect its title "Space Race" and slug "space-race".
     */
    private val game: Game = Game.catalogue(RuntimeEnvironment.getApplication()).first()

    private fun open(): GameActivity {
        val activity = Robolectric.buildActivity(GameActivity::class.java, Intent().putExtra("game", game)).setup().get()
        // Every open records a play, so waiting for that request means the activity's start-up
        // calls are under way.
        waitFor { site.requests.any { it["op"] == "play" } }
        return activity
    }

    private fun dialogInput(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        firstOf(dialog.window!!.decorView, EditText::class.java)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun openingPlaysTheGameAndBackLeavesThePageThenCloses() {
        val activity = open()
        val web = shadowOf(activity.binding.webView)
        assertEquals("Space Race", activity.binding.titleView.text)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertEquals(game.url, web.lastLoadedUrl)
        // Robolectric loads no page, so the client's onPageFinished is called by hand; it hides
        // the progress bar.
        web.webViewClient.onPageFinished(activity.binding.webView, game.url)
        assertEquals(View.GONE, activity.binding.progressBar.visibility)
        // With web history, back steps the page back instead of closing; the toolbar back button
        // then finishes the activity.
        web.setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        activity.binding.backButton.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFullscreenViewFillsTheContainerUntilBack() {
        val activity = open()
        var hidden = false
        val video = View(activity)
        // The callback lambda sets hidden when the activity asks the page to leave fullscreen.
        shadowOf(activity.binding.webView).webChromeClient.onShowCustomView(video) { hidden = true }
        assertEquals(View.VISIBLE, activity.binding.fullscreenContainer.visibility)
        assertEquals(video, activity.binding.fullscreenContainer.getChildAt(0))
        // While a custom view shows, back removes it, hides the container and calls the callback,
        // without finishing the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, activity.binding.fullscreenContainer.visibility)
        assertTrue(hidden)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun likeShowsTheServersCountAndTogglesTheThread() {
        // GET gives the starting count of 4 and POST the new count of 5 after the like.
        site.reply("GET /api/react", """{"ok":true,"likes":4}""")
        site.reply("POST /api/react", """{"ok":true,"likes":5}""")
        val activity = open()
        waitFor { activity.binding.likeButton.text == "♥ 4" }
        activity.binding.likeButton.performClick()
        waitFor { activity.binding.likeButton.text == "♥ 5" }
        assertTrue(activity.binding.likeButton.isSelected)
        // Likes are stored under the game's key, while favourites below use its slug.
        assertEquals(setOf(game.key), prefs.getStringSet("liked_threads", null))
        // The like is sent as op "like" in a POST to the react endpoint.
        assertEquals("like", site.requests.last { it["method"] == "POST" && it["path"] == "/api/react" }["op"])
    }

    @Test
    fun theStarTogglesTheFavourite() {
        val activity = open()
        assertEquals("☆", activity.binding.favouriteButton.text)
        activity.binding.favouriteButton.performClick()
        // The star toggles at once, without waiting for the looper.
        assertEquals("★", activity.binding.favouriteButton.text)
        assertEquals(setOf(game.slug), prefs.getStringSet("favourites", null))
    }

    @Test
    fun thePlayIsRecordedFirstInTheRecentListKeptToTwelve() {
        // Thirteen entries, g1 to g12 then space-race; opening moves space-race to the front
        // without a duplicate and keeps twelve, so g12 drops off.
        prefs.edit().putString("recent", (1..12).joinToString(",") { "g$it" } + ",space-race").apply()
        open()
        assertEquals("space-race," + (1..11).joinToString(",") { "g$it" }, prefs.getString("recent", null))
    }

    @Test
    fun aScoredPlaySaysSoAndWithoutATokenTheLoginPromptSignsIn() {
        // With a stored token the play request carries it, and a reply whose player has scored
        // true gives the saved toast.
        prefs.edit().putString("player_token", "tok").apply()
        site.reply("POST /api/arcade play", """{"ok":true,"plays":9,"player":{"scored":true}}""")
        open()
        waitFor { ShadowToast.getTextOfLatestToast() == "Play saved to your score" }
        assertEquals("tok", site.requests.last()["token"])

        // Without a token the play still posts, and the login button appears.
        prefs.edit().remove("player_token").apply()
        site.reply("POST /api/arcade play", """{"ok":true,"plays":10}""")
        // The first sign-in fails with the server's error toast; the reply is then replaced so the
        // second attempt succeeds.
        site.reply("POST /api/arcade register", """{"ok":false,"error":"That name is taken"}""")
        val activity = open()
        waitFor { activity.binding.loginButton.visibility == View.VISIBLE }
        activity.binding.loginButton.performClick()
        dialogInput("Zed")
        waitFor { ShadowToast.getTextOfLatestToast() == "That name is taken" }
        site.reply("POST /api/arcade register", """{"ok":true,"token":"t2","name":"Zed"}""")
        activity.binding.loginButton.performClick()
        dialogInput("Zed")
        waitFor { activity.binding.loginButton.visibility == View.GONE }
        // A successful sign-in stores both the token and the name, hides the button and shows a
        // toast with the name.
        assertEquals(listOf("t2", "Zed"), listOf(prefs.getString("player_token", null), prefs.getString("player_name", null)))
        assertEquals("Signed in as Zed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun commentsAreListedRepliedToAndSent() {
        // The stored display name is sent as the comment author.
        prefs.edit().putString("display_name", "Bo").apply()
        val ann = """{"name":"Ann","body":"Fun","ts":1}"""
        site.reply("GET /api/comments", """{"ok":true,"count":1,"comments":[$ann]}""")
        site.reply("POST /api/comments", """{"ok":true,"count":2,"comments":[$ann,{"name":"Bo","body":"@Ann yes","ts":2}]}""")
        val activity = open()
        activity.binding.actionButton.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<RecyclerView>(R.id.comments_list)!!
        val input = sheet.findViewById<EditText>(R.id.comments_input)!!
        val send = sheet.findViewById<View>(R.id.comments_send)!!
        // The sheet's list fills from the GET reply after the looper runs.
        waitFor { list.childCount == 1 }
        // Tapping a comment starts a reply by putting "@Ann " with a trailing space in the input.
        list.getChildAt(0).performClick()
        assertEquals("@Ann ", input.text.toString())
        input.append("yes")
        send.performClick()
        waitFor { list.childCount == 2 }
        assertEquals("2 comments", sheet.findViewById<android.widget.TextView>(R.id.comments_count)!!.text)
        // After a send the list and count come from the POST reply, and the input is cleared.
        assertEquals("", input.text.toString())
        val sent = site.requests.last()
        assertEquals(listOf(game.key, "Bo", "@Ann yes"), listOf(sent["thread"], sent["name"], sent["body"]))

        // A 400 reply with an error string shows that string as a toast.
        site.reply("POST /api/comments", """{"ok":false,"error":"Missing body"}""", code = 400)
        send.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Missing body" }
    }

    @Test
    fun leavingWhileACommentAndASignInSendShowsNoToast() {
        site.reply("POST /api/arcade play", """{"ok":true,"plays":10}""")
        // The comment and register replies arrive a second late, after the activity is destroyed.
        site.reply("POST /api/comments", """{"ok":true,"count":0,"comments":[]}""", delayMs = 1000)
        site.reply("POST /api/arcade register", """{"ok":true,"token":"t2","name":"Zed"}""", delayMs = 1000)
        val controller = Robolectric.buildActivity(GameActivity::class.java, Intent().putExtra("game", game)).setup()
        val activity = controller.get()
        waitFor { activity.binding.loginButton.visibility == View.VISIBLE }
        activity.binding.actionButton.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.comments_input)!!.setText("Fun")
        sheet.findViewById<View>(R.id.comments_send)!!.performClick()
        activity.binding.loginButton.performClick()
        dialogInput("Zed")
        // Pauses, stops and destroys the activity while both requests are pending.
        controller.pause().stop().destroy()
        val end = System.currentTimeMillis() + 2000
        waitFor { System.currentTimeMillis() > end }
        // Neither late reply may show a toast once the activity is gone.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareSendsTheGamesUrl() {
        val activity = open()
        // The extra button starts a chooser whose EXTRA_INTENT is the send intent carrying the
        // game URL as text.
        activity.binding.extraButton.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(game.url, send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
