/*
 * Holds permission names as string constants: two are platform permissions and C2D_MESSAGE is
 * app-defined.
 */
package com.melnetor.selfie;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
        public static final String C2D_MESSAGE = "best.sweet.selfie.permission.C2D_MESSAGE";
        public static final String INTERNET = "android.permission.INTERNET";
    }
}
