/*
 * Stand-in for the maker's ad SDK (not served by any registry): the banner sizes.
 */
package com.cydelor.ad.bannerad;

public enum AdSize {
    BANNER_SMALL
}
