/*
 * Stand-in for the maker's native particle library particlelib (a native engine, not rebuilt): would parse the bundled particle
 * resources; the stand-in has none to parse.
 */
package com.cydelor.particlelib.util;

import android.content.Context;
import android.util.Log;

public class BZResourceParserUtil {
    private BZResourceParserUtil() {
    }

    public static void init(Context context) {
        Log.d("BZParticle", "resource parser init");
    }
}
