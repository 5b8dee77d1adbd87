/*
 * Measures views once they have a size, renders a view into a bitmap, scrolls a horizontal list to
 * center an item, and rescales bitmaps. getViewSize and getPreViewSize register ViewTreeObserver
 * listeners that report the size through Call and remove themselves once the view has a non-zero
 * width or height.
 */
package com.melnetor.gallery.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtils {

    /**
     * Receives the view's width and height in pixels.
     */
    public interface Call{
        void success(int width, int height);
    }

    /**
     * 得到View 的实际的宽，高
     * @param view
     * @param call
     */
    public static void getViewSize(final View view, final Call call){
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = view.getHeight();
                int width = view.getWidth();
                // While both sizes are 0 the listener stays registered, so success can be called
                // several times with (0, 0) before a real size arrives.
                if (height != 0 || width != 0)
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (call != null)
                    call.success(width, height);
            }
        });
    }

    /**
     * 得到View 的实际的宽，高
     * @param view
     * @param call
     */
    public static void getPreViewSize(final View view, final Call call){
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height = view.getHeight();
                int width = view.getWidth();
                if (height != 0 || width != 0)
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                if (call != null)
                    call.success(width, height);
                // Returning false cancels the current draw pass, so the frame in which the size is
                // first reported is skipped.
                return false;
            }
        });
    }

    /**
     * 将view保存为图片(实际大小)
     * @param view
     * @return
     */
    public static Bitmap loadBitmapFromViewCanvas(View view, int layoutW, int layoutH) {
        // Returns null when either size is 0. view.layout sets the view's real bounds to (0, 0,
        // layoutW, layoutH), not just those of the bitmap, and ARGB_8888 uses 4 bytes per pixel,
        // e.g. 1080x1920 needs about 8.3 MB.
        Bitmap bitmap = null;

        //创建一个canvas画板进入指定的bitmap进行绘画
        if (layoutW != 0 && layoutH != 0) {
            bitmap = Bitmap.createBitmap(layoutW, layoutH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            //将这些界面上面显示的东西显示出来,布局大小
            view.layout(0, 0, layoutW, layoutH);
            //将View显示出来
            view.draw(canvas);
        }

        return bitmap;
    }

    public static void scrollPositionToCenter(RecyclerView recyclerView, int position){
        if(recyclerView == null || recyclerView.getAdapter() == null){
            return ;
        }
        int windowWidth = recyclerView.getWidth();
        int itemCount = recyclerView.getAdapter().getItemCount();
        if(recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            int firstPos = linearLayoutManager.findFirstVisibleItemPosition();
            View view = linearLayoutManager.findViewByPosition(firstPos);
            if(view == null){
                view = recyclerView.getChildAt(firstPos);
            }
            if(view==null){
                recyclerView.smoothScrollToPosition(position);
            }else {
                int itemWidth = view.getWidth();
                // Estimates the current scroll offset by assuming every item is as wide as the
                // first visible one, e.g. firstPos 2, width 100, left -30 gives 230.
                int offsetX = firstPos * itemWidth - view.getLeft();
                // The scroll offset that puts the item's center at the window's center, e.g.
                // position 5, width 100, window 400 gives 600 - 200 - 50 = 350, so with offsetX
                // 230 the list scrolls by 120.
                int toOffsetX = (position + 1) * itemWidth - windowWidth / 2 - itemWidth / 2;
                // Items near either end cannot be centered, so the list scrolls fully to the start
                // or to the end instead.
                if ((position + 1) * itemWidth < windowWidth / 2){
                    //left
                    recyclerView.smoothScrollToPosition(0);
                } else if (itemWidth * (itemCount - position) < windowWidth / 2){
                    //right
                    recyclerView.smoothScrollToPosition(itemCount);
                } else {
                    recyclerView.smoothScrollBy(toOffsetX - offsetX, 0);
                }
            }
        }
    }

    /**
     * 调整bitmap的大小
     *
     * @param newW  新宽度
     * @param newH  新高度
     * @return Bitmap
     */
    public static Bitmap createFitBitmap(Bitmap bitmap, int newW, int newH) {
        // 得到图片的宽，高
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Width and height are scaled separately, so the aspect ratio is not kept, e.g. 200x100 to
        // 100x100 uses factors 0.5 and 1.0; the final true turns on filtering while resampling.
        matrix.postScale(newW / (float) w, newH / (float) h);

        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
}
