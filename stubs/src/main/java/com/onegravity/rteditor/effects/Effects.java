// Stand-in for RTEditor's Effects (rich text editor library, not served here): the effects the
// app and the toolbar apply.
package com.onegravity.rteditor.effects;

import android.graphics.Typeface;

public class Effects {

    public static final LinkEffect LINK = new LinkEffect();
    public static final StyleEffect BOLD = new StyleEffect(Typeface.BOLD);
    public static final StyleEffect ITALIC = new StyleEffect(Typeface.ITALIC);
    public static final StyleEffect UNDERLINE = new StyleEffect(-1);
}
