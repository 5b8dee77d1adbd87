/*
 * Stand-in for the maker's native particle library particlelib (a native engine, not rebuilt): the description of one particle
 * effect that the engine would draw.
 */
package com.cydelor.particlelib.bean;

public class ParticleBean {
}
