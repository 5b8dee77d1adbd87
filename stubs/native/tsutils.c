/* Stand-in for the native library libtsutils (a native engine, not rebuilt): empty, so that System.loadLibrary("tsutils") succeeds. */
