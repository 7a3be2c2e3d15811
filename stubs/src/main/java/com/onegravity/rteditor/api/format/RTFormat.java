// Stand-in for RTEditor's RTFormat (rich text editor library, not served here).
package com.onegravity.rteditor.api.format;

public enum RTFormat {
    PLAIN_TEXT,
    HTML
}
