package com.cydelor.shop.extension.model.info;

import java.io.Serializable;

/**
 * One sticker thumbnail of StickCategoryResourceResponse; no field of it is read.
 */
public class StickInfo implements Serializable {
}
