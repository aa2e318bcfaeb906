/*
 * Builds the five mode cards of a ViewPager and keeps every built card in a five-slot list indexed
 * by page, so that a CardSource reader such as CardPageListener can scale the cards the pager
 * currently holds. instantiateItem inflates a card, colours it from the theme list, fills in its
 * name and records, and wires its play button. It also stores the layout's own card elevation as
 * the base for scaling. destroyItem clears the slot again, so getCard returns null for any page
 * that is not built.
 */
package ab.rapid70;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The five mode cards of the mode picker: Normal, Reverse, Multiplayer, Zen and Search. Each card
 * shows its mode and records, and its play button starts that mode with the theme colours.
 */
class ModeCardAdapter extends PagerAdapter implements CardSource {

    /**
     * Parallel to MODE_NAMES and indexed by page; the page order must also match the cases of
     * records().
     */
    private static final Class<?>[] MODES = {ModeNormalActivity.class, ModeReverseActivity.class,
            ModeMultiplayerActivity.class, ModeZenActivity.class, ModeSearchActivity.class};
    private static final int[] MODE_NAMES = {R.string.Mode_Normal, R.string.Mode_Reverse,
            R.string.Mode_Multiplayer, R.string.Mode_Zen, R.string.Mode_Search};

    private final Context context;
    private final ArrayList<Integer> colors;
    private final List<String> scoreLabels;
    /**
     * A list view over a fixed array. set() works, but add or remove would throw, so its size
     * stays at five. A slot is null until its page is built.
     */
    private final List<CardView> cards = Arrays.asList(new CardView[MODES.length]);
    /**
     * Zero until the first card is inflated, and then the unscaled elevation from the layout.
     */
    private float cardElevation;

    /**
     * scoreLabels: normal score, normal best time, reverse score, reverse best time, zen best
     * time, search best time.
     */
    ModeCardAdapter(Context context, ArrayList<Integer> colors, List<String> scoreLabels) {
        this.context = context;
        this.colors = colors;
        this.scoreLabels = scoreLabels;
    }

    @Override
    public int getCount() {
        return MODES.length;
    }

    @Override
    public float getCardElevation() {
        return cardElevation;
    }

    @Override
    public CardView getCard(int position) {
        return cards.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        CardView card = (CardView) LayoutInflater.from(context).inflate(R.layout.mode_card, container, false);
        // The theme list needs at least three entries: index 0 colours the card and index 2
        // colours the play button.
        card.setCardBackgroundColor(context.getResources().getColor(colors.get(0)));
        // Read from the freshly inflated card, before any scaling has changed it, so it stays the
        // base value.
        cardElevation = card.getCardElevation();
        ((TextView) card.findViewById(R.id.tvModeName)).setText(context.getString(MODE_NAMES[position]) + " Mode");
        ((TextView) card.findViewById(R.id.tvModeRecords)).setText(records(position));
        card.findViewById(R.id.btnModePlay).setBackgroundResource(colors.get(2));
        card.findViewById(R.id.btnModePlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the same colour list on, so the started mode uses this theme.
                Intent intent = new Intent(context, MODES[position]);
                intent.putExtra(context.getString(R.string.colorList), colors);
                context.startActivity(intent);
            }
        });
        container.addView(card);
        // Keeps the slot in step with the pager. destroyItem sets it back to null.
        cards.set(position, card);
        return card;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        cards.set(position, null);
    }

    private String records(int position) {
        switch (position) {
            case 0:
            case 1:
                // Pages 0 and 1 read two labels each. Page 1, for example, reads indices 2 and 3,
                // the reverse score and the reverse time.
                return "Best Score: " + scoreLabels.get(2 * position) + "\nBest Time: " + scoreLabels.get(2 * position + 1);
            case 3:
            case 4:
                // Page 3 reads index 4 (zen time) and page 4 reads index 5 (search time). Page 2,
                // multiplayer, falls to the empty default.
                return "Best Time: " + scoreLabels.get(position + 1);
            default:
                return "";
        }
    }
}
