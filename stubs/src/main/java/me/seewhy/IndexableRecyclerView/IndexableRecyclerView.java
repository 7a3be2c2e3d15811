// Stand-in for the IndexableRecyclerView module (a list with an index bar; not served here).
// When shown, the bar lists the sections of an adapter that is a SectionIndexer down the right
// edge; touching a section scrolls the list to its first row.
package me.seewhy.IndexableRecyclerView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

public class IndexableRecyclerView extends RecyclerView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private boolean indexBarShown = true;
    private boolean touchingBar;

    public IndexableRecyclerView(Context context) {
        this(context, null);
    }

    public IndexableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list lays its rows out itself: the screens that use it set no layout manager.
        setLayoutManager(new LinearLayoutManager(context));
        barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        paint.setColor(a.getColor(0, 0xFF808080));
        a.recycle();
    }

    /** Shows or hides the index bar. */
    public void a(boolean show) {
        indexBarShown = show;
        invalidate();
    }

    private Object[] sections() {
        if (!indexBarShown || !(getAdapter() instanceof SectionIndexer)) {
            return null;
        }
        Object[] sections = ((SectionIndexer) getAdapter()).getSections();
        return sections == null || sections.length == 0 ? null : sections;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections == null) {
            return;
        }
        float step = (float) getHeight() / sections.length;
        float x = getWidth() - barWidth / 2f;
        for (int i = 0; i < sections.length; i++) {
            float y = step * i + step / 2f - (paint.ascent() + paint.descent()) / 2f;
            canvas.drawText(String.valueOf(sections[i]), x, y, paint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && sections() != null && e.getX() >= getWidth() - barWidth) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Object[] sections = sections();
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchingBar = sections != null && e.getX() >= getWidth() - barWidth;
        }
        if (!touchingBar) {
            return super.onTouchEvent(e);
        }
        if (sections != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
            int section = (int) (e.getY() / getHeight() * sections.length);
            section = Math.max(0, Math.min(section, sections.length - 1));
            scrollToSection(((SectionIndexer) getAdapter()).getPositionForSection(section));
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchingBar = false;
        }
        return true;
    }

    private void scrollToSection(int position) {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }
}
