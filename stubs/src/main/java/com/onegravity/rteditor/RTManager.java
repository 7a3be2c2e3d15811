// Stand-in for RTEditor's RTManager (rich text editor library, not served here): it joins the
// editors and toolbars of a screen. A toolbar's effect goes to the editor that has the focus,
// or else to the first one registered. The toolbar visibility survives a saved state.
package com.onegravity.rteditor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.effects.Effect;

import java.util.ArrayList;
import java.util.List;

public class RTManager {

    public enum ToolbarVisibility {
        HIDE
    }

    private static final String KEY_VISIBILITY = "RTManager.toolbarVisibility";

    private final RTApi api;
    private final List<RTEditText> editors = new ArrayList<>();
    private final List<RTToolbar> toolbars = new ArrayList<>();
    private final List<ViewGroup> containers = new ArrayList<>();
    private ToolbarVisibility visibility;

    public RTManager(RTApi api, Bundle savedInstanceState) {
        this.api = api;
        if (savedInstanceState != null && savedInstanceState.getString(KEY_VISIBILITY) != null) {
            visibility = ToolbarVisibility.valueOf(savedInstanceState.getString(KEY_VISIBILITY));
        }
    }

    public void registerToolbar(ViewGroup toolbarContainer, RTToolbar toolbar) {
        toolbars.add(toolbar);
        containers.add(toolbarContainer);
        toolbar.setToolbarListener(this);
        applyVisibility();
    }

    public void registerEditor(RTEditText editor, boolean useRichTextEditing) {
        editors.add(editor);
        editor.register(api, useRichTextEditing);
    }

    public void setToolbarVisibility(ToolbarVisibility visibility) {
        this.visibility = visibility;
        applyVisibility();
    }

    private void applyVisibility() {
        if (visibility == ToolbarVisibility.HIDE) {
            for (ViewGroup container : containers) {
                container.setVisibility(View.GONE);
            }
        }
    }

    public <V> void onEffectSelected(Effect<V> effect, V value) {
        RTEditText target = null;
        for (RTEditText editor : editors) {
            if (editor.hasFocus()) {
                target = editor;
            }
        }
        if (target == null && !editors.isEmpty()) {
            target = editors.get(0);
        }
        if (target != null) {
            target.applyEffect(effect, value);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (visibility != null) {
            outState.putString(KEY_VISIBILITY, visibility.name());
        }
    }

    /**
     * Lets go of the editors and toolbars. isSaved tells whether the screen's state was saved.
     */
    public void onDestroy(boolean isSaved) {
        for (RTEditText editor : editors) {
            editor.unregister();
        }
        for (RTToolbar toolbar : toolbars) {
            toolbar.setToolbarListener(null);
        }
        editors.clear();
        toolbars.clear();
        containers.clear();
    }
}
