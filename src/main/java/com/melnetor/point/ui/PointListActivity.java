/*
 * Lists point-shop items in a two-column grid and opens PointExchangeActiivty for a tapped item.
 * The list starts from the cached items, or four placeholders with zero days and price, and is
 * replaced in place when onCardList delivers a non-empty server list, which is then cached.
 * onCreate also replays each stored order id through MakePointPesenterImpl, crediting the cached
 * balance for each confirmed order. When the exchange page returns RESULT_OK this list finishes
 * too.
 */
package com.melnetor.point.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnetor.login.LoginManager;
import com.melnetor.onevent.OnEvent_2_70;
import com.melnetor.point.Impl.MakePointPesenterImpl;
import com.melnetor.point.Impl.PointCardListPresenterImpl;
import com.melnetor.point.PointManager;
import com.melnetor.point.PointPageViewInterface;
import com.melnetor.point.presenter.PointResourceInfo;
import com.melnetor.point.presenter.PointUserInfo;
import com.melnetor.selfie.BaseActivity;
import com.cydelor.share.utils.ToastUtil;
import com.melnetor.util.Util;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.lanrovo.detect.R;
import com.cydelor.common.adapter.recyclerview.OnItemClickListener;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PointListActivity extends BaseActivity implements PointPageViewInterface.IPointCardList{

    private RecyclerView mRcvList;
    private PointListItemAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter, so onCardList clears and refills it rather
     * than replacing it.
     */
    private List<PointResourceInfo> mDetailList;
    private List<PointResourceInfo> mSavedList;
    private PointCardListPresenterImpl mPresenterImpl;
    private PointUserInfo mPointUserInfo;
    /**
     * Set to the same object as mPointUserInfo, so changes made in the replay callback show in
     * both fields.
     */
    private PointUserInfo mSavePointUserInfo;
    /**
     * Request code for the exchange page, checked in onActivityResult.
     */
    private static final int CARD_PAGE_VIEW = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.point.ui.PointListActivity");
        super.onCreate(savedInstanceState);
        setContentView(best.sweet.selfie.R.layout.point_list_activity);

        findViewById(best.sweet.selfie.R.id.point_list_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRcvList = (RecyclerView) findViewById(best.sweet.selfie.R.id.point_list_rcv);
        mDetailList = new ArrayList<>();
        mSavedList = PointManager.getInstance().getSavedPointList(this);
        if (mSavedList != null && mSavedList.size() > 0) {
            mDetailList.addAll(mSavedList);
        } else {
            // Placeholders keep the grid at four cells while offline; their zero values make the
            // adapter hide the text and make a tap show the network error toast.
            for (int i = 0;i < 4;i++) {
                PointResourceInfo temp = new PointResourceInfo();
                temp.dayNum  = 0;
                temp.priceNum = 0;
                mDetailList.add(temp);
            }
        }
        mAdapter = new PointListItemAdapter(this,mDetailList,mRcvList);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // The span lookup comes from the adapter, so cell spans follow its rules within the
        // two-column grid.
        layoutManager.setSpanSizeLookup(mAdapter.getDefautSpanSizeLookup());
        mRcvList.setLayoutManager(layoutManager);

        mAdapter.setOnItemClickListener(itemClickListener);
        mRcvList.setAdapter(mAdapter);

        mPresenterImpl = new PointCardListPresenterImpl(this);

        // Without a network the list is not fetched and the cached or placeholder cells stay.
        if (Util.isNetworkAvailable(this)) {
            mPresenterImpl.getPointCardList();
        } else {
            ToastUtil.showShortToast(this, R.string.common_network_error);

        }

        // Final so the anonymous callback below can use the user for saving.
        final UserInfo userInfo = LoginManager.getIntance().getUserInfo(this);
        mPointUserInfo = PointManager.getInstance().getPointUserInfo(this,userInfo);
        if (mPointUserInfo != null) {
            mSavePointUserInfo = mPointUserInfo;
            // Each stored order id is sent again. Each success removes its id and adds its points
            // to the balance, and the record is saved after every callback, success or not.
            if (mPointUserInfo.orderIds.size() > 0 && userInfo != null) {
                MakePointPesenterImpl presenter = new MakePointPesenterImpl(new PointPageViewInterface.MakePointResponse() {
                    @Override
                    public void onTokenInvalid() {

                    }

                    @Override
                    public void onResult(boolean isSuc, String orderId, int pointNum) {
                        if (isSuc){
                            if (mSavePointUserInfo != null) {
                                mSavePointUserInfo.orderIds.remove(orderId);
                                mSavePointUserInfo.integralNum += pointNum;
                            }
                        }
                        PointManager.getInstance().savePointUserInfo(PointListActivity.this,mSavePointUserInfo,userInfo);
                    }
                });
                for (int i = 0;i < mPointUserInfo.orderIds.size();i++) {
                    // Each stored id is sent with the user's uid and token; results arrive one by
                    // one in onResult.
                    presenter.makePoint(mPointUserInfo.orderIds.get(i),userInfo.uid,userInfo.token);
                }
            }

        }

    }

    /**
     * Opens the exchange page only for loaded items and passes the card's big color, shop id, day
     * count and price under the keys the exchange page reads.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            PointResourceInfo info = mDetailList.get(position);
            if (info != null) {
                // Both values must be non-zero; placeholders and incomplete items only show the
                // network error toast.
                if (info.priceNum != 0 && info.dayNum != 0) {
                    Intent startItemPageIntent = new Intent(PointListActivity.this,PointExchangeActiivty.class);
                    // The tag comes from the adapter's map, filled when the cell was bound; null
                    // leaves the exchange page with its layout colors.
                    String colorTag = mAdapter.getCardViewColor(info);
                    if (colorTag != null) {
                        startItemPageIntent.putExtra("detail_card_view_color",colorTag);
                    }
                    startItemPageIntent.putExtra("detail_point_shop_id", info.id);
                    // The day count is sent as a string and becomes the card name on the exchange
                    // page.
                    startItemPageIntent.putExtra("detail_point_name", "" + info.dayNum);
                    startItemPageIntent.putExtra("detail_point_integral_num", info.priceNum);

                    startActivityForResult(startItemPageIntent,CARD_PAGE_VIEW);
                    OnEvent_2_70.onEventWithArgs(PointListActivity.this, "point_shoppage_item_click", "productid", "" + info.id);
                } else {
                    ToastUtil.showShortToast(PointListActivity.this, R.string.common_network_error);
                }
            }
        }
    };

    @Override
    public void onCardList(List<PointResourceInfo> pointList) {
        // A null or empty reply is ignored, so the cached or placeholder cells stay as they are.
        if (pointList != null && pointList.size() > 0) {
            PointManager.getInstance().savePointList(this,pointList);
            mDetailList.clear();
            mDetailList.addAll(pointList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The exchange page sets RESULT_OK before moving to MakePointActivity, so this list closes
        // without animation behind it.
        if (resultCode == RESULT_OK && requestCode == CARD_PAGE_VIEW) {
            finishWithoutAnim();
        }
    }
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.point.ui.PointListActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.point.ui.PointListActivity");
        super.onStart();
    }
}
