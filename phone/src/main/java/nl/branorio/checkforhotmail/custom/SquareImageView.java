/*
 * Measures an ImageView the normal way, then forces it square at the larger of the measured width
 * and height.
 */
package nl.branorio.checkforhotmail.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first pass fills getMeasuredWidth and getMeasuredHeight; 200x300 becomes 300x300,
        // and the side is not clamped to the incoming specs, so it can exceed what the parent
        // offered.
        int requestedDimension = Math.max(getMeasuredWidth(), getMeasuredHeight());
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(requestedDimension, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(requestedDimension, MeasureSpec.EXACTLY)
        );
    }
}
