// Stand-in for an analytics SDK's session class kept under its obfuscated name: does nothing.
package com.umeng.a;

import android.content.Context;

public class a_2 {
    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
