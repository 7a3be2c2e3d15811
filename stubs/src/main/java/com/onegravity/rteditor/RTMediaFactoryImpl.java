// Stand-in for RTEditor's media factory (rich text editor library, not served here). It makes
// the media objects for the images found in the editor. The library copied picked media into app
// storage (external when the flag is set); this stand-in only meets images that are already
// local files, so it copies nothing.
package com.onegravity.rteditor;

import android.content.Context;

import com.onegravity.rteditor.api.media.RTImage;

public class RTMediaFactoryImpl {

    public RTMediaFactoryImpl(Context context, boolean externalStorage) {
    }

    public RTImage createImage(String filePath) {
        return new RTImage(filePath);
    }
}
