/*
 * Lets the user view and change a camera's speaker and microphone volume on a three-level scale.
 * The device record comes from the launching intent's extras, and the session values come from the
 * application singleton. When the views are set up, each volume row is shown only if the device's
 * matching flag is "1", and it is labelled from the stored level. Tapping a row opens a level
 * picker; confirming posts the chosen level to the server, and only an "OK" reply writes it back
 * into the record and relabels the row. Back returns the record to the caller.
 */
package com.solrinor.activity.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.ToastAlone;

import java.util.HashMap;
import java.util.Map;

public class VolumeSetActivity extends BaseActivity {
    /**
     * Passed as the request tag on every volume request.
     */
    String TAG = VolumeSetActivity.class.getSimpleName();
    /**
     * sid is taken from the device record and the others from the application singleton, once in
     * getBundleExtras; every volume request sends all five, so later changes in the singleton are
     * not seen by this screen.
     */
    String sid, uid, mac, umac, token;
    /**
     * Set to this activity and cast back to Activity for requests and toasts.
     */
    Context mContext;
    @BindView(R.id.soundTip_tv)
    TextView soundTip_tv;

    @BindView(R.id.rlSound)
    View rlSound;

    @BindView(R.id.tv_sound_value)
    TextView tv_sound_value;
    @BindView(R.id.mic_tip_tv)
    TextView mic_tip_tv;

    @BindView(R.id.rlMic)
    View rlMic;

    @BindView(R.id.tv_mic_value)
    TextView tv_mic_value;
    /**
     * The record read from the "camera" extra; successful requests update its volume fields, and
     * back returns this same object.
     */
    DeviceInfoBean deviceInfoBean;

    private int index;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_volume_set;
    }

    /**
     * The extras must carry a serializable DeviceInfoBean under "camera", since its sid is read
     * straight away; the fields filled here are used by initViewsAndEvents and the request
     * callbacks, so this must run before them.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        mContext = this;

        deviceInfoBean = (DeviceInfoBean) extras.getSerializable("camera");
        sid = deviceInfoBean.getSid();
        mac = BaseApplication.getInstance().getMac();
        uid = BaseApplication.getInstance().getUserId_2();
        umac = BaseApplication.getInstance().getUMac();
        token = BaseApplication.getInstance().getToken();
        index = extras.getInt("index");
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(getString(R.string.set_volume));// 设置音量
        // Only the flag value "1" shows the speaker tip and row; any other value hides both. Level
        // "1" maps to low, "2" to medium and "3" to high; a null level shows medium; any other
        // non-null value leaves the label text as it was.
        if (deviceInfoBean != null && deviceInfoBean.getShowSetVolume().equals("1")) {
            soundTip_tv.setVisibility(View.VISIBLE);
            rlSound.setVisibility(View.VISIBLE);
            if (deviceInfoBean.getVolume() != null) {
                if (deviceInfoBean.getVolume().equals("1")) {
                    tv_sound_value.setText(getString(R.string.low));// 低
                } else if (deviceInfoBean.getVolume().equals("2")) {
                    tv_sound_value.setText(getString(R.string.medium));// 中
                } else if (deviceInfoBean.getVolume().equals("3")) {
                    tv_sound_value.setText(getString(R.string.high));// 高
                }
            } else {
                tv_sound_value.setText(getString(R.string.medium));// 中
            }
        } else {
            soundTip_tv.setVisibility(View.GONE);
            rlSound.setVisibility(View.GONE);
        }
        // Same rule for the microphone section: it is shown only when its flag is "1", and the
        // label follows the same level-to-text mapping.
        if (deviceInfoBean != null && deviceInfoBean.getShowMicVolume().equals("1")) {
            mic_tip_tv.setVisibility(View.VISIBLE);// 麦克风音量
            rlMic.setVisibility(View.VISIBLE);
            if (deviceInfoBean.getMicVolume() != null) {
                if (deviceInfoBean.getMicVolume().equals("1")) {
                    tv_mic_value.setText(getString(R.string.low));// 低
                } else if (deviceInfoBean.getMicVolume().equals("2")) {
                    tv_mic_value.setText(getString(R.string.medium));// 中
                } else if (deviceInfoBean.getMicVolume().equals("3")) {
                    tv_mic_value.setText(getString(R.string.high));// 高
                }
            } else {
                tv_mic_value.setText(getString(R.string.medium));// 中
            }
        } else {
            mic_tip_tv.setVisibility(View.GONE);
            rlMic.setVisibility(View.GONE);
        }


        // The picker preselects the stored level, or "2" when none is stored, which matches the
        // medium label shown for a null level.
        rlSound.setOnClickListener(view -> {
            MyDialog.dialogAlarmGrade(mContext, getString(R.string.speaker_volume), getString(R.string.low), getString(R.string.medium), getString(R.string.high),
                    deviceInfoBean.getVolume() == null ? "2" : deviceInfoBean.getVolume(),
                    getString(R.string.ok), new MyDialog.DialogFlipstatListener() {

                        // type is the level chosen in the picker and is sent as the status string;
                        // for example, type 3 is sent as "3".
                        @Override
                        public void rightOnclick(int type) {
                            Map<String, String> parameterMap = new HashMap<String, String>();
                            parameterMap.put("uid", uid);
                            parameterMap.put("mac", mac);
                            parameterMap.put("sid", sid);
                            parameterMap.put("status", "" + type);
                            parameterMap.put("umac", umac);
                            parameterMap.put("token", token);

                            // The progress dialog is opened before the request and closed in both
                            // the success and failure callbacks, so every completed request
                            // dismisses it.
                            CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                            ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, parameterMap,
                                    HttpConstants.Paths.setSpeakerVolume, new RequestListener() {
                                        @Override
                                        public void requestSuccess(String url, String tag,String requestResult, Object object) {
                                            CustomProgress.closeprogress();
                                            //结果成功
                                            String result = requestResult;

                                            // Replies are matched exactly for "OK", "OFFLINE" and
                                            // "ERROR", and "NODEV" is matched after trimming and
                                            // ignoring case. Any other reply closes the progress
                                            // dialog without a message or any change to the
                                            // record.
                                            if (result.equals("OK")) {
                                                // The record changes only on "OK", so the result
                                                // returned on back holds only levels the server
                                                // accepted; for example, type 1 is stored as "1" and
                                                // the label shows low.
                                                deviceInfoBean.setVolume("" + type); // 扬声器音量
                                                if (deviceInfoBean.getVolume().equals("1")) {
                                                    tv_sound_value.setText(R.string.low);// 低
                                                } else if (deviceInfoBean.getVolume().equals("2")) {
                                                    tv_sound_value.setText(R.string.medium);// 中
                                                } else if (deviceInfoBean.getVolume().equals("3")) {
                                                    tv_sound_value.setText(R.string.high);// 高
                                                }
                                            } else if (result.equals("OFFLINE")) {
                                                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_offline));
                                            } else if (result.equals("ERROR")) {
                                                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
                                            } else if (result.trim().equalsIgnoreCase("NODEV")) {
                                                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_nodev));
                                            }

                                        }

                                        // On failure only the progress dialog is closed; the
                                        // stored level and the label keep their previous values.
                                        @Override
                                        public void requestFail(String url, String tag,int type, String result) {
                                            CustomProgress.closeprogress();
                                        }
                                    });


                        }

                        @Override
                        public void dismiss() {
                        }
                    });
        });
        // Mirrors the speaker row, but reads and writes the microphone level and posts to the
        // microphone path with the same parameters.
        rlMic.setOnClickListener(view -> {
            MyDialog.dialogAlarmGrade(mContext, getString(R.string.mic_volume), getString(R.string.low), getString(R.string.medium), getString(R.string.high),
                    deviceInfoBean.getMicVolume() == null ? "2" : deviceInfoBean.getMicVolume(),
                    getString(R.string.ok), new MyDialog.DialogFlipstatListener() {
                        @Override
                        public void rightOnclick(int type) {
                            Map<String, String> parameterMap = new HashMap<String, String>();
                            parameterMap.put("uid", uid);
                            parameterMap.put("mac", mac);
                            parameterMap.put("sid", sid);
                            parameterMap.put("status", "" + type);
                            parameterMap.put("umac", umac);
                            parameterMap.put("token", token);
                            CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                            ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, parameterMap,
                                    HttpConstants.Paths.setMicVolume, new RequestListener() {
                                        @Override
                                        public void requestSuccess(String url, String tag,String requestResult, Object object) {
                                            CustomProgress.closeprogress();
                                            //结果成功
                                            String result = requestResult;
                                            // Same reply handling as the speaker request; only
                                            // "OK" stores the new microphone level and relabels
                                            // the row.
                                            if (result.equals("OK")) {
                                                deviceInfoBean.setMicVolume("" + type);// 麦克风音量
                                                if (deviceInfoBean.getMicVolume().equals("1")) {
                                                    tv_mic_value.setText(R.string.low);// 低
                                                } else if (deviceInfoBean.getMicVolume().equals("2")) {
                                                    tv_mic_value.setText(R.string.medium);// 中
                                                } else if (deviceInfoBean.getMicVolume().equals("3")) {
                                                    tv_mic_value.setText(R.string.high);// 高
                                                }
                                            } else if (result.equals("OFFLINE")) {
                                                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_offline));
                                            } else if (result.equals("ERROR")) {
                                                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
                                            } else if (result.trim().equalsIgnoreCase("NODEV")) {
                                                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_nodev));
                                            }
                                        }

                                        @Override
                                        public void requestFail(String url, String tag,int type, String result) {
                                            CustomProgress.closeprogress();
                                        }
                                    });
                        }

                        @Override
                        public void dismiss() {

                        }
                    });
        });
    }

    /**
     * Puts the record back under the same "camera" key on the launching intent and always returns
     * RESULT_OK, even if no level changed, so the caller can pick up the updated levels.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("camera", deviceInfoBean);
        setResult(RESULT_OK, getIntent().putExtras(bundle));
        finish();
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

}
