/*
 * Wraps an AtomicInteger as a counter that callers can read, increment by one or overwrite; each
 * single call is atomic, but a read followed by a set is not.
 */
package com.melnetor.filter;

import java.util.concurrent.atomic.AtomicInteger;

public class IndexBuffer {
    private AtomicInteger mIndex;
    public IndexBuffer(int initial) {
        mIndex = new AtomicInteger(initial);
    }
    
    public void add() {
        mIndex.getAndIncrement();
    }
    
   
    public int get() {
        return mIndex.get();
    }
    public void setIndex(int index) {
        mIndex.set(index);
    }
}
