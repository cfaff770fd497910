/*
 * Drives a year/month/day/hour picker built from WheelView widgets looked up in a supplied layout,
 * with the choices drawn from a data string of entries like "yyyyMMdd,hour,hour". Callers fill the
 * year, month, day and hour lists through the setters and then call initDateTimePicker, which
 * binds each wheel to an adapter over those lists and registers change listeners. Turning the year
 * wheel rebuilds the month, day and hour lists, turning the month wheel rebuilds day and hour, and
 * turning the day wheel rebuilds hour. Each rebuild writes the new list back to the shared fields
 * and resets the lower wheels to their first item. getTime reads the current positions against
 * those same lists.
 */
package com.solrinor.widgets.WheelView;

import android.view.View;

import com.solrinor.activity.R;
import com.solrinor.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 显示选择器
 */
public class WheelMain {
    private static final String TAG = WheelMain.class.getSimpleName();

    private View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;
    /**
     * Must be set before initDateTimePicker, because it sizes the wheel text there; left at 0, the
     * text size becomes 0.
     */
    public int screenheight;
    private List<String> yearList;
    private List<String> monthList;
    private List<String> dayList;
    private List<String> hourList;

    /**
     * START_YEAR turns the given year into a wheel position in initDateTimePicker.
     */
    public int START_YEAR = 2013, END_YEAR = 2013;
    public int START_MONTH = 11, END_MONTH = 12;
    public int START_DAY = 0, END_DAY = 31;

    /**
     * Controls whether the hour wheel is shown and whether getTime appends the hour.
     */
    private boolean hasSelectTime;

    /**
     * Builds a picker without the hour wheel; the wheels themselves are looked up only later, in
     * initDateTimePicker.
     */
    public WheelMain(View view) {
        super();
        this.view = view;
        hasSelectTime = false;
        setView(view);
    }

    public WheelMain(View view, boolean hasSelectTime) {
        super();
        this.view = view;
        this.hasSelectTime = hasSelectTime;
        setView(view);
    }

    public List<String> getYearList() {
        return yearList;
    }

    public void setYearList(List<String> yearList) {
        this.yearList = yearList;
    }

    public List<String> getMonthList() {
        return monthList;
    }

    public void setMonthList(List<String> monthList) {
        this.monthList = monthList;
    }

    public List<String> getDayList() {
        return dayList;
    }

    public void setDayList(List<String> dayList) {
        this.dayList = dayList;
    }

    public List<String> getHourList() {
        return hourList;
    }

    public void setHourList(List<String> hourList) {
        this.hourList = hourList;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getSTART_YEAR() {
        return START_YEAR;
    }

    public void setSTART_YEAR(int sTART_YEAR) {
        START_YEAR = sTART_YEAR;
    }

    public int getEND_YEAR() {
        return END_YEAR;
    }

    public void setEND_YEAR(int eND_YEAR) {
        END_YEAR = eND_YEAR;
    }

    /**
     * Delegates with hour position 0.
     */
    public void initDateTimePicker(String data, int year, int month, int day) {
        initDateTimePicker(data, year, month, day, 0, 0);
    }

    /**
     * 初始化选择器，data 由 ";" 分隔，每项为 "yyyyMMdd,时,时,..."
     */
    public void initDateTimePicker(final String data, int year, int month, int day, int h, int m) {
        final String[] longMonths = {"1", "3", "5", "7", "8", "10", "12"};
        final String[] shortMonths = {"4", "6", "9", "11"};

        final List<String> longMonthList = Arrays.asList(longMonths);
        final List<String> shortMonthList = Arrays.asList(shortMonths);
        // 年
        wv_year = (WheelView) view.findViewById(R.id.year);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(yearList);
        wv_year.setAdapter(numericWheelAdapter1);// 设置"年"的显示数据
        wv_year.setCyclic(false);// 不可循环滚动
        wv_year.setLabel(wv_year.getContext().getString(R.string.normal_year));// 添加文字
        // The year becomes a position by subtracting START_YEAR: with START_YEAR 2013, year 2014
        // selects the second entry, so yearList has to start at START_YEAR and go up in one-year
        // steps.
        wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

        // 月
        wv_month = (WheelView) view.findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(monthList);
        wv_month.setAdapter(numericWheelAdapter2);
        wv_month.setCyclic(false);
        wv_month.setLabel(wv_month.getContext().getString(R.string.normal_month));
        // Unlike year and day, month is used directly as a position into monthList.
        wv_month.setCurrentItem(month);

        // 日
        wv_day = (WheelView) view.findViewById(R.id.day);
        wv_day.setCyclic(false);

        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(dayList);
        wv_day.setAdapter(numericWheelAdapter3);
        wv_day.setLabel(wv_month.getContext().getString(R.string.normal_day));
        // Day is 1-based here: day 5 selects position 4.
        wv_day.setCurrentItem(day - 1);

        // 时
        wv_hours = (WheelView) view.findViewById(R.id.hour);
        wv_mins = (WheelView) view.findViewById(R.id.min);

        // The minute wheel is hidden in both branches, and h is a position into hourList, not an
        // hour value.
        if (hasSelectTime) {
            wv_hours.setVisibility(View.VISIBLE);
            wv_mins.setVisibility(View.GONE);
            NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(hourList);
            wv_hours.setAdapter(numericWheelAdapter4);
            wv_hours.setCyclic(false);
            wv_hours.setLabel(wv_hours.getContext().getString(R.string.normal_hour));
            wv_hours.setCurrentItem(h);
        } else {
            wv_hours.setVisibility(View.GONE);
            wv_mins.setVisibility(View.GONE);
        }

        // 添加"年"监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Each entry's first comma field must be at least 8 characters, or the substring
                // calls below throw.
                String vYear = getYearList().get(wv_year.getCurrentItem()).trim();

                List<String> vMonthList = new ArrayList<String>();
                String[] allData = data.split(";");

                for (int i = 0; i < allData.length; i++) {
                    // Example: with data "20131105,9,10;20131120,8;20131201,14" and year "2013",
                    // the months collected are "11", "11", "12".
                    if (vYear.equals(allData[i].split(",")[0].substring(0, 4))) {
                        vMonthList.add(allData[i].split(",")[0].substring(4, 6));
                    }
                }

                // Deduplicating and sorting turns that into "11", "12"; the sort compares strings,
                // which keeps order correct for two-digit months.
                removeDuplicateWithOrder(vMonthList);
                // Storing the list in the shared field matters because the lookups below and
                // getTime read monthList by position.
                setMonthList(vMonthList);
                Log.i(TAG, "VMonthList-->" + vMonthList);

                wv_month.setAdapter(new NumericWheelAdapter(vMonthList));
                // Resetting to the first month keeps the position valid for the new, possibly
                // shorter, list; an empty list makes the lookup below throw.
                wv_month.setCurrentItem(0);

                String vMonth = getMonthList().get(wv_month.getCurrentItem()).trim();
                List<String> vDayList = new ArrayList<String>();
                String tempVYear = getYearList().get(wv_year.getCurrentItem()).trim();

                for (int i = 0; i < allData.length; i++) {
                    String tempVYear2 = allData[i].split(",")[0].substring(0, 4);
                    String tempMonth2 = allData[i].split(",")[0].substring(4, 6);
                    if (tempVYear.equals(tempVYear2) && vMonth.equals(tempMonth2)) {
                        vDayList.add(allData[i].split(",")[0].substring(6, 8));
                    }
                }
                // Days are collected only for the year and first month just chosen.
                setDayList(vDayList);
                Log.i(TAG, "vDayList-->" + vDayList);

                wv_day.setAdapter(new NumericWheelAdapter(vDayList));
                wv_day.setCurrentItem(0);

                String vDay = getDayList().get(wv_day.getCurrentItem()).trim();
                List<String> vHourList = new ArrayList<String>();
                // Example: "2013" + "11" + "05" gives "20131105", which must equal an entry's
                // whole first field.
                String tempDateTime = tempVYear + vMonth + vDay;

                for (int i = 0; i < allData.length; i++) {
                    String[] allHour = allData[i].split(",");
                    if (allHour[0].equals(tempDateTime)) {
                        for (int j = 1; j < allHour.length; j++) {
                            // Every field after the date is taken as an hour, so "20131105,9,10"
                            // adds "9" and "10", appended in data order across all matching
                            // entries.
                            vHourList.add(allHour[j]);
                        }
                    }
                }
                setHourList(vHourList);
                // The hour adapter is refreshed even when the hour wheel is hidden, so hourList
                // always matches the selected date.
                wv_hours.setAdapter(new NumericWheelAdapter(vHourList));
                wv_hours.setCurrentItem(0);
                Log.i(TAG, "vHourList-->" + vHourList);
            }
        };
        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Does the same work as the lower half of the year listener, reading the year from
                // the year wheel's current position.
                String vMonth = getMonthList().get(wv_month.getCurrentItem()).trim();

                List<String> vDayList = new ArrayList<String>();
                String[] allData = data.split(";");

                String vYear = getYearList().get(wv_year.getCurrentItem()).trim();

                for (int i = 0; i < allData.length; i++) {
                    String tempVYear = allData[i].split(",")[0].substring(0, 4);
                    String tempVMonth = allData[i].split(",")[0].substring(4, 6);
                    if (vYear.equals(tempVYear) && vMonth.equals(tempVMonth)) {
                        vDayList.add(allData[i].split(",")[0].substring(6, 8));
                    }
                }
                setDayList(vDayList);
                Log.i(TAG, "vDayList-->" + vDayList);

                wv_day.setAdapter(new NumericWheelAdapter(vDayList));
                wv_day.setCurrentItem(0);

                String vMonth2 = getMonthList().get(wv_month.getCurrentItem()).trim();
                String vDay = getDayList().get(wv_day.getCurrentItem()).trim();
                List<String> vHourList = new ArrayList<String>();
                String tempDateTime = vYear + vMonth2 + vDay;

                for (int i = 0; i < allData.length; i++) {
                    String[] allHour = allData[i].split(",");
                    if (allHour[0].equals(tempDateTime)) {
                        for (int j = 1; j < allHour.length; j++) {
                            vHourList.add(allHour[j]);
                        }
                    }
                }
                setHourList(vHourList);
                wv_hours.setAdapter(new NumericWheelAdapter(vHourList));
                wv_hours.setCurrentItem(0);
                Log.i(TAG, "vHourList-->" + vHourList);
            }
        };

        // 添加"日"监听
        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Rebuilds only the hour list, for the date the three upper wheels now show.
                String vYear = getYearList().get(wv_year.getCurrentItem()).trim();
                String vMonth2 = getMonthList().get(wv_month.getCurrentItem()).trim();
                String vDay = getDayList().get(wv_day.getCurrentItem()).trim();
                List<String> vHourList = new ArrayList<String>();
                String tempDateTime = vYear + vMonth2 + vDay;
                String[] allData = data.split(";");

                for (int i = 0; i < allData.length; i++) {
                    String[] allHour = allData[i].split(",");
                    if (allHour[0].equals(tempDateTime)) {
                        for (int j = 1; j < allHour.length; j++) {
                            vHourList.add(allHour[j]);
                        }
                    }
                }

                Log.i(TAG, "vHourList-->" + vHourList);
                setHourList(vHourList);
                wv_hours.setAdapter(new NumericWheelAdapter(vHourList));
                wv_hours.setCurrentItem(0);
            }
        };

        // The listeners are registered only after the initial lists and positions are applied, so
        // the caller-supplied lists stay in effect until a wheel is turned.
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        wv_day.addChangingListener(wheelListener_day);

        int textSize = 0;
        if (hasSelectTime) {
            // Integer division comes first: a screenheight of 1920 gives 19 * 3 = 57 with hours or
            // 19 * 4 = 76 without, and any height under 100 gives 0.
            textSize = (screenheight / 100) * 3;
        } else {
            textSize = (screenheight / 100) * 4;
        }
        // All five wheels get the same size, hidden ones included.
        wv_day.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;
        wv_hours.TEXT_SIZE = textSize;
        wv_mins.TEXT_SIZE = textSize;

    }

    /**
     * 去除list中相同的元素并排序
     */
    public void removeDuplicateWithOrder(List<String> list) {
        // The set records values already seen, so only the first occurrence of each value reaches
        // newList, in its original order.
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element)) {
                newList.add(element);
            }
        }
        // The list is cleared and refilled in place so the caller's reference sees the result;
        // this needs a modifiable list, and a list from Arrays.asList throws here.
        list.clear();
        list.addAll(newList);
        // The sort uses natural string order: ["12", "11", "12"] becomes ["12", "11"] and then
        // ["11", "12"].
        Collections.sort(list);
    }

    /**
     * Returns yyyyMMdd, or yyyyMMdd-hour when hours are shown, e.g. "20131105" or "20131105-9".
     * The hour entry is looked up only when hours are shown; the other lists need an entry at the
     * current positions.
     */
    public String getTime() {
        StringBuffer sb = new StringBuffer();
        int yearPos = wv_year.getCurrentItem();
        int monthPos = wv_month.getCurrentItem();
        int dayPos = wv_day.getCurrentItem();
        // The hour position is read in both cases but used only when hours are shown.
        int hourPos = wv_hours.getCurrentItem();

        String vYear = getYearList().get(yearPos);
        String vMonth = getMonthList().get(monthPos);
        String vDay = getDayList().get(dayPos);
        String vHour = hasSelectTime ? getHourList().get(hourPos) : null;

        if (!hasSelectTime) {
            // Values are appended as stored strings, so "05" keeps its leading zero here even
            // though the adapter displays it as "5".
            sb.append(vYear).append(vMonth).append(vDay);
        } else {
            sb.append(vYear).append(vMonth).append(vDay).append("-").append(vHour);
        }
        return sb.toString();
    }
}
