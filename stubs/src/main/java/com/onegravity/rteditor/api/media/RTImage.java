// Stand-in for RTEditor's RTImage (rich text editor library, not served here): an image in the
// editor that is a local file. Its path is also the src of its <img> tag.
package com.onegravity.rteditor.api.media;

import com.onegravity.rteditor.api.format.RTFormat;

import java.io.File;

public class RTImage {

    private final String filePath;

    public RTImage(String filePath) {
        this.filePath = filePath;
    }

    /** The same path for every format: the editor keeps images as local files. */
    public String getFilePath(RTFormat format) {
        return filePath;
    }

    public String getFileName() {
        return new File(filePath).getName();
    }

    /** The part after the last dot, lower case; empty without one. */
    public String getFileExtension() {
        String name = getFileName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }
}
