/*
 * Edits the selected state of one Hobbies category's tags and sends the edited Hobbies back as the
 * activity result. The Hobbies parcel arrives in the launching intent, and its tag list is shared
 * directly with the adapter, so toggles and insertions change mHobbies in place. A snapshot from
 * getOriginState taken in onCreate is compared with a fresh call to decide whether anything
 * changed; that check dims the save button, gates saving and chooses whether back shows a confirm
 * dialog. New tags come from HobbiesTagAddActivity through onActivityResult and are inserted at
 * the top of the list.
 */
package com.cydelor.challenge.userprofile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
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
import com.cydelor.login.model.Hobbies;

import java.util.ArrayList;
import java.util.List;

public class HobbiesTagEditActivity extends BaseActivity {

    /**
     * Used both for the Hobbies parcel in the launch and result intents and for the new tag string
     * read back from the add screen.
     */
    public static final String HOBBIES_KEY = "hobbies";

    private final int REQUESTCODE_HOBBIES_ADD = 1;

    private Hobbies mHobbies;
    private List<Hobbies.Tags> mHobbiesTags;
    /**
     * Baseline captured once in onCreate; isInterestTagModified compares it with the current
     * getOriginState result.
     */
    private List<Boolean> mOriginalState;

    private TextView mTvTitle;
    private TextView mSaveView;
    private RecyclerView mHobbiesListView;
    private HobbiesAdapter mHobbiesAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Records this activity's create time for Firebase Performance start tracing before any
        // other work.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.HobbiesTagEditActivity");
        mHobbies = getIntent().getParcelableExtra(HOBBIES_KEY);
        mHobbiesTags = mHobbies.mTagsList;
        mOriginalState = mHobbies.getOriginState();
        // A missing tag list is replaced and written back into mHobbies, so tags added later are
        // carried in the parcel that saveAndBack returns.
        if (mHobbiesTags == null) {
            mHobbies.mTagsList = new ArrayList<>();
            mHobbiesTags = mHobbies.mTagsList;
        }
        // The adapter holds the same list instance as mHobbies.mTagsList rather than a copy of it.
        mHobbiesAdapter = new HobbiesAdapter(mHobbies.categoryFullName, mHobbiesTags);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_hobbies_tag_edit);
    }

    @Override
    protected void initView() {
        RelativeLayout titleBar = findViewById(R.id.rl_title_bar);
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
        // Adds the status bar height to the 50dp bar when not isSelfie on API 21+; at density 2
        // that is 100px plus the status bar height, otherwise just 100px.
        if (!VersionManager.isSelfie(HobbiesTagEditActivity.this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutParam.height = UIUtils.dp2px(HobbiesTagEditActivity.this, 50) + getStatusBarHeight();
        } else {
            layoutParam.height = UIUtils.dp2px(HobbiesTagEditActivity.this, 50);
        }
        titleBar.setLayoutParams(layoutParam);

        mTvTitle = findViewById(R.id.tv_title);
        if(!TextUtils.isEmpty(mHobbies.category)) {
            mTvTitle.setText(mHobbies.category);
        }
        mSaveView = findViewById(R.id.tv_save);
        // Sets the initial dimmed or full look before any user action.
        refreshSaveBtnStatus();
        mSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps with no changes do nothing; the button stays clickable but only looks
                // disabled.
                if(isInterestTagModified()) {
                    saveAndBack();
                }
            }
        });

        mHobbiesListView = findViewById(R.id.rv_hobbies_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mHobbiesListView.setLayoutManager(layoutManager);
        mHobbiesListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Gives each row a 1dp bottom gap as a divider.
                outRect.set(0,0,0, UIUtils.dp2px(getApplicationContext(), 1));
            }
        });
        mHobbiesAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int index) {
                // The header's create-new view reports index -1; any other index is a tag that the
                // adapter has already toggled.
                if(index < 0) {
                    onCreateNewClick();
                }else {
                    refreshSaveBtnStatus();
                }
            }
        });
        mHobbiesListView.setAdapter(mHobbiesAdapter);
    }

    @Override
    protected void initData2() {

    }

    /**
     * Shows half opacity while the current state matches the snapshot, and full opacity once it
     * differs.
     */
    private void refreshSaveBtnStatus() {
        if(!isInterestTagModified()) {
            mSaveView.setAlpha(0.5f);
        }else {
            mSaveView.setAlpha(1.0f);
        }
    }

    public void onCreateNewClick() {
        Intent intent = new Intent(HobbiesTagEditActivity.this, HobbiesTagAddActivity.class);
        startActivityForResult(intent, REQUESTCODE_HOBBIES_ADD);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if(isInterestTagModified()) {  // Back button click and interests modified
            // Confirm returns the edited Hobbies via saveAndBack; cancel finishes without a
            // result, discarding the in-place edits.
            DialogUtil.getMsgDialog(HobbiesTagEditActivity.this,
                    getResources().getString(R.string.profile_interests_save_msg), null, null, new DialogUtil.OnDialogListener() {
                @Override
                public void onConfirmClick() {
                    saveAndBack();
                }

                @Override
                public void onCancelClick() {
                    finish();
                }
            }).show();
        } else {
            finish();
        }
    }

    /**
     * Returns the whole mutated Hobbies object under HOBBIES_KEY with RESULT_OK.
     */
    private void saveAndBack() {
        Intent intent = new Intent();
        intent.putExtra(HOBBIES_KEY, mHobbies);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other requests, cancelled results and missing data; empty strings are skipped
        // too.
        if (requestCode == REQUESTCODE_HOBBIES_ADD && resultCode == Activity.RESULT_OK && data != null) {
            String interest = data.getStringExtra(HOBBIES_KEY);
            if(!TextUtils.isEmpty(interest)) {
                mHobbiesAdapter.addTag(interest);
                // New tags are inserted at index 0, which is adapter position 1 under the header,
                // so scrolling to the top brings them into view.
                mHobbiesListView.scrollToPosition(0);
                refreshSaveBtnStatus();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses List.equals, which compares element by element in order. For example, [true, false]
     * against [true, true] counts as modified, and a list that grew by one entry counts as
     * modified too.
     */
    private boolean isInterestTagModified() {
        return !mOriginalState.equals(mHobbies.getOriginState());
    }

    private static class HobbiesHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView categoryView;
        View createNewView;
        HobbiesHeaderViewHolder(View itemView) {
            super(itemView);
            categoryView = itemView.findViewById(R.id.tv_hobbies_category);
            createNewView = itemView.findViewById(R.id.rl_create_new_tag);
        }
    }

    private static class HobbiesContentViewHolder extends RecyclerView.ViewHolder {
        TextView tagView;
        View checkView;
        HobbiesContentViewHolder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.tv_hobbies);
            checkView = itemView.findViewById(R.id.iv_check);
        }
    }

    /**
     * Position 0 is always the header row; position p of 1 or more shows tag p - 1. A single click
     * handler serves both kinds of row by reading the index stored in each view's tag.
     */
    private static class HobbiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

        private final int ITEM_TYPE_HEADER = 1;
        private final int ITEM_TYPE_CONTENT = 2;

        private String hobbiesCategory;
        private List<Hobbies.Tags> hobbiesList;
        private OnItemClickListener onItemClickListener;

        private HobbiesAdapter(String hobbiesCategory, List<Hobbies.Tags> hobbiesList) {
            this.hobbiesCategory = hobbiesCategory;
            this.hobbiesList = hobbiesList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
            if (itemType == ITEM_TYPE_HEADER) {
                return new HobbiesHeaderViewHolder(View.inflate(viewGroup.getContext(), R.layout.hobbies_header_item, null));
            } else {
                return new HobbiesContentViewHolder(View.inflate(viewGroup.getContext(), R.layout.hobbies_list_item, null));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header at position 0 gets -1, which onClick treats as "create new" rather than a
            // tag.
            int tagIndex = position - 1;
            if (holder instanceof HobbiesHeaderViewHolder) {
                HobbiesHeaderViewHolder tmp = (HobbiesHeaderViewHolder) holder;
                tmp.categoryView.setText(hobbiesCategory);
                tmp.createNewView.setTag(tagIndex);
                tmp.createNewView.setOnClickListener(this);
            } else if (holder instanceof HobbiesContentViewHolder) {
                HobbiesContentViewHolder tmp = (HobbiesContentViewHolder) holder;
                // Text and styling are applied only for a valid index; the view tag is still set
                // below either way.
                if(tagIndex >= 0 && tagIndex < hobbiesList.size()) {
                    Hobbies.Tags tags = hobbiesList.get(tagIndex);
                    tmp.tagView.setText(tags.tag);
                    if (tags.selected) {
                        tmp.checkView.setVisibility(View.VISIBLE);
                        tmp.tagView.setTypeface(null, Typeface.BOLD);
                    } else {
                        tmp.checkView.setVisibility(View.GONE);
                        tmp.tagView.setTypeface(null, Typeface.NORMAL);
                    }
                }
                // Binding happens on each rebind, so the stored index always matches the position
                // currently shown.
                tmp.tagView.setTag(tagIndex);
                tmp.tagView.setOnClickListener(this);
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the header; a null list shows just the header, and three tags give
            // a count of 4.
            return hobbiesList == null ? 1 : hobbiesList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? ITEM_TYPE_HEADER : ITEM_TYPE_CONTENT;
        }

        /**
         * An existing tag with the same exact, case-sensitive text is just selected; an unknown
         * one is inserted at the front already selected. Both cases redraw everything because
         * positions may shift.
         */
        void addTag(String interest) {
            if(TextUtils.isEmpty(interest)) return;
            int index = indexOfTag(interest);
            if(index == -1) {
                Hobbies.Tags tags = new Hobbies.Tags();
                tags.selected = true;
                tags.tag = interest;
                hobbiesList.add(0, tags);
            } else {
                Hobbies.Tags tags = hobbiesList.get(index);
                tags.selected = true;
            }
            notifyDataSetChanged();
        }

        /**
         * Linear scan that returns the first exact match, or -1.
         */
        int indexOfTag(String tag) {
            for(int i=0; i<hobbiesList.size(); i++) {
                if(tag.equals(hobbiesList.get(i).tag)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onClick(View view) {
            int index = (int) view.getTag();
            if(index >= 0 && index < hobbiesList.size()) {
                Hobbies.Tags tags = hobbiesList.get(index);
                tags.selected = !tags.selected;
                // Adds 1 to skip the header, so tag 0 redraws adapter position 1.
                notifyItemChanged(index + 1);
            } // For creating new tags, the index is -1

            // The listener is told about every click, including the -1 from the header.
            if(onItemClickListener != null) {
                onItemClickListener.onClick(index);
            }
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }

    private interface OnItemClickListener {
        void onClick(int position);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.HobbiesTagEditActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.HobbiesTagEditActivity");
        super.onStart();
    }
}
