/*
 * Describes one shop resource: numeric codes for price type, tag and category, a set of image and
 * download URLs, and an optional typed extra value. The boolean checks compare the stored codes
 * against the constants at the top, and copy builds a new instance from the listing fields.
 * Setters that return this allow chaining when a resource is given an action or a name.
 */
package com.melnetor.base;

import com.melnetor.util.LocalizedString;

import java.net.URLDecoder;

public class ResourceInfo <T>{

	/**
	 * Type constants share values: NORMAL and FREE are both 0, SHARE and RECOMMEND both 1, so a
	 * shoptype of 1 reads as locked in isResourceLocked.
	 */
	public static final int SHOP_RESOURCE_TYPE_NORMAL = 0;//普通商品
	public static final int SHOP_RESOURCE_TYPE_FREE = 0;//免费商品
	public static final int SHOP_RESOURCE_TYPE_SHARE = 1;
	public static final int SHOP_RESOURCE_TYPE_RECOMMEND = 1;
	public static final int SHOP_RESOURCE_TYPE_PAY = 2;
	
	/**
	 * Tag codes are compared with tipType by isHotTag and isNewTag.
	 */
	public static final int SHOP_RESOURCE_TAG_NORMAL = 0;
	public static final int SHOP_RESOURCE_TAG_HOT = 1;
	public static final int SHOP_RESOURCE_TAG_NEW = 2;
	
	public static final int SHOP_RESOURCE_CATE_FILTER = 4;//模板
	public static final int SHOP_RESOURCE_CATE_COLLAGE = 5;//拼接素材
	public static final int SHOP_RESOURCE_CATE_COLLAGE_EX = 9;//拼接素材(可moto)
	public static final int SHOP_RESOURCE_CATE_STICKER = 7;
	public static final int SHOP_RESOURCE_CATE_FONT = 12;//字体
    public static final int SHOP_RESOURCE_CATE_GRAFFITI = 14;//涂鸦
    public static final int SHOP_RESOURCE_CATE_MAKEUP = 16;//彩妆
	public static final int SHOP_RESOURCE_CATE_PARTICLE = 17;//粒子效果

	//对资源的操作：通知、使用
	public static final int ACTION_RESOURCE_NONE = 0;//不做操作
	public static final int ACTION_RESOURCE_NOTIFY = 1;//通知
	public static final int ACTION_RESOURCE_USE = 2;//使用

	public static final String PURCHASEID = "effects_package_001";//支付sku	
	
	String productId;//购买ID	
	String eventname;//事件名
	String description;//商品描述
	String indexImgUrl;//商品入口url
	String imgurl;//编辑页面配图
	String thumburl;
	String packageurl;//下载地址
	String detailImgUrl;//远程详情页的背景图片地址
	
	int status;
	/**
	 * Public with no setter; it is assigned directly, as copy does, and read through getTitle.
	 */
	public String title;
	int id;
	int shoptype;
    int isRecommended;
	int shopTipType;
	int tipType;//角标数字标识
	/**
	 * Extra value of the class's type parameter, set by addExtraData and left null by copy.
	 */
	T extraData = null;
	private String resourceName = null;
	/**
	 * Starts at ACTION_RESOURCE_NONE until setAction changes it.
	 */
	private int action = ACTION_RESOURCE_NONE;
	int category;
	
	/**
	 * The third argument is stored in tipType, which the tag checks read, not in shopTipType; that
	 * field stays 0 until setShopTipType.
	 */
	public ResourceInfo(int id, int type, int shopTipType, int isRecommended, int category){
		this.id = id;
		this.shoptype = type;
		this.tipType = shopTipType;
        this.isRecommended = isRecommended;
		this.category = category;
	}
	
	/**
	 * Every other numeric field stays 0 here, so shoptype reads as normal: not locked and not
	 * paid.
	 */
	public ResourceInfo(int category, String resourceName) {
		this.category = category;
		this.resourceName = resourceName;
	}
	
	public int getId(){
		return id;
	}
	
	public int getShoptype(){
		return shoptype;
	}
	
	public int getCategory(){
		return category;
	}
	
	public boolean isRecommended(){
        // True only for the value 1; any other number, including 2, gives false.
        return isRecommended == SHOP_RESOURCE_TYPE_RECOMMEND ? true : false;
	}
	public boolean isNewTag() {
		return tipType == SHOP_RESOURCE_TAG_NEW;
	}
	public boolean isHotTag() {
		return tipType == SHOP_RESOURCE_TAG_HOT;
	}
	
	public boolean isResourceLocked(){
		return shoptype == SHOP_RESOURCE_TYPE_SHARE;
	}
	
	public boolean isResourceConsumption(){
		return shoptype == SHOP_RESOURCE_TYPE_PAY;
	}
	
	public ResourceInfo addExtraData(T d){
		extraData = d;
		return this;
	}
	
	public T getExtraData(){
		return extraData;
	}
	
	public ResourceInfo<T> setAction(int action) {
		this.action = action;
		return this;
	}
	
	public int getAction() {
		return this.action;
	}
	
	public ResourceInfo<T> setResourceName(String resourceName) {
		this.resourceName = resourceName;
		return this;
	}
	
	public String getResourceName() {
		return this.resourceName;
	}
	
	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getEventname() {
		return eventname;
	}

	public void setEventname(String eventname) {
		this.eventname = eventname;
	}

	public String getTitle() {
		// The title is URL-decoded first, e.g. "Red+Heart%21" becomes "Red Heart!", and the
		// decoded text is passed to LocalizedString, whose getString result is returned.
		return new LocalizedString(URLDecoder.decode(title)).getString();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getShopTipType() {
		return shopTipType;
	}

	public void setShopTipType(int shopTipType) {
		this.shopTipType = shopTipType;
	}

	public String getIndexImgUrl() {
		return indexImgUrl;
	}

	public void setIndexImgUrl(String indexImgUrl) {
		this.indexImgUrl = indexImgUrl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}


    public String getThumburl(){
        return thumburl;
    }

	public void setThumburl(String thumburl){
		this.thumburl = thumburl;
	}

	public String getPackageurl() {
		return packageurl;
	}

	public void setPackageurl(String packageurl) {
		this.packageurl = packageurl;
	}

    public String getDetailImgUrl(){
		return detailImgUrl;
	}

	public void setDetailImgUrl(String detailImgUrl){
		this.detailImgUrl = detailImgUrl;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setShoptype(int shoptype) {
		this.shoptype = shoptype;
	}

	public int getTipType() {
		return tipType;
	}

	public void setTipType(int tipType) {
		this.tipType = tipType;
	}

	public int getIsRecommended() {
		return isRecommended;
	}

	public void setIsRecommended(int isRecommended) {
		this.isRecommended = isRecommended;
	}

	public void setCategory(int category) {
		this.category = category;
	}
	
	public ResourceInfo copy(){
		// The third slot gets this.tipType, matching how the constructor stores it, so tags
		// survive the copy; status, extraData, resourceName and action stay at their defaults.
		ResourceInfo info = new ResourceInfo(this.id,this.shoptype,this.tipType,this.isRecommended,this.category);
		info.setProductId(this.getProductId());
		info.setEventname(this.getEventname());
		// title has no setter, so it is copied field to field.
		info.title = this.title;
		info.setDescription(this.getDescription());
		info.setShopTipType(this.getShopTipType());
		info.setIndexImgUrl(this.getIndexImgUrl());
		info.setImgurl(this.getImgurl());
		info.setThumburl(this.getThumburl());
		info.setPackageurl(this.getPackageurl());
		info.setDetailImgUrl(this.getDetailImgUrl());
		
		return info;
	}

}
