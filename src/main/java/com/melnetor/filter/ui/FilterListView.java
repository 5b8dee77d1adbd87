/*
 * Shows a horizontal strip of filters in a RecyclerView, with fading left/right arrow hints, a
 * store entry that carries "new" badges, and item long-press detection. Setup inflates the layout,
 * wires the clicks and installs a horizontal layout manager (reversed in RTL). A scroll listener
 * sums the drag distance and, when a fast fling settles away from both ends, shows the matching
 * arrow. A shared show/hide animation fades the arrows, and its end hides both. Store clicks clear
 * badge state in memory and in preferences, then notify the store listener.
 */
package com.melnetor.filter.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.filter.R;
import com.melnetor.util.AppStampConfig;
import com.melnetor.util.CommonConfig;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.LogUtil;
import com.melnetor.util.SharedPreferencesUtil;

public class FilterListView extends FrameLayout implements View.OnClickListener, Animation.AnimationListener{
		/**
		 * Distinct single-bit values, so they can be OR-ed together into one mask.
		 */
		public static final int TYPE_SHOP = 0x1;
		public static final int TYPE_LIKE = 0x2;
		public static final int TYPE_NORMAL = 0x4;
		public static final int TYPE_RECOMMOND = 0x8;
		
	private Context mContext = null;
	private RecyclerView mRecyclerView = null;
	private ImageView mLeftArrow = null;
	private ImageView mRightArrow = null;
	private Animation mAnimShowHide = null;
	private LongPressHelper mLongPressHelper = null;	
	private RelativeLayout mFilterStoreView;
	private ImageView mIvFilterNewStoreTag;
	private ImageView mIvFilterNewTag;
	private TextView mTvMagicCateText;
	private AppStampConfig mAppConfig;
	
	/**
	 * Semicolon-separated names of filters to badge as new; it is null until setNewFilterList
	 * runs.
	 */
	private String newFilterNameList;
	/**
	 * Created on the constructing thread, so runnables posted here run on that thread's looper.
	 */
	private Handler mHandler = new Handler();
	private OnFilterStoreListeren mStoreListeren;
	private Runnable mScrollRunnable;

	public FilterListView(Context context)
	{
		super(context);
		initControls();
	}
	
	public FilterListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initControls();
	}
	public RecyclerView getmRecyclerView() {
		return mRecyclerView;
	}

	/**
	 * Both constructors call this; the layout must be inflated before the findViewById lookups,
	 * and this view is the animation listener so onAnimationEnd can hide the arrows.
	 */
	private void initControls()
	{
		mContext = getContext();
		
		mAppConfig = AppStampConfig.getInstance(mContext);
		
		inflate(mContext, R.layout.filter_list, this);
		mRecyclerView = (RecyclerView)findViewById(R.id.filter_list_recycler_view);
		mLeftArrow = (ImageView)findViewById(R.id.filter_list_left_arrow);
		mRightArrow = (ImageView)findViewById(R.id.filter_list_right_arrow);
		
		mAnimShowHide = AnimationUtils.loadAnimation(mContext, R.anim.show_hide);
		mAnimShowHide.setAnimationListener(FilterListView.this);
		
		mFilterStoreView = (RelativeLayout) findViewById(R.id.rl_store_view);
		mFilterStoreView.setOnClickListener(this);
		mIvFilterNewStoreTag = (ImageView) findViewById(R.id.iv_new_store);
		mIvFilterNewTag = (ImageView) findViewById(R.id.filter_image_new_icon);
		mTvMagicCateText = (TextView) findViewById(R.id.tv_magic_cate_text);
		mLeftArrow.setOnClickListener(this);
		mRightArrow.setOnClickListener(this);
		
		FixBugLinearLayoutManager linearLayoutManager = new FixBugLinearLayoutManager(mContext);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		// In right-to-left locales the list is reversed so item 0 sits at the right edge.
		if (CommonUtil.isRtlLayout()){
			linearLayoutManager.setReverseLayout(true);
		}
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Per-drag state: both are reset when a drag starts, and onScrolled adds to mDx, so at
			// settling mDx holds the total pixels scrolled since then.
			private long mStartTime = 0;
			private int mDx = 0;
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				switch(newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					mAppConfig.setPreferenceBooleanValue("arrow", false);
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
					mStartTime = System.nanoTime();
					mDx = 0;
					break;
				case RecyclerView.SCROLL_STATE_SETTLING:
					// If the first item's left edge is at or past 0, or the last item fits inside
					// the width, the list is already at an end and no arrow is shown; these early
					// returns also skip the super call below.
					RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
					int n = manager.getItemCount();
					View v = manager.findViewByPosition(0);
					View v1 = manager.findViewByPosition(n - 1);
					
					//first item
					if (v != null && v.getLeft() >= 0) return;
					
					//last item
					if (v1 != null && v1.getRight() <= manager.getWidth()) return;
					
					//Left & right item
					// elapsed drag time in tenths of a second
					int seconds = (int) ((System.nanoTime() - mStartTime) / 100000000);
					if (seconds < 0) seconds = 0;
					
					// Pixels become dp, and v2 is dp per tenth of a second; adding 1 avoids
					// dividing by zero on drags under 0.1 s. Example: 400 dp over 0.5 s gives
					// seconds=5 and v2=400/6=66, which is above 30 with dx above 50, so the right
					// arrow shows.
					int dx = DensityUtil.px2dip(mContext, mDx);
					int v2 = dx / (1 + seconds);
					System.out.println("Scroll Changed.elapse=" + seconds + " dx=" + dx);
					// Both limits must pass, so a quick short flick or a long slow drag shows no
					// arrow.
					if (v2 > 30 && dx > 50) {
						//To left
						if (!mAppConfig.getBooleanOfFilterArrowValue())
							showRightArrow();
					} else if (v2 < -30 && dx < -50) {
						//To right
						if (!mAppConfig.getBooleanOfFilterArrowValue())
							showLeftArrow();
					}
					
					break;
				}
				super.onScrollStateChanged(recyclerView, newState);
			}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				mDx += dx;
				super.onScrolled(recyclerView, dx, dy);				
			}
		});
	
		// The badge starts hidden unless the preference flag has been stored as true.
		mIvFilterNewTag.setVisibility((Boolean)SharedPreferencesUtil.get(mContext, "spkey_shop_newtag_4_enable", false) ? View.VISIBLE:View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if(vId == R.id.filter_list_left_arrow) {
			mRecyclerView.scrollToPosition(0);
		} else if(vId == R.id.filter_list_right_arrow) {
			// Relies on an adapter having been set through setAdapter first.
			mRecyclerView.scrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
		} else if (vId == R.id.rl_store_view) {
			
			// Each badge is cleared only if it is showing; the listener is notified on every store
			// click, even when no badge was visible.
			if (mIvFilterNewStoreTag.getVisibility() == View.VISIBLE) {
				clearNewFilter("Store");
				CommonConfig.clearNewFilter(getContext(),"Store");
				mIvFilterNewStoreTag.setVisibility(View.GONE);
			}
			if (mIvFilterNewTag.getVisibility() == View.VISIBLE) {
				SharedPreferencesUtil.put(mContext, "spkey_shop_newtag_4_enable", false);
				mIvFilterNewTag.setVisibility(View.GONE);
			}
			if (mStoreListeren != null)
				mStoreListeren.onStoreClick();
		}
	
		
	}

	public void setAdapter(RecyclerView.Adapter adapter)
	{
		mRecyclerView.setAdapter(adapter);
	}
	/**
	 * Rebuilds the list without exact matches, and every kept name gets a trailing ';'. Example:
	 * "A;Store;B" with "Store" becomes "A;B;". The list must be non-null, so setNewFilterList has
	 * to have run first.
	 */
	public void clearNewFilter(String filterName) {
		String[] arrNewFilters = newFilterNameList.split(";");
		String strTmp = "";
		for (int i = 0; i < arrNewFilters.length; i++) {
			if (!arrNewFilters[i].equals(filterName)) {
				strTmp += arrNewFilters[i] + ";";
			}
		}
		newFilterNameList = strTmp;
	}
	
	public void setNewFilterList(String newFilterName) {
		newFilterNameList = newFilterName;
		// contains() matches substrings, so any entry that includes "Store" shows the badge.
		if(newFilterNameList!=null && newFilterNameList.contains("Store")) {
			mIvFilterNewStoreTag.setVisibility(View.VISIBLE);
		}else {
			mIvFilterNewStoreTag.setVisibility(View.GONE);
		}

	}
	
	public interface OnFilterStoreListeren {
		public void onStoreClick();
	}

	public void setOnStoreListeren(OnFilterStoreListeren listeren) {
		mStoreListeren = listeren;
	}
	/**
	 * Does nothing for a null listener; each non-null call adds another item touch listener and
	 * replaces the helper.
	 */
	public void setOnItemLongClickListener(final OnFilterItemLongClickListener longClickListener)
	{
		if (longClickListener != null)
		{
			mLongPressHelper = new LongPressHelper(getHandler(), longClickListener);
			mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener(){
				@Override
				public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
					LogUtil.logV("RecyclerViewItemTouch", "action:" + motionEvent.getAction() + ";x:" + motionEvent.getX() + ";y:" + motionEvent.getY());
					
					if (mLongPressHelper != null)
					{
						switch(motionEvent.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							mLongPressHelper.startPress(motionEvent);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							mLongPressHelper.stopPress();
							break;
						case MotionEvent.ACTION_MOVE:
							mLongPressHelper.checkPosition((int)motionEvent.getX(), (int)motionEvent.getY());
							break;
						}
					}
					
					// Never intercepts, so items still get their own taps and scrolls while the
					// helper watches the gesture.
					return false;
				}

				@Override
				public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
				}

				@Override
				public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
				}});
		}
	}
	
	public void scrollToPosition(int position)
	{
		// Targets 0 to 2 snap to 0, so the list shows its true start.
		if (position < 3)
			position = 0;
		
		mRecyclerView.scrollToPosition(position);
	}
	
	private void showLeftArrow()
	{
		// Arrow hints are not shown in right-to-left layouts.
		if (CommonUtil.isRtlLayout()) return;
		
		mLeftArrow.setVisibility(View.VISIBLE);
		// The normal image is set again because onFavoriteAdded swaps in the light variant.
		mLeftArrow.setImageResource(R.drawable.filter_list_left);
		mLeftArrow.startAnimation(mAnimShowHide);
	}
	
	private void showRightArrow()
	{
		if (CommonUtil.isRtlLayout()) return;
		
		mRightArrow.setVisibility(View.VISIBLE);
		mRightArrow.startAnimation(mAnimShowHide);
	}
	
	public void onFavoriteAdded() {
		mLeftArrow.setVisibility(View.VISIBLE);
		mLeftArrow.setImageResource(R.drawable.filter_list_left_light);
		mLeftArrow.startAnimation(mAnimShowHide);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * The one animation is shared by both arrows, so its end hides both, whichever was started.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		mLeftArrow.setVisibility(View.GONE);
		mRightArrow.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	public void setMoreTextColor(boolean highlight) {
		if (highlight) {
			mTvMagicCateText.setTextColor(Color.parseColor("#ffffff"));
		} else {
			mTvMagicCateText.setTextColor(Color.parseColor("#7d7d7d"));
		}
	}
	
	public static interface OnFilterItemLongClickListener {
		public void onFilterItemLongClick();
	}
	/**
	 * Posts the callback 700 ms after touch-down. A move of more than 100 px on either axis, or an
	 * up or cancel, removes it first. Example: down at (10,10) and a move to (150,20) gives
	 * |10-150|=140 > 100, which cancels the press.
	 */
	private static class LongPressHelper
	{
		private static final int LONG_PRESS_TIME = 700;
		private static final int MAX_MOVE_DISTANCE = 100;
		private Handler mHandler = null;
		private int mStartX = 0;
		private int mStartY = 0;
		private FilterListView.OnFilterItemLongClickListener mLongClickListener = null;
		private Runnable mCallbackRunnable = new Runnable(){

			@Override
			public void run() {
				if (mLongClickListener != null)
				{
					mLongClickListener.onFilterItemLongClick();
				}
			}};
		
		protected LongPressHelper(Handler handler, OnFilterItemLongClickListener listener)
		{
			// Builds its own Handler on the calling thread; the handler argument is not stored.
			mHandler = new Handler();
			mLongClickListener = listener;
		}
		
		public void startPress(MotionEvent event)
		{
			mStartX = (int)event.getX();
			mStartY = (int)event.getY();
			
			if (mHandler != null)
			{
				mHandler.postDelayed(mCallbackRunnable, LONG_PRESS_TIME);
			}
		}
		
		public void checkPosition(int tagX, int tagY)
		{
			if (Math.abs(mStartX - tagX) > MAX_MOVE_DISTANCE || Math.abs(mStartY - tagY) > MAX_MOVE_DISTANCE)
			{
				if (mHandler != null)
				{
					mHandler.removeCallbacks(mCallbackRunnable);
				}
			}
		}
		
		public void stopPress()
		{
			mStartX = 0;
			mStartY = 0;
			if (mHandler != null)
			{
				mHandler.removeCallbacks(mCallbackRunnable);
			}
		}
	}
	/**
	 * Returns last minus first visible position: items 2 through 6 give 4. It returns 0 for any
	 * other layout manager, and 0 for an empty list, where both lookups return -1.
	 */
	public int getVisibleItemCount() {
		int count = 0;
		RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
		if (manager instanceof LinearLayoutManager) {
			count = ((LinearLayoutManager)manager).findLastVisibleItemPosition() - ((LinearLayoutManager)manager).findFirstVisibleItemPosition();
		}
		return count;
	}
	/**
	 * Falls back to 0 when the layout manager is not a LinearLayoutManager.
	 */
	public int getFirstVisibleItemPosition() {
		int k = 0;
		RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
		if (manager instanceof LinearLayoutManager) {
			k = ((LinearLayoutManager)manager).findFirstVisibleItemPosition();
		}
		return k;
	}
	public int getLastVisibleItemPosition() {
		int k = 0;
		RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
		if (manager instanceof LinearLayoutManager) {
			k = ((LinearLayoutManager)manager).findLastVisibleItemPosition();
		}
		return k;
	}
	/**
	 * position is used as a pixel offset: the strip scrolls by +position if bSelectLeftPoster is
	 * set, else by -position, 50 ms later. mScrollRunnable keeps only the most recently posted
	 * runnable.
	 */
	public void handleFilterListViewPosition(boolean bSelectLeftPoster,int position) {
		final int x;
		if (bSelectLeftPoster) {
				x = position;
				mScrollRunnable = new Runnable(){
					@Override
					public void run() {
						mRecyclerView.smoothScrollBy(x, 0);
					}};
				mHandler.postDelayed(mScrollRunnable, 50);
		} else {
			x = -position;
			mScrollRunnable = new Runnable(){
				@Override
				public void run() {
					mRecyclerView.smoothScrollBy(x, 0);
				}};
			mHandler.postDelayed(mScrollRunnable, 50);
		}
	}
	
}
