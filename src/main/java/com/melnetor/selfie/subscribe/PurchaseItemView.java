/*
 * Draws one plan card from an inflated layout of text views: the month count, the unit, the price,
 * the saving and a "most popular" mark. setPurchaseData fills the card, setPurchaseSelected
 * changes the selected state, and setmTvMostPopular shows the mark by comparing month counts.
 * Selecting a card doesn't show the mark by itself; the caller sets it afterwards.
 */
package com.melnetor.selfie.subscribe;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.selfie.R;

/**
 * One subscription plan in a list of plans: its length in months with the unit below, its price
 * and its saving. The chosen plan is drawn selected and carries the "most popular" mark.
 */
public class PurchaseItemView extends LinearLayout {
    private TextView mTvMonths;
    private TextView mTvUnit;
    private TextView mTvPrice;
    private TextView mTvSave;
    private TextView mTvMostPopular;
    /**
     * The month count this card shows, kept so setmTvMostPopular can compare against it.
     */
    private String mMonths;

    public PurchaseItemView(Context context) {
        this(context, null);
    }

    public PurchaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.shell_purchase_item_bg);
        // The layout is inflated straight into this LinearLayout, so the lookups below find its
        // views.
        LayoutInflater.from(context).inflate(R.layout.view_purchase_item, this, true);
        mTvMostPopular = (TextView) findViewById(R.id.tv_purchase_most_popular);
        mTvMonths = (TextView) findViewById(R.id.tv_purchase_months);
        mTvUnit = (TextView) findViewById(R.id.tv_purchase_unit);
        mTvPrice = (TextView) findViewById(R.id.tv_purchase_price);
        mTvSave = (TextView) findViewById(R.id.tv_purchase_save);
        // Made clickable so the card takes taps and passes them to its click listener.
        setClickable(true);
        // A new card starts unselected with the mark hidden.
        setPurchaseSelected(false);
    }

    public void setPurchaseData(String months, int unitRes, String price, String save) {
        mMonths = months;
        mTvMonths.setText(months);
        mTvUnit.setText(unitRes);
        setPrice(price);
        setSAVE(save);
    }

    public void setPurchaseSelected(boolean selected) {
        setSelected(selected);
        // Deselecting hides the mark; selecting leaves it as it is, so setmTvMostPopular has to
        // follow.
        if (!selected) {
            mTvMostPopular.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the mark when the plan of the given length is this one.
     */
    public void setmTvMostPopular(String months) {
        // TextUtils.equals is null-safe, so a card with no data yet just hides the mark.
        mTvMostPopular.setVisibility(TextUtils.equals(months, mMonths) ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPrice(String price) {
        mTvPrice.setText(price);
    }

    public void setSAVE(String save) {
        mTvSave.setText(save);
        // An empty saving hides the label with INVISIBLE, which keeps its space so the cards stay
        // the same height.
        mTvSave.setVisibility(TextUtils.isEmpty(save) ? View.INVISIBLE : View.VISIBLE);
    }
}
