/*
 * Builds the menu panel and fills it from the stored account. The avatar, the name and the
 * settings entry open their screens through the host activity, using request codes taken from
 * MatchActivity, so their results reach the activity rather than this fragment. Help opens without
 * a result. refreshMenu can be called again from outside to redraw the panel after the account
 * changes; it does nothing until the view exists.
 */
package com.cydelor.challenge.vote;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.base.BaseFragment;
import com.cydelor.challenge.help.HelpActivity;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.im.ui.RoundImageView;
import com.cydelor.challenge.setting.SettingActivity;
import com.cydelor.challenge.userprofile.CurrentUserProfileActivity;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideUtil;
import com.cydelor.login.UserInfo;

import android.graphics.Bitmap;

/**
 * The left panel of the match screen: my avatar and name (to my profile), settings and help. The
 * screens it opens answer to the match screen.
 */
public class MenuFragment extends BaseFragment {

    private RoundImageView mAvatarView;
    private TextView mNameView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_match_menu, container, false);
        mAvatarView = root.findViewById(R.id.iv_menu_avatar);
        mNameView = root.findViewById(R.id.tv_menu_name);
        // One listener serves both the avatar and the name, so either tap opens the same profile
        // screen.
        View.OnClickListener openProfile = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity, not the fragment, so the result arrives in the
                // activity's onActivityResult with this request code.
                getActivity().startActivityForResult(new Intent(getActivity(), CurrentUserProfileActivity.class),
                        MatchActivity.ACTIVITY_RESULT_CODE_USER_CENTER);
            }
        };
        mAvatarView.setOnClickListener(openProfile);
        mNameView.setOnClickListener(openProfile);
        root.findViewById(R.id.tv_menu_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.startActivityForResult(getActivity(), SettingActivity.class, new BaseActivityInfo(),
                        MatchActivity.ACTIVITY_RESULT_CODE_SETTING);
            }
        });
        root.findViewById(R.id.tv_menu_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.startActivity(getActivity(), HelpActivity.class, new HelpActivity.ActivityBundleInfo());
            }
        });
        // Filled here once the views exist; before that, refreshMenu returns early.
        refreshMenu();
        return root;
    }

    /**
     * Shows my account as it is stored now.
     */
    public void refreshMenu() {
        // Null until onCreateView has run, so calls made before the view exists do nothing.
        if (mNameView == null) {
            return;
        }
        UserInfo account = UserManager.getInstance().getMyAccount();
        // With no account, the name is empty and only the placeholder avatar shows.
        mNameView.setText(account == null ? "" : account.userName);
        // The placeholder is set first so a previous avatar never stays while the new one loads,
        // or when there is no URL.
        mAvatarView.setImageResource(R.drawable.icon_unkown);
        final String url = account == null ? null : account.getHeadImageUrl(0);
        if (url != null) {
            GlideUtil.getInstance(getContext()).setImageUrl(url).setScaleType(BitmapServerUtil.Scale.C_100_100)
                    .addListener(new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, String loadedUrl) {
                            // Only a bitmap for the URL requested in this call is shown.
                            if (mAvatarView != null && url.equals(loadedUrl)) {
                                mAvatarView.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onLoadFailed() {
                        }
                    }).download();
        }
    }
}
