package com.cydelor.shop.extension.model.info;

import java.io.Serializable;

/**
 * A package of the first shop list format (ShopResourceResponseV1); no field of it is read.
 */
public class ShopResourcePackageV1 implements Serializable {
}
