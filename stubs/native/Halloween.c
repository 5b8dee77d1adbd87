/* Stand-in for the native library libHalloween (a native engine, not rebuilt): empty, so that System.loadLibrary("Halloween") succeeds. */
