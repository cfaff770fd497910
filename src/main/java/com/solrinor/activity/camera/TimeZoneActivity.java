/*
 * Lets the user pick a time zone from a list. The first row is the device's current zone, and the
 * other rows pair entries of the timezone_name and timezone string arrays. The inner adapter
 * tracks one selected row, which is highlighted and changes on tap, and Next reads that row's
 * "time" value. With no network name in the extras the value is returned as the "timeZone" result;
 * otherwise it goes to BindDeviceNewActivity along with the type, name and password.
 */
package com.solrinor.activity.camera;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.lib.eventbus.EventCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class TimeZoneActivity extends BaseActivity {
    ListView myListView;
    TextView tvRight;
    private String netName;
    private String netPassWord;
    private String type;
    /**
     * Read once when the activity is built; both helper methods take the zone from here.
     */
    private TimeZone tz = TimeZone.getDefault();
    /**
     * Backs the adapter: each map holds an "adr" label and a "time" value, and index 0 is the
     * device's zone.
     */
    private List<Map<String, Object>> list = new ArrayList<>();


    @Override
    protected void getBundleExtras(Bundle bundle) {
        type = bundle.getString("type");
        netName = bundle.getString("name");
        netPassWord = bundle.getString("pass");
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(getString(R.string.time_zone));
        tvRight.setText(R.string.next);
        tvRight.setOnClickListener(this);
        initViews();
    }


    private String getCurrentTimeZone() {
        // Returns the short standard-time name whatever daylight saving is in effect, e.g. PST for
        // America/Los_Angeles.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    private String getCurrentTimeZoneID() {
        return tz.getID();
    }

    private void initViews() {
        Resources resources = getResources();
        String currentTimeZoneID = getCurrentTimeZoneID();
        String currentTimeZone = getCurrentTimeZone();
        String[] adress = resources.getStringArray(R.array.timezone_name);
        String[] times = resources.getStringArray(R.array.timezone);


        Map<String, Object> map00 = new HashMap<String, Object>();
        // The current zone goes first, so it is the default choice and the row that shows tv_tip.
        map00.put("adr", currentTimeZoneID);
        map00.put("time", currentTimeZone);
        list.add(map00);

        // Names and times are paired by index, so the timezone array needs at least as many
        // entries as timezone_name.
        for (int i = 0; i < adress.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("adr", adress[i]);
            map.put("time", times[i]);
            list.add(map);
        }
        adapter = new TimeZoneAdapter(this, list, R.layout.item_time_zone, myListView);
        // Without a preset selection, getSelectIndex would return -1 and Next would fail on
        // list.get(-1).
        adapter.setSelectIndex(0);
        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // notifyDataSetChanged redraws the rows, so the old highlight clears and the new
                // one shows.
                adapter.setSelectIndex(i);
                adapter.notifyDataSetChanged();
            }
        });
    }


    private void nextStep(String timeZone) {
        // With a null or empty name, the choice goes back to the caller; because the activity's
        // own intent is reused, the caller's original extras travel back too.
        if (TextUtils.isEmpty(netName)) {
            Bundle bundle = new Bundle();
            bundle.putString("timeZone", timeZone);
            setResult(RESULT_OK, getIntent().putExtras(bundle));
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, BindDeviceNewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("timeZone", timeZone);
            bundle.putString("name", netName);
            bundle.putString("pass", netPassWord);
            intent.putExtras(bundle);
            // Request code 0; the bind screen receives every value this screen was started with,
            // plus the chosen zone.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_time_zone;
    }

    @Override
    protected void hasEventComming(EventCenter pEventCenter) {

    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == tvRight) {
            // Passes the selected row's "time" string, e.g. the short name from getCurrentTimeZone
            // while row 0 is still selected.
            nextStep(list.get(adapter.getSelectIndex()).get("time").toString());
        }
    }

    TimeZoneAdapter adapter;

    public class TimeZoneAdapter extends BaseAdapter {
        private Context context;
        protected LayoutInflater mInflater;


        /**
         * -1 means no row is highlighted; initViews sets 0 before the list is shown.
         */
        private int selectIndex = -1;


        public void setSelectIndex(int i) {
            selectIndex = i;
        }

        public int getSelectIndex() {
            return selectIndex;
        }

        /**
         * Constructor
         *
         * @param context  The context where the View associated with this adapter is running
         * @param data     A List of Maps. Each entry in the List corresponds to one row in the list. The
         *                 Maps hold the "adr" and "time" values for each row
         * @param resource Resource identifier of a view layout that defines the views for this list
         *                 item
         * @param listView The list view this adapter is used with (not used)
         */
        public TimeZoneAdapter(Context context, List<? extends Map<String, ?>> data, int resource, ListView listView) {
            mData = data;
            mResource = resource;
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }


        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Only rows inflated after this call use the new layout; recycled views keep the old one.
         */
        public void setLayoutResource(int resource) {
            mResource = resource;
        }

        private List<? extends Map<String, ?>> mData;

        private int mResource;

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {

                // Inflated without a parent; the ViewHolder stored as the tag spares recycled rows
                // from repeating the findViewById calls.
                convertView = mInflater.inflate(mResource, null);
                viewHolder = new ViewHolder();

                viewHolder.tv_adr = (TextView) convertView.findViewById(R.id.tv_adr);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Both visibility and background are set in every branch because a recycled row may
            // still carry the state of another position.
            if (position == 0) {
                viewHolder.tv_tip.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the tip's layout space, unlike GONE.
                viewHolder.tv_tip.setVisibility(View.INVISIBLE);
            }
            if (position == selectIndex) {
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_5500a2d0));
            } else {
                // Color 0 is fully transparent, which clears any highlight left on a recycled row.
                convertView.setBackgroundColor(0);
            }
            String adr = mData.get(position).get("adr").toString();
            String time = mData.get(position).get("time").toString();
            viewHolder.tv_adr.setText(adr);
            viewHolder.tv_time.setText(time);

            return convertView;
        }

        public class ViewHolder {
            private TextView tv_adr;
            private TextView tv_time;
            private TextView tv_tip;
        }

    }
}
