/*
 * Lets the user switch a camera's local recording, its automatic ("dynamic") image quality, and
 * its recording quality. The starting state comes from the DeviceInfoBean in the "camera" extra:
 * "1"/"0" status strings, plus definition "1", "2" and "3" for smooth, SD and HD. Each control
 * change posts its own request with the mac, uid, umac, sid and token. Only an OK response writes
 * the new value into the bean. Going back returns the bean as the result, so the caller sees only
 * server-confirmed changes.
 */
package com.solrinor.activity.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.ToastAlone;

import java.util.HashMap;
import java.util.Map;

public class VideoSetActivity extends BaseActivity implements RequestListener {
	
		private final String TAG = VideoSetActivity.class.getSimpleName();
		CheckBox cb_video;
		CheckBox cb_Dynamic;
		private DeviceInfoBean deviceInfoBean;
		private String sid;
    private String mac;
    private String uid;
    private String umac;
    private String token;

	RadioGroup radioGroup;
	RadioButton smRB,  sdRB, hdRB;
	View radio_LL;
	View rlDynamic;

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_video_set;
	}

	@Override
	protected boolean needsBindEventBus() {
		return false;
	}

	@Override
	protected void hasEventComming(EventCenter obj) {}

	@Override
	protected void getBundleExtras(Bundle p0) {
		deviceInfoBean = (DeviceInfoBean) p0.getSerializable("camera");
    sid = deviceInfoBean.getSid();
    mac = BaseApplication.getInstance().getMac();
    uid = BaseApplication.getInstance().getUserId_2();
    umac = BaseApplication.getInstance().getUMac();
    token = BaseApplication.getInstance().getToken();
	}

	@Override
	protected void initViewsAndEvents() {
		setTitleString(R.string.camera_video);

		// Store status "1" means recording is on. Any other value hides the quality and dynamic
		// rows.
		if(deviceInfoBean.getStoreStatus().equals("1")){
			cb_video.setChecked(true);
		}else{
			cb_video.setChecked(false);
			radio_LL.setVisibility(View.GONE);
			rlDynamic.setVisibility(View.GONE);
		}

		// With recording on, showDynamicStore "0" keeps the dynamic row hidden.
		if(!deviceInfoBean.getStoreStatus().equals("1") || deviceInfoBean.getShowDynamicStore().equals("0")){
			rlDynamic.setVisibility(View.GONE);
		}else{
			rlDynamic.setVisibility(View.VISIBLE);
		}

		// Any value other than "0" counts as automatic quality on.
		if(deviceInfoBean.getIsAutoImgQuality().equals("0")){
			cb_Dynamic.setChecked(false);
		}else{
			cb_Dynamic.setChecked(true);
		}

		// Listeners are attached only after the initial setChecked calls, so setting up the screen
		// sends no requests.
		cb_video.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				Map<String,String> params = new HashMap<String,String>();
				params.put("mac", mac);
				params.put("uid", uid);
				params.put("umac", umac);
				params.put("sid", sid);
				if (b)
				{
					params.put("status", "on");
					// The progress text is built from the on or off label plus the feature name.
					CustomProgress.openprogress(mContext, getString(R.string.on) + getString(R.string.camera_video) + "…");
				}
				else {
					params.put("status", "off");
					CustomProgress.openprogress(mContext, getString(R.string.off) + getString(R.string.camera_video) + "…");
				}
				params.put("token", token);
				ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setLocalStore, VideoSetActivity.this);
			}
		});

		cb_Dynamic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				Map<String,String> params = new HashMap<String,String>();
				params.put("mac", mac);
				params.put("uid", uid);
				params.put("umac", umac);
				params.put("sid", sid);
				if (b)
				{
					params.put("status", "on");
					CustomProgress.openprogress(mContext, getString(R.string.on) + getString(R.string.dev_info_video_dynamic) + "…");
				}
				else {
					params.put("status", "off");
					CustomProgress.openprogress(mContext, getString(R.string.off) + getString(R.string.dev_info_video_dynamic) + "…");
				}
				params.put("token", token);
				ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setStoreDynamic, VideoSetActivity.this);
			}
		});

		// A definition outside "1" to "3" leaves no quality button checked.
		if(deviceInfoBean.getDefinition().equals("1")){
			smRB.setChecked(true);
		}else if(deviceInfoBean.getDefinition().equals("2")){
			sdRB.setChecked(true);
		}else if(deviceInfoBean.getDefinition().equals("3")){
			hdRB.setChecked(true);
		}
		// Attached after the initial radio check for the same reason as the checkbox listeners, so
		// only user changes post setLocalStoreQuality.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkid) {
				Map<String,String> params = new HashMap<String,String>();
				params.put("uid", uid);
				params.put("mac", mac);
				params.put("umac", umac);
				params.put("sid", sid);
				params.put("token", token);

				// A checked id that matches none of the three buttons sends the request without a
				// quality parameter.
				if (checkid == smRB.getId()) {
					params.put("quality", "1");
				} else if (checkid == sdRB.getId()) {
					params.put("quality", "2");
				} else if (checkid == hdRB.getId()) {
					params.put("quality", "3");
				}
				CustomProgress.openprogress(mContext,getString(R.string.normal_wait));
				ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setLocalStoreQuality, VideoSetActivity.this);
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		// Only the back image button is handled here. Other clicks do nothing, since super.onClick
		// is not called.
		if (v == imgbtnBack) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("camera", deviceInfoBean);
		// The bean goes back inside the activity's own intent under "camera", carrying any values
		// updated by OK responses.
		setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
		finish();
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	public void requestSuccess(String requestPath, String headers, String body,
		Object data) {
		CustomProgress.closeprogress();
		if(requestPath.equals(HttpConstants.Paths.setLocalStore)){
			if(body.equals("OK")){
				// The response carries no state, so the checkbox's current position decides which
				// status is stored and which rows are shown.
				if (!cb_video.isChecked()) {
					radio_LL.setVisibility(View.GONE);
					rlDynamic.setVisibility(View.GONE);
					deviceInfoBean.setStoreStatus("0");
				}else{
					radio_LL.setVisibility(View.VISIBLE);
					rlDynamic.setVisibility(View.VISIBLE);
					deviceInfoBean.setStoreStatus("1");
					// The dynamic row follows the same rule as in initViewsAndEvents: it is hidden
					// while showDynamicStore is "0".
					if(deviceInfoBean.getShowDynamicStore().equals("0")){
						rlDynamic.setVisibility(View.GONE);
					}else{
						rlDynamic.setVisibility(View.VISIBLE);
					}
				}
			}
		}else if(requestPath.equals(HttpConstants.Paths.setStoreDynamic)){
			if(body.equals("OK")){
				if (!cb_Dynamic.isChecked()) {
					deviceInfoBean.setIsAutoImgQuality("0");
				}else{
					deviceInfoBean.setIsAutoImgQuality("1");
				}
			}
		}else if(requestPath.equals(HttpConstants.Paths.setLocalStoreQuality)){
			if(body.equals("OK")) {
				// The stored definition is read from the button checked now, mapping smooth, SD
				// and HD back to "1", "2" and "3".
				int resId = radioGroup.getCheckedRadioButtonId();
				if (resId == smRB.getId()) {
					deviceInfoBean.setDefinition("1");
				} else if (resId == sdRB.getId()) {
					deviceInfoBean.setDefinition("2");
				} else if (resId == hdRB.getId()) {
					deviceInfoBean.setDefinition("3");
				}
			}
		}

		// These error bodies are checked for every request path. In those cases the control keeps
		// the user's new state while the bean keeps the old value.
		if(body.equals("OFFLINE")){
			ToastAlone.showBigToast((Activity) mContext, mContext
					.getString(R.string.camera_offline));
		}else if (body.equals("ERROR")) {
			ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
		}else if (body.trim().equalsIgnoreCase("NODEV")) {
			ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_nodev));
		}
	}

	@Override
	public void requestFail(String requestPath, String headers,
		int errorCode, String errorMsg) {
		// A failed request only closes the progress dialog. The toggled control is not reverted
		// and the bean is not changed.
		CustomProgress.closeprogress();
	}
}
