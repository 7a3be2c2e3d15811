// Stand-in for RTEditor's link effect (rich text editor library, not served here): the
// selection becomes a link to the value; a null value removes the links in it.
package com.onegravity.rteditor.effects;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.utils.Selection;

public class LinkEffect extends Effect<String> {

    @Override
    public void applyToSelection(RTEditText editor, String url) {
        Selection selection = new Selection(editor);
        Editable text = editor.getText();
        for (URLSpan span : text.getSpans(selection.start(), selection.end(), URLSpan.class)) {
            text.removeSpan(span);
        }
        if (url != null && selection.end() > selection.start()) {
            text.setSpan(new URLSpan(url), selection.start(), selection.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
