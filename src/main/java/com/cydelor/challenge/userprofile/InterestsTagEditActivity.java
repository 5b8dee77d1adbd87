/*
 * Lets the user choose which interest tags are selected and add new ones, then returns the edited
 * lists to the caller. The incoming tag names and statuses stay untouched as the baseline.
 * InterestsAdapter holds its own copies, which clicks toggle and new tags are prepended to.
 * isInterestTagModified compares the selected names in the two sets. That result sets the save
 * button's opacity and decides what the save click and the back-press dialog do. New tags come
 * from InterestsTagAddActivity through onActivityResult, and results go back as two parallel
 * extras.
 */
package com.cydelor.challenge.userprofile;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class InterestsTagEditActivity extends BaseActivity {

    /**
     * Extra key for the tag names, used both for the incoming list and for the returned result.
     */
    public static final String INTEREST_LIST_KEY = "interest_list";
    /**
     * Extra key for the per-tag status list, parallel to the names. Status 0 means selected and is
     * shown bold with a check mark; any other value means not selected.
     */
    public static final String INTEREST_STATUS_LIST_KEY = "interest_status_list";
    /**
     * Request code for InterestsTagAddActivity, matched in onActivityResult.
     */
    private final int RequestCode_Interest_Add = 1;

    private RecyclerView mInterestsListView;
    private TextView mSaveView;

    /**
     * Baseline names and statuses as received; nothing changes them after onCreate, so they stay
     * the reference for detecting edits.
     */
    private ArrayList<String> mInterestsList;
    private ArrayList<Integer> mInterestsStatus;
    private final InterestsAdapter mInterestsAdapter = new InterestsAdapter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.InterestsTagEditActivity");
        // A missing extra becomes an empty list, so the later size checks and loops need no null
        // handling.
        mInterestsList = getIntent().getStringArrayListExtra(INTEREST_LIST_KEY);
        if (mInterestsList == null) {
            mInterestsList = new ArrayList<>();
        }

        mInterestsStatus = getIntent().getIntegerArrayListExtra(INTEREST_STATUS_LIST_KEY);
        if (mInterestsStatus == null) {
            mInterestsStatus = new ArrayList<>();
        }
        // Pads missing statuses with 0 so every tag without a status starts selected; for example,
        // 3 names and 1 status give statuses [s, 0, 0]. Without equal sizes, updateItems would
        // load nothing.
        while (mInterestsStatus.size() < mInterestsList.size()) {
            mInterestsStatus.add(0);
        }

        // The adapter copies both lists, so its toggles and additions never reach the baseline
        // fields.
        mInterestsAdapter.updateItems(mInterestsList, mInterestsStatus);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_interests_tag_edit);
    }

    @Override
    protected void initView() {
        //自定义title栏
        RelativeLayout rlTitleBar = findViewById(R.id.rl_title_bar);
        // The bar is 50dp tall. When the VersionManager.isSelfie check is false on API 21 or
        // later, the status bar height is added on top.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlTitleBar.getLayoutParams();
        if (!VersionManager.isSelfie(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            params.height = UIUtils.dp2px(this, 50) + getStatusBarHeight();
        } else {
            params.height = UIUtils.dp2px(this, 50);
        }
        rlTitleBar.setLayoutParams(params);


        mSaveView = findViewById(R.id.tv_save);
        // Starts at half opacity because nothing has been edited yet.
        refreshSaveBtnStatus();
        mSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing while the selection matches the baseline.
                if (isInterestTagModified()) {
                    saveAndBack();
                }
            }
        });

        mInterestsListView = findViewById(R.id.rv_interests_list);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        mInterestsListView.setLayoutManager(manager);
        // Leaves a 1dp gap below every row, including the header.
        mInterestsListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, UIUtils.dp2px(getApplicationContext(), 1));
            }
        });

        mInterestsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The header reports -1, which opens the add screen. Any tag index means the
                // adapter has already toggled it, so only the save button needs refreshing.
                if (position < 0) {
                    onCreateNewClick();
                } else {
                    refreshSaveBtnStatus();
                }
            }
        });
        mInterestsListView.setAdapter(mInterestsAdapter);
    }

    @Override
    protected void initData2() {

    }

    /**
     * Full opacity signals there are edits to save; otherwise the button is dimmed to 0.5.
     */
    private void refreshSaveBtnStatus() {
        if (!isInterestTagModified()) {
            mSaveView.setAlpha(0.5f);
        } else {
            mSaveView.setAlpha(1.0f);
        }
    }

    public void onCreateNewClick() {
        Intent intent = new Intent(InterestsTagEditActivity.this, InterestsTagAddActivity.class);
        startActivityForResult(intent, RequestCode_Interest_Add);
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With edits, asks whether to save. Without edits, the adapter state is returned directly,
        // since its selected names match the baseline.
        if (isInterestTagModified()) {
            DialogUtil.getMsgDialog(this, getResources().getString(R.string.profile_interests_save_msg), null, null, new DialogUtil.OnDialogListener() {
                @Override
                public void onConfirmClick() {
                    saveAndBack();
                }

                @Override
                public void onCancelClick() {
                    // Keeps tags added in this session but drops toggles. The original statuses
                    // are copied, and a 1 is prepended for each extra name, mirroring how
                    // addInterest prepends. For example, baseline [a, b] with [0, 1] plus an added
                    // c gives names [c, a, b] and statuses [1, 0, 1].
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra(INTEREST_LIST_KEY, mInterestsAdapter.interestsList);
                    ArrayList<Integer> interestsStatus = new ArrayList<>();
                    if (mInterestsStatus != null) {
                        interestsStatus.addAll(mInterestsStatus);
                    }
                    while (interestsStatus.size() < mInterestsAdapter.interestsList.size()) {
                        interestsStatus.add(0, 1);
                    }
                    intent.putIntegerArrayListExtra(INTEREST_STATUS_LIST_KEY, interestsStatus);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }).show();
        } else {
            saveAndBack();
        }
    }

    /**
     * Returns the adapter's current names and statuses as the result and closes the screen.
     */
    private void saveAndBack() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(INTEREST_LIST_KEY, mInterestsAdapter.interestsList);
        intent.putIntegerArrayListExtra(INTEREST_STATUS_LIST_KEY, mInterestsAdapter.interestsStatus);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful add result carrying a non-empty "interest" extra is used.
        if (requestCode == RequestCode_Interest_Add && resultCode == RESULT_OK && data != null) {
            String interest = data.getStringExtra("interest");
            if (!TextUtils.isEmpty(interest)) {
                mInterestsAdapter.addInterest(interest);
                // New tags go to data index 0, so scrolling to the top shows the header with the
                // new tag right below it.
                mInterestsListView.scrollToPosition(0);
                refreshSaveBtnStatus();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Collects the names with status 0 in the baseline and in the adapter. It reports a change
     * when the counts differ or a currently selected name is missing from the old set. Order is
     * ignored: old selected [a, b] and new [b, a] count as unchanged, while deselecting a or
     * adding c counts as modified.
     */
    private boolean isInterestTagModified() {
        // 对比兴趣列表
        boolean alreadyHaveInterest = false;
        List<String> oldLikeList = new ArrayList<>();
        for (int i = 0; i < mInterestsStatus.size(); i++) {
            int status = mInterestsStatus.get(i);
            if (status == 0 && i < mInterestsList.size()) {
                oldLikeList.add(mInterestsList.get(i));
            }
        }

        List<String> newLikeList = new ArrayList<>();
        for (int i = 0; i < mInterestsAdapter.interestsStatus.size(); i++) {
            int status = mInterestsAdapter.interestsStatus.get(i);
            if (status == 0 && i < mInterestsAdapter.interestsList.size()) {
                newLikeList.add(mInterestsAdapter.interestsList.get(i));
            }
        }

        if (oldLikeList.size() != newLikeList.size() || !oldLikeList.containsAll(newLikeList)) {
            alreadyHaveInterest = true;
        }
        return alreadyHaveInterest;
    }

    /**
     * Receives a data index from InterestsAdapter, or -1 for the header.
     */
    private interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Shows a header row at adapter position 0 followed by one row per tag, so adapter position p
     * maps to data index p - 1. It is its own click listener, and every clickable view is tagged
     * with its data index.
     */
    private static class InterestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private final int ITEM_TYPE_HEADER = 1;
        private final int ITEM_TYPE_CONTENT = 2;
        private OnItemClickListener onItemClickListener;
        /**
         * Parallel to interestsStatus; updateItems and addInterest always change both together.
         */
        private final ArrayList<String> interestsList = new ArrayList<>();
        private final ArrayList<Integer> interestsStatus = new ArrayList<>();


        private InterestsAdapter() {
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == ITEM_TYPE_HEADER) {
                holder = new HeaderViewHolder(View.inflate(parent.getContext(), R.layout.interests_header_item, null));
            } else {
                holder = new InterestsViewHolder(View.inflate(parent.getContext(), R.layout.interests_list_item, null));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position1) {
            // Converts the adapter position to a data index, so the header becomes -1.
            int position = position1 - 1;
            // 如果需要显示header显示
            if (position == -1 && holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerHolder = ((HeaderViewHolder) holder);
                // Tagging -1 lets onClick tell the header apart from a tag.
                headerHolder.createNewView.setTag(position);
                headerHolder.createNewView.setOnClickListener(this);
            }
            if (position >= 0 && holder instanceof InterestsViewHolder) {
                InterestsViewHolder interestsViewHolder = ((InterestsViewHolder) holder);
                // Text and selection style are bound only when the index is valid in both lists.
                if (position < interestsList.size() && position < interestsStatus.size()) {
                    interestsViewHolder.tagView.setText(interestsList.get(position));
                    if (interestsStatus.get(position) == 0) {
                        interestsViewHolder.checkView.setVisibility(View.VISIBLE);
                        interestsViewHolder.tagView.setTypeface(null, Typeface.BOLD);
                    } else {
                        interestsViewHolder.checkView.setVisibility(View.GONE);
                        interestsViewHolder.tagView.setTypeface(null, Typeface.NORMAL);
                    }
                }
                interestsViewHolder.tagView.setTag(position);
                interestsViewHolder.tagView.setOnClickListener(this);
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so an empty list still shows the add entry.
            return interestsList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ITEM_TYPE_HEADER;
            }
            return ITEM_TYPE_CONTENT;
        }

        /**
         * Replaces the contents with copies. If either list is null or their sizes differ, the
         * adapter holds no tags and only the header shows.
         */
        void updateItems(List<String> interestList, List<Integer> interestStatus) {
            interestsList.clear();
            interestsStatus.clear();
            if (interestList != null && interestStatus != null && interestList.size() == interestStatus.size()) {
                interestsList.addAll(interestList);
                interestsStatus.addAll(interestStatus);
            }
            notifyDataSetChanged();
        }

        /**
         * Prepends the tag as selected (status 0), so it counts as an edit. An empty string adds
         * nothing, but the list is still refreshed.
         */
        void addInterest(String interest) {
            if (!TextUtils.isEmpty(interest)) {
                interestsList.add(0, interest);
                interestsStatus.add(0, 0);
            }
            notifyDataSetChanged();
        }

        /**
         * For a tag row, flips status 0 to 1 and any other value to 0, then redraws that row at
         * adapter position index + 1. The header's -1 skips the toggle. In both cases the index is
         * passed on to the activity's listener.
         */
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (position >= 0 && position < interestsStatus.size()) {
                int status = interestsStatus.get(position);
                interestsStatus.set(position, status == 0 ? 1 : 0);
                notifyItemChanged(position + 1);
            }
            if (onItemClickListener != null) {
                onItemClickListener.onClick(position);
            }
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }

    /**
     * Holds a tag row's name text and the check mark shown while the tag is selected.
     */
    private static class InterestsViewHolder extends RecyclerView.ViewHolder {
        TextView tagView;
        View checkView;

        InterestsViewHolder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.tv_hobbies);
            checkView = itemView.findViewById(R.id.iv_check);
        }
    }

    /**
     * Holds the header's create-new area, whose click opens the add screen.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        View createNewView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            createNewView = itemView.findViewById(R.id.rl_create_new_tag);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.InterestsTagEditActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.InterestsTagEditActivity");
        super.onStart();
    }
}
