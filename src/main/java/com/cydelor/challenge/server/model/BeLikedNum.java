/*
 * Plain serializable holder of three per-gender counts, filled directly from a server answer.
 */
package com.cydelor.challenge.server.model;

import java.io.Serializable;

/**
 * How many users of each gender liked me (not yet seen).
 */
public class BeLikedNum implements Serializable {
    private static final long serialVersionUID = 1L;
    public long male;
    public long female;
    public long other;
}
