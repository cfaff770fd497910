/*
 * Builds the app's common dialogs on one layout. create inflates it, fills or hides the title and
 * message, labels both buttons and routes every close to the listener's dismiss. Each public
 * method then wires the buttons and adds its own content (input field, radio group, hour pickers
 * or date wheel) at the input field's position. It then shows the dialog and returns it. Because
 * button handlers call dialog.dismiss, a press runs both the click callback and the listener's
 * dismiss.
 */
package com.solrinor.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.widgets.WheelView.WheelMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通用对话框
 */
public class MyDialog {

    /**
     * centerOnclick runs when the single button is pressed. dismiss runs on every close, including
     * the back key or an outside tap.
     */
    public interface Dialog1Listener {
        void centerOnclick();

        void dismiss();
    }

    /**
     * Each button closes the dialog and then calls its callback. dismiss follows any close,
     * whatever its cause.
     */
    public interface Dialog2Listener {
        void rightOnclick();

        void leftOnclick();

        void dismiss();
    }

    /**
     * rightOnclick gets both the input field and the dialog, so the listener can read the text and
     * decide whether to close.
     */
    public interface Dialog2EditListener {
        void rightOnclick(EditText editText, Dialog dialog);

        void leftOnclick();

        void dismiss();
    }

    /**
     * position indexes the list passed to dialogGateWayList.
     */
    public interface DialogListViewtListener {
        void listViewItemOnclick(ListView listView, int position);

        void dismiss();
    }

    /**
     * stat is the chosen item's value from dialogChoice, which is first plus the item's index.
     */
    public interface DialogFlipstatListener {
        void rightOnclick(int stat);

        void dismiss();
    }

    /**
     * rightOnclick receives the wheel picker, and the caller reads the chosen date and hour from
     * it.
     */
    public interface Dialog2TimePickerListener {
        void rightOnclick(WheelMain wheelMain);

        void leftOnclick();

        void dismiss();
    }

    /**
     * start and end are the two hour picker values, each from 0 to 23.
     */
    public interface DialogAlarmTimeListener {
        void rightOnclick(int start, int end);

        void dismiss();
    }

    /**
     * Wraps the caller's view in the app dialog style. No listeners are attached and nothing is
     * shown.
     */
    public static Dialog getDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(view);
        return dialog;
    }

    public static Dialog dialog1Btn(Context context, CharSequence msg, String center, final Dialog1Listener listener) {
        // btnRight acts as the single button, and btnLeft is hidden. A null msg hides the message
        // view and the title is always hidden.
        final Dialog dialog = create(context, null, msg, null, center, listener::dismiss);
        dialog.findViewById(R.id.btnLeft).setVisibility(View.GONE);
        dialog.findViewById(R.id.btnRight).setOnClickListener(v -> {
            dialog.dismiss();
            listener.centerOnclick();
        });
        dialog.show();
        return dialog;
    }

    public static Dialog dialog2Btn(Context context, CharSequence msg, String left, String right, Dialog2Listener listener) {
        return dialog2Btn(context, msg, left, right, listener, true);
    }

    /**
     * 点对话框外面或返回键不关闭
     */
    public static Dialog dialog2BtnNoClose(Context context, CharSequence msg, String left, String right, Dialog2Listener listener) {
        return dialog2Btn(context, msg, left, right, listener, false);
    }

    /**
     * 只有两个按钮: 操作 (leftOnclick) 和取消 (rightOnclick)
     */
    public static Dialog dialog2BtnV(Context context, String action, String cancel, Dialog2Listener listener) {
        // A null message hides the message view, so only the two buttons show. action is the left
        // button.
        return dialog2Btn(context, null, action, cancel, listener, true);
    }

    /**
     * 终端控制: 终端图标, 左键关, 右键开
     */
    public static Dialog dialog2BtnTerminalControl(Context context, int imageRes, String left, String right, Dialog2Listener listener) {
        // An empty message keeps the message view visible, since only null hides it. That lets the
        // icon set on it as a top drawable show.
        Dialog dialog = dialog2Btn(context, "", left, right, listener, true);
        ((TextView) dialog.findViewById(R.id.tvMessage)).setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0);
        return dialog;
    }

    private static Dialog dialog2Btn(Context context, CharSequence msg, String left, String right, final Dialog2Listener listener, boolean cancelable) {
        final Dialog dialog = create(context, null, msg, left, right, listener::dismiss);
        // When cancelable is false, the back key and outside taps do nothing, but both buttons
        // still close the dialog.
        dialog.setCancelable(cancelable);
        dialog.findViewById(R.id.btnLeft).setOnClickListener(v -> {
            dialog.dismiss();
            listener.leftOnclick();
        });
        dialog.findViewById(R.id.btnRight).setOnClickListener(v -> {
            dialog.dismiss();
            listener.rightOnclick();
        });
        dialog.show();
        return dialog;
    }

    /**
     * 带输入框; 右键关闭对话框后交给 listener
     */
    public static Dialog dialog2BtnEdit(Context context, String title, String hint, String text, String left, String right, final Dialog2EditListener listener) {
        // The other overload installs a right handler that leaves the dialog open. This handler
        // replaces it, closing the dialog before passing the input field on. inputType 0 keeps the
        // layout's own input type.
        final Dialog dialog = dialog2BtnEdit(context, title, hint, text, 0, left, right, listener);
        dialog.findViewById(R.id.btnRight).setOnClickListener(v -> {
            dialog.dismiss();
            listener.rightOnclick((EditText) dialog.findViewById(R.id.etInput), dialog);
        });
        return dialog;
    }

    /**
     * 带输入框; 右键不关闭, 由 listener 决定
     */
    public static Dialog dialog2BtnEdit(Context context, String title, String hint, String text, int inputType, String left, String right, final Dialog2EditListener listener) {
        final Dialog dialog = create(context, title, null, left, right, listener::dismiss);
        final EditText editText = dialog.findViewById(R.id.etInput);
        editText.setVisibility(View.VISIBLE);
        editText.setHint(hint);
        editText.setText(text);
        // 0 means the layout's input type is kept.
        if (inputType != 0) {
            editText.setInputType(inputType);
        }
        dialog.findViewById(R.id.btnLeft).setOnClickListener(v -> {
            dialog.dismiss();
            listener.leftOnclick();
        });
        // Here the right button never closes the dialog. The listener gets the dialog and closes
        // it itself, for example once the text is accepted.
        dialog.findViewById(R.id.btnRight).setOnClickListener(v -> listener.rightOnclick(editText, dialog));
        dialog.show();
        return dialog;
    }

    /**
     * 列表选择框, 点一项后关闭
     */
    public static Dialog dialogGateWayList(Context context, List<String> list, final DialogListViewtListener listener) {
        // The list view is the whole content, with no title or buttons, so the only ways out are
        // an item click, the back key or an outside tap.
        final ListView listView = new ListView(context);
        listView.setBackgroundResource(R.color.dialog_background);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, list));
        final Dialog dialog = getDialog(context, listView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            listener.listViewItemOnclick(listView, position);
        });
        // Fires on every close, so it also follows an item click.
        dialog.setOnDismissListener(d -> listener.dismiss());
        dialog.show();
        return dialog;
    }

    /**
     * 报警灵敏度: 低 1, 中 2, 高 3
     */
    public static Dialog dialogAlarmGrade(Context context, String grade, String ok, DialogFlipstatListener listener) {
        return dialogAlarmGrade(context, context.getString(R.string.alarm_grade), context.getString(R.string.alarm_grade_01),
                context.getString(R.string.alarm_grade_02), context.getString(R.string.alarm_grade_03), grade, ok, listener);
    }

    public static Dialog dialogAlarmGrade(Context context, String title, String low, String mid, String high, String selected, String ok, DialogFlipstatListener listener) {
        // first is 1, so low, mid and high carry values 1, 2 and 3. A selected value of "2" checks
        // mid.
        return dialogChoice(context, title, 0, new String[]{low, mid, high}, 1, selected, ok, listener);
    }

    /**
     * 画面方向: 正 0, 倒 1
     */
    public static Dialog dialogFlipstat(Context context, String stat, int imgRes, String ok, DialogFlipstatListener listener) {
        // first is 0, so the two choices carry values 0 and 1. A non-zero imgRes shows that image
        // above them.
        return dialogChoice(context, null, imgRes, new String[]{context.getString(R.string.camera_up), context.getString(R.string.camera_down)}, 0, stat, ok, listener);
    }

    /**
     * 季节: 夏 0, 冬 1
     */
    public static Dialog dialogSeason(Context context, String season, String ok, DialogFlipstatListener listener) {
        return dialogChoice(context, null, 0, new String[]{context.getString(R.string.camera_season_summer), context.getString(R.string.camera_season_winter)}, 0, season, ok, listener);
    }

    /**
     * 单选框: 第 i 项的值为 first + i; 确定时回传所选的值
     */
    private static Dialog dialogChoice(Context context, String title, int imgRes, String[] items, int first, String selected, String ok, final DialogFlipstatListener listener) {
        final Dialog dialog = create(context, title, null, null, ok, listener::dismiss);
        dialog.findViewById(R.id.btnLeft).setVisibility(View.GONE);
        // content is the message view's parent LinearLayout, and the added views are inserted into
        // it by child index.
        LinearLayout content = (LinearLayout) dialog.findViewById(R.id.tvMessage).getParent();
        if (imgRes != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(imgRes);
            // Index 2 puts the image at the third child position, so this depends on my_dialog's
            // child order.
            content.addView(image, 2);
        }
        final RadioGroup group = new RadioGroup(context);
        for (int i = 0; i < items.length; i++) {
            RadioButton button = new RadioButton(context);
            // Each id is the item's value plus one, and the OK handler subtracts that one again.
            // For example, first 1 and i 2 give value 3 and id 4.
            button.setId(first + i + 1);
            button.setText(items[i]);
            button.setTextColor(context.getResources().getColor(R.color.dialog_text));
            group.addView(button);
            // A selected string that matches no value, or null, leaves every button unchecked.
            if (String.valueOf(first + i).equals(selected)) {
                button.setChecked(true);
            }
        }
        // Inserted at the input field's index, so the group sits just above that field.
        content.addView(group, content.indexOfChild(dialog.findViewById(R.id.etInput)));
        dialog.findViewById(R.id.btnRight).setOnClickListener(v -> {
            dialog.dismiss();
            // With nothing checked, OK only closes the dialog. rightOnclick is skipped, but
            // dismiss still runs.
            if (group.getCheckedRadioButtonId() != View.NO_ID) {
                listener.rightOnclick(group.getCheckedRadioButtonId() - 1);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 时段: 开始和结束的整点 (0-23); ok 为空时用"确定"
     */
    public static Dialog dialogAlarmTime(Context context, int start, int end, String ok, final DialogAlarmTimeListener listener) {
        // A null ok falls back to the app's standard confirm string.
        final Dialog dialog = create(context, context.getString(R.string.alarm_time), null, null,
                ok != null ? ok : context.getString(R.string.ok), listener::dismiss);
        dialog.findViewById(R.id.btnLeft).setVisibility(View.GONE);
        LinearLayout content = (LinearLayout) dialog.findViewById(R.id.tvMessage).getParent();
        // hourPicker sets min and max before the value, so the hour is applied within the 0 to 23
        // range.
        final NumberPicker startPicker = hourPicker(context, R.id.npStart, start);
        final NumberPicker endPicker = hourPicker(context, R.id.npEnd, end);
        LinearLayout pickers = new LinearLayout(context);
        pickers.addView(startPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        pickers.addView(endPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        content.addView(pickers, content.indexOfChild(dialog.findViewById(R.id.etInput)));
        dialog.findViewById(R.id.btnRight).setOnClickListener(v -> {
            dialog.dismiss();
            listener.rightOnclick(startPicker.getValue(), endPicker.getValue());
        });
        dialog.show();
        return dialog;
    }

    /**
     * 选日期和小时: data 为 "yyyyMMdd,时,时;..."，开始时选中第一天的第一个小时
     */
    public static Dialog dialog2BtnTimePicker(Context context, String data, String title, String left, String right, final Dialog2TimePickerListener listener) {
        final Dialog dialog = create(context, title, null, left, right, listener::dismiss);
        LinearLayout content = (LinearLayout) dialog.findViewById(R.id.tvMessage).getParent();
        View picker = LayoutInflater.from(context).inflate(R.layout.time_picker, content, false);
        content.addView(picker, content.indexOfChild(dialog.findViewById(R.id.etInput)));
        final WheelMain wheelMain = new WheelMain(picker, true);
        wheelMain.screenheight = context.getResources().getDisplayMetrics().heightPixels;
        // Days are split on ';' and each day's fields on ','. Field 0 is an eight-digit yyyyMMdd
        // date. data must hold at least one such date, or substring and parseInt throw.
        String[] days = data.split(";");
        String first = days[0].split(",")[0];
        List<String> years = new ArrayList<>(), months = new ArrayList<>(), dayList = new ArrayList<>(), hours = new ArrayList<>();
        for (String day : days) {
            String date = day.split(",")[0];
            years.add(date.substring(0, 4));
            // Months come only from days in the first day's year, and day numbers only from days
            // in the first day's year and month. The lists therefore describe the first day's
            // month.
            if (date.startsWith(first.substring(0, 4))) {
                months.add(date.substring(4, 6));
            }
            if (date.startsWith(first.substring(0, 6))) {
                dayList.add(date.substring(6, 8));
            }
        }
        // Hours are the remaining fields of the first day only. A first day with just a date gives
        // an empty hour list.
        hours.addAll(Arrays.asList(days[0].split(",")).subList(1, days[0].split(",").length));
        // Consecutive days repeat their year and month, so duplicates are removed while keeping
        // order. dayList is left as it is.
        wheelMain.removeDuplicateWithOrder(years);
        wheelMain.removeDuplicateWithOrder(months);
        wheelMain.setYearList(years);
        wheelMain.setMonthList(months);
        wheelMain.setDayList(dayList);
        wheelMain.setHourList(hours);
        // The first distinct year is the first day's year, because that day was added first.
        wheelMain.START_YEAR = Integer.parseInt(years.get(0));
        wheelMain.initDateTimePicker(data, wheelMain.START_YEAR, 0, 1, 0, 0);
        dialog.findViewById(R.id.btnLeft).setOnClickListener(v -> {
            dialog.dismiss();
            listener.leftOnclick();
        });
        dialog.findViewById(R.id.btnRight).setOnClickListener(v -> {
            dialog.dismiss();
            listener.rightOnclick(wheelMain);
        });
        dialog.show();
        return dialog;
    }

    /**
     * Makes a picker limited to whole hours from 0 to 23, with the given id and starting value.
     */
    private static NumberPicker hourPicker(Context context, int id, int hour) {
        NumberPicker picker = new NumberPicker(context);
        picker.setId(id);
        picker.setMinValue(0);
        picker.setMaxValue(23);
        picker.setValue(hour);
        return picker;
    }

    /**
     * A null title or msg hides that view. Both buttons get their labels even when a caller hides
     * one later. onDismiss runs on every close, whatever its cause.
     */
    private static Dialog create(Context context, String title, CharSequence msg, String left, String right, final Runnable onDismiss) {
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.my_dialog);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        if (title != null) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        if (msg != null) {
            tvMessage.setText(msg);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
        ((Button) dialog.findViewById(R.id.btnLeft)).setText(left);
        ((Button) dialog.findViewById(R.id.btnRight)).setText(right);
        // This single dismiss listener is why each public method's listener.dismiss runs after
        // button presses as well.
        dialog.setOnDismissListener(d -> onDismiss.run());
        return dialog;
    }
}
