package android.support.d;

import android.content.Context;
import android.support.multidex.MultiDex;

/**
 * Stand-in for a shrunk name of the support library: {@code android.support.d.a.a(context)} is
 * MultiDex.install(context). No registry serves the shrunk name, so this thin class calls the
 * real MultiDex.
 */
public class a {

    public static void a(Context context) {
        MultiDex.install(context);
    }
}
