/*
 * Shows the works of the user named by the launching intent's extras by reusing HomePageActivity's
 * list screen. onCreate sets the title and hides the my-works entry, loadWorks swaps in the
 * extra's uid, and openDetail hands the whole list to DetailsActivity. When the detail screen
 * comes back with RESULT_OK and a list of deleted works, those works are dropped from mWorks, and
 * then the adapter and the empty label are refreshed.
 */
package com.melnetor.beautycontest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;
import com.melnetor.selfie.route.Activity;

import java.util.ArrayList;

import best.sweet.selfie.R;

/**
 * One user's contest works (extras "uid", "name", "gender", "head"); a work opens its detail,
 * where its owner may delete it.
 */
@Activity(path = "personalworklist")
public class PersonalWorkActivity extends HomePageActivity {
    private static final int REQUEST_DETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            ((TextView) findViewById(R.id.tv_bct_title)).setText(name);
        }
        findViewById(R.id.tv_bct_my_works).setVisibility(View.GONE);
    }

    @Override
    protected void loadWorks(String uid) {
        // The uid argument is ignored; the works always come from the "uid" extra, so a missing
        // extra passes null on.
        super.loadWorks(getIntent().getStringExtra("uid"));
    }

    @Override
    protected void openDetail(int position) {
        Intent intent = new Intent(this, DetailsActivity.class);
        intent.putParcelableArrayListExtra(DetailsActivity.KEY_DETAILINFO, new ArrayList<>(mWorks));
        intent.putExtra(DetailsActivity.KEY_POSITION, position);
        intent.putExtra(DetailsActivity.KEY_TYPE, DetailsActivity.VALUE_TYPE_PERSONAL_WORK);
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK && data != null) {
            ArrayList<DetailWorkInfo> deleted = data.getParcelableArrayListExtra(DetailsActivity.DELETE_LIST);
            if (deleted != null) {
                for (DetailWorkInfo work : deleted) {
                    // Walks backwards so that removing index i doesn't shift the entries still to
                    // be checked; every entry with a matching pid goes, duplicates included.
                    for (int i = mWorks.size() - 1; i >= 0; i--) {
                        if (mWorks.get(i).getPid().equals(work.getPid())) {
                            mWorks.remove(i);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                mTvEmpty.setVisibility(mWorks.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
