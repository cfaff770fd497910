/*
 * Shows the users bound to one camera, taken from the "camera" extra, as a list whose final row is
 * an add entry. Tapping that row, or the right-hand title text, opens a name dialog that posts an
 * addUser request carrying the uid, sid, mac and token gathered in getBundleExtras. A successful
 * response replaces the user list from the JSON in its headers, and initDatas rebuilds the rows
 * and adapter. The progress dialog opened before each request is closed in either callback.
 */
package com.solrinor.activity.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.adapter.DeletableAdapter;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.BindUserInfoBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.ToastAlone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UserAccountActivity extends BaseActivity implements RequestListener {

  TextView tvRight, tv_name;
  private final String TAG = UserAccountActivity.class.getSimpleName();
  private View btnBack;
  private ArrayList<String> text;
  private ListView list_view;
  private DeletableAdapter adapter;
  private SolrinorJsonBean solrinorJsonBean;
  private List<BindUserInfoBean> bindUserInfoBeanList;
  private String sid;
  private String mac;
  private String name;
  private String uid;
  private String umac;
  private String token;

  @Override
  protected int getContentViewLayoutID() {
    return R.layout.activity_user_account;
  }

  @Override
  protected boolean needsBindEventBus() {
    return false;
  }

  @Override
  protected void hasEventComming(EventCenter obj) {

  }

  @Override
  protected void getBundleExtras(Bundle p0) {
    // Expects a "camera" extra holding an SolrinorJsonBean. Its user list seeds the rows.
    solrinorJsonBean = (SolrinorJsonBean) p0.getSerializable("camera");
    // The user list read here is what getData turns into rows, so initViewsAndEvents depends on
    // this having run first.
    bindUserInfoBeanList = solrinorJsonBean.getUserList();
    sid = p0.getString("sid");
    name = p0.getString("name");

    mac = BaseApplication.getInstance().getMac();
    uid = BaseApplication.getInstance().getUserId_2();
    umac = BaseApplication.getInstance().getUMac();
    token = BaseApplication.getInstance().getToken();
  }

  @Override
  protected void initViewsAndEvents() {
    setTitleString(R.string.user_list_title);
    tvRight.setText(R.string.add);
    tvRight.setOnClickListener(this);
    tvRight.setVisibility(View.GONE);
    // The name extra is put into the user_list_tip format string above the list.
    tv_name.setText(String.format(getResources().getString(R.string.user_list_tip), name));
    initDatas();
  }

  private void initDatas() {
    // getData builds a new row list, adapter and list reference each time, so calling initDatas
    // again after an add shows the refreshed users.
    getData();

    list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                              long arg3) {
        // the last row is the "add" entry
        if (arg2 == list_view.getCount() - 1) {
          addUserDialog();
        }
      }
    });

    adapter.notifyDataSetChanged();
    // Attaches the adapter just built by getData, replacing any earlier one.
    list_view.setAdapter(adapter);
  }

  private void addUserDialog(){
    MyDialog.dialog2BtnEdit(mContext, getString(R.string.add), getString(R.string.login_name_hint), "",
        getString(R.string.cancel), getString(R.string.add), new MyDialog.Dialog2EditListener() {
          @Override
          public void rightOnclick(EditText e2, Dialog dialog) {
            Map<String,String> params = new HashMap<String,String>();
            String name = e2.getText().toString().trim();
            // A blank or whitespace-only name sends no request.
            if(name.equals("") ) return;
            params.put("uid", uid);
            params.put("name", name);
            params.put("sid", sid);
            params.put("mac", mac);
            params.put("token", token);
            // This progress dialog is closed in requestSuccess or requestFail once the addUser
            // call answers.
            CustomProgress.openprogress(mContext,getString(R.string.normal_wait));
            ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.addUser, UserAccountActivity.this);
          }

          @Override
          public void leftOnclick() {

          }

          @Override
          public void dismiss() {

          }
        });
  }

  @Override
  protected View getLoadingTargetView() {
    return null;
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    if (v == tvRight) {
     // tvRight is set to GONE in initViewsAndEvents, so this path only runs if something makes it
     // visible again.
     addUserDialog();
    }
  }

  private List<String> getData() {
    text = new ArrayList<String>();

    // A null user list still yields one row, the add entry.
    if (bindUserInfoBeanList != null) {
      for (int i = 0; i < bindUserInfoBeanList.size(); i++) {
        String uid = bindUserInfoBeanList.get(i).getUid();
        // Admin entries are skipped. For users A (isAdmin 1), B (0) and C (2), the rows are B, C
        // and then the add entry, so the add row sits at index 2.
        if (bindUserInfoBeanList.get(i).getIsAdmin() != 1) {
          text.add(uid);
        }
      }
    }

    text.add(getString(R.string.add));
    // list_view is not one of the bound fields. It is looked up here, so it stays null until
    // getData runs.
    list_view = (ListView) findViewById(R.id.userListView);
    adapter = new DeletableAdapter(this, text, sid);

    return text;
  }

  /**
   * Waits 300 ms on a Timer thread, then shows the soft keyboard for status "open" and hides it
   * for any other status.
   */
  public void KeyBoard(final EditText txtSearchKey, final String status){
    Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        InputMethodManager inputManager = (InputMethodManager)
            txtSearchKey.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(status.equals("open"))
          inputManager.showSoftInput(txtSearchKey, 1);
        else
          inputManager.hideSoftInputFromWindow(txtSearchKey.getWindowToken(),0);
      }
    },300);
}

  @Override
  public void requestSuccess(String requestPath, String headers, String body,
                             Object data) {
    CustomProgress.closeprogress();
    if(requestPath.equals(HttpConstants.Paths.addUser)){
      if(body.equals("OK")){
        // On OK the headers hold a SolrinorJsonBean JSON. Only its user list is kept, and
        // initDatas redraws the list from it.
        bindUserInfoBeanList = JSON.parseObject(headers, SolrinorJsonBean.class).getUserList();
        initDatas();
      }else if(body.equals("OUTMAX")){
        ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.user_list_add_limit));
      }else if(body.equals("REPEAT")){
        ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.user_list_add_repeat));
      }else if(body.equals("NOUSER")){
        ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.user_list_nonentity));
      }
    }
    // ERROR is checked for any request path, not just addUser.
    if (body.equals("ERROR")) {
      ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
    }
  }

  @Override
  public void requestFail(String requestPath, String headers,
                          int errorCode, String errorMsg) {
    CustomProgress.closeprogress();
    // Prefixing "" turns a null errorMsg into the text "null" instead of passing null to the
    // toast.
    ToastAlone.showBigToast((Activity) mContext, "" + errorMsg);
  }
}
