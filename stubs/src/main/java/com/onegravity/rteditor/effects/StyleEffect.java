// Stand-in for RTEditor's character style effects (rich text editor library, not served here):
// bold, italic and underline. TRUE sets the style on the selection, FALSE clears it, and null
// toggles it (set unless the whole selection already has it). An empty selection gets a span
// that grows with the text typed at it.
package com.onegravity.rteditor.effects;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.utils.Selection;

public class StyleEffect extends Effect<Boolean> {

    private final int style;

    /** @param style Typeface.BOLD or Typeface.ITALIC, or -1 for underline */
    StyleEffect(int style) {
        this.style = style;
    }

    @Override
    public void applyToSelection(RTEditText editor, Boolean value) {
        Selection selection = new Selection(editor);
        int start = selection.start();
        int end = selection.end();
        Editable text = editor.getText();
        boolean set = value != null ? value : !covers(text, start, end);
        for (CharacterStyle span : text.getSpans(start, end, CharacterStyle.class)) {
            if (!matches(span)) {
                continue;
            }
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            // The parts of the span outside the selection keep the style.
            if (spanStart < start) {
                text.setSpan(newSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (spanEnd > end) {
                text.setSpan(newSpan(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        if (set) {
            text.setSpan(newSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    private boolean covers(Editable text, int start, int end) {
        for (CharacterStyle span : text.getSpans(start, end, CharacterStyle.class)) {
            if (matches(span) && text.getSpanStart(span) <= start && text.getSpanEnd(span) >= end) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(CharacterStyle span) {
        if (style < 0) {
            return span instanceof UnderlineSpan;
        }
        return span instanceof StyleSpan && ((StyleSpan) span).getStyle() == style;
    }

    private CharacterStyle newSpan() {
        return style < 0 ? new UnderlineSpan() : new StyleSpan(style);
    }
}
