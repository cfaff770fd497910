/*
 * Shows each TerminalInfoBean as a cell with its name, its alarm count and an icon chosen from the
 * item's code, and sends a terminal control POST when the on or off image is tapped. createView
 * reuses inflated rows through a ViewHolder kept in the view tag. The click listeners read the
 * tapped item's sn and pass it to controlTerminal along with the adapter-wide sid, so setSid must
 * be called before a tap or the request carries a null sid. The adapter is its own
 * RequestListener: controlTerminal opens a progress dialog, and both callbacks only close it, so
 * no response changes the list.
 */
package com.solrinor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.MyBaseAdapter;
import com.solrinor.bean.TerminalInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.CustomProgress;

import java.util.HashMap;
import java.util.Map;

// 网关的子设备列表adapter
public class GateWayDeviceListAdapter extends MyBaseAdapter<TerminalInfoBean> implements RequestListener {
    /**
     * Passed to doPostRequest as the request tag, so setTAG changes the tag on later control
     * requests.
     */
    private String TAG = GateWayDeviceListAdapter.class.getSimpleName();
    /**
     * Gateway id sent as "sid" in every control request; it stays null until setSid is called.
     */
    private String sid;


    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * controlTerminal casts mContext to Activity, so this context must be an Activity or a tap
     * throws ClassCastException.
     */
    public GateWayDeviceListAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(int position, View view, ViewGroup viewGroup) {

        ViewHolder mViewHolder = null;
        if (view == null) {
            // Inflated only for a new row; a recycled row skips this and gets its holder back from
            // the tag set below.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_gateway_device_list, null);
            mViewHolder = new ViewHolder();
            mViewHolder.ll_txt_txt = ButterKnife.findById(view, R.id.ll_txt_txt);
            mViewHolder.ll_img_img = ButterKnife.findById(view, R.id.ll_img_img);
            mViewHolder.tv_name = ButterKnife.findById(view, R.id.magic_box_name_txt);
            mViewHolder.mImageView = ButterKnife.findById(view, R.id.magic_box_item_img);
            mViewHolder.tv_alarmCount = ButterKnife.findById(view, R.id.tv_alarmCount);
            mViewHolder.img_off = ButterKnife.findById(view, R.id.img_off);
            mViewHolder.img_on = ButterKnife.findById(view, R.id.img_on);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }

        TerminalInfoBean terminalInfoBean = getItem(position);
        // The code is compared with equals below, so a null code throws NullPointerException while
        // binding.
        String code = terminalInfoBean.getCode();
        String alarmCount = terminalInfoBean.getAlarmCount();
        String name = terminalInfoBean.getName();


        mViewHolder.tv_name.setText(name);
        // The alarm count is a String and is shown exactly as received.
        mViewHolder.tv_alarmCount.setText(alarmCount);

        // The listeners are set again on every bind so a recycled row acts on its current
        // position. Off sends ocode "002" and on sends "001".
        mViewHolder.img_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is fetched when the click happens, so the request uses whatever item
                // sits at that position at that moment.
                TerminalInfoBean item = getItem(position);
                String sn = item.getSn();
                controlTerminal(sid, sn, "002");
            }
        });
        mViewHolder.img_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TerminalInfoBean item = getItem(position);
                String sn = item.getSn();
                controlTerminal(sid, sn, "001");
            }
        });

        // Reset before the branches because a recycled row may still show another type's icon or
        // layout. Codes 100 and 101 set nothing, so they end up with no icon and the text layout.
        // For example, a row reused from code 104 with ll_img_img visible goes back to the text
        // layout.
        mViewHolder.mImageView.setImageDrawable(null);
        mViewHolder.ll_txt_txt.setVisibility(View.VISIBLE);
        mViewHolder.ll_img_img.setVisibility(View.GONE);
        // Codes 104, 105 and 010 hide the text layout and show the image layout. Codes 103 and
        // unknown codes only change the icon. All others set an icon and keep the text layout.
        if (code.equals("001")) {
            mViewHolder.mImageView.setImageResource(R.mipmap.terminal_mj_blue);
            mViewHolder.ll_txt_txt.setVisibility(View.VISIBLE);
            mViewHolder.ll_img_img.setVisibility(View.GONE);
        } else if (code.equals("002")) {
            mViewHolder.mImageView.setImageResource(R.mipmap.terminal_mj_blue);
            mViewHolder.ll_txt_txt.setVisibility(View.VISIBLE);
            mViewHolder.ll_img_img.setVisibility(View.GONE);
        } else if (code.equals("003")) {
            mViewHolder.mImageView.setImageResource(R.mipmap.terminal_rt_blue);
            mViewHolder.ll_txt_txt.setVisibility(View.VISIBLE);
            mViewHolder.ll_img_img.setVisibility(View.GONE);
        } else if (code.equals("004")) {
            mViewHolder.mImageView.setImageResource(R.mipmap.terminal_yw_blue);
            mViewHolder.ll_txt_txt.setVisibility(View.VISIBLE);
            mViewHolder.ll_img_img.setVisibility(View.GONE);
        } else if (code.equals("005")) {
            mViewHolder.mImageView.setImageResource(R.mipmap.terminal_rq_blue);
            mViewHolder.ll_txt_txt.setVisibility(View.VISIBLE);
            mViewHolder.ll_img_img.setVisibility(View.GONE);
        } else if (code.equals("006")) {
            mViewHolder.mImageView.setImageResource(R.mipmap.terminal_jj_blue);
            mViewHolder.ll_txt_txt.setVisibility(View.VISIBLE);
            mViewHolder.ll_img_img.setVisibility(View.GONE);
        } else if (code.equals("007")) {
            mViewHolder.mImageView.setImageResource(R.mipmap.terminal_bell);
            mViewHolder.ll_txt_txt.setVisibility(View.VISIBLE);
            mViewHolder.ll_img_img.setVisibility(View.GONE);
        } else if (code.equals("008")) {
            mViewHolder.mImageView.setImageResource(R.mipmap.terminal_infrared);
            mViewHolder.ll_txt_txt.setVisibility(View.VISIBLE);
            mViewHolder.ll_img_img.setVisibility(View.GONE);
        } else if (code.equals("100")) {
            // 不改变显示
        } else if (code.equals("101")) {
            // 不改变显示
        } else if (code.equals("102")) {
            mViewHolder.mImageView.setImageResource(R.mipmap.terminal_led_blue);
            mViewHolder.ll_txt_txt.setVisibility(View.VISIBLE);
            mViewHolder.ll_img_img.setVisibility(View.GONE);
        } else if (code.equals("103")) {
            // Code 103 only swaps the icon and keeps the default layouts set above.
            mViewHolder.mImageView.setImageResource(R.mipmap.terminal_rt_blue);
        } else if (code.equals("104")) {
            mViewHolder.mImageView.setImageResource(R.mipmap.terminal_alarm);
            mViewHolder.ll_txt_txt.setVisibility(View.GONE);
            mViewHolder.ll_img_img.setVisibility(View.VISIBLE);
        } else if (code.equals("105")) {
            mViewHolder.mImageView.setImageResource(R.mipmap.terminal_socket);
            mViewHolder.ll_txt_txt.setVisibility(View.GONE);
            mViewHolder.ll_img_img.setVisibility(View.VISIBLE);
        } else if (code.equals("009")) {
            mViewHolder.mImageView.setImageResource(R.mipmap.terminal_remote_control);
            mViewHolder.ll_txt_txt.setVisibility(View.VISIBLE);
            mViewHolder.ll_img_img.setVisibility(View.GONE);
        } else if (code.equals("010")) {
            mViewHolder.mImageView.setImageResource(R.mipmap.terminal_water_detector);
            mViewHolder.ll_txt_txt.setVisibility(View.GONE);
            mViewHolder.ll_img_img.setVisibility(View.VISIBLE);
        } else {
            // Any other code gets the generic icon and keeps the default layouts set above.
            mViewHolder.mImageView.setImageResource(R.mipmap.terminal_unknown_blue);
        }


        return view;
    }

    @Override
    public void requestSuccess(String url, String TAG, String response, Object userTag) {
        // The response body is ignored; success only dismisses the progress dialog.
        CustomProgress.closeprogress();
    }

    @Override
    public void requestFail(String url, String TAG, int errorCode, String errorLog) {
        // On failure the dialog is closed and the user sees nothing else.
        CustomProgress.closeprogress();
    }

    public class ViewHolder {
        LinearLayout ll_txt_txt;
        LinearLayout ll_img_img;
        TextView tv_alarmCount;
        TextView tv_name;
        ImageView mImageView;
        ImageView img_off;
        ImageView img_on;
    }

    /**
     * Builds the control request from the UserInfoBean singleton (uid, mac, umac), the application
     * token, the gateway sid, the device sn and the on/off ocode.
     */
    private void controlTerminal(String sid, String sn, String ocode) {
        String uMac = UserInfoBean.getInstance().getUMac();
        String userID = UserInfoBean.getInstance().getUserID();
        String macAddress = UserInfoBean.getInstance().getMacAddress();
        String token = BaseApplication.getInstance().getToken();

        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", userID);
        map.put("mac", macAddress);
        map.put("sn", sn);
        map.put("sid", sid);
        map.put("ocode", ocode);
        map.put("umac", uMac);
        map.put("token", token);

        // The progress dialog is opened before posting, and requestSuccess or requestFail closes
        // it.
        CustomProgress.openprogress(mContext, mContext.getString(R.string.normal_wait));
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.controlTerminal, this);
    }
}
