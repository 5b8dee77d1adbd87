/*
 * Shows a page whose two buttons both close it: the get button first tries to view the intent's
 * "uri" extra with ACTION_VIEW and shows a toast when no app can handle it, while the close button
 * only finishes.
 */
package com.melnetor.selfie;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * The page that introduces the maker's Pro camera app: a button opens the store page that
 * extra "uri" names.
 */
public class SweetSelfieProActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweet_selfie_pro);
        findViewById(R.id.tv_pro_get).setOnClickListener(this);
        findViewById(R.id.iv_pro_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pro_get) {
            String uri = getIntent().getStringExtra("uri");
            // A missing or empty extra skips the launch, so the page just closes.
            if (!TextUtils.isEmpty(uri)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Reached for either button and also after a failed launch, so the page never stays open
        // after a click.
        finish();
    }
}
