/*
 * Groups the callback interfaces the points presenters call: one for the card list, one for
 * crediting an order, and one whose onResult carries only success. The last two also have a
 * separate path for an expired token.
 */
package com.melnetor.point;

import com.melnetor.point.presenter.PointResourceInfo;

import java.util.List;

/**
 * What the points screens hear from the points server; every call arrives on the main thread.
 */
public class PointPageViewInterface {

    public interface IPointCardList {
        /**
         * pointList is null when the request or its parsing failed, and empty when the server
         * listed no cards.
         */
        void onCardList(List<PointResourceInfo> pointList);
    }

    public interface MakePointResponse {
        void onTokenInvalid();

        /**
         * The order's points were credited (or not); pointNum is what the order brought.
         */
        void onResult(boolean isSuc, String orderId, int pointNum);
    }

    public interface ExchangePointResponse {
        void onResult(boolean isSuc);

        void onTokenInvalid();
    }
}
