/*
 * Shows toasts, guards against rapid repeat clicks and sizes a ListView to fit all of its rows.
 * Two static fields hold shared state: lastClickTime for the click guard, and mToast, which the
 * show and showImg methods reuse so that a new message replaces the text of the current toast
 * instead of stacking another one. The toast methods take their Context from ContextManager,
 * except for the show variants, which take it from the caller.
 */
package cn.calsania.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.calsania.common.manager.ContextManager;

import org.apache.commons.lang3.StringUtils;

public class UiUtil {


    /**
     * Starts at 0, so the first call to isFastDoubleClick is always accepted.
     */
    static private long lastClickTime;

    public static void toastInUiThread(Activity activity, String message, int toastType) {
        final String composed_msg = StringUtils.isBlank(message) ? "" : message;
        // Posting to the activity's UI thread lets callers on background threads show a toast.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(composed_msg,toastType);
            }
        });
    }

    private static Toast mToast;

    public static void toast(String message,int toastType) {
        Context context = ContextManager.getInstance().getContext();
        // toastType is passed as the Toast duration, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        Toast.makeText(context, StringUtils.isBlank(message) ? "" : message, toastType).show();
    }

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A rejected click does not move lastClickTime, so the window counts from the last
        // accepted click; with one accepted at 1000, a click at 1300 is rejected and one at 1600
        // is accepted. A difference of zero or less is accepted.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    public static void show(Context context, String msg) {
        // The toast is created once, with the first context passed in; later calls only change its
        // text.
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void show(Context context, int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void showImg(Context context, String msg, int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        // The toast's view is treated as a LinearLayout. An ImageView left at its end by an
        // earlier call is removed first, so only one image shows.
        LinearLayout toastView = (LinearLayout) mToast.getView();
        if (toastView.getChildAt(toastView.getChildCount() - 1) instanceof ImageView) {
            toastView.removeViewAt(toastView.getChildCount() - 1);
        }
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(resId);
        toastView.addView(imageView);
        mToast.show();

    }

    /**
     * 适配联级滑动控件（ListView）高度
     *
     * @param listView ListView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter, the layout is left as it is.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Each row is built fresh (no recycled view) and measured with unspecified specs, so it
        // reports its natural height.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            //listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            //计算子项View的宽高
            listItem.measure(0, 0);
            //统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows plus the gaps between them: three rows of 100px with 2px dividers give 300 + 2 × 2
        // = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

}
