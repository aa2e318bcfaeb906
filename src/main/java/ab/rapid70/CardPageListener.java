/*
 * Scales and raises two neighbouring cards in step with a ViewPager swipe. The constructor
 * registers the object as the pager's page-change listener. Each onPageScrolled call reads the
 * base elevation and the cards from the CardSource and picks the two cards from the scroll
 * direction. It then stores the offset so the next call can compare against it.
 */
package ab.rapid70;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

class CardPageListener implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private float lastOffset;
    private CardSource cardAdapter;

    CardPageListener(ViewPager viewPager, CardSource cardAdapter) {
        viewPager.addOnPageChangeListener(this);
        this.cardAdapter = cardAdapter;
    }

    // Called while the pages scroll: scales and raises the cards next to the current position
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float coef;
        float reverseCoef;

        float elevation = cardAdapter.getCardElevation();
        int leftCard;
        int rightCard;
        // Direction comes from whether the offset shrank since the previous call. lastOffset
        // starts at 0, and an unchanged offset also takes the second branch.
        if (lastOffset > positionOffset) { // scroll right
            leftCard = position + 1;
            rightCard = position;

            coef = 1 - positionOffset;
        } else { // scroll left
            leftCard = position;
            rightCard = position + 1;

            coef = positionOffset;
        }

        // On the last page position+1 equals getCount(), so the call returns before touching any
        // card and leaves lastOffset unchanged.
        if (rightCard > cardAdapter.getCount() - 1 || leftCard > cardAdapter.getCount() - 1) return;

        CardView left = cardAdapter.getCard(leftCard);
        if (left != null) {
            reverseCoef = 1 - coef;
            // Example: scrolling left at offset 0.3 gives coef 0.3, so the left card scales to
            // 1.07 at 5.9 times the base elevation and the right card to 1.03 at 3.1 times.
            float scale = (float) (1 + 0.1 * reverseCoef);
            left.setScaleX(scale);
            left.setScaleY(scale);

            left.setCardElevation(elevation + 7 * elevation * reverseCoef);
        }
        CardView right = cardAdapter.getCard(rightCard);
        if (right != null) {
            float scale = (float) (1 + 0.1 * coef);
            right.setScaleX(scale);
            right.setScaleY(scale);
            right.setCardElevation(elevation + 7 * elevation * coef);
        }

        // Must stay last so the next call compares against this offset.
        lastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void transformPage(View page, float position) {

    }
}
