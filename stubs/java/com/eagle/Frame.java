/*
 * Stand-in for the native face tracker com.eagle (a native engine, not rebuilt): one camera frame
 * handed to BaseProcessor.
 */
package com.eagle;

public class Frame {
    public int frame_width_;
    public int frame_height_;
    public int frame_color_type_;
    public byte[] frame_data_;
    public int frame_data_len_;
}
