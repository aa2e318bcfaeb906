/*
 * Draws one dot for each page of a ViewPager in a horizontal row and animates the dots' radii when
 * the selected page changes. setViewPager must run first: it reads the page count and current
 * item, registers this view as the page listener and requests layout. onPageSelected calls
 * animateTo, whose animator rewrites selectedRadius and mirroredRadius on each frame and
 * invalidates. onDraw then chooses each dot's radius by comparing its position with selectedPage
 * and previousPage. All spacing and sizes derive from dotRadius, which defaults to 30 unless the
 * XML sets it.
 */
package ab.rapid70;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FadingIndicator extends View implements ViewPager.OnPageChangeListener {

    //Paint variables.
    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    private int fillColor;
    private int strokeColor;

    //Attribute and dimension variables.
    private ViewPager viewPager;
    private int selectedPage = 0;
    private int pageCount = 0;
    /**
     * onDraw and onPageSelected both test for this value, and the first animateTo replaces it with
     * a real page index.
     */
    private int previousPage = 99; // 99 marks that no page was selected before
    private float selectedRadius;
    /**
     * Stays 0 until the first animation frame runs.
     */
    private float mirroredRadius;
    private float dotRadius = 30;
    private float normalRadius;

    /**
     * Constructor
     */
    public FadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        /**
         * Read custom attributes from xml layout
         */
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.FadingIndicator, 0, 0);
        try {
            dotRadius = ta.getDimension(R.styleable.FadingIndicator_radius, dotRadius);
            fillColor = ta.getColor(R.styleable.FadingIndicator_fillColor, Color.DKGRAY);
            // A result of 0 is treated as unset below, so a stroke color given as 0 also falls
            // back to the fill color.
            strokeColor = ta.getColor(R.styleable.FadingIndicator_strokeColor, 0);
        } finally {
            ta.recycle();
        }

        //Configure fill paint
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);

        /**
         * When stroke-color not set, the same color is used as fillcolor.
         */
        strokeColor = (strokeColor == 0 ? fillColor : strokeColor);

        //Configure stroke paint
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke width is a fifth of the radius, so the default of 30 gives 6.
        strokePaint.setStrokeWidth(dotRadius / 10 * 2);

        // when one item selected initially, balls will expand
        selectedRadius = dotRadius / 10 * 6;
        // With the default radius, both radii are 18.
        normalRadius = selectedRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //Set color
        fillPaint.setColor(fillColor);
        strokePaint.setColor(strokeColor);

        // Whole is offset by the diameter in both x and y directions.
        for (int position = 0; position < pageCount; position++) {

            // Centers are spaced three radii apart, starting two radii in; with radius 30, page 0
            // sits at x 60 and page 1 at 150, with y 60.
            float x = (position * 2 * dotRadius) + (position * dotRadius) + (2 * dotRadius);
            float y = 1 * dotRadius * 2;

            // draw selected position
            if(position == selectedPage) {

                // Before any page change, the selected dot is drawn at double size, 36 with the
                // defaults.
                if(previousPage == 99) {

                    // draw selected circle
                    drawDot(canvas, x, y, selectedRadius*2);

                } else {
                    // draw selected circle
                    drawDot(canvas, x, y, selectedRadius);
                }


            }

            // draw previous position
            else if(position == previousPage) {
                drawDot(canvas, x, y, mirroredRadius);
            }

            // draw normal position
            else {
                drawDot(canvas, x, y, normalRadius);
            }

        }
    }

    public void drawDot(Canvas canvas, float pointX, float pointY, float radius) {
        canvas.drawCircle(pointX, pointY, radius, fillPaint);
        canvas.drawCircle(pointX, pointY, radius, strokePaint);
    }

    public void animateTo(final int newPosition, final float radius) {

        previousPage = selectedPage;
        selectedPage = newPosition;

        ValueAnimator animator = ValueAnimator.ofFloat(selectedRadius, radius);

        // The animation lasts 350 milliseconds.
        animator.setDuration(350);
        animator.addUpdateListener(
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                // Update parameters
                selectedRadius = (Float) animation.getAnimatedValue();
                // Equals 3n minus the selected radius, so the previous dot shrinks while the
                // selected one grows. With n 18 and selectedRadius moving from 18 to 36, this
                // moves from 36 to 18.
                mirroredRadius = (normalRadius * 2) - (selectedRadius - normalRadius);
                invalidate();
                }
        });
        animator.start();

        invalidate();
        requestLayout();
    }

    /**
     * When viewpager instance set, attached onpagechangelistener,
     * it can monitor when page scroll changed
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;

        // get page count
        pageCount = this.viewPager.getAdapter().getCount();

        // get current item
        selectedPage = viewPager.getCurrentItem();

        //Request layout refresh
        invalidate();
        requestLayout();

        this.viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {

        // The selected radius is already 36 from the last animation, so halving it restarts the
        // grow from 18 while the previous dot mirrors down from 36.
        if(previousPage != 99) {
            // Shrink the previous from big size to dot while animating
            selectedRadius = selectedRadius / 2;
        }
        animateTo(position, (normalRadius * 2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //Type conversion
        int dimensionX = (int)((int)((3 * dotRadius * (pageCount - 1)) + 2 * dotRadius) + (2 * dotRadius));
        int dimensionY = (int)(2 * dotRadius);

        // The height is four radii, 120 by default, twice the dot center's y.
        setMeasuredDimension(dimensionX, 2 * dimensionY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        // Only redraws; unlike the constructor, a value of 0 is used as given here.
        this.strokeColor = strokeColor;
        invalidate();
    }
}
