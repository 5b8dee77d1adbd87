/*
 * Lets the user pick one tag from a list passed in through the activity's bundle info, or type a
 * new one, and returns that choice to the caller. The field mUserSelectedTag holds the current
 * choice. Row taps and typing both replace it. refreshList marks the list entries equal to it.
 * isInterestTagModified compares it with the passed-in selectedTag to dim or light the save button
 * and to decide whether leaving asks for confirmation. Saving puts the choice in the result intent
 * under SELECT_RESULT, and that choice is null when the user cleared the field.
 */
package com.cydelor.challenge.userprofile;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的输入或者选择页面
 */
public class EditAndListSelectorActivity extends BaseActivity<EditAndListSelectorActivity.ActivityBundleInfo> {
    /**
     * Extra key of the result intent that carries the chosen BaseTagItem.
     */
    public static final String SELECT_RESULT = "RESULT";


    private TextView mTvTitle;
    private TextView mSaveView;
    private EditText mEtAddTag;
    private RecyclerView mListView;
    private TagItemAdapter mHobbiesAdapter;

    /**
     * Current choice, where null or an empty name means nothing is chosen. Every assignment
     * creates a fresh BaseTagItem with only the name copied, so it never shares an isSelected flag
     * with a list entry.
     */
    private BaseTagItem mUserSelectedTag;
    @Override
    protected void initContent() {
        setContentView(R.layout.activity_tag_edit_and_selecte);
    }

    @Override
    protected void initView() {
        RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.rl_title_bar);
        LinearLayout.LayoutParams nearParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        if (!VersionManager.isSelfie(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 动态修改toolbar的高度,为了适配沉浸状态栏
            nearParams.height = UIUtils.dp2px(this, 50) + getStatusBarHeight();
        } else {
            nearParams.height = UIUtils.dp2px(this, 50);
        }
        layout.setLayoutParams(nearParams);

        mTvTitle = (TextView) this.findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.profile_edit_work);

        // Marks the entries equal to the passed-in tag and starts the choice as a copy of its
        // name. The first comparison therefore starts from the value the caller handed in.
        if (activityInfo.selectedTag != null) {
            for (BaseTagItem tag: activityInfo.dataList) {
                if (tag.equals(activityInfo.selectedTag)) {
                    tag.isSelected = true;
                }
            }
            mUserSelectedTag = new BaseTagItem();
            mUserSelectedTag.name = activityInfo.selectedTag.name;
        }
        mSaveView = (TextView) findViewById(R.id.tv_save);
        mSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is only dimmed when nothing changed, not disabled, so this check is
                // what keeps an unchanged tap from returning a result.
                if(isInterestTagModified()) {
                    saveAndBack();
                }
            }
        });

        mEtAddTag = (EditText)findViewById(R.id.et_add_tag);
        mListView = (RecyclerView)findViewById(R.id.rv_select_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(layoutManager);
        mHobbiesAdapter = new TagItemAdapter(activityInfo.dataList);
        // A row tap copies that row's name into the choice, then initData2 rewrites the edit text
        // and recomputes every list flag.
        mHobbiesAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Ignores positions outside the list, which can come from a stale view tag.
                if (position < 0 || position >= activityInfo.dataList.size()) {
                    return;
                }
                mUserSelectedTag = new BaseTagItem();
                mUserSelectedTag.name = activityInfo.dataList.get(position).name;
                initData2();
            }
        });
        mListView.setAdapter(mHobbiesAdapter);

        mEtAddTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText in refreshEditView also triggers this watcher, so a row tap passes
                // through here too. The choice is rebuilt from the same text, and refreshList runs
                // a second time.
                String tag = s.toString();
                if (StringUtils.isEmpty(tag)) {
                    mUserSelectedTag = null;
                } else {
                    mUserSelectedTag = new BaseTagItem();
                    mUserSelectedTag.name = tag;
                }
                // setText places the cursor at the start, and this moves it to the end of the
                // text, so typing continues after a programmatically filled name.
                mEtAddTag.setSelection(tag.length());
                refreshList();
            }
        });
    }


    /**
     * Shows the hint when there is no choice, otherwise the chosen name, then updates the save
     * button from the same state.
     */
    private void refreshEditView() {
        if (mUserSelectedTag == null || StringUtils.isEmpty(mUserSelectedTag.name)) {
            mEtAddTag.setText("");
            mEtAddTag.setHint(R.string.hint_add_work);
        } else {
            mEtAddTag.setText(mUserSelectedTag.name);
        }
        refreshSaveBtn();
    }

    @Override
    protected void initData2() {
        refreshEditView();
        refreshList();
    }

    /**
     * Clears every flag and sets it only on entries equal to the choice. Typing text equal to a
     * list entry therefore selects that row. On a match, the choice becomes a copy of that entry's
     * name.
     */
    private void refreshList() {
        refreshSaveBtn();
        for (BaseTagItem tag : activityInfo.dataList) {
            tag.isSelected = false;
            if (tag.equals(mUserSelectedTag)) {
                tag.isSelected = true;
                mUserSelectedTag = new BaseTagItem();
                mUserSelectedTag.name = tag.name;

            }
        }
        // Redraws all rows because any number of flags may have flipped.
        mHobbiesAdapter.notifyDataSetChanged();
    }

    private void refreshSaveBtn() {
        // Save is drawn at half opacity while nothing differs from the passed-in tag.
        if (!isInterestTagModified()) {
            mSaveView.setAlpha(0.5f);
        } else {
            mSaveView.setAlpha(1f);
        }
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, confirm saves and returns the choice, while cancel leaves without
        // setting a result.
        if (isInterestTagModified()) {
            DialogUtil.getMsgDialog(EditAndListSelectorActivity.this, getResources().getString(R.string.profile_interests_save_msg), null, null, new DialogUtil.OnDialogListener() {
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

    private void saveAndBack() {
        Intent intent = new Intent();
        // The choice may be null here: if the passed-in tag existed and the field was cleared, the
        // caller receives null as the extra.
        intent.putExtra(EditAndListSelectorActivity.SELECT_RESULT, mUserSelectedTag);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Example: passed-in null and empty field gives false. Passed-in "A" and cleared field gives
     * true. Passed-in null and typed "B" gives true, since equals(null) is false by the equals
     * contract. Passed-in "A" and choice "A" gives whatever BaseTagItem.equals returns for them.
     */
    private boolean isInterestTagModified() {
        boolean modified = false;
        if (mUserSelectedTag == null || StringUtils.isEmpty(mUserSelectedTag.name)) {
            if (activityInfo.selectedTag != null) {
                modified = true;
            }
        } else if (!mUserSelectedTag.equals(activityInfo.selectedTag)) {
            modified = true;
        }

        return modified;
    }


    private interface OnItemClickListener {
        void onClick(int position);

    }

    /**
     * Renders the shared dataList. One adapter instance is the click handler for every row, and it
     * finds the row through the position stored as the view tag.
     */
    private static class TagItemAdapter extends RecyclerView.Adapter<HobbiesContentViewHolder> implements View.OnClickListener {
        private OnItemClickListener onItemClickListener;
        private List<BaseTagItem> hobbiesList;


        private TagItemAdapter(List<BaseTagItem> list) {
            hobbiesList = list;
        }

        @Override
        public HobbiesContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(parent.getContext(), R.layout.hobbies_list_item, null);
            HobbiesContentViewHolder hobbiesTagViewHolder = new HobbiesContentViewHolder(v);
            return hobbiesTagViewHolder;
        }

        @Override
        public void onBindViewHolder(HobbiesContentViewHolder holder, int position) {
            if (position >= 0 && position < hobbiesList.size()) {
                BaseTagItem item = hobbiesList.get(position);
                holder.titleView.setText(item.name);
                if (item.isSelected) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    holder.titleView.setTypeface(null, Typeface.BOLD);
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                    holder.titleView.setTypeface(null, Typeface.NORMAL);
                }
            }
            // The tag is set even when the position is out of range, so onClick can always read an
            // Integer back.
            holder.titleView.setTag(position);
            holder.titleView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {

            return hobbiesList == null ? 0 : hobbiesList.size();
        }

        @Override
        public void onClick(View v) {
            // Unboxes the Integer stored by onBindViewHolder.
            int position = (int)v.getTag();
            if (position >= 0 && position < hobbiesList.size()) {
                BaseTagItem item = hobbiesList.get(position);
                // The flag is toggled first, but the activity's listener then runs refreshList,
                // which recomputes every flag from the choice and overrides this toggle.
                item.isSelected = !item.isSelected;
                notifyItemChanged(position);
            }
            if (onItemClickListener != null) {
                onItemClickListener.onClick(position);
            }
        }


        public void setOnItemClickListener(OnItemClickListener listener)
        {
            this.onItemClickListener = listener;
        }
    }

    private static class HobbiesContentViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View checkIcon;

        HobbiesContentViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.tv_hobbies);
            checkIcon = v.findViewById(R.id.iv_check);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records a lifecycle timestamp for Firebase Performance under this activity's class name
        // before the base class runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.EditAndListSelectorActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.EditAndListSelectorActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.EditAndListSelectorActivity");
        super.onStart();
    }

    /**
     * Input bundle for this page. dataList entries are modified in place through their isSelected
     * flags, and selectedTag is the value the result is compared with.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        public List<BaseTagItem> dataList = new ArrayList<>();
        public BaseTagItem selectedTag;
        public String tagName;
    }

}
