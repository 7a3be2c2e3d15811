// Stand-in for RTEditor's Selection (rich text editor library, not served here): the editor's
// selection with start <= end; with no selection, the empty range at 0.
package com.onegravity.rteditor.utils;

import android.widget.EditText;

public class Selection {

    private final int start;
    private final int end;

    public Selection(EditText editor) {
        int a = Math.max(0, editor.getSelectionStart());
        int b = Math.max(0, editor.getSelectionEnd());
        start = Math.min(a, b);
        end = Math.max(a, b);
    }

    public int start() {
        return start;
    }

    public int end() {
        return end;
    }
}
