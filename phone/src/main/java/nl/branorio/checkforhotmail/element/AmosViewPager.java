/*
 * A ViewPager whose swipe paging can be switched off: while it is disabled, both touch hooks
 * return false without passing the event to ViewPager. An IllegalArgumentException thrown by
 * ViewPager's touch handling is printed and the event is treated as not handled.
 */
package nl.branorio.checkforhotmail.element;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AmosViewPager extends ViewPager {

    /**
     * Starts true, so the pager behaves like a plain ViewPager until setSwipeEnabled(false) is
     * called.
     */
    private boolean swipeEnabled = true;

    public AmosViewPager(Context context) {
        super(context);
    }

    public AmosViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //Enable or disable the swipe
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    //Touch events are only handled while the swipe is enabled
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean returnValue = false;
        try {
            // The && short-circuits, so super is not called while swiping is disabled and
            // ViewPager never sees the gesture.
            returnValue = swipeEnabled && super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return returnValue;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean returnValue = false;
        try {
            // Returning false here lets child views keep their touches instead of the pager taking
            // over a drag.
            returnValue =  swipeEnabled && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return returnValue;
    }

}
