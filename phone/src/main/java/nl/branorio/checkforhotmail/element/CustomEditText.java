/*
 * An EditText that shows a clear icon as its right compound drawable when clearing is enabled and
 * the text differs from Constant.getDefaultValue(). A text watcher re-checks that rule on every
 * text change. A touch listener reports each touch to the ClearButtonListener and reports a lift
 * over the icon as a clear request. Clearing the text itself is left to the listener.
 */
package nl.branorio.checkforhotmail.element;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.listener.ClearButtonListener;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.utils.constants.Constant;

public class CustomEditText extends EditText {

  /**
   * Field initializers run before the constructor body, so the icon already exists when init()
   * sets its bounds.
   */
  private Drawable clearIcon = AnalyticsUtils.getDrawable(R.drawable.ic_close);
  /**
   * Only imageClearButtonEnabled gets an explicit false; clearIconVisible relies on the boolean
   * default, which is also false.
   */
  private boolean clearIconVisible, imageClearButtonEnabled = false;
  private ClearButtonListener listener;

  public CustomEditText(Context context) {
    super(context);
    init();
  }

  public CustomEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * The new flag takes effect only at the next text change or clear tap, not at once.
   */
  public void setImageClearButton(boolean imageClearButtonEnabled) {
    this.imageClearButtonEnabled = imageClearButtonEnabled;
  }

  void init() {
    // Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant, draws
    // the drawable with the bounds it already has.
    clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
    updateClearIcon();
    setOnTouchListener(this::onClearTouch);
    addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearIcon();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  // Reports the touch and handles a tap on the clear icon; the event is never consumed
  final boolean onClearTouch(View v, MotionEvent event) {
    // onClick fires for every touch action (down, move and up alike) before any icon check.
    if (listener != null) {
      listener.onClick(v);
    }
    if ((getCompoundDrawables()[2] != null)) {
      if (event.getAction() == MotionEvent.ACTION_UP && clearIconVisible) {
        // Left edge of the icon's hit zone: with width 300, right padding 16 and icon width 24 it
        // is 260, so a lift at x 270 counts and one at x 250 does not.
        int clearStartX = getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth();
        if (event.getX() > clearStartX) {
          if (listener != null) {
            listener.onClear();
          }
          updateClearIcon();
        }
      }
    }
    // Returning false lets EditText still handle the touch for focus and cursor placement.
    return false;
  }

  void updateClearIcon() {
    if (!getText().toString().equals(Constant.getDefaultValue()) && imageClearButtonEnabled) {
      // Slots 0, 1 and 3 are passed back unchanged so that only the right drawable is replaced.
      setCompoundDrawables(getCompoundDrawables()[0],
          getCompoundDrawables()[1], clearIcon,
          getCompoundDrawables()[3]);
      clearIconVisible = true;
    } else {
      setCompoundDrawables(getCompoundDrawables()[0],
          getCompoundDrawables()[1], null,
          getCompoundDrawables()[3]);
      clearIconVisible = false;
    }
  }

  public void setListener(ClearButtonListener listener) {
    this.listener = listener;
  }

  @Override
  public void setTypeface(Typeface tf, int style) {
  }
}
