// Stand-in for RTEditor's RTText (rich text editor library, not served here): the editor's
// content in one format.
package com.onegravity.rteditor.api.format;

public class RTText {

    private final CharSequence text;

    public RTText(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
