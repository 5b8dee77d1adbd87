/* Stand-in for the native library libFaceTest (a native engine, not rebuilt): empty, so that System.loadLibrary("FaceTest") succeeds. */
