/*
 * Lets a user answer one of two security questions during password recovery and, on success, moves
 * on to the reset-password screen. Question ids and the uid/code pair arrive as extras.
 * initViewsAndEvents turns the ids into display strings in list_1, the dialog opened from
 * rlMoreQuestion switches qID between them, and the reset button posts the answer with an
 * HMAC-SHA1 token. requestSuccess acts on the server status, and onActivityResult closes this
 * screen when the reset screen reports RESULT_OK.
 */
package com.solrinor.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.SHA1Util;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;
import com.solrinor.utils.ViewDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 说明 : 填写密保问题
 */
public class AuthCodeActivity extends BaseActivity implements RequestListener {

    /**
     * These views are filled in by AuthCodeActivity_ViewBinding by id and set back to null by its
     * unbind.
     */
    Button btnResetPass;
    EditText edtAnswer;
    View rlMoreQuestion;
    TextView tvQuestion;
    private final String TAG = AuthCodeActivity.class.getSimpleName();
    /**
     * Question texts shown in the chooser dialog; index 0 comes from quesID_1 and index 1 from
     * quesID_2 when both ids are recognised.
     */
    private ArrayList<String> list_1 = new ArrayList<>();
    /**
     * qID is the id sent with the answer; it starts as quesID_1 and follows the dialog choice.
     */
    private String quesID_1, quesID_2, qID;
    private String uid,code;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Both id extras must be present, since initViewsAndEvents calls equals on them; uid and
        // code are sent back to the server unchanged.
        quesID_1 = extras.getString("id_1");
        quesID_2 = extras.getString("id_2");
        qID = quesID_1;
        uid = extras.getString("uid");
        code = extras.getString("code");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_auth_code;
    }

    @Override
    protected void initViewsAndEvents() {
        BaseAppManager.getInstance().addActivity(this);
        setTitleString(getString(R.string.psd_question_check_question));

        btnResetPass.setOnClickListener(this);
        // The button starts unclickable, and CustomTextWatcher passes its state to
        // ViewDataUtils.setButtonClickableStyle as the answer changes.
        btnResetPass.setClickable(false);
        rlMoreQuestion.setOnClickListener(this);
        edtAnswer.addTextChangedListener(new CustomTextWatcher(edtAnswer));
        // Ids "1" to "6" pick from the first question set and also set the text shown at start; an
        // unmatched id adds nothing and leaves tvQuestion unchanged.
        if (quesID_1.equals("1")){
            list_1.add(getString(R.string.psd_question_1_1));
            tvQuestion.setText(getString(R.string.psd_question_1_1));
        }else if(quesID_1.equals("2")){
            list_1.add(getString(R.string.psd_question_1_2));
            tvQuestion.setText(getString(R.string.psd_question_1_2));
        }else if(quesID_1.equals("3")){
            list_1.add(getString(R.string.psd_question_1_3));
            tvQuestion.setText(getString(R.string.psd_question_1_3));
        }else if(quesID_1.equals("4")){
            list_1.add(getString(R.string.psd_question_1_4));
            tvQuestion.setText(getString(R.string.psd_question_1_4));
        }else if(quesID_1.equals("5")){
            list_1.add(getString(R.string.psd_question_1_5));
            tvQuestion.setText(getString(R.string.psd_question_1_5));
        }else if(quesID_1.equals("6")){
            list_1.add(getString(R.string.psd_question_1_6));
            tvQuestion.setText(getString(R.string.psd_question_1_6));
        }
        // Ids "7" to "12" pick from the second set; this question is only added to the chooser,
        // not shown at start.
        if (quesID_2.equals("7")){
            list_1.add(getString(R.string.psd_question_2_1));
        }else if(quesID_2.equals("8")){
            list_1.add(getString(R.string.psd_question_2_2));
        }else if(quesID_2.equals("9")){
            list_1.add(getString(R.string.psd_question_2_3));
        }else if(quesID_2.equals("10")){
            list_1.add(getString(R.string.psd_question_2_4));
        }else if(quesID_2.equals("11")){
            list_1.add(getString(R.string.psd_question_2_5));
        }else if(quesID_2.equals("12")){
            list_1.add(getString(R.string.psd_question_2_6));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == rlMoreQuestion) {
            MyDialog.dialogGateWayList(mContext, list_1,
                    new MyDialog.DialogListViewtListener() {

                        @Override
                        public void listViewItemOnclick(ListView listView, int position) {
                            // Positions map back to ids so the answer is sent with the question on
                            // screen; for example, tapping row 1 sets qID to quesID_2.
                            if (position == 0) {
                                qID = quesID_1;
                            } else if (position == 1) {
                                qID = quesID_2;
                            }
                            tvQuestion.setText(list_1.get(position));
                        }

                        @Override
                        public void dismiss() {
                        }

                    });
        }

        if (v == btnResetPass) {
            String answer = edtAnswer.getText().toString().trim();
            //验证hash
            String mac = BaseApplication.getInstance().getMac();
            String timeKey = SpUtil.getShareData("key_time");
            // The token is a hex HMAC-SHA1 with a fixed key over uid, the device mac and the
            // stored "key_time" value, joined with no separator in that order.
            String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", uid + mac + timeKey);
            Map<String, String> map1 = new HashMap<String, String>();
            map1.put("uid", uid);
            // Step 2 with type "issue" goes to initPassword; AuthCodeEmailActivity posts to the
            // same path with type "mail" or "phone".
            map1.put("step", "2");
            map1.put("token", token);
            map1.put("type", "issue");
            map1.put("question", qID);
            map1.put("answer", answer);
            map1.put("code", code);

            // The progress dialog opened here is closed in requestSuccess or requestFail.
            CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
            ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map1, HttpConstants.Paths.initPassword, this);
        }
    }

    @Override
    public void requestSuccess(String url, String result, String status, Object extra) {
        CustomProgress.closeprogress();
        // Only initPassword replies are handled; for any other url the screen stays as it is once
        // the progress dialog closes.
        if (url.equals(HttpConstants.Paths.initPassword)){
            if (status.equals("OK")) {
                // On OK, the uid and code from the reply's user bean, not the ones from the
                // extras, go to ResetPassActivity with resetPass true and request code 0.
                SolrinorJsonBean solrinorJsonBean = JSON.parseObject(result, SolrinorJsonBean.class);
                String uid = solrinorJsonBean.getUserBean().getUid();
                String code = solrinorJsonBean.getUserBean().getCode();

                Bundle bundle = new Bundle();
                bundle.putString("uid", uid);
                bundle.putString("code", code);
                bundle.putBoolean("resetPass", true);
                readyGoForResult(ResetPassActivity.class, 0, bundle);
            } else if (status.equals("NOUSER")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.forgot_pass_name_none));
            } else if (status.equals("ERRORANSWER")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.psd_question_answer_error));
            } else {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK counts, so a completed reset passes RESULT_OK up and
        // closes this screen too.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, null);
            finish();
        }
    }

    @Override
    public void requestFail(String url, String result, int error, String exc) {
        CustomProgress.closeprogress();
        // Concatenating with the empty string turns a null exc into the text "null" instead of
        // throwing.
        ToastAlone.showBigToast((Activity) mContext, "" + exc);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

    /**
     * Watches the answer field; the EditText passed in is stored, but afterTextChanged reads
     * edtAnswer directly.
     */
    private class CustomTextWatcher implements TextWatcher {
        EditText EditId = null;

        public CustomTextWatcher(EditText EditId) {
            this.EditId = EditId;
        }

        @Override
        public void beforeTextChanged(CharSequence rg0, int rg1, int rg2, int rg3) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable paramEditable) {
            // Trimming means an answer of only spaces, such as "  " with length 0 after trim,
            // keeps the button in its unclickable style.
            String answerStr = edtAnswer.getText().toString().trim();
            if(answerStr.length()>0) {
                ViewDataUtils.setButtonClickableStyle(mContext, btnResetPass, true);
            }else {
                ViewDataUtils.setButtonClickableStyle(mContext, btnResetPass, false);
            }
        }
    }
}
