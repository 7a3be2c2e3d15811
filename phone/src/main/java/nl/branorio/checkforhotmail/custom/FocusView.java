/*
 * Draws a focus overlay: a thin yellow ring centred in the view, with everything outside the ring
 * filled by the shade paint. The paints are built once by each constructor and reused, while
 * onDraw rebuilds the hole path from the canvas size on every pass, so the overlay follows any
 * change of size.
 */
package nl.branorio.checkforhotmail.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class FocusView extends View {

    private Paint shadePaint, ringPaint;
    private Path holePath = new Path();

    public FocusView(Context context) {
        super(context);
        initPaints();
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        shadePaint = new Paint();
        shadePaint.setColor(Color.parseColor("#A6000000"));
        ringPaint = new Paint();
        ringPaint.setColor(Color.YELLOW);
        ringPaint.setStrokeWidth(2.0f);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reset is needed because addCircle appends; without it circles would pile up across draws
        // and, under the even-odd rule, a second identical circle would fill the hole again.
        holePath.reset();
        float innerRadius;
        float rectSize;
        // The radius comes from the shorter side less 10 px, in integer math before the cast; a
        // 1080x1920 canvas gives radius 530, centred at (540, 960).
        if (canvas.getWidth() < canvas.getHeight()) {
            innerRadius = (float) (canvas.getWidth() / 2 - 10);
            rectSize = (float) ((canvas.getHeight() - canvas.getWidth()) / 2);
        } else {
            innerRadius = (float) (canvas.getHeight() / 2 - 10);
            rectSize = (float) ((canvas.getWidth() - canvas.getHeight()) / 2);
        }
        shadePaint.setStrokeWidth(rectSize);
        holePath.addCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, innerRadius, Path.Direction.CW);
        // Inverse fill shades everything outside the centered circle
        holePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, innerRadius, ringPaint);
        canvas.drawPath(holePath, shadePaint);
    }
}
