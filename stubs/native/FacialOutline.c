/* Stand-in for the native library libFacialOutline (a native engine, not rebuilt): empty, so that System.loadLibrary("FacialOutline") succeeds. */
