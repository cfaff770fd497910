/*
 * Lists DeviceInfoBean devices, each with home and out mode buttons whose images show the item's
 * mode flags, and toggles a mode on the server when a button is tapped. A tap stores the row in
 * index and the button in homeOrOut, then posts setDevMode with type "del" if that mode is on and
 * "add" if it is off. requestSuccess reads those two fields to flip the matching flag when the
 * body equals "OK", then redraws the list and copies it into UserInfoBean. Because both fields are
 * single values, each response is applied to the most recent tap.
 */
package com.solrinor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.MyBaseAdapter;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.ToastAlone;

import java.util.HashMap;
import java.util.Map;

public class HomeListAdapter extends MyBaseAdapter<DeviceInfoBean> implements RequestListener {
    private final String TAG = HomeListAdapter.class.getSimpleName();
    /**
     * Set to the same context passed to the base class. It is cast to Activity for requests and
     * toasts, so it must be an Activity.
     */
    private Context mContext;
    /**
     * Row of the last tapped mode button; -1 until the first tap.
     */
    private int index = -1;
    /**
     * 0 before any tap, 1 after a home tap, 2 after an out tap; any other value makes
     * requestSuccess flip nothing.
     */
    private int homeOrOut = 0;

    public HomeListAdapter(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    @Override
    public View createView(int position, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_hv_home_list, null);
            //实例化Holder
            mViewHolder = new ViewHolder();
            mViewHolder.img_camera = ButterKnife.findById(view, R.id.img_camera);
            mViewHolder.tv_name = ButterKnife.findById(view, R.id.tv_name);
            mViewHolder.img_home = ButterKnife.findById(view, R.id.img_home);
            mViewHolder.img_out = ButterKnife.findById(view, R.id.img_out);
            view.setTag(mViewHolder);
        } else {
            //取出holder
            mViewHolder = (ViewHolder) view.getTag();
        }

        final DeviceInfoBean item = getItem(position);
        // The home and out images are set independently, so both can appear selected at once.
        if (item.getMode().isHomeMode()) {
            mViewHolder.img_home.setImageResource(R.mipmap.new_home_mode_button_home_sel);
        } else {
            mViewHolder.img_home.setImageResource(R.mipmap.new_home_mode_button_home);
        }
        if (item.getMode().isOutMode()) {
            mViewHolder.img_out.setImageResource(R.mipmap.new_home_mode_button_out_sel);
        } else {
            mViewHolder.img_out.setImageResource(R.mipmap.new_home_mode_button_out);
        }
        mViewHolder.tv_name.setText(item.getName());

        mViewHolder.img_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded before posting so requestSuccess knows which row and which flag to
                // flip.
                index = position;
                homeOrOut = 1;
                DeviceInfoBean mDeviceInfoBean = getItem(index);

                String uid = BaseApplication.getInstance().getUserId_2();
                String sid = mDeviceInfoBean.getSid();
                String token = BaseApplication.getInstance().getToken();

                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", uid);
                map.put("sid", sid);
                map.put("mode", "1");
                // Asks the server for the opposite of the current state. For example, with home
                // mode on, "del" is sent, and on "OK" the flag flips to false.
                if (mDeviceInfoBean.getMode().isHomeMode()) {
                    map.put("type", "del");
                } else {
                    map.put("type", "add");
                }
                map.put("token", token);


                CustomProgress.openprogress(mContext, mContext.getString(R.string.normal_wait));
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.setDevMode, HomeListAdapter.this);

            }
        });
        mViewHolder.img_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the home button, with mode "2" and the out flag.
                index = position;
                homeOrOut = 2;
                DeviceInfoBean mDeviceInfoBean = getItem(index);

                String uid = BaseApplication.getInstance().getUserId_2();
                String sid = mDeviceInfoBean.getSid();
                String token = BaseApplication.getInstance().getToken();

                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", uid);
                map.put("sid", sid);
                map.put("mode", "2");
                if (mDeviceInfoBean.getMode().isOutMode()) {
                    map.put("type", "del");
                } else {
                    map.put("type", "add");
                }
                map.put("token", token);


                CustomProgress.openprogress(mContext, mContext.getString(R.string.normal_wait));
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.setDevMode, HomeListAdapter.this);
            }
        });

        return view;
    }

    public class ViewHolder {
        ImageView img_camera;
        TextView tv_name;
        ImageView img_home;
        ImageView img_out;
    }

    /**
     * Posts setDevMode with the app's mac, uid, an umac built as uid + "," + mac (for example
     * "u1,aa"), and an empty sid. It opens no progress dialog.
     */
    private void setMode(String mode) {
        Map<String, String> map = new HashMap<String, String>();

        String mac = BaseApplication.getInstance().getMac();
        String uid = BaseApplication.getInstance().getUserId_2();
        String umac = uid + "," + mac;

        map.put("mac", mac);
        map.put("uid", uid);
        map.put("umac", umac);
        map.put("sid", "");

        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.setDevMode, this);

    }

    @Override
    public void requestSuccess(String url, String TAG, String response, Object userTag) {
        CustomProgress.closeprogress();
        // Only setDevMode responses change state, and the dialog is closed for every URL.
        if (url.equals(HttpConstants.Paths.setDevMode)) {
            // Only an exact "OK" body flips the flag; any other body leaves the row as it was.
            if (response.equals("OK")) {
                if (homeOrOut == 1) {
                    getList().get(index).getMode().setHomeMode(!getList().get(index).getMode().isHomeMode());
                } else if (homeOrOut == 2) {
                    getList().get(index).getMode().setOutMode(!getList().get(index).getMode().isOutMode());
                }
                // Redraws the buttons, then stores the same list in UserInfoBean so other screens
                // see the new modes.
                notifyDataSetChanged();
                UserInfoBean.getInstance().setDeviceInfoBeanList(getList());
            }
        }
    }

    @Override
    public void requestFail(String url, String TAG, int errorCode, String errorLog) {
        CustomProgress.closeprogress();
        // Concatenating with "" turns a null errorLog into the text "null" instead of throwing.
        ToastAlone.showBigToast((Activity) mContext, "" + errorLog);
    }
}
