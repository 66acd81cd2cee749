/*
 * Checks the decor view's visible window frame on every global layout and compares its height with
 * the height from the previous layout. When the height shrinks or grows by more than
 * KEYBOARD_MIN_HEIGHT, the listener is told the keyboard was shown or hidden, with the size of the
 * change. The layout listener is never removed here, so it stays on the decor view.
 */
package com.zenvora.android1216;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/*可见区域高度的变化超过KEYBOARD_MIN_HEIGHT即键盘显示或隐藏*/
public class SoftKeyBoardListener {
    private static final int KEYBOARD_MIN_HEIGHT = 200;

    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener){
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // This is zero until the first layout. The first pass therefore only records the
            // height and never reports.
            private int visibleHeight = 0;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                // Example: 1920 visible before and 1100 now gives 820, which reports a show of
                // 820. Going back to 1920 gives -820, which reports a hide of 820. A change of 200
                // or less is not reported.
                int shrunk = visibleHeight == 0 ? 0 : visibleHeight - rect.height();
                if(shrunk > KEYBOARD_MIN_HEIGHT){
                    listener.keyBoardShow(shrunk);
                }else if(shrunk < -KEYBOARD_MIN_HEIGHT){
                    listener.keyBoardHide(-shrunk);
                }
                // The height is recorded after every layout, not only after reported ones. Each
                // comparison is therefore with the layout just before it.
                visibleHeight = rect.height();
            }
        });
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);
        void keyBoardHide(int height);
    }
}
