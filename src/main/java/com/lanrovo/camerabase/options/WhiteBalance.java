package com.lanrovo.camerabase.options;

/**
 * A camera option that the controllers hold and pass on; no value of it is chosen in this app.
 */
public enum WhiteBalance {
}
