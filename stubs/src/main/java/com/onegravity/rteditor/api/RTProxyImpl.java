// Stand-in for RTEditor's RTProxyImpl (rich text editor library, not served here). The library
// used it to open its own dialogs and pickers from the activity; this stand-in opens none.
package com.onegravity.rteditor.api;

import android.app.Activity;

public class RTProxyImpl {

    public RTProxyImpl(Activity activity) {
    }
}
