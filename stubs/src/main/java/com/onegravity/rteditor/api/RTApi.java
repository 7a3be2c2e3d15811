// Stand-in for RTEditor's RTApi (rich text editor library, not served here): what the manager
// hands to its editors.
package com.onegravity.rteditor.api;

import android.content.Context;

import com.onegravity.rteditor.RTMediaFactoryImpl;

public class RTApi {

    private final RTMediaFactoryImpl mediaFactory;

    public RTApi(Context context, RTProxyImpl proxy, RTMediaFactoryImpl mediaFactory) {
        this.mediaFactory = mediaFactory;
    }

    public RTMediaFactoryImpl getMediaFactory() {
        return mediaFactory;
    }
}
