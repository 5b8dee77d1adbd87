package com.ixtanex.hz.selfportrait.editor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.melnetor.faceeditor.R;
import com.cydelor.share.utils.ToastUtil;
import com.cydelor.common.ui.editor.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Controllable transformation list widget, which can manage multiple stamp objects
 * and draw the objects
 */
public class CtrlTransListWidget implements StickEnhance.OnButtonClickListener, Widget {	
	/**
	 * At most 10 widgets are held, and both adding and copying stop at this limit. List order is
	 * stacking order: the last entry is drawn last, gets touches first, and is the one the
	 * top-widget setters change.
	 */
	private static final int MAX_STAMP_SIZE = 10;
	
	/** Context */
	private Context mContext;
	
	/** Image display area */
	private RectF mRectImagCanv = null;
	
	/** Control display area */
	private RectF mRectCtrlCanv = null;
	
	/** Control bitmap */
	private Bitmap mBmpCtrl;
	
	/** Delete bitmap */
	private Bitmap mBmpDel;	
	
	/** Copy bitmap */
	private Bitmap mBmpCpy;		
	
	/** Mirror bitmap */
	private Bitmap mBmpMir;	
	
	/** Single widget list */
	private List<CtrlTransWidget> mListWidget;
	
	/**
	 *  Construct
	 * @param context Context
	 * @param bmpCtrl Control bitmap
	 * @param bmpDel Delete bitmap
	 * @param bmpCpy Copy bitmap
	 * @param bmpMir Mirror bitmap
	 */
	public CtrlTransListWidget(Context context, Bitmap bmpCtrl, Bitmap bmpDel, Bitmap bmpCpy, Bitmap bmpMir) {
		mContext = context;
		mBmpCtrl = bmpCtrl;
		mBmpDel = bmpDel;
		mBmpCpy = bmpCpy;
		mBmpMir = bmpMir;
		mListWidget = new ArrayList<CtrlTransWidget>();
	}
	
	/**
	 * Set the listener about the DeleteAllDataListener.
	 * @param listener : DeleteAllDataListener.
	 */
	public void setDeleteAllDataListener(DeleteAllDataListener listener) {
		mDelectAllDataListerner = listener;
	}
	
	/**
	 * Set clicking a widget listener
	 * @param listener WidgetClickListener object
	 */
	public void setWidgetClickListener(WidgetClickListener listener) {
		mWidgetClickListener = listener;
	}
	
	/**
	 * Set image display area
	 * @param rect Rectangle area
	 */
	public void setImageDispRect(RectF rect) {
		mRectImagCanv = rect;
		for (CtrlTransWidget widget : mListWidget) {
			widget.setImagDispRect(mRectImagCanv);
		}
	}
	
	/**
	 * Set control display area
	 * @param rect Rectangle area
	 */
	public void setCtrlDispRect(RectF rect) {
		mRectCtrlCanv = rect;
		for (CtrlTransWidget widget : mListWidget) {
			widget.setDisplayRect(mRectCtrlCanv);
		}
	}
	
	/**
	 * Add a widget
	 * @param widget Widget object
	 * @param scale Scale
	 * @return Whether it is successful
	 */
	public boolean addWidget(CtrlTransWidget widget, float scale) {
		boolean result = false;
		// Nothing can be added until setImageDispRect has been called. Until then this returns
		// false.
		if (getCount() < MAX_STAMP_SIZE && mRectImagCanv != null) {
			widget.setImagDispRect(mRectImagCanv);			
			widget.scale(scale, scale);
			widget.setDisplayRect(mRectCtrlCanv);
			widget.setOnButtonClickListener(this);
			mListWidget.add(widget);
			result = true;
		}
		return result;
	}
	
	/**
	 *  Add a Bitmap
	 * @param bitmap Bitmap object
	 * @param scale Scale
	 * @return Whether it is successful
	 */
	public boolean addWidget(Bitmap bitmap, float scale) {
		return addWidget(bitmap, null, scale);
	}
	
	/**
	 *  Add a string
	 * @param text String
	 * @param scale Scale
	 * @return Whether it is successful
	 */
	public boolean addWidget(String text, float scale) {
		return addWidget(null, text, scale);
	}
	
	private boolean addWidget(Bitmap bitmap, String text, float scale) {
		boolean result = false;
		if (getCount() < MAX_STAMP_SIZE && mRectImagCanv != null) {
			CtrlTransWidget widget;
			if(null != bitmap){
				widget = new CtrlTransWidget(mContext, bitmap, mBmpCtrl, 
						mBmpDel, mBmpCpy, mBmpMir);
			}else{
				// Text widgets get only the control bitmap. Their delete, copy and mirror bitmaps
				// are null.
				widget = new CtrlTransWidget(mContext, text, mBmpCtrl,
						null, null, null);
			}
			
			widget.setImagDispRect(mRectImagCanv);			
			widget.scale(scale, scale);
			widget.setDisplayRect(mRectCtrlCanv);
			widget.setOnButtonClickListener(this);
			mListWidget.add(widget);
			result = true;
		}
		return result;
	}
	
	/**
	 * Show control button
	 * @param isShow Whether it is displayed
	 */
	public void showCtrl(boolean isShow) {
		CtrlTransWidget topWidget = getTopWidget();
		if (topWidget != null) {
			topWidget.showCtrl(isShow, isShow);
		}
	}
	
	/**
	 *  Set color
	 * @param color Color value
	 */
	public void setColor(int color) {
		CtrlTransWidget topWidget = getTopWidget(); 
		if (topWidget != null) {
			topWidget.setColor(color);
		}
	}
	
	/**
	 * Set font
	 * @param pTypeface Font style
	 */
	public void setTypeface(Typeface pTypeface) {
		CtrlTransWidget topWidget = getTopWidget(); 
		if (topWidget != null) {
			topWidget.setTypeface(pTypeface);
		}
	}
	
	/**
	 *  Set text
	 * @param text String
	 */
	public void setText(String text) {
		CtrlTransWidget topWidget = getTopWidget();
		if (topWidget != null) {
			topWidget.setText(text);
		}
	}
	
	private CtrlTransWidget getTopWidget() {
		CtrlTransWidget topWidget = null;
		int size = mListWidget.size();
		if (size >= 1) {
			topWidget = mListWidget.get(size - 1);
		}
		return topWidget;
	}
	
	/**
	 *  Delete top widget
	 */
	public void removeTopWidget() {
		int size = mListWidget.size();
		if (size >= 1) {
			mListWidget.remove(size - 1);
		}
	}
	
	/**
	 * Obtain the number of widgets involved in the list currently
	 * @return The number of widgets involved in the list currently
	 */
	public int getCount() {
		// Returns 0 rather than failing when the list is null.
		return (mListWidget == null) ? 0 : mListWidget.size();
	}
	
	/**
	 * Destroy all widgets and empty the list
	 */
	public void reset() {
		// Each widget is destroyed before the list is emptied.
		for (CtrlTransWidget widget : mListWidget) {
			widget.destroy();
		}
		mListWidget.clear();
	}

	@Override
	public void draw(Canvas canvas) {
		for (CtrlTransWidget widget : mListWidget) {
			widget.draw(canvas);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = false;
		int size = mListWidget.size();
		if (size >= 1) {
			if (event.getPointerCount() == 1) {
				// With one pointer the list is walked from top to bottom, so the topmost widget
				// that takes the event wins and later ones never see it.
				for (int i = size - 1; i >= 0; i--) {		
					CtrlTransWidget widget = mListWidget.get(i);
					if (widget.dispatchTouchEvent(event)) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// On ACTION_DOWN this moves the hit widget to the end of the list. The
							// break right after ends the loop before the changed list is read
							// again.
							showCtrl(widget, true);
							break;
						}
						
						result = true;
						break;
					}
				}
			} else {
				// With more than one pointer the event goes only to the top widget, wherever the
				// pointers are.
				CtrlTransWidget widget = mListWidget.get(size - 1);
				if (widget.dispatchTouchEvent(event)) {
					widget.showCtrl(false, true);
					result = true;
				}
			}
		}
		return result;
	}	
	
	private void showCtrl(CtrlTransWidget oriWidget, boolean isShow) {		
		if (isShow) {
			// Removing and appending again makes this widget the top one. All others hide their
			// controls first, so only one widget shows them.
			mListWidget.remove(oriWidget);
			for (CtrlTransWidget widget : mListWidget) {
				widget.showCtrl(false, false);
			}
			mListWidget.add(oriWidget);
			oriWidget.showCtrl(true, true);
		} else {
			oriWidget.showCtrl(false, false);
		}
	}

	@Override
	public void onDeleteClick(CtrlTransWidget widget) {
		// The position is read before removal, so the listener gets the index the widget had, or
		// -1 if it is not in the list. deleteAllData fires only when this removal leaves the list
		// empty.
		int deleteindex = mListWidget.indexOf(widget);
		if(null != mDelectAllDataListerner){
			mDelectAllDataListerner.deleteStamp(deleteindex);
		}
		
		mListWidget.remove(widget);
		if(null != mDelectAllDataListerner && mListWidget.size() == 0){
			mDelectAllDataListerner.deleteAllData();
		}
	}

	@Override
	public void onCopyClick(CtrlTransWidget widget) {
		// At the limit no copy is made: the source keeps its controls and a toast is shown.
		if (getCount() >= MAX_STAMP_SIZE) {
			widget.showCtrl(true, true);
			ToastUtil.showShortToast(mContext, R.string.edt_tst_stamp_exceed_limit);
			return;
		}
		showCtrl(false);					
		
		CtrlTransWidget duWidget = widget.duplicate();
		mListWidget.add(duWidget);
		duWidget.showCtrl(true, true);
		
		// The duplicate is appended at the end, so this is still the source's own position, and
		// that is what copyStamp receives.
		int index = mListWidget.indexOf(widget);
		if(null != mDelectAllDataListerner){
			mDelectAllDataListerner.copyStamp(index);
		}
	}	
	
	@Override
	public void onWidgetClick(CtrlTransWidget widget) {
		if (mWidgetClickListener != null) {
			mWidgetClickListener.onWidgetClick(widget);
		}
	}	
	
	/**
	 * Set the bitmap scale of every widget
	 * @param sx,sy Scale value
	 */
	public void setBitmapScale(float sx, float sy) {
		for (int i = 0; i < mListWidget.size(); i++) {
			(mListWidget.get(i)).setBitmapScale(sx, sy);
		}
	}	
	
	/**
	 * Map the control buttons of every widget
	 */
	public void widgetMapCtrlButtons() {
		for (int i = 0; i < mListWidget.size(); i++) {
			(mListWidget.get(i)).mapStickEnHance();
		}
	}
	
	/** 
	 * Listener of deleting & copying
	 */
	public interface DeleteAllDataListener {
		public void deleteAllData();
		public void deleteStamp(int position);
		public void copyStamp(int position);
	}
	
	/** Delete all listener objects*/
	private DeleteAllDataListener mDelectAllDataListerner;

	/**
	 * Widget clicking event listener interface
	 */
	public interface WidgetClickListener {
		void onWidgetClick(CtrlTransWidget widget);
	}
	
	/** Widget clicking event listener object*/
	private WidgetClickListener mWidgetClickListener;
}
