/*
 * Base for jobs queued to the GL thread that need one stroke segment; subclasses supply run() and
 * read the four end coordinates fixed at construction.
 */
package com.cydelor.facetune.gles;

/**
 * A GL-thread job that carries one stroke segment, from (fromX, fromY) to (toX, toY).
 */
public abstract class MyRunable implements Runnable {
    protected final float fromX;
    protected final float fromY;
    protected final float toX;
    protected final float toY;

    public MyRunable(float fromX, float fromY, float toX, float toY) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }
}
