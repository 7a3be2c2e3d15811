/*
 * Makes a TextView square by measuring it twice, the second time with exact specs.
 */
package nl.branorio.checkforhotmail.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareTextView extends TextView {

    public SquareTextView(Context context) {
        super(context);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Overridden to make the view square, using the larger of the measured width and height
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This pass must come first so the measured size reflects the text; its result only picks
        // the side length.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int requestedDimension = Math.max(getMeasuredWidth(), getMeasuredHeight());
        // Measuring again with EXACTLY specs, rather than only setting the measured dimension,
        // lets TextView lay its text out for the final square; 120x40 becomes 120x120.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(requestedDimension, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(requestedDimension, MeasureSpec.EXACTLY)
        );
    }
}
