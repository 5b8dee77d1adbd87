/*
 * Plain record that PointManager stores per user as JSON. MakePointActivity adds an order id
 * before asking for credit, then removes it and raises integralNum on success.
 */
package com.melnetor.point.presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's points on this device: the balance and the orders whose points the server has not
 * confirmed yet.
 */
public class PointUserInfo {
    public List<String> orderIds = new ArrayList<>();
    public int integralNum;
}
