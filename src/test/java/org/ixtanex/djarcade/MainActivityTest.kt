/*
 * Starts MainActivity in Robolectric against the Site rule and checks its navigation, its update
 * offer and its handling of play links. start builds the activity with a given intent and waits
 * until the app-version request has been sent, so each test begins after the version check is
 * under way. shown returns the fragment in the main container. Tests walk the bottom navigation
 * items, answer the version check with a newer and then the same version, and open a play link for
 * a known and an unknown slug.
 */
package org.ixtanex.djarcade

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.arcade.ArcadeFragment
import app.gameui.ChipFragment
import app.leaderboard.LeaderboardFragment
import org.ixtanex.djarcade.games.GameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.Site
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val site = Site()

    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN)): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The version request goes out after setup, so waiting for it means the startup check has
        // reached the site before the test goes on.
        waitFor { site.requests.any { it["path"] == "/api/app-version" } }
        return activity
    }

    private fun shown(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    @Test
    fun startShowsTheGamesListAndEachItemItsScreen() {
        val activity = start()
        assertTrue(shown(activity) is ChipFragment)
        // The loop ends on nav_games, so it also checks that going back to the games list works
        // after the other tabs.
        for ((item, screen) in listOf(R.id.nav_arcade to ArcadeFragment::class.java,
                R.id.nav_leaderboard to LeaderboardFragment::class.java, R.id.nav_games to ChipFragment::class.java)) {
            activity.binding.b.selectedItemId = item
            waitFor { screen.isInstance(shown(activity)) }
        }
    }

    @Test
    fun aNewerVersionOffersTheUpdateAndTheSameVersionNone() {
        // versionCode 2 is above the app's, so a dialog appears; the second half sends versionCode
        // 1, which the test name calls the same version, and expects none.
        site.reply("GET /api/app-version", """{"ok":true,"versionCode":2,"versionName":"1.1","apkUrl":"https://x/a.apk","notes":"New games"}""")
        val activity = start()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button's work is posted to the main looper, so it is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The update button starts an activity whose data is the apkUrl from the reply.
        assertEquals("https://x/a.apk", shadowOf(activity).nextStartedActivity.dataString)

        // Clears the recorded dialogs so the null check below sees only what the second start
        // produced.
        ShadowDialog.reset()
        site.reply("GET /api/app-version", """{"ok":true,"versionCode":1,"versionName":"1.0"}""")
        start()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aPlayLinkOpensItsGameAndAnUnknownSlugDoesNot() {
        // A link with a trailing slash still yields the slug "block-drop".
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://arcadehub.example/play/block-drop/")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(GameActivity::class.java.name, started.component!!.className)
        assertEquals("block-drop", started.getParcelableExtra<model.Game>("game")!!.slug)

        val other = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://arcadehub.example/play/nope")))
        // An unknown slug starts nothing and shows a toast naming the slug.
        assertNull(shadowOf(other).nextStartedActivity)
        assertEquals("Game not found: nope", ShadowToast.getTextOfLatestToast())
    }
}
