/*
 * Opens the web share sheet through the "web/share" route with a link and a title. It clicks the
 * third of its three grid items and checks the chooser that item starts, then closes the sheet
 * through its outside view.
 */
package com.melnetor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.melnetor.selfie.route.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import best.sweet.selfie.R;

/**
 * The share sheet of a web link (route "web/share").
 */
@RunWith(RobolectricTestRunner.class)
public class WebShareActivityTest {

    @Test
    public void moreSharesTheLinkThroughTheChooser() {
        Intent intent = Router.getInstance().build("web/share").getIntent(RuntimeEnvironment.getApplication())
                .putExtra("web_share_link", "http://event.example/contest")
                .putExtra("web_share_title", "Summer contest");
        WebShareActivity activity = Robolectric.buildActivity(WebShareActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.share_grid_view);
        assertEquals(3, grid.getAdapter().getCount());

        // Position 2 is the last item. The view handed to performItemClick is a fresh one from the
        // adapter, which is enough to trigger the grid's item click listener.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The shared text is the title, a newline, then the link.
        assertEquals("Summer contest\nhttp://event.example/contest", send.getStringExtra(Intent.EXTRA_TEXT));

        // view_onclick closes the sheet and finishes the activity.
        activity.findViewById(R.id.view_onclick).performClick();
        assertTrue(activity.isFinishing());
    }
}
