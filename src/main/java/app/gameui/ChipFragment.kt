package app.gameui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.prefs.PrefsHelper
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import model.Game
import org.ixtanex.djarcade.games.GameActivity
import org.ixtanex.djarcade.R

/** The games tab: a chip per tag over the catalogue's cards. */
class ChipFragment : Fragment() {
    class Binding(val chipGroup: ChipGroup, val list: RecyclerView)

    var binding: Binding? = null
    /** The tag of the checked chip; [ALL] shows every game. */
    var selectedTag = ALL
    private var games = emptyList<Game>()
    private lateinit var adapter: GameListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_games, container, false)
        binding = Binding(ViewCompat.requireViewById(root, R.id.games_chips), ViewCompat.requireViewById(root, R.id.games_list))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val prefs = PrefsHelper.getInstance(requireContext())
        games = Game.catalogue(requireContext())
        adapter = GameListAdapter(
            { slug -> prefs.prefs.getStringSet("favourites", emptySet())!!.contains(slug) },
            { game -> startActivity(Intent(requireContext(), GameActivity::class.java).putExtra("game", game)) },
            { game -> prefs.toggle("favourites", game.slug) },
        )
        val binding = binding!!
        binding.list.layoutManager = LinearLayoutManager(requireContext())
        binding.list.adapter = adapter
        for (tag in listOf(ALL) + games.flatMap { it.tags }.distinct()) {
            val chip = Chip(requireContext())
            chip.text = if (tag == ALL) getString(R.string.chips_all) else GameListAdapter.formatName(tag)
            chip.tag = tag
            chip.isCheckable = true
            chip.isChecked = tag == selectedTag
            chip.setOnClickListener(ClickHandler(this, ClickHandler.CHIP_SELECTED, tag))
            binding.chipGroup.addView(chip)
        }
        applyFilter()
    }

    /** Shows the games that carry [selectedTag]. */
    fun applyFilter() {
        adapter.submitList(if (selectedTag == ALL) games else games.filter { selectedTag in it.tags })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        const val ALL = "all"
    }
}
