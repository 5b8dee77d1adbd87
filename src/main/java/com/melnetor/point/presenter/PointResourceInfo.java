/*
 * Plain card record, filled from the cardList reply and stored with Gson by PointManager.
 */
package com.melnetor.point.presenter;

/**
 * A points card: so many ad-free days for so many points.
 */
public class PointResourceInfo {
    public int id;
    public int dayNum;
    public int priceNum;
}
