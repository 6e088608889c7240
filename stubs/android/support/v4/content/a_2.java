// Stand-in for the obfuscated name of android.support.v4.content.ContextCompat (support-compat
// 28.0.0, served): hands the call on to it.
package android.support.v4.content;

import android.content.Context;

public class a_2 {

    /** checkSelfPermission(Context, String). */
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
