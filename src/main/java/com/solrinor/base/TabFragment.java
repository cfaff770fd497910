/*
 * Shows one tab of plans from a SimInfoBean in a two-column grid and lets the user buy one through
 * a payment-method dialog. newInstance packs the bean, a tab index and sid into the arguments;
 * onCreateView reads them, picks the year, season or month plan list by index, wires the adapter,
 * then builds the dialog once. A grid tap stores the chosen plan in combosBean and fills and shows
 * the dialog. The dialog's pay button reads combosBean and the checkbox state and posts a pay
 * request with the session values read in onCreateView.
 */
package com.solrinor.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.button.MaterialButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.adapter.TCAdapter;
import com.solrinor.bean.SimInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.constants.SpConstants;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabFragment extends Fragment {
    private String TAG = TabFragment.class.getSimpleName();
    private SimInfoBean simInfoBean;
    private RecyclerView tc_recyclerView;
    private TCAdapter tcAdapter;
    private Context mContext;
    private List<SimInfoBean.CombosBean> comboBeanList = new ArrayList<>();
    /**
     * Last plan tapped in the grid; the pay button reads it, and only a grid tap sets it, so the
     * dialog can only be opened after one.
     */
    private SimInfoBean.CombosBean combosBean;
    private Dialog mDialog;
    private TextView time_force_tv, combo_tv, pay_amount_tv;
    private MaterialButton pay_btn;
    private CheckBox ali_cb, wx_cb;
    /**
     * Filled in onCreateView (sid from the arguments, the rest from the application object) and
     * sent with each pay request.
     */
    private String mac, uid, sid, token;

    /**
     * The bean is stored as Serializable so the fragment can be re-created from its arguments;
     * index selects the plan list: 0 for year, 1 for season, 2 for month.
     */
    public static TabFragment newInstance(int index, SimInfoBean simInfoBean, String sid) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("simInfoBean", simInfoBean);
        bundle.putInt("type", index);
        bundle.putString("sid", sid);
        TabFragment tabFragment = new TabFragment();
        tabFragment.setArguments(bundle);
        return tabFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mac = BaseApplication.getInstance().getMac();
        uid = BaseApplication.getInstance().getUserId_2();
        token = BaseApplication.getInstance().getToken();
        Bundle bundle = getArguments();
        simInfoBean = (SimInfoBean) bundle.getSerializable("simInfoBean");
        int type = bundle.getInt("type");
        sid = bundle.getString("sid");
        // Any other index leaves comboBeanList as the empty list from its initialiser, so the grid
        // shows nothing.
        if (type == 0) {
            comboBeanList = simInfoBean.getYearCombos();
        } else if (type == 1) {
            comboBeanList = simInfoBean.getSeasonCombos();
        } else if (type == 2) {
            comboBeanList = simInfoBean.getMonthCombos();
        }
        mContext = getContext();
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        tc_recyclerView = (RecyclerView) view.findViewById(R.id.tc_recyclerView);
        tcAdapter = new TCAdapter(comboBeanList);
        tcAdapter.setOnItemClickLitener(new TCAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view1, int position) {
                // position indexes comboBeanList, the same list given to the adapter, so the
                // tapped cell and the stored plan match.
                combosBean = comboBeanList.get(position);
                // mDialog is null only until initPayDialog has run, so a tap before then is
                // ignored.
                if (mDialog != null) {
                    showPayDialog(combosBean);
                }
            }
        });
        tcAdapter.refresh(comboBeanList);
        // Two plans per row.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(mContext, 2);
        tc_recyclerView.setLayoutManager(linearLayoutManager);
        tc_recyclerView.setAdapter(tcAdapter);

        // Built after the views exist, so later taps only refill and show it.
        initPayDialog();

        return view;
    }

    /**
     * Inflates the payment dialog once, keeps its text views and checkboxes in fields for
     * showPayDialog and the pay button, and makes the two payment rows act as a radio pair.
     */
    private void initPayDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_pay_way, null);
        View close_img = view.findViewById(R.id.close_img);
        close_img.setOnClickListener(v -> mDialog.dismiss());

        combo_tv = view.findViewById(R.id.combo_tv);
        pay_amount_tv = view.findViewById(R.id.pay_amount_tv);
        time_force_tv = view.findViewById(R.id.time_force_tv);
        pay_btn = view.findViewById(R.id.pay_btn);
        // If ali_cb is checked the payType is "alipay"; in every other case, including when
        // neither box is checked, "wechat" is sent.
        pay_btn.setOnClickListener(v -> {
            if (ali_cb.isChecked()) {
                pay(combosBean.getComboId() + "", "alipay");
            } else {
                pay(combosBean.getComboId() + "", "wechat");
            }
        });

        View ali_cl = view.findViewById(R.id.ali_cl);
        ali_cb = view.findViewById(R.id.ali_cb);
        View wx_cl = view.findViewById(R.id.wx_cl);
        wx_cb = view.findViewById(R.id.wx_cb);

        // Tapping either row checks its own box and clears the other, so taps on the rows never
        // leave both checked.
        ali_cl.setOnClickListener(v -> {
            ali_cb.setChecked(true);
            wx_cb.setChecked(false);
        });

        wx_cl.setOnClickListener(v -> {
            ali_cb.setChecked(false);
            wx_cb.setChecked(true);
        });

        // Centres the dialog, makes it full width and as tall as its content, and applies the
        // up-down animation style.
        mDialog = MyDialog.getDialog(mContext, view);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setWindowAnimations(R.style.up_down_animation);  //添加动画
    }

    /**
     * Refills the three text views on each tap, so the dialog always shows the plan just chosen,
     * and calls show only when it is not already showing.
     */
    private void showPayDialog(SimInfoBean.CombosBean combosBean) {
        combo_tv.setText(combosBean.getComboName());
        // Concatenating with "" turns the price into its string form, e.g. a price of 30 shows as
        // "30".
        pay_amount_tv.setText(combosBean.getOriginalPrice() + "");
        time_force_tv.setText(simInfoBean.getNewComboEffectiveDate());
        if (mDialog != null) {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    /**
     * Builds the form map and posts it to the plan-pay path, keeping a progress indicator open
     * until either callback closes it. Example: comboId 12 with the ali box checked sends comboId
     * "12" and payType "alipay".
     */
    private void pay(String comboId, String payType) {
        SpUtil.getShareData(SpConstants.expLocalPub);
        SpUtil.getShareData("modLocalPub");
        Map<String, String> map = new HashMap<>();
        map.put("sid", sid);
        map.put("uid", uid);
        map.put("mac", mac);
        map.put("comboId", comboId);
        map.put("payType", payType);
        map.put("pcode", ConfigInfo.pcode);
        map.put("token", token);
        CustomProgress.openprogress(mContext, "");
        // mContext is cast to Activity, so this expects the fragment to be hosted by an Activity.
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.simComboPay, new RequestListener() {
            @Override
            public void requestSuccess(String tag, String path, String json, Object data) {
                CustomProgress.closeprogress();

            }

            @Override
            public void requestFail(String tag, String path, int errorNo, String errorMsg) {
                CustomProgress.closeprogress();
                // The failure message from the request is shown to the user as a large toast.
                ToastAlone.showBigToast((Activity) mContext, errorMsg);

            }
        });
    }


}
