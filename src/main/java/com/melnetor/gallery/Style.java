/*
 * Display modes for the gallery adapter, which treats SINGLE as normal mode.
 */
package com.melnetor.gallery;

public enum  Style {
    SINGLE, EDIT, MULTI, DEL
}
