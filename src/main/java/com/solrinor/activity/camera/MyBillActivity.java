/*
 * Shows the order list of one device's SIM plan. getSimCombo posts the device sid with user values
 * and stored key parts, and the reply fills a RecyclerView through MyBillAdapter. The answer nests
 * JSON as strings: devBean holds simInfoBean, which holds orderList, and each level is parsed
 * again. If any level is missing, the list is left as it was.
 */
package com.solrinor.activity.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.adapter.MyBillAdapter;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.MyBillBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.constants.SpConstants;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBillActivity extends BaseActivity {
    /**
     * Set only in getBundleExtras and cast to Activity for the request, so it must be assigned
     * before getSimCombo runs.
     */
    private Context mContext;
    private String TAG = MyBillActivity.class.getSimpleName();
    private String uid, mac, token, sid;
    private RecyclerView recyclerView;
    /**
     * Starts empty when handed to the adapter; results arrive through refresh.
     */
    private List<MyBillBean> myBillBeanList = new ArrayList<>();
    private MyBillAdapter myBillAdapter;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // The sid comes from the caller's extras, not from a device bean.
        sid = extras.getString("sid");
        mac = BaseApplication.getInstance().getMac();
        uid = BaseApplication.getInstance().getUserId_2();
        token = BaseApplication.getInstance().getToken();

        mContext = this;
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(getString(R.string.my_bill));
        recyclerView = (RecyclerView) findViewById(R.id.combo_details_recyclerView);
        myBillAdapter = new MyBillAdapter(myBillBeanList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(myBillAdapter);
        getSimCombo();
    }

    private void getSimCombo() {
        // Both key parts are read from shared preferences on each call and sent as stored, under
        // "exp" and "mod".
        String localPub = SpUtil.getShareData(SpConstants.expLocalPub);// 本地公钥
        String mod = SpUtil.getShareData("modLocalPub");// 本地公钥
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", sid);
        params.put("uid", uid);
        params.put("mac", mac);
        params.put("mod", mod);
        params.put("pcode", ConfigInfo.pcode);
        params.put("exp", localPub);
        params.put("token", token);
        // The dialog is closed in both callbacks; on success, the close runs on the UI thread.
        CustomProgress.openprogress(mContext, "");
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.getSimCombo, new RequestListener() {
            @Override
            public void requestSuccess(String url, final String jsonBody, String error_code, Object object) {
                // Parsing and the adapter update run on the UI thread, where RecyclerView changes
                // must be made.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomProgress.closeprogress();
                        // The error code is not checked; only the body decides what is shown.
                        JSONObject jsonObject = JSON.parseObject(jsonBody);
                        if (jsonObject == null) {
                            return;
                        }
                        // devBean arrives as a string and is parsed again, as are the two levels
                        // below it.
                        String devBean = jsonObject.getString("devBean");
                        JSONObject devObject = JSON.parseObject(devBean);
                        if (devObject == null) {
                            return;
                        }
                        String simBean = devObject.getString("simInfoBean");
                        JSONObject simObject = JSON.parseObject(simBean);
                        if (simObject == null) {
                            return;
                        }
                        String orderList = simObject.getString("orderList");
                        // Each item of the orderList array becomes a MyBillBean; a missing array
                        // gives null and leaves the list unchanged.
                        List<MyBillBean> resultNotAccept = JSON.parseArray(orderList, MyBillBean.class);
                        if (resultNotAccept == null) {
                            return;
                        }
                        myBillAdapter.refresh(resultNotAccept);
                    }
                });
            }

            @Override
            public void requestFail(String url, String requestTag, int errorCode, String error_msg) {
                // Failure only closes the dialog, leaving the list empty or as it was last loaded.
                CustomProgress.closeprogress();
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_my_bill;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }
}
