// Stand-in for RTEditor's RTToolbar (rich text editor library, not served here): a formatting
// toolbar that sends the chosen effect to its manager.
package com.onegravity.rteditor;

public interface RTToolbar {

    /** null unregisters. */
    void setToolbarListener(RTManager manager);
}
