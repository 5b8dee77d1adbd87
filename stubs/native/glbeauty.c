/* Stand-in for the native library libglbeauty (a native engine, not rebuilt): empty, so that System.loadLibrary("glbeauty") succeeds. */
