/*
 * Stand-in for the maker's ad SDK (not served by any registry): a loaded ad. None is ever loaded.
 */
package com.cydelor.ad;

public abstract class Ad {
}
