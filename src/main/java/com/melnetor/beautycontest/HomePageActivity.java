/*
 * Fetches the contest's works from the server on OkHttp's threads, parses the JSON and posts the
 * list back to the main thread, where it replaces mWorks and refreshes a three-column grid. mWorks
 * is the shared state: the adapter reads it directly, and it changes only on the main thread. A
 * tap passes the whole list and the tapped index to DetailsActivity. "My works" sends a signed-out
 * user to login and a signed-in one to their own list.
 */
package com.melnetor.beautycontest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.login.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnetor.beautycontest.presenter.impl.DetailWksPagePresenterImpl;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;
import com.melnetor.login.LoginManager;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import best.sweet.selfie.R;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The beauty contest's home page: the works of the contest in a grid; a work opens its detail, and
 * "My works" the signed-in user's own list.
 */
@Activity(path = "bcthomepage")
public class HomePageActivity extends BaseActivity {
    /**
     * One client for every instance, so its connection pool and threads are shared across screens.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Always called on the main thread, with a list or with null when the load failed.
     */
    interface WorksListener {
        void onWorks(ArrayList<DetailWorkInfo> works);
    }

    /**
     * Changed only in onWorks, each time followed by notifyDataSetChanged, so the adapter never
     * sees a change it was not told about.
     */
    protected final ArrayList<DetailWorkInfo> mWorks = new ArrayList<>();
    protected TextView mTvEmpty;
    protected RecyclerView.Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bct_work_list_activity);
        findViewById(R.id.tv_bct_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_bct_title)).setText(com.lanrovo.detect.R.string.text_bct_detail_title);
        mTvEmpty = (TextView) findViewById(R.id.tv_bct_empty);
        RecyclerView grid = (RecyclerView) findViewById(R.id.rv_bct_works);
        // Three columns; each cell is sized to a third of the screen width to match.
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new WorkGridAdapter();
        grid.setAdapter(mAdapter);
        findViewById(R.id.tv_bct_my_works).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo me = LoginManager.getIntance().getUserInfo(HomePageActivity.this);
                if (me == null) {
                    // A signed-out user is sent to the login route with request code 16.
                    Router.getInstance().build("login").putExtra("config", "login/a").exec(HomePageActivity.this, 16);
                } else {
                    // The head image is the first in the list, or null when the list is null or
                    // empty.
                    Router.getInstance().build("personalworklist").putExtra("name", me.userName)
                            .putExtra("gender", me.gender).putExtra("head", me.headImgList == null || me.headImgList.isEmpty()
                            ? null : me.headImgList.get(0)).putExtra("uid", me.uid).exec(HomePageActivity.this);
                }
            }
        });
        // A null uid asks for the whole contest rather than one user.
        loadWorks(null);
    }

    protected void loadWorks(String uid) {
        loadWorks(uid, new WorksListener() {
            @Override
            public void onWorks(ArrayList<DetailWorkInfo> works) {
                // A failed load (null) empties the grid and shows the empty text instead of
                // keeping older works.
                mWorks.clear();
                if (works != null) {
                    mWorks.addAll(works);
                }
                // Must follow the change to mWorks, since the adapter reads that list.
                mAdapter.notifyDataSetChanged();
                mTvEmpty.setVisibility(mWorks.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The contest's works (uid null) or one user's, from the contest server; null when it failed.
     */
    static void loadWorks(String uid, final WorksListener listener) {
        // Example: uid "42" gives BASE_URL + "works?uid=42"; null gives BASE_URL + "works".
        String url = DetailWksPagePresenterImpl.BASE_URL + "works" + (uid == null ? "" : "?uid=" + uid);
        // Bound to the main looper, so the listener runs on the UI thread whichever thread the
        // response arrives on.
        final Handler handler = new Handler(Looper.getMainLooper());
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reaches the listener as null.
                deliver(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ArrayList<DetailWorkInfo> works = null;
                try {
                    // string() reads the whole body, which has to happen before the response is
                    // closed.
                    JsonObject json = new JsonParser().parse(response.body().string()).getAsJsonObject();
                    // Only code 200 gives a list, and an empty "data" gives an empty list, which
                    // differs from null. Example: {"code":500} leaves works null.
                    if (json.get("code").getAsInt() == 200) {
                        works = new ArrayList<>();
                        JsonArray data = json.getAsJsonArray("data");
                        for (int i = 0; i < data.size(); i++) {
                            works.add(new Gson().fromJson(data.get(i), DetailWorkInfo.class));
                        }
                    }
                } catch (RuntimeException e) {
                    works = null;
                } finally {
                    // The response is closed whether parsing succeeded or threw.
                    response.close();
                }
                deliver(works);
            }

            private void deliver(final ArrayList<DetailWorkInfo> works) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onWorks(works);
                    }
                });
            }
        });
    }

    /**
     * Opens the detail of the work at that position, the others a swipe away.
     */
    protected void openDetail(int position) {
        Intent intent = new Intent(this, DetailsActivity.class);
        // A copy of the list goes in the intent, with the position and type telling
        // DetailsActivity where to start.
        intent.putParcelableArrayListExtra(DetailsActivity.KEY_DETAILINFO, new ArrayList<>(mWorks));
        intent.putExtra(DetailsActivity.KEY_POSITION, position);
        intent.putExtra(DetailsActivity.KEY_TYPE, DetailsActivity.VALUE_TYPE_HOME_PAGER);
        startActivity(intent);
    }

    class WorkGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            // Square cells a third of the screen wide, to fit the three columns.
            int size = parent.getResources().getDisplayMetrics().widthPixels / 3;
            image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setPadding(2, 2, 2, 2);
            // An empty anonymous subclass, because ViewHolder is abstract.
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Loading into a recycled cell replaces that cell's earlier request.
            Glide.with(HomePageActivity.this).load(mWorks.get(position).getImgUrl()).into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when tapped, not when bound, so it follows later
                    // changes to the list.
                    openDetail(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mWorks.size();
        }
    }
}
