/*
 * A LinearLayout that reports every setSelected call to an optional callback, passing the new
 * state after the view has applied it, so observers can react when selection is set on the layout.
 */
package nl.branorio.checkforhotmail.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import rx.functions.Action1;

public class CustomLinearLayout extends LinearLayout {

    private Action1<Boolean> selectListener;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context,
                              AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This four-argument super constructor exists only from API level 21.
     */
    public CustomLinearLayout(Context context,
                              AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setSelectListener(Action1<Boolean> selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Runs on every setSelected call, even when the state does not change; with no listener
        // set, the call is skipped.
        if (selectListener != null) selectListener.call(selected);
    }
}
