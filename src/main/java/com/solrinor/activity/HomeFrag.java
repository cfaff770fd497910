/*
 * Shows the home alarm-mode screen: a HotClickView draws one of three mode images with tappable
 * areas, and the text sizes and state icon mark the chosen mode. Taps come back through mHandler
 * as CLICK_TYPE messages carrying a HotAreaBean. The handler redraws the screen for that mode and
 * sends it to the server through setMode, whose reply arrives in requestSuccess or requestFail.
 * The starting mode comes from UserInfoBean, and the codes 1 home, 2 out and 3 off are used both
 * there and in the request.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinor.BaseApplication;
import com.solrinor.activity.home.AlarmMessageActivity;
import com.solrinor.activity.home.HomeListActivity;
import com.solrinor.base.BaseFragment;
import com.solrinor.bean.HotAreaBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.FileUtils;
import com.solrinor.utils.ToastAlone;
import com.solrinor.widgets.HotClickView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class HomeFrag extends BaseFragment implements RequestListener {

  /**
   * These are package-private so HomeFrag_ViewBinding can assign them, and they are null after its
   * unbind.
   */
  HotClickView mHotView;
  ImageView img_home_state_home;
  TextView tv_out;
  TextView tv_home;
  TextView tv_off;
  ImageView img_setup;
  ImageView img_alarm;

  /**
   * Passed to HotClickView.setHandler and matched against msg.what in mHandler.
   */
  private static final int CLICK_TYPE = 1;
  private final String TAG = HomeFrag.class.getSimpleName();

  @Override
  protected int getContentViewLayoutID() {
    return R.layout.frag_home;
  }

  @Override
  protected int getLayout() {
    return R.layout.frag_home;
  }

  @Override
  protected boolean needsBindEventBus() {
    return true;
  }

  @Override
  protected void initViewsAndEvents() {

    // Draws the home image first, and the mode check below may redraw it.
    initFloor_data("home_home");

    img_setup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        readyGo(HomeListActivity.class);
      }
    });

    img_alarm.setVisibility(View.GONE);
    img_alarm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        readyGo(AlarmMessageActivity.class);
      }
    });

    // An empty or unknown mode leaves the home image from above with the layout's own text sizes.
    String mode = UserInfoBean.getInstance().getMode();
    if (!TextUtils.isEmpty(mode)){
      if (mode.equals("1")){
        alarmModeHome();
      }else if (mode.equals("2")){
        alarmModeOut();
      }else if (mode.equals("3")){
        alarmModeOff();
      }
    }
  }

  @Override
  protected View getLoadingTargetView() {
    return null;
  }

  protected Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Taps that arrive while the host activity is finishing are dropped.
      if (getActivity().isFinishing()) {
        return;
      }

      switch (msg.what) {
        case CLICK_TYPE: {
          HotAreaBean selectItem = (HotAreaBean) msg.obj;
          String code = selectItem.getCode();
          // Area codes map to server modes off 3, out 2 and home 1, and any other code does
          // nothing. The screen switches before the server replies, and a failed request only
          // shows a toast.
          if (code.equals("off")){
            alarmModeOff();
            setMode(3);
          }else if (code.equals("out")){
            alarmModeOut();
            setMode(2);
          }else if (code.equals("home")){
            alarmModeHome();
            setMode(1);
          }
          break ;
        }
        default:
          break ;
      }
    }
  };

  /**
   * Opens the PNG named by xml_img plus alarm.xml from assets. Any exception is only printed, and
   * both streams are closed in finally.
   */
  protected void initFloor_data(String xml_img) {
    InputStream istr_small = null;
    InputStream istr_pop = null;
    try {
      istr_small = getResources().getAssets().open(xml_img+".png");
      istr_pop = getResources().getAssets().open("alarm.xml");
      mHotView.setImageBitmap(istr_pop, istr_small, (short) 2);
      // The handler is registered again on every redraw.
      mHotView.setHandler(mHandler, CLICK_TYPE);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      FileUtils.closeInputStream(istr_small);
      FileUtils.closeInputStream(istr_pop);
    }
  }


  /**
   * The selected mode's label is set to size 18 and the other two to 14.
   */
  private void alarmModeHome(){
    initFloor_data("home_home");
    img_home_state_home.setImageResource(R.mipmap.home_state_home);
    tv_out.setTextSize(14);
    tv_home.setTextSize(18);
    tv_off.setTextSize(14);
  }
  private void alarmModeOut(){
    initFloor_data("home_out");
    img_home_state_home.setImageResource(R.mipmap.home_state_out);
    tv_out.setTextSize(18);
    tv_home.setTextSize(14);
    tv_off.setTextSize(14);
  }
  private void alarmModeOff(){
    initFloor_data("home_off");
    img_home_state_home.setImageResource(R.mipmap.home_state_off);
    tv_out.setTextSize(14);
    tv_home.setTextSize(14);
    tv_off.setTextSize(18);
  }

  /**
   * Opens a progress dialog that requestSuccess or requestFail closes. Posts uid, token and the
   * mode as a decimal string, so setMode(2) sends mode=2.
   */
  private void setMode(int num){
    CustomProgress.openprogress(mContext,getString(R.string.normal_wait));
    Map<String, String> params = new HashMap<String, String>();
    String userId = BaseApplication.getInstance().getUserId_2();
    String token = BaseApplication.getInstance().getToken();
    params.put("uid", userId);
    params.put("mode", ""+num);
    params.put("token", token);
    // Replies come back to this fragment's RequestListener methods, and requestSuccess tells them
    // apart by the setMode path.
    ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setMode, HomeFrag.this);

  }

  @Override
  public void requestSuccess(String url, String jid, String response, Object extendData) {
    // Every success closes the dialog, and the mode display was already changed when the tap was
    // handled.
    CustomProgress.closeprogress();
    if (HttpConstants.Paths.setMode.equals(url)) {
      if (response.equals("OK")){

      }
    }
  }

  @Override
  public void requestFail(String url, String jid, int code, String message) {
    CustomProgress.closeprogress();
    // Concatenating with an empty string turns a null message into the text null.
    ToastAlone.showBigToast((Activity) mContext, ""+message);
  }

  @Override
  protected void hasEventComming(EventCenter eventCenter) {
  }

  @Override
  protected void onUserVisible() {

  }

  @Override
  protected void onFirstUserVisible() {

  }

  @Override
  protected void onUserInvisible() {

  }
}
