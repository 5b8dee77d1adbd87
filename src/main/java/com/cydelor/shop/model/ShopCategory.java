/*
 * Holds a shop category's name, id, parent id and sort value.
 */
package com.cydelor.shop.model;

/**
 * 商城中主分类和子分类的实体
 */
public class ShopCategory {


    private String name;
    private int id;
    private int parentId;
    private int sort;


}
