/*
 * Signs a user in, stores two order ids whose points are not yet confirmed in that user's points
 * record, then starts the points list. It waits until the list fetched from the test backend is
 * saved and the order ids are gone, which shows the orders were sent again and credited. It then
 * gives the list a fixed size so its rows exist, checks the second card's texts, clicks that card,
 * and checks the exchange page it starts for a result and the user's balance.
 */
package com.melnetor.point.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import best.sweet.selfie.host.BackendServer;

import com.cydelor.login.UserInfo;
import com.melnetor.point.PointManager;
import com.melnetor.point.presenter.PointUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import best.sweet.selfie.R;

/**
 * The points cards: listed from the server, orders whose points were not confirmed are sent again
 * and their points added to the device's balance, and a card opens its exchange page.
 */
@RunWith(RobolectricTestRunner.class)
public class PointListActivityTest {

    @Test
    public void listsTheServersCardsAndOpensOne() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // The settings singletons and the test backend are reset first, so neither an earlier
        // test's preferences nor its server state reach this one.
        com.melnetor.selfie.FreshConfig.reset();
        BackendServer.reset();
        final UserInfo user = PointExchangeActiivtyTest.signIn(context, "seed-ben");
        PointUserInfo points = new PointUserInfo();
        points.orderIds.add("order-9");
        points.orderIds.add("order-10");
        // These two ids must be sent again by the activity and cleared once their points are
        // credited; the empty list and the balance of 20 below depend on that.
        PointManager.getInstance().savePointUserInfo(context, points, user);

        final PointListActivity activity = Robolectric.buildActivity(PointListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.point_list_rcv);
        // Both conditions are awaited together because the saved list can appear before the resend
        // finishes, and the checks below need both.
        PointExchangeActiivtyTest.idleUntil(() -> PointManager.getInstance().getSavedPointList(context) != null
                && PointManager.getInstance().getPointUserInfo(context, user).orderIds.isEmpty());
        assertEquals(3, list.getAdapter().getItemCount());
        // A RecyclerView that was never measured and laid out has no view holders, so
        // findViewHolderForAdapterPosition would return null; the exact 1080 by 1600 size gives
        // the cards room.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        // Adapter position 1 is the second of the three cards.
        View week = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("7", ((TextView) week.findViewById(R.id.big_title_txt)).getText().toString());
        assertEquals("50 points", ((TextView) week.findViewById(R.id.txt_detail_bottom_top_msg)).getText().toString());

        week.performClick();

        // The card starts its page for a result, so the intent is read from the for-result queue,
        // not the plain started-activity queue.
        Intent card = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PointExchangeActiivty.class.getName(), card.getComponent().getClassName());
        assertEquals(2, card.getIntExtra("detail_point_shop_id", -1));
        assertEquals("7", card.getStringExtra("detail_point_name"));
        assertEquals(50, card.getIntExtra("detail_point_integral_num", -1));
        assertEquals("yellow_big", card.getStringExtra("detail_card_view_color"));
        // The click leaves the cleared order list and the credited balance of 20 as they were.
        assertTrue(PointManager.getInstance().getPointUserInfo(context, user).orderIds.isEmpty());
        assertEquals(20, PointManager.getInstance().getPointUserInfo(context, user).integralNum);
    }
}
