package com.cydelor.shop.util;

import com.cydelor.share.utils.CommonUtils;

/**
 * The share part's CommonUtils under the shop's name: its isNetworkAvailable is inherited.
 */
public class NetworkUtil extends CommonUtils {
}
