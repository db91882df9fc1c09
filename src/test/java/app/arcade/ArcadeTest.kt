package app.arcade

import android.view.View
import app.prefs.PrefsHelper
import org.ixtanex.djarcade.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testutil.Site
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class ArcadeTest {
    @get:Rule
    val site = Site()

    private val chat = """{"ok":true,"watching":3,"messages":[{"id":1,"name":"Ann","body":"hi","ts":10},{"id":2,"name":"Bo","body":"yo","ts":20},{"id":3,"name":"Cy","body":"hey","ts":20}]}"""

    private fun open(): ArcadeFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.binding.b.selectedItemId = org.ixtanex.djarcade.R.id.nav_arcade
        waitFor { activity.supportFragmentManager.fragments.any { it is ArcadeFragment } }
        val fragment = activity.supportFragmentManager.fragments.first { it is ArcadeFragment } as ArcadeFragment
        waitFor { site.requests.any { it["path"] == "/api/chat" } }
        return fragment
    }

    private fun rows(fragment: ArcadeFragment) = (fragment.binding.recyclerView.adapter as ArcadeAdapter).items.map { it.name + ": " + it.body }

    @Test
    fun thePollShowsTheMessagesAndTheWatchingCount() {
        site.reply("GET /api/chat", chat)
        val fragment = open()
        waitFor { fragment.binding.countText.text == "3 watching" }
        assertEquals(listOf("Ann: hi", "Bo: yo", "Cy: hey"), rows(fragment))
        assertEquals(View.GONE, fragment.binding.emptyText.visibility)
        assertEquals("arcade", site.requests.last()["ch"])
    }

    @Test
    fun anEmptyChannelShowsTheEmptyText() {
        site.reply("GET /api/chat", """{"ok":true,"watching":1,"messages":[]}""")
        val fragment = open()
        waitFor { fragment.binding.countText.text == "1 watching" }
        assertEquals(View.VISIBLE, fragment.binding.emptyText.visibility)
    }

    @Test
    fun aShortNameOrAnEmptyMessageSendsNothing() {
        val fragment = open()
        fragment.binding.nameInput.setText("A")
        fragment.binding.messageInput.setText("hello")
        fragment.binding.sendButton.performClick()
        assertEquals("Enter a name of at least 2 characters", ShadowToast.getTextOfLatestToast())
        fragment.binding.nameInput.setText("Ann")
        fragment.binding.messageInput.setText(" ")
        fragment.binding.sendButton.performClick()
        waitFor { true }
        assertTrue(site.requests.none { it["method"] == "POST" })
    }

    @Test
    fun aMessageIsSentUnderTheSavedNameAndShowsAtOnce() {
        PrefsHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).saveName("Ann")
        site.reply("POST /api/chat", """{"ok":true}""")
        val fragment = open()
        assertEquals("Ann", fragment.binding.nameInput.text.toString())
        fragment.binding.nameInput.setText("Bo")
        fragment.binding.messageInput.setText("yo")
        site.reply("GET /api/chat", chat)
        fragment.binding.sendButton.performClick()
        assertEquals("", fragment.binding.messageInput.text.toString())
        waitFor { rows(fragment).size == 3 }
        val sent = site.requests.first { it["method"] == "POST" }
        assertEquals(listOf("Bo", "yo"), listOf(sent["name"], sent["body"]))
        assertEquals("Bo", PrefsHelper.getInstance(fragment.requireContext()).name())
    }

    @Test
    fun aRefusedMessageShowsTheServersError() {
        site.reply("POST /api/chat", """{"ok":false,"error":"Slow down"}""", code = 429)
        val fragment = open()
        fragment.binding.nameInput.setText("Bo")
        fragment.binding.messageInput.setText("yo")
        fragment.binding.sendButton.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Slow down" }
    }

    @Test
    fun leavingWhileAMessageSendsShowsNoError() {
        site.reply("POST /api/chat", """{"ok":true}""", delayMs = 1000)
        val fragment = open()
        fragment.binding.nameInput.setText("Bo")
        fragment.binding.messageInput.setText("yo")
        fragment.binding.sendButton.performClick()
        (fragment.requireActivity() as MainActivity).binding.b.selectedItemId = org.ixtanex.djarcade.R.id.nav_games
        val end = System.currentTimeMillis() + 2000
        waitFor { System.currentTimeMillis() > end }
        assertTrue(site.requests.any { it["method"] == "POST" })
        assertEquals(listOf(null, emptyList<Throwable>()), listOf(ShadowToast.getTextOfLatestToast(), site.crashes))
    }
}
