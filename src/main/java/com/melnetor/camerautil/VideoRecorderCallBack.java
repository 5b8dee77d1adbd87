/*
 * Callbacks for a finished segment's path, or null when it is discarded, and for progress in
 * milliseconds.
 */
package com.melnetor.camerautil;

public interface VideoRecorderCallBack {
	void onVideoStop(String videoPath);
	void onProcess(long millis);
}
