// Stand-in for an analytics SDK class kept under its obfuscated name: does nothing.
package com.games;

import android.content.Context;

public class a {
    public static void a(Context context) {
    }
}
