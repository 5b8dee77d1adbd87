/*
 * Shows a grid of share targets for a web link and passes the chosen target to ShareWebUtil, along
 * with the link, title and optional thumbnail read from the launching intent. onCreate builds one
 * WebShareItemInfo and one target array. The grid adapter and the click handler both index that
 * same array, so a tapped position maps straight to a target string. Tapping the view_onclick view
 * or pressing back closes the screen through finishWithoutAnim.
 */
package com.melnetor.share;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import best.sweet.selfie.R;

import com.melnetor.event.EventShareItemAdapter;
import com.melnetor.event.ShareWebUtil;
import com.melnetor.event.WebShareItemInfo;
import com.melnetor.onevent.OnEvent_2_30;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.route.Activity;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.File;
import java.util.ArrayList;

@Activity(path = "web/share")
public class WebShareActivity extends BaseActivity {

    private WebShareItemInfo mWebShareInfo;

    /**
     * Default targets, used only when the intent carries no "shareItem" list; the array order is
     * the grid order.
     */
    private String[] mSharePackName = new String[]{
            ShareWebUtil.FACEBOOK,
            ShareWebUtil.WHATSAPP,
            ShareWebUtil.MORE,
    };

    private EventShareItemAdapter mItemAdapter;

    private GridView mGridView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this lifecycle phase with Firebase Performance before super runs; onStart and
        // onResume do the same for their phases.
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.share.WebShareActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_share);

        findViewById(R.id.view_onclick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithoutAnim();
            }
        });

        mWebShareInfo = new WebShareItemInfo();
        mWebShareInfo.link = getIntent().getStringExtra("web_share_link");
        mWebShareInfo.title = getIntent().getStringExtra("web_share_title");
        mWebShareInfo.thumbUriPath = getIntent().getStringExtra("web_share_thumb");
        // A non-null "shareItem" list replaces the defaults entirely, so an empty list leaves the
        // grid with no cells.
        ArrayList<String> arrayList = getIntent().getStringArrayListExtra("shareItem");
        if (arrayList != null) {
            mSharePackName = arrayList.toArray(new String[0]);
        }
        // The thumbnail path becomes a file Uri only when it is non-empty; otherwise mThumbUri
        // keeps the value WebShareItemInfo starts with.
        if (!TextUtils.isEmpty(mWebShareInfo.thumbUriPath)) {
            mWebShareInfo.mThumbUri = Uri.fromFile(new File(mWebShareInfo.thumbUriPath));
        }
        mGridView = (GridView) findViewById(R.id.share_grid_view);
        // The adapter gets the same array the click handler reads, which keeps position i pointing
        // at the target shown in that cell.
        mItemAdapter = new EventShareItemAdapter(getApplicationContext(), mSharePackName);
        mGridView.setAdapter(mItemAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the target string to an analytics label: for example "com.whatsapp" logs
                // "whatsapp", while an unlisted string leaves eventValue null, so no event is sent
                // but the share below still runs.
                String eventValue = null;
                switch (mSharePackName[i]) {
                    case "com.facebook.katana":
                        eventValue = "fb";
                        break;
                    case "com.whatsapp":
                        eventValue = "whatsapp";
                        break;
                    case "com.facebook.orca":
                        eventValue = "messenger";
                        break;
                    case "more":
                        eventValue = "more";
                        break;
                    default:
                        break;
                }
                if (!TextUtils.isEmpty(eventValue)) {
                    OnEvent_2_30.onEventWithArgs(WebShareActivity.this, "challengeActivity_share_detail",
                            "share_name", eventValue);
                }
                // Sharing runs on every tap, whatever the analytics outcome, and this activity
                // stays open afterwards.
                ShareWebUtil.getInstance().shareItem(WebShareActivity.this, mWebShareInfo, mSharePackName[i]);

            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithoutAnim();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.share.WebShareActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.share.WebShareActivity");
        super.onStart();
    }
}
