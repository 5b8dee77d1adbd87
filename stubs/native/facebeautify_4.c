/* Stand-in for the native library libfacebeautify_4 (a native engine, not rebuilt): empty, so that System.loadLibrary("facebeautify_4") succeeds. */
