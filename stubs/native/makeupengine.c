/* Stand-in for the native library libmakeupengine (a native engine, not rebuilt): empty, so that System.loadLibrary("makeupengine") succeeds. */
