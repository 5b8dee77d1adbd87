/*
 * Compound card view that inflates point_card_item_view into itself and exposes its background
 * image plus four text lines. setName fills the title, a day line and a point line from string
 * resources and makes all four texts visible; hideDetailView hides them for placeholder cards.
 * setBackgroundColor maps one of eight tag strings to a card image and a matching text color for
 * the bottom line. The plain tags are used by the grid cells and the _big tags by the exchange
 * page.
 */
package com.melnetor.point.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import best.sweet.selfie.R;

public class PointListCardItemView extends RelativeLayout {

    public static final String COLOR_BLUE = "blue";
    public static final String COLOR_YELLOW = "yellow";
    public static final String COLOR_GREEN = "green";
    public static final String COLOR_RED = "red";
    /**
     * The _big tags pick the larger card images; the adapter stores them per day count and the
     * exchange page switches on them for its button.
     */
    public static final String COLOR_BLUE_BIG = "blue_big";
    public static final String COLOR_YELLOW_BIG = "yellow_big";
    public static final String COLOR_GREEN_BIG = "green_big";
    public static final String COLOR_RED_BIG = "red_big";

    private Context mContext = null;
    /**
     * Public so the adapter and the exchange page can resize the card image directly.
     */
    public ImageView mIvBg = null;
    private TextView mTvDay = null;                 //当前天数
    private TextView mTvDetailName = null;          //当前名字
    private TextView mTvDetailTop = null;           //详细描述第一行
    private TextView mTvDetailBottom = null;        //详细描述第二行

    public PointListCardItemView(Context context) {
        super(context);
        mContext = context;
        initControl();
    }

    public PointListCardItemView(Context context,AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        initControl();
    }

    /**
     * inflate attaches the layout to this view, so the lookups below search its new children; both
     * constructors call it before any setter can run.
     */
    private void initControl() {
        inflate(mContext, R.layout.point_card_item_view, this);

        mIvBg = (ImageView)findViewById(R.id.card_item_color);
        mTvDetailName = (TextView)findViewById(R.id.big_title_txt);
        mTvDetailTop = (TextView)findViewById(R.id.txt_detail_top_msg);
        mTvDetailBottom = (TextView)findViewById(R.id.txt_detail_bottom_top_msg);
        mTvDay = (TextView) findViewById(R.id.small_title_top_txt);
    }

    /**
     * name is the day count shown as the title and inserted into the day line; price goes into the
     * point line.
     */
    public void setName(String name,String price) {
        mTvDetailName.setText(name);
        mTvDetailTop.setText(String.format(getResources().getString(com.lanrovo.detect.R.string.txt_remove_day),String.valueOf(name)));
        mTvDetailBottom.setText(String.format(getResources().getString(com.lanrovo.detect.R.string.txt_point_detail),price));

        // Showing the texts here undoes an earlier hideDetailView on a reused cell.
        if (mTvDetailName.getVisibility() != VISIBLE)
            mTvDetailName.setVisibility(VISIBLE);
        if (mTvDetailTop.getVisibility() != VISIBLE)
            mTvDetailTop.setVisibility(VISIBLE);
        if (mTvDetailBottom.getVisibility() != VISIBLE)
            mTvDetailBottom.setVisibility(VISIBLE);
        if (mTvDay.getVisibility() != VISIBLE)
            mTvDay.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the texts' space, so a placeholder card keeps the same size
     * as a loaded one.
     */
    public void hideDetailView() {
        mTvDetailName.setVisibility(INVISIBLE);
        mTvDetailTop.setVisibility(INVISIBLE);
        mTvDetailBottom.setVisibility(INVISIBLE);
        mTvDay.setVisibility(INVISIBLE);
    }

    /**
     * An unknown tag matches no case and leaves the card unchanged; a null tag would throw, since
     * a switch on a String calls its methods.
     */
    public void setBackgroundColor(String color) {
        switch (color) {
            // Each plain tag and its _big partner share the same bottom text color and differ only
            // in the image.
            case COLOR_BLUE:
                mIvBg.setImageResource(R.drawable.point_card_item_blue);
                mTvDetailBottom.setTextColor(Color.parseColor("#35cbfc"));
                break;
           case COLOR_YELLOW:
                mIvBg.setImageResource(R.drawable.point_card_item_yellow);
                mTvDetailBottom.setTextColor(Color.parseColor("#ffa67f"));
                break;
            case COLOR_GREEN:
                mIvBg.setImageResource(R.drawable.point_card_item_green);
                mTvDetailBottom.setTextColor(Color.parseColor("#48e5b7"));
                break;
            case COLOR_RED:
                mIvBg.setImageResource(R.drawable.point_card_item_red);
                mTvDetailBottom.setTextColor(Color.parseColor("#ff81f8"));
                break;
             case COLOR_BLUE_BIG:
                mIvBg.setImageResource(R.drawable.point_card_item_blue_bg);
                mTvDetailBottom.setTextColor(Color.parseColor("#35cbfc"));
                break;
           case COLOR_YELLOW_BIG:
                mIvBg.setImageResource(R.drawable.point_card_item_yellow_bg);
                mTvDetailBottom.setTextColor(Color.parseColor("#ffa67f"));
                break;
            case COLOR_GREEN_BIG:
                mIvBg.setImageResource(R.drawable.point_card_item_green_bg);
                mTvDetailBottom.setTextColor(Color.parseColor("#48e5b7"));
                break;
            case COLOR_RED_BIG:
                mIvBg.setImageResource(R.drawable.point_card_item_red_bg);
                mTvDetailBottom.setTextColor(Color.parseColor("#ff81f8"));
                 break;
            default:
                 break;
       }

    }
}
