// Stand-in for RTEditor's HTML to plain text converter (rich text editor library, not served
// here), through the platform's Html: tags go, entities are decoded, images leave no mark.
package com.onegravity.rteditor.converter;

import android.text.Html;

public class ConverterHtmlToText {

    public static String convert(String html) {
        String text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        return text.replace("\uFFFC", "").trim();
    }
}
