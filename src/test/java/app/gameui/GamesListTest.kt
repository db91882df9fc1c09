/*
 * Drives the games screen that MainActivity shows on start, inside Robolectric and with the Site
 * rule answering the app's requests. Helpers read titles, cards and chips from the RecyclerView's
 * bound view holders and the chip group. Each test waits with waitFor because the list fills and
 * redraws after the main looper runs. The tests cover the category chips, the favourite star saved
 * in preferences, the plays text in subtitles, and a card tap that starts GameActivity.
 */
package app.gameui

import android.widget.TextView
import app.prefs.PrefsHelper
import com.google.android.material.chip.Chip
import model.Game
import org.ixtanex.djarcade.MainActivity
import org.ixtanex.djarcade.R
import org.ixtanex.djarcade.games.GameActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.Site
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class GamesListTest {
    @get:Rule
    val site = Site()

    /**
     * JUnit makes a new instance for each test, so every test gets a freshly set-up activity and
     * its own fragment.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as ChipFragment
    /**
     * A getter rather than a stored value, so each read goes through the fragment's current
     * binding; the !! assumes the view still exists.
     */
    private val list get() = fragment.binding!!.list

    /**
     * Only attached child views are read, so this gives the rows laid out on screen in display
     * order; with four games that is the whole list.
     */
    private fun titles() = (0 until list.childCount)
        .map { (list.getChildViewHolder(list.getChildAt(it)) as GameViewHolder).binding.title.text.toString() }

    /**
     * The lists are compared in order, so the wait ends only when both the set of titles and their
     * order match.
     */
    private fun shows(vararg expected: String) = waitFor { titles() == expected.toList() }

    /**
     * first throws NoSuchElementException when no laid-out card has that title.
     */
    private fun card(title: String) = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as GameViewHolder }
        .first { it.binding.title.text == title }.binding

    /**
     * Chips are found by their tag, not their label, so "puzzle" and "all" are tags set on the
     * chips.
     */
    private fun chip(tag: String) = (0 until fragment.binding!!.chipGroup.childCount)
        .map { fragment.binding!!.chipGroup.getChildAt(it) as Chip }.first { it.tag == tag }

    @Test
    fun theListShowsTheCatalogueAndAChipNarrowsIt() {
        shows("Space Race", "Block Drop", "Beat Tapper", "Word Maze")
        chip("puzzle").performClick()
        shows("Block Drop", "Word Maze")
        // After tapping "puzzle", "all" is no longer checked, so the chips act as a single
        // selection.
        assertEquals(listOf(false, true), listOf(chip("all").isChecked, chip("puzzle").isChecked))
        chip("all").performClick()
        shows("Space Race", "Block Drop", "Beat Tapper", "Word Maze")
    }

    @Test
    fun theStarTogglesTheFavouriteAndRedrawsTheCard() {
        waitFor { titles().size == 4 }
        // A lambda, so the set is read fresh from preferences each time it is called.
        val favourites = { PrefsHelper.getInstance(activity).prefs.getStringSet("favourites", emptySet()) }
        card("Block Drop").favourite.performClick()
        waitFor { card("Block Drop").favourite.text == "★" }
        assertEquals(setOf("block-drop"), favourites())
        card("Block Drop").favourite.performClick()
        waitFor { card("Block Drop").favourite.text == "☆" }
        assertEquals(emptySet<String>(), favourites())
    }

    @Test
    fun aCardStartsTheGameAndItsSubtitleShowsPlaysOnlyAboveZero() {
        waitFor { titles().size == 4 }
        // Space Race shows its count after a " · " separator, while Beat Tapper's subtitle has no
        // plays part, which the test name ties to a count of zero.
        assertEquals("Space race · 1520 plays", card("Space Race").subtitle.text.toString())
        assertEquals("Beat tapper", card("Beat Tapper").subtitle.text.toString())
        card("Word Maze").root.performClick()
        // nextStartedActivity takes the intent that Robolectric recorded when the card's click
        // started an activity.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(GameActivity::class.java.name, started.component!!.className)
        assertEquals("word-maze", started.getParcelableExtra<Game>("game")!!.slug)
    }
}
