/*
 * Shows BanditPlayer items as ranking cards, with list changes diffed by the shared
 * RankingDiffCallback. onCreateViewHolder checks every required child of the item layout and wraps
 * them in a RankingViewHolder. onBindViewHolder fills rank, medal, name, points and games from the
 * item's position and fields. It also compares the item's name with the value from tokenSource to
 * pick the card's background color.
 */
package app.leaderboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import app.gameui.RankingDiffCallback;

import providers.TokenSource;

import itembinding.RankingItemBinding;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import strings.StringUtils;

import model.BanditPlayer;

import viewlookup.ViewFinder;

public final class RankingAdapter extends ListAdapter<BanditPlayer, RecyclerView.ViewHolder> {
    /**
     * Queried on every bind, and its result is treated as the name of the player to highlight.
     */
    public final TokenSource tokenSource;

    public RankingAdapter(TokenSource tokenSource) {
        super(DIFF_CALLBACK);
        this.tokenSource = tokenSource;
    }

    public static final RankingDiffCallback DIFF_CALLBACK = new RankingDiffCallback(1);

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // missingId tracks the view being sought, so the exception reports the first absent one.
        // The inflated root is itself the card, so it is passed as both root and card.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558467, parent, false);
        MaterialCardView card = (MaterialCardView) view;
        int missingId = 2131362162;
        TextView gamesView = (TextView) ViewFinder.findChildViewById(view, 2131362162);
        if (gamesView != null) {
            missingId = 2131362200;
            TextView medalView = (TextView) ViewFinder.findChildViewById(view, 2131362200);
            if (medalView != null) {
                missingId = 2131362261;
                TextView nameView = (TextView) ViewFinder.findChildViewById(view, 2131362261);
                if (nameView != null) {
                    missingId = 2131362262;
                    TextView pointsView = (TextView) ViewFinder.findChildViewById(view, 2131362262);
                    if (pointsView != null) {
                        missingId = 2131362277;
                        TextView rankView = (TextView) ViewFinder.findChildViewById(view, 2131362277);
                        if (rankView != null) {
                            RankingItemBinding binding = new RankingItemBinding(card, card, gamesView, medalView,
                                    nameView, pointsView, rankView);
                            return new RankingViewHolder(binding);
                        }
                    }
                }
            }
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RankingViewHolder rankingHolder = (RankingViewHolder) holder;
        // getCurrentList holds the latest list submitted to this ListAdapter, so the adapter
        // position indexes it directly.
        BanditPlayer item = getCurrentList().get(position);
        RankingItemBinding binding = rankingHolder.binding;
        Context context = ((MaterialCardView) binding.root).getContext();

        // Рейтинг
        TextView textView = (TextView) binding.rank;
        // Rank is one-based: position 0 shows "1", position 9 shows "10".
        String rankNumber = String.valueOf(position + 1);
        textView.setText(rankNumber);

        // Медаль (🥇 🥈 🥉 для топ-3)
        textView = binding.medal;
        // Only positions 0, 1 and 2 get a medal; the empty default also clears a medal left on a
        // recycled holder.
        String medal = switch (position) {
            case 0 -> "\uD83E\uDD47";
            case 1 -> "\uD83E\uDD48";
            case 2 -> "\uD83E\uDD49";
            default -> "";
        };
        textView.setText(medal);

        // Имя игрока
        textView = (TextView) binding.name;
        textView.setText(item.name);

        // Очки
        textView = (TextView) binding.points;
        // Points and games go through format strings, each with the item's number as its single
        // format argument.
        String text = context.getString(2131886241, item.points);
        textView.setText(text);

        // Количество игр
        textView = (TextView) binding.games;
        text = context.getString(2131886240, item.plays);
        textView.setText(text);

        // Подсветка текущего игрока
        int color;
        String myName = (String) this.tokenSource.get();

        // Matching ignores case, and a blank item name never matches, even when the source also
        // yields a blank name. A null from the source just fails equalsIgnoreCase. Example: item
        // "Ann" with source "ann" is highlighted.
        boolean isMe = item.name.equalsIgnoreCase(myName) && !StringUtils.isBlank(item.name);
        if (isMe) {
            color = 2131099746;
        } else {
            color = 2131100440;
        }
        // A color is set in both branches on every bind, so a recycled card never keeps another
        // row's highlight.
        MaterialCardView card = (MaterialCardView) binding.card;
        card.setCardBackgroundColor(context.getColor(color));
    }
}
