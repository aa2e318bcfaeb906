package ab.rapid70;

import android.support.v7.widget.CardView;

/**
 * The cards of a pager, as CardPageListener scales and raises them.
 */
interface CardSource {

    float getCardElevation();

    int getCount();

    /**
     * The card on that page, or null while that page is not built.
     */
    CardView getCard(int position);
}
