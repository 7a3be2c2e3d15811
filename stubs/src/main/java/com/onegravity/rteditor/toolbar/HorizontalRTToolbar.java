// Stand-in for RTEditor's HorizontalRTToolbar (rich text editor library, not served here): a row
// of buttons that toggle bold, italic and underline on the active editor's selection.
package com.onegravity.rteditor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.RTToolbar;
import com.onegravity.rteditor.effects.Effects;
import com.onegravity.rteditor.effects.StyleEffect;

/**
 * Builds only three buttons in code, each sending its style effect with a null value, which
 * toggles it, to the registered manager; RTEditor's toolbar inflates a layout with many more
 * controls.
 */
public class HorizontalRTToolbar extends LinearLayout implements RTToolbar {

    private RTManager manager;

    public HorizontalRTToolbar(Context context) {
        this(context, null);
    }

    public HorizontalRTToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addButton("B", Effects.BOLD);
        addButton("I", Effects.ITALIC);
        addButton("U", Effects.UNDERLINE);
    }

    private void addButton(String label, StyleEffect effect) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(v -> {
            if (manager != null) {
                manager.onEffectSelected(effect, null);
            }
        });
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setToolbarListener(RTManager manager) {
        this.manager = manager;
    }
}
