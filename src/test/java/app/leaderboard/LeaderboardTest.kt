/*
 * Opens the leaderboard tab of MainActivity in Robolectric and checks what it draws from the Site
 * rule's replies. The open helper switches the bottom navigation and waits for the fragment to
 * appear; rows reads the bound ranking rows. Tests cover ranks, medals and the player's own row,
 * the week toggle, a failed load, signing in from the header, and leaving while a sign-in is still
 * in flight. signIn fills in and confirms the name dialog the action button opens.
 */
package app.leaderboard

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.prefs.PrefsHelper
import itembinding.RankingItemBinding
import org.ixtanex.djarcade.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.Site
import testutil.firstOf
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class LeaderboardTest {
    @get:Rule
    val site = Site()

    /**
     * Values written here go into the app's preferences before any fragment is opened, so the
     * fragment sees them on its first load.
     */
    private val prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).prefs

    /**
     * The fragment transaction runs on the main looper, so the helper waits until the fragment is
     * in the manager before returning it.
     */
    private fun open(): LeaderboardFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.binding.b.selectedItemId = org.ixtanex.djarcade.R.id.nav_leaderboard
        waitFor { activity.supportFragmentManager.fragments.any { it is LeaderboardFragment } }
        return activity.supportFragmentManager.fragments.first { it is LeaderboardFragment } as LeaderboardFragment
    }

    private fun rows(fragment: LeaderboardFragment): List<RankingItemBinding> {
        val list = fragment.binding.list
        return (0 until list.childCount).map { (list.getChildViewHolder(list.getChildAt(it)) as RankingViewHolder).binding }
    }

    /**
     * Builds a leaderboard reply with 10 points and 1 play per name; players("Ann") gives
     * {"ok":true,"players":[{"name":"Ann","points":10,"plays":1}]} and players() gives an empty
     * players array.
     */
    private fun players(vararg names: String) =
        """{"ok":true,"players":[${names.joinToString(",") { """{"name":"$it","points":10,"plays":1}""" }}]}"""

    @Test
    fun rankingsShowRanksMedalsAndThePlayersOwnRow() {
        // The stored name is lower case while the server sends "Cy", yet the third row is the one
        // marked as the player's, so the match ignores case.
        prefs.edit().putString("player_name", "cy").apply()
        site.reply("GET /api/arcade leaderboard", players("Ann", "Bo", "Cy", "Di"))
        val fragment = open()
        waitFor { rows(fragment).size == 4 }
        val rows = rows(fragment)
        assertEquals(listOf("1", "2", "3", "4"), rows.map { it.rank.text.toString() })
        // Only the top three ranks get a medal; the fourth row's medal text is empty.
        assertEquals(listOf("🥇", "🥈", "🥉", ""), rows.map { it.medal.text.toString() })
        assertEquals(listOf("10 pts", "1 plays"), listOf(rows[0].points.text.toString(), rows[0].games.text.toString()))
        // Looks up the colour by its raw resource id and compares each card's background with it;
        // only Cy's row, the third, carries that colour.
        val me = fragment.requireContext().getColor(2131099746)
        assertEquals(listOf(false, false, true, false), rows.map { it.card.cardBackgroundColor.defaultColor == me })
        assertEquals(View.GONE, fragment.binding.loadingView.visibility)
    }

    @Test
    fun theWeekToggleLoadsTheWeeksRankings() {
        site.reply("GET /api/arcade leaderboard", players())
        val fragment = open()
        // Waiting for the empty text confirms the first load finished before its reply is
        // replaced, so only the week load can receive the "Wk" reply.
        waitFor { fragment.binding.emptyText.visibility == View.VISIBLE }
        site.reply("GET /api/arcade leaderboard", players("Wk"))
        fragment.binding.periodToggle.check(R.id.btnWeek)
        waitFor { rows(fragment).map { it.name.text.toString() } == listOf("Wk") }
        // The period goes out as a request field; Site records query and body fields together, so
        // this holds wherever the app puts it.
        assertEquals("week", site.requests.last { it["op"] == "leaderboard" }["period"])
        assertEquals(View.GONE, fragment.binding.emptyText.visibility)
    }

    @Test
    fun aFailedLoadShowsTheStatusText() {
        // No reply is set, so Site answers 404 with "{}" and the fragment shows its load-error
        // text.
        val fragment = open()
        waitFor { fragment.binding.emptyText.text == "Could not load the leaderboard" }
        assertEquals(View.VISIBLE, fragment.binding.emptyText.visibility)
    }

    @Test
    fun signingInTurnsTheHeaderToThePlayerCard() {
        site.reply("POST /api/arcade register", """{"ok":false,"error":"That name is taken"}""")
        val fragment = open()
        // Before sign-in the header shows the sign-in card and hides the player card.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(fragment.binding.signInCard.visibility, fragment.binding.playerCard.visibility))
        signIn(fragment, "Ann")
        // The server's error string is shown as a toast, word for word.
        waitFor { ShadowToast.getTextOfLatestToast() == "That name is taken" }

        site.reply("POST /api/arcade register", """{"ok":true,"token":"t1","name":"Zed"}""")
        site.reply("GET /api/arcade me", """{"ok":true,"player":{"name":"Zed","points":30,"plays":3,"weekPoints":20,"rank":2}}""")
        signIn(fragment, "Zed")
        waitFor { fragment.binding.rankText.text == "Rank #2" }
        // The stats line joins points, plays and week points from the "me" reply with " · ": 30, 3
        // and 20 give "30 points · 3 plays · 20 this week".
        assertEquals("30 points · 3 plays · 20 this week", fragment.binding.statsText.text.toString())
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(fragment.binding.signInCard.visibility, fragment.binding.playerCard.visibility))
        // The last request is the "me" call, which carries the token that register returned.
        assertEquals("t1", site.requests.last()["token"])
    }

    @Test
    fun leavingWhileSigningInShowsNoError() {
        // Register answers only after a one-second delay, so the reply comes back after the tab
        // has changed.
        site.reply("POST /api/arcade register", """{"ok":true,"token":"t1","name":"Zed"}""", delayMs = 1000)
        val fragment = open()
        signIn(fragment, "Zed")
        (fragment.requireActivity() as MainActivity).binding.b.selectedItemId = org.ixtanex.djarcade.R.id.nav_games
        // Runs the looper for two seconds of wall time, long past the one-second delay, so the
        // late reply is handled before the asserts.
        val end = System.currentTimeMillis() + 2000
        waitFor { System.currentTimeMillis() > end }
        // register stays the last request, so nothing more, such as a "me" call, is sent once the
        // reply arrives.
        assertEquals("register", site.requests.last()["op"])
        // The late reply must produce neither a toast nor an uncaught error on the main thread.
        assertEquals(listOf(null, emptyList<Throwable>()), listOf(ShadowToast.getTextOfLatestToast(), site.crashes))
    }

    private fun signIn(fragment: LeaderboardFragment, name: String) {
        fragment.binding.actionButton.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        firstOf(dialog.window!!.decorView, EditText::class.java)!!.setText(name)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }
}
