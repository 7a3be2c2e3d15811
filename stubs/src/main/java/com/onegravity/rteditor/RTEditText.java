// Stand-in for RTEditor's RTEditText (rich text editor library, not served here): an EditText
// whose content goes in and out as HTML through the platform's Html. Local images (an <img> whose
// src is a file path) are shown and reported with the HTML.
package com.onegravity.rteditor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.format.RTFormat;
import com.onegravity.rteditor.api.format.RTHtml;
import com.onegravity.rteditor.api.format.RTText;
import com.onegravity.rteditor.api.media.RTImage;
import com.onegravity.rteditor.effects.Effect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RTEditText extends EditText {

    private boolean richText;
    private RTMediaFactoryImpl mediaFactory;

    public RTEditText(Context context) {
        super(context);
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Called by RTManager.registerEditor. */
    void register(RTApi api, boolean useRichTextEditing) {
        mediaFactory = api.getMediaFactory();
        richText = useRichTextEditing;
    }

    void unregister() {
        mediaFactory = null;
    }

    /**
     * With rich text on, content is HTML; with it off, content is shown as it is.
     */
    public void setRichTextEditing(boolean useRichTextEditing, String content) {
        richText = useRichTextEditing;
        if (content == null) {
            content = "";
        }
        if (useRichTextEditing) {
            setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY, this::loadLocalImage, null));
        } else {
            setText(content);
        }
    }

    private Drawable loadLocalImage(String source) {
        if (source == null || !new File(source).isFile()) {
            return null;
        }
        Drawable drawable = Drawable.createFromPath(source);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /**
     * HTML gives the styled content as HTML (plain content is escaped) with its local images;
     * PLAIN_TEXT gives the characters without any styling.
     */
    public RTText getRichText(RTFormat format) {
        if (format == RTFormat.HTML) {
            Spanned text = getText();
            List<RTImage> images = new ArrayList<>();
            if (richText) {
                for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
                    String source = span.getSource();
                    if (source != null && source.startsWith("/")) {
                        images.add(mediaFactory != null ? mediaFactory.createImage(source) : new RTImage(source));
                    }
                }
                return new RTHtml(Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE), images);
            }
            return new RTHtml(Html.escapeHtml(text.toString()).replace("\n", "<br>"), images);
        }
        return new RTText(getText().toString());
    }

    public <V> void applyEffect(Effect<V> effect, V value) {
        if (richText) {
            effect.applyToSelection(this, value);
        }
    }
}
