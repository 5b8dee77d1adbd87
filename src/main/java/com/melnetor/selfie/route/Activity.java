/*
 * Marks a screen class with its route path, for the route tables that Router reads.
 */
package com.melnetor.selfie.route;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the route path of a screen. The route tables (com.melnetor.router.SelfieAnnotationRoute$
 * Builder$<module>) list every annotated screen of a module under its path.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Activity {
    String path();
}
