/*
 * Declares a single factory method that returns a BaseViewHolder for an entry.
 */
package com.melnetor.gallery.data;

import com.melnetor.gallery.viewholder.BaseViewHolder;

public interface IInfo {
    BaseViewHolder createViewHolder();
}
