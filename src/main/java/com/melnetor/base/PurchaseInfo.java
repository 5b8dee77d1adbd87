/*
 * Holds a product ID and an index image URL, both fixed at construction.
 */
package com.melnetor.base;

public class PurchaseInfo {
	String productId;
	String indexImgUrl;
	
	public PurchaseInfo(String productId, String indexImgUrl){
		this.productId = productId;
		this.indexImgUrl = indexImgUrl;
	}
	
	public String getProductId(){
		return productId;
	}
	
	public String getIndexImgUrl(){
		return indexImgUrl;
	}
}
