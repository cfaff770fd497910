/*
 * Puts a loading, empty or error page in the target view's place in its parent, and puts the
 * target back on restore. current records which view now sits in that slot. Each show inflates a
 * fresh page and swaps it for current, so pages replace one another instead of stacking.
 */
package com.solrinor.lib.loading;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrinor.activity.R;

/**
 * 在目标View的位置显示加载、空、错误页面
 */
public class VaryViewHelperController {

    private final View target;
    private View current;

    public VaryViewHelperController(View view) {
        target = view;
        current = view;
    }

    public void showLoading(String msg) {
        show(R.layout.loading, msg, null);
    }

    public void showError(String msg, View.OnClickListener onClickListener) {
        show(R.layout.message, msg, onClickListener);
    }

    public void showEmpty(String msg, View.OnClickListener onClickListener) {
        show(R.layout.message, msg, onClickListener);
    }

    public void restore() {
        replace(target);
    }

    /**
     * 显示 (show) 或恢复原来的View; 没有 controller 时什么也不做
     */
    public static void toggle(VaryViewHelperController controller, boolean toggle, Runnable show) {
        if (controller == null) {
            return;
        }
        if (toggle) {
            show.run();
        } else {
            controller.restore();
        }
    }

    private void show(int layout, String msg, View.OnClickListener onClickListener) {
        View view = View.inflate(target.getContext(), layout, null);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        // A null msg keeps whatever text the inflated layout already has.
        if (msg != null) {
            tvMessage.setText(msg);
        }
        view.setOnClickListener(onClickListener);
        replace(view);
    }

    /**
     * Keeps the slot's index and reuses the target's layout params, so the page takes the same
     * position and size. Nothing changes when current has no parent or is already the given view,
     * for example restore while the target is showing.
     */
    private void replace(View view) {
        ViewGroup parent = (ViewGroup) current.getParent();
        if (parent == null || view == current) {
            return;
        }
        int index = parent.indexOfChild(current);
        parent.removeViewAt(index);
        parent.addView(view, index, target.getLayoutParams());
        current = view;
    }
}
