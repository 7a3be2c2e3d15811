// Stand-in for RTEditor's RTHtml (rich text editor library, not served here): the editor's
// content as HTML, with the local images its <img> tags point at.
package com.onegravity.rteditor.api.format;

import com.onegravity.rteditor.api.media.RTImage;

import java.util.List;

public class RTHtml extends RTText {

    private final List<RTImage> images;

    public RTHtml(CharSequence html, List<RTImage> images) {
        super(html);
        this.images = images;
    }

    public List<RTImage> getImages() {
        return images;
    }
}
