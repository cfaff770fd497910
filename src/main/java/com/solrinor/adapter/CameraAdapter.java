/*
 * Renders one row per camera device with its name, an offline marker, and either a lock icon or a
 * snapshot, and wires two buttons per row. The settings button opens camera settings through the
 * fragment for a result. The video button posts a playback request for that device with the
 * adapter itself as the request listener. It remembers the tapped device and position so that
 * requestSuccess can open a date picker from the returned day list and then launch playback for
 * that device. A progress indicator is opened before the request and closed in both callbacks.
 */
package com.solrinor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.CameraFrag;
import com.solrinor.activity.R;
import com.solrinor.activity.camera.CameraSettingsActivity;
import com.solrinor.activity.camera.PlayBackVideoActivity;
import com.solrinor.base.MyBaseAdapter;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.NativeDeviceImageLoader;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.TLog;
import com.solrinor.utils.ToastAlone;
import com.solrinor.widgets.WheelView.WheelMain;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 摄像头adapter
 *
 */
public class CameraAdapter extends MyBaseAdapter<DeviceInfoBean> implements RequestListener {

    /**
     * Row layout, defaulting to the large item; setLayoutResource affects only rows inflated
     * afterwards, because recycled rows keep the layout they were inflated with.
     */
    private int mResource = R.layout.item_camera_list_big;
    private Context mContext;
    private final String TAG = CameraAdapter.class.getSimpleName();
    /**
     * Set only by the constructor that takes a CameraFrag; the isDemo constructor leaves it null.
     */
    CameraFrag cameraFrag;
    /**
     * When true, each row hides its button_ll group.
     */
    private boolean isDemo = false;
    private ListView listView;

    /**
     * Position of the row whose video button was tapped last; together with deviceInfoBeanVideo it
     * carries the request's target into requestSuccess, so a second tap before the response
     * replaces both.
     */
    private int currentIndex = 0;

    DeviceInfoBean deviceInfoBeanVideo;

    public CameraAdapter(Context context, CameraFrag cameraFrag, ListView listView) {
        super(context);
        this.mContext = context;
        this.cameraFrag = cameraFrag;
        this.listView = listView;
    }

    public CameraAdapter(Context context, boolean isDemo, ListView listView) {
        super(context);
        this.mContext = context;
        this.isDemo = isDemo;
        this.listView = listView;
    }

    public void setLayoutResource(int resource) {
        mResource = resource;
    }

    @Override
    public View createView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Holder pattern: views are looked up once per inflated row and kept in its tag, and
        // recycled rows reuse that holder.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(mResource, null);
            holder = new ViewHolder();
            holder.mImageView = (ImageView) ButterKnife.findById(convertView, R.id.img);
            holder.mButtonVideo = ButterKnife.findById(convertView, R.id.home_list_video_btn);
            holder.mButtonSettings = ButterKnife.findById(convertView, R.id.home_list_settings_btn);
            holder.deviceName = (TextView) ButterKnife.findById(convertView, R.id.deviceName);
            holder.mImageViewOffline = (ImageView) ButterKnife.findById(convertView, R.id.offline_img);
            holder.button_ll = ButterKnife.findById(convertView, R.id.button_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceInfoBean infoBean = getItem(position);
        String SID = getItem(position).getSid();
        // Snapshot path per device, e.g. SID "A1" gives IMGPATH + "A1.jpg"; it is also stored as
        // the image view's tag.
        String imagePath = ConfigInfo.IMGPATH + SID + ".jpg";

        // The status is turned into text for the comparison: 1 or 2 hides the offline marker, and
        // any other value shows it.
        String state = infoBean.getStatus() + "";
        holder.mImageView.setTag(imagePath);
        holder.deviceName.setText(infoBean.getName());
        if (isDemo) {
            holder.button_ll.setVisibility(View.GONE);
        }
        if (state.equals("1") || state.equals("2")) {
            holder.mImageViewOffline.setVisibility(View.INVISIBLE);
        } else {
            holder.mImageViewOffline.setVisibility(View.VISIBLE);
        }
        holder.mButtonVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int init = getItem(position).getInit();
                String lock = getItem(position).getLock();
                // A device with init 0 and lock "1" gets only an informational dialog and no
                // request is sent.
                if (init == 0 && "1".equals(lock)) {
                    MyDialog.dialog1Btn(mContext, mContext.getString(R.string.dev_list_live_limit), mContext.getString(R.string.ok), new MyDialog.Dialog1Listener() {

                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void centerOnclick() {
                            dismiss();
                        }
                    });
                    return;
                }

                Map<String, String> params = new HashMap<String, String>();
                String sharedUid = SpUtil.getShareData("USER_id");
                String sharedMac = BaseApplication.getInstance().getMac();
                // umac is the user id followed by the MAC, e.g. uid "42" and mac "AB:CD" give
                // "42AB:CD".
                String sharedUMac = sharedUid + sharedMac;
                String sharedSid = getItem(position).getSid();
                String token = SpUtil.getShareData("token");
                currentIndex = position;
                params.put("uid", sharedUid);
                params.put("umac", sharedUMac);
                params.put("mac", sharedMac);
                params.put("sid", sharedSid);
                params.put("token", token);
                deviceInfoBeanVideo = getItem(position);
                CustomProgress.openprogress(mContext, mContext.getString(R.string.normal_wait));
                // The context is cast to Activity here and in the toasts, so the adapter must be
                // built with an Activity context.
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.playBack, CameraAdapter.this);

            }
        });
        holder.mButtonSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceInfoBean infoBean = getItem(position);
                Bundle bd = new Bundle();
                bd.putSerializable("camera", infoBean);
                // Passes the serialized device and its row position; request code 0 routes the
                // result back to cameraFrag.
                bd.putInt("index", position);
                Intent intent = new Intent();
                intent.setClass(mContext, CameraSettingsActivity.class);
                intent.putExtras(bd);
                cameraFrag.startActivityForResult(intent, 0);
            }
        });

        String lock = getItem(position).getLock();
        // A locked device shows only the lock icon, and no snapshot is loaded.
        if (null != lock && lock.equals("1")) {
            holder.mImageView.setImageResource(R.mipmap.video_lock);
        } else {
            // The callback finds its target by tag within listView, so nothing is updated if no
            // visible view carries that tag any more.
            final Bitmap dm = NativeDeviceImageLoader.getInstance().loadNativeImage(SID, "", new NativeDeviceImageLoader.NativeImageCallBack() {
                @Override
                public void onImageLoader(Bitmap bitmap, String tag) {
                    ImageView img_tmp = (ImageView) listView.findViewWithTag(tag);
                    if (bitmap != null && img_tmp != null) {
                        img_tmp.setImageBitmap(bitmap);
                    }
                }
            });
            // A returned bitmap is shown only while the view's tag still equals this device's
            // path; otherwise the default video_icon is shown.
            if (dm != null && holder.mImageView.getTag() != null && holder.mImageView.getTag().equals(imagePath)) {
                holder.mImageView.setImageBitmap(dm);
            } else {
                holder.mImageView.setImageResource(R.mipmap.video_icon);
            }
        }

        return convertView;
    }

    public class ViewHolder {
        private ImageView mImageView;
        private View mButtonVideo;
        private View mButtonSettings;
        private TextView deviceName;
        private ImageView mImageViewOffline;
        private View button_ll;
    }

    @Override
    public void requestSuccess(String reqCode, String strRst, String retCode, Object obj) {
        CustomProgress.closeprogress();
        try {
            // The body is parsed as JSON first, so a non-JSON body throws, is only printed, and
            // skips every branch below.
            JSONObject obj_tmp = new JSONObject(strRst);
            // Only playBack responses are handled here; for other request codes this method only
            // closes the progress indicator.
            if (reqCode.equals(HttpConstants.Paths.playBack)) {
                TLog.e("视频回放返回数据->" + strRst);
                // OK opens the date picker; NOSDCARD, NOLIST, OFFLINE and ERROR each show a toast,
                // and any other code shows nothing.
                if (retCode.equals("OK")) {
                    SolrinorJsonBean bean = JSON.parseObject(strRst, SolrinorJsonBean.class);
                    SolrinorJsonBean.Date_time_Entity ds = bean.getPlayBack();
                    // The returned day list string is passed to the time picker dialog.
                    String dateStr = ds.getVideoDaylist();

                    MyDialog.dialog2BtnTimePicker(mContext, dateStr, mContext.getString(R.string.select_time), mContext.getString(R.string.cancel), mContext.getString(R.string.ok), new MyDialog.Dialog2TimePickerListener() {

                        @Override
                        public void rightOnclick(WheelMain wheelMain) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, PlayBackVideoActivity.class);
                            Bundle bd = new Bundle();
                            String date = wheelMain.getTime();
                            String sid = deviceInfoBeanVideo.getSid();
                            String name = deviceInfoBeanVideo.getName();
                            String lock = deviceInfoBeanVideo.getLock();
                            String lockPsd = deviceInfoBeanVideo.getLockPsd();
                            String version = deviceInfoBeanVideo.getVersion();
                            // The chosen date and device data are also stored in the UserInfoBean
                            // singleton, besides being put in the extras.
                            UserInfoBean.getInstance().setDevSid(sid);
                            UserInfoBean.getInstance().setVersion(version);
                            UserInfoBean.getInstance().setPlayBackDate(date);
                            bd.putString("sid", sid);
                            bd.putString("name", name);
                            // position and itemIndex both carry currentIndex, and itemTop is
                            // always 0.
                            bd.putInt("position", currentIndex);
                            bd.putInt("itemIndex", currentIndex);
                            bd.putInt("itemTop", 0);
                            bd.putString("lock", lock);
                            bd.putString("lockPsd", lockPsd);
                            intent.putExtras(bd);
                            cameraFrag.startActivityForResult(intent, 0);
                        }

                        @Override
                        public void leftOnclick() {

                        }

                        @Override
                        public void dismiss() {

                        }
                    });

                } else if (retCode.equals("NOSDCARD")) {//没有SD卡
                    ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.dev_list_video_no_sd_card));
                } else if (retCode.equals("NOLIST")) {//没有视频
                    ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.dev_list_video_no_list));
                } else if (retCode.equals("OFFLINE")) {//设备离线
                    ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_offline));
                } else if (retCode.equals("ERROR")) {//其他错误
                    ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestFail(String reqCode, String strUrl, int code, String strDescription) {
        CustomProgress.closeprogress();
        // The string concatenation turns a null description into the text "null" instead of
        // failing.
        ToastAlone.showBigToast((Activity) mContext, "" + strDescription);
    }

}
