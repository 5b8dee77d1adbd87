/*
 * Stand-in for the maker's native particle library particlelib (a native engine, not rebuilt): a GL program that draws a texture.
 * No GL runs, so it draws nothing.
 */
package com.cydelor.particlelib.glutils;

public class BaseProgram {
    public BaseProgram(boolean toScreen) {
    }

    public void draw(int textureId) {
    }

    public void release() {
    }
}
