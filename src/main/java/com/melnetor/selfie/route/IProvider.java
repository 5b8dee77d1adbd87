/*
 * Looks up one module's route table by path.
 */
package com.melnetor.selfie.route;

/**
 * A module's route table: the screen class name for a path, or null.
 */
public interface IProvider {
    String build(String path);
}
