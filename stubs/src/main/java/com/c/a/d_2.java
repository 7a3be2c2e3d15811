// Stand-in for the start-up call of an outside library that cannot be identified from the code
// (its names are shrunk and nothing else in the app calls it). There is nothing to set up.
package com.c.a;

import android.app.Application;

public class d_2 {

    public static void a(Application application) {
    }
}
