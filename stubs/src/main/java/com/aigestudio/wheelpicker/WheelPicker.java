// Stand-in for the WheelPicker library's view (not served here): a vertical wheel of items. The
// selected item sits in the middle row; dragging turns the wheel, and when the drag ends the
// wheel snaps to the nearest item and reports it if it changed.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_RIGHT = 2;

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /** Rows shown: the selected one and two on each side. */
    private static final int VISIBLE_ROWS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Object> data = new ArrayList<>();
    private OnItemSelectedListener listener;
    private int align = ALIGN_CENTER;
    private int selected;
    private float scrollOffset;
    private float lastY;
    private int dragStart;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        paint.setColor(a.getColor(0, 0xFF000000));
        a.recycle();
    }

    public void setData(List data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        selected = clamp(selected);
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    /** Moves the wheel without reporting it to the listener. */
    public void setSelectedItemPosition(int position) {
        selected = clamp(position);
        scrollOffset = 0;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItemAlign(int align) {
        this.align = align;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    private float rowHeight() {
        return paint.getTextSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (Object item : data) {
            widest = Math.max(widest, paint.measureText(String.valueOf(item)));
        }
        int width = (int) Math.ceil(widest) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(rowHeight() * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        int color = paint.getColor();
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
            int position = selected + i;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            float y = centerY + i * row + scrollOffset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (row * (VISIBLE_ROWS / 2 + 1)));
            paint.setAlpha((int) (255 * (1f - distance * 0.8f)));
            String text = String.valueOf(data.get(position));
            float x;
            // Any align value but ALIGN_RIGHT centers the text here; the library's ALIGN_LEFT (1)
            // has no constant or branch in this stub.
            if (align == ALIGN_RIGHT) {
                x = getWidth() - getPaddingRight() - paint.measureText(text);
            } else {
                x = (getWidth() - paint.measureText(text)) / 2f;
            }
            canvas.drawText(text, x, y - (fm.ascent + fm.descent) / 2f, paint);
        }
        paint.setColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragStart = selected;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Whole rows dragged past move the selection; the offset keeps the remainder.
                float row = rowHeight();
                int rows = (int) (scrollOffset / row);
                int target = clamp(selected - rows);
                scrollOffset -= (selected - target) * row;
                selected = target;
                if ((selected == 0 && scrollOffset > 0) || (selected == data.size() - 1 && scrollOffset < 0)) {
                    scrollOffset = 0;
                }
                invalidate();
                return true;
            // Release snaps straight to the nearest row, unlike the library's wheel, which keeps
            // turning with the drag's speed through a VelocityTracker and Scroller.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle(event.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void settle(boolean report) {
        float row = rowHeight();
        selected = clamp(selected - Math.round(scrollOffset / row));
        scrollOffset = 0;
        invalidate();
        if (report && selected != dragStart && listener != null) {
            listener.onItemSelected(this, data.get(selected), selected);
        }
    }
}
