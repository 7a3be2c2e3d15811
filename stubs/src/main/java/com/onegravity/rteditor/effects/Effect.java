// Stand-in for RTEditor's Effect (rich text editor library, not served here): one kind of
// formatting that can be applied to the editor's selection.
package com.onegravity.rteditor.effects;

import com.onegravity.rteditor.RTEditText;

public abstract class Effect<V> {

    public abstract void applyToSelection(RTEditText editor, V value);
}
