/*
 * Shows a list of countries with their calling codes and returns the one the user taps to the
 * screen that started it. Setup adds a list header, a floating letter overlay and a side letter
 * bar, opens a progress dialog and posts a signed request. requestSuccess turns the reply into
 * CityModel rows grouped A to Z and binds a ListAdapter, whose constructor fills alphaIndexer so
 * the letter bar can jump to each group's first row. A tap stores the chosen CityModel in the
 * result intent and finishes. The overlay is attached to the WindowManager during setup and
 * detached in onDestroy.
 */
package com.solrinor.activity.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.CityModel;
import com.solrinor.bean.InternationalCodeBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.log.Log;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.SHA1Util;
import com.solrinor.utils.SpUtil;
import com.solrinor.widgets.MyLetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CityListActivity extends BaseActivity implements RequestListener {

    /**
     * 添加城市列表
     */
    private ListView mCityLit;
    /**
     * Set to the empty list from getCityNames during setup; the rows on screen come from the
     * server reply, not from this field.
     */
    private ArrayList<CityModel> mCityNames;
    /**
     * The adapter bound to mCityLit, replaced by a new ListAdapter on each successful reply.
     */
    private BaseAdapter adapter;

    private MyLetterListView letterListView;
    /**
     * Maps a group letter to the index, in the adapter's own list, of the first row with that
     * letter; each ListAdapter constructor replaces it, so it stays empty until the first
     * successful reply.
     */
    private HashMap<String , Integer> alphaIndexer;
    /**
     * Sized to the row count; holds the group letter at each group's first index and null at every
     * other index.
     */
    private String[] sections;
    /**
     * Created in initViewsAndEvents on the UI thread, so the delayed hide runs on the thread that
     * owns the overlay.
     */
    private Handler handler;
    /**
     * Kept as one instance so removeCallbacks can cancel the hide that is already pending before a
     * new one is posted.
     */
    private OverlayThread overlayThread;
    /**
     * Big letter shown in its own window while the letter bar is touched.
     */
    private TextView overlay;
    /** 是否是中文版本 */
    boolean isChinese = false ;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_city_list;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(getString(R.string.select_city));
        mCityLit = (ListView) findViewById(R.id.city_list);
        letterListView = (MyLetterListView) this
                .findViewById(R.id.cityLetterListView);

        // The header is added before any adapter is set, which ListView required before Android
        // 4.4; it takes list position 0, which the letter jump and the click handler both allow
        // for.
        initHeaderView();
        mCityNames = getCityNames();

        letterListView
                .setOnTouchingLetterChangedListener(new LetterListViewListener());
        // Starts empty, so touching a letter before the reply arrives only shows the overlay and
        // does not scroll.
        alphaIndexer = new HashMap<String, Integer>();
        handler = new Handler();
        overlayThread = new OverlayThread();
        initOverlay();

        mCityLit.setOnItemClickListener(new CityListOnItemClick());

        // Any locale whose language is "zh" in any case, such as zh_CN or zh_TW, selects the
        // Chinese data; every other language uses the English data.
        if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh") ){
            isChinese = true ;
        }else {
            isChinese = false ;
        }
        // The dialog is closed in both requestSuccess and requestFail, so each request outcome
        // dismisses it.
        CustomProgress.openprogress(mContext , "");
        getInternationalCode();
    }

    /**
     * Inflates header_view and sizes it to full width and content height, the layout params a
     * ListView header row needs.
     */
    private void initHeaderView(){
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        View headerView = View.inflate(this, R.layout.header_view, null);
        headerView.setLayoutParams(lp);
        mCityLit.addHeaderView(headerView);
    }

    /**
     * Returns a new empty list.
     */
    private ArrayList<CityModel> getCityNames() {
        ArrayList<CityModel> list = new ArrayList<CityModel>();
        return list;
    }

    /**
     * Scrolls the list to the touched letter's group and flashes that letter in the overlay.
     */
    private class LetterListViewListener
            implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters with no rows have no entry, so only the overlay updates for them.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                // Adds one for the header row: if B's first row is at adapter index 3, the list
                // selects position 4.
                mCityLit.setSelection(position + 1);
            }
            overlay.setText(s);
            overlay.setVisibility(View.VISIBLE);
            // Cancelling before re-posting makes the overlay hide 700 ms after the last touch:
            // letters touched at 0 ms and 300 ms hide it at 1000 ms, not 700 ms.
            handler.removeCallbacks(overlayThread);
            handler.postDelayed(overlayThread, 700);
        }
    }

    /**
     * Hides the overlay; posted with a delay by the letter listener and cancelled in onDestroy.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }


    /**
     * ListView 适配器
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<CityModel> list;

        /**
         * Besides holding the rows, rebuilds alphaIndexer and sections from the list, so rows with
         * the same nameSort must be next to each other or a letter maps to only one of its runs.
         */
        public ListAdapter(Context context, List<CityModel> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            // A fresh map drops the letters of any earlier reply.
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[list.size()];

            // A new group starts wherever nameSort differs from the row before: for A, A, B this
            // gives alphaIndexer {A=0, B=2} and sections [A, null, B].
            for (int i = 0; i < list.size(); i++) {
                String currentStr = list.get(i).getNameSort();
                // The single space stands in for the row before index 0, so the first row always
                // starts a group.
                String previewStr = (i - 1) >= 0 ? list.get(i - 1)
                        .getNameSort() : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = list.get(i).getNameSort();
                    alphaIndexer.put(name, i);
                    sections[i] = name;
                }
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so an id does not stay with a row if the list is
            // rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its cached child views when the ListView offers one;
            // otherwise it inflates list_item and stores the holder in the view's tag.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item, null);
                holder = new ViewHolder();
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.code = (TextView) convertView.findViewById(R.id.code);
                holder.view_item_top_line = convertView.findViewById(R.id.view_item_top_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // isChinese picks the country name field, matching the half of the reply that was
            // parsed.
            String countryName = isChinese ? list.get(position).getCountryNameCn() : list.get(position).getCountryNameEn() ;
            holder.name.setText(countryName);
            // The code is shown with a leading plus sign, so a code of 86 reads "+86".
            holder.code.setText("+" + list.get(position).getInternationalCode());

            String currentStr = list.get(position).getNameSort();
            String previewStr = (position - 1) >= 0 ? list
                    .get(position - 1).getNameSort() : " ";

            // Uses the same rule as the constructor: a group's first row shows its letter and
            // hides the top line, and the other rows hide the letter and show the line, so each
            // group gets one letter heading.
            if (!previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
                holder.view_item_top_line.setVisibility(View.GONE);
            } else {
                holder.alpha.setVisibility(View.GONE);
                holder.view_item_top_line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is first inflated.
         */
        private class ViewHolder {
            TextView alpha;
            TextView name;
            TextView code;
            View view_item_top_line;
        }
    }

    /**
     * A null list leaves the current adapter in place.
     */
    private void setAdapter(List<CityModel> list) {
        if (list != null) {
            adapter = new ListAdapter(this, list);
            // The cast names the platform interface because the inner ListAdapter class hides that
            // simple name.
            mCityLit.setAdapter((android.widget.ListAdapter) adapter);
        }
    }

    /**
     * Attaches the overlay as its own application window, not inside the activity layout, so it
     * floats over the list.
     */
    private void initOverlay() {
        LayoutInflater inflater = LayoutInflater.from(this);
        overlay = (TextView) inflater.inflate(R.layout.overlay, null);
        // Invisible until the first letter touch; the listener then toggles it between VISIBLE and
        // GONE.
        overlay.setVisibility(View.INVISIBLE);
        // Not focusable and not touchable, so key and touch input passes through to the activity;
        // translucent so the letter's background can be partly see-through.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    /**
     * Undoes initOverlay: the pending hide is cancelled so it cannot run on a detached view, and
     * the overlay window is removed so it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(overlayThread);
        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(overlay);
        super.onDestroy();
    }

    /**
     * Builds the signed request for the country code list; the reply comes back through this
     * activity's RequestListener methods.
     */
    private void getInternationalCode() {
        String mac = BaseApplication.getInstance().getMac();
        // key_time is read from shared preferences; its value goes into the token but is not sent
        // as its own parameter.
        String key_time = SpUtil.getShareData("key_time") ;

        String pcode = ConfigInfo.pcode;
        // The token is the plain concatenation mac, then key_time, then pcode; changing the order
        // or the parts changes the signature.
        String token = mac + key_time + pcode;
        // The concatenated string is signed with SHA1Util.hex_hmac_sha1 using the given key, and
        // the result is sent as the token parameter.
        String token_string = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", token);
        Map<String, String> params = new HashMap<>();
        params.put("mac", mac);
        params.put("pcode", pcode);
        params.put("token", token_string);
        // mContext is cast to Activity, so it must be this activity; TAG_REQUEST tags the call for
        // ServiceApI.
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG_REQUEST,
                params, HttpConstants.Paths.getInternationalCode, this);

    }

    /**
     * Turns the reply into one flat list of CityModel rows in A to Z order and binds it to the
     * list.
     */
    @Override
    public void requestSuccess(String webMethod, String resultString, String mac, Object tag) {
        // Closed before parsing, so the dialog goes away even when the reply cannot be read.
        CustomProgress.closeprogress();
        Log.e(TAG_LOG , resultString + "");
        try {
            JSONObject jsonObject = new JSONObject(resultString);
            // The reply must hold an internationalCode object with internationalCodeListCn and
            // internationalCodeListEn inside; a missing key throws JSONException.
            JSONObject codeListObject = jsonObject.getJSONObject("internationalCode");
            InternationalCodeBean mInternationalCodeListBean = null ;
            // Only the half matching isChinese is parsed with fastjson into InternationalCodeBean,
            // whose getters return one list per letter.
            if (isChinese) {
                JSONObject jsonObjectChina = codeListObject.getJSONObject("internationalCodeListCn");
                mInternationalCodeListBean = JSON.parseObject(
                        jsonObjectChina.toString(), InternationalCodeBean.class);
            }else {
                JSONObject jsonObjectEnglish = codeListObject.getJSONObject("internationalCodeListEn");
                mInternationalCodeListBean = JSON.parseObject(
                        jsonObjectEnglish.toString(), InternationalCodeBean.class);
            }

            // Rows are appended letter by letter, so each letter's rows are next to each other,
            // which the adapter's group index needs.
            List<CityModel> mInternationalCodeList = new ArrayList<>() ;

            // Each letter block copies both names and the code into a new CityModel and tags it
            // with that letter; if A holds 2 countries and B holds 1, rows 0 and 1 get "A" and row
            // 2 gets "B".
            for (int i = 0; i < mInternationalCodeListBean.getA().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getA().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getA().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getA().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("A");
                mInternationalCodeList.add(mCountryCodeBean);
            }
            for (int i = 0; i < mInternationalCodeListBean.getB().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getB().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getB().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getB().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("B");
                mInternationalCodeList.add(mCountryCodeBean);
            }
            for (int i = 0; i < mInternationalCodeListBean.getC().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getC().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getC().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getC().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("C");
                mInternationalCodeList.add(mCountryCodeBean);
            }
            for (int i = 0; i < mInternationalCodeListBean.getD().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getD().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getD().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getD().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("D");
                mInternationalCodeList.add(mCountryCodeBean);
            }
            for (int i = 0; i < mInternationalCodeListBean.getE().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getE().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getE().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getE().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("E");
                mInternationalCodeList.add(mCountryCodeBean);
            }
            for (int i = 0; i < mInternationalCodeListBean.getF().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getF().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getF().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getF().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("F");
                mInternationalCodeList.add(mCountryCodeBean);
            }
            for (int i = 0; i < mInternationalCodeListBean.getG().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getG().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getG().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getG().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("G");
                mInternationalCodeList.add(mCountryCodeBean);
            }
            for (int i = 0; i < mInternationalCodeListBean.getH().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getH().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getH().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getH().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("H");
                mInternationalCodeList.add(mCountryCodeBean);
            }

            for (int i = 0; i < mInternationalCodeListBean.getI().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getI().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getI().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getI().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("I");
                mInternationalCodeList.add(mCountryCodeBean);
            }
            for (int i = 0; i < mInternationalCodeListBean.getJ().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getJ().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getJ().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getJ().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("J");
                mInternationalCodeList.add(mCountryCodeBean);
            }

            for (int i = 0; i < mInternationalCodeListBean.getK().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getK().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getK().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getK().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("K");
                mInternationalCodeList.add(mCountryCodeBean);
            }

            for (int i = 0; i < mInternationalCodeListBean.getL().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getL().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getL().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getL().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("L");
                mInternationalCodeList.add(mCountryCodeBean);
            }

            for (int i = 0; i < mInternationalCodeListBean.getM().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getM().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getM().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getM().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("M");
                mInternationalCodeList.add(mCountryCodeBean);
            }

            for (int i = 0; i < mInternationalCodeListBean.getN().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getN().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getN().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getN().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("N");
                mInternationalCodeList.add(mCountryCodeBean);
            }

            for (int i = 0; i < mInternationalCodeListBean.getO().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getO().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getO().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getO().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("O");
                mInternationalCodeList.add(mCountryCodeBean);
            }

            for (int i = 0; i < mInternationalCodeListBean.getP().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getP().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getP().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getP().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("P");
                mInternationalCodeList.add(mCountryCodeBean);
            }

            for (int i = 0; i < mInternationalCodeListBean.getQ().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getQ().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getQ().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getQ().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("Q");
                mInternationalCodeList.add(mCountryCodeBean);
            }
            for (int i = 0; i < mInternationalCodeListBean.getR().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getR().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getR().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getR().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("R");
                mInternationalCodeList.add(mCountryCodeBean);
            }

            for (int i = 0; i < mInternationalCodeListBean.getS().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getS().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getS().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getS().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("S");
                mInternationalCodeList.add(mCountryCodeBean);
            }

            for (int i = 0; i < mInternationalCodeListBean.getT().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getT().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getT().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getT().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("T");
                mInternationalCodeList.add(mCountryCodeBean);
            }


            for (int i = 0; i < mInternationalCodeListBean.getU().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getU().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getU().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getU().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("U");
                mInternationalCodeList.add(mCountryCodeBean);
            }

            for (int i = 0; i < mInternationalCodeListBean.getV().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getV().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getV().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getV().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("V");
                mInternationalCodeList.add(mCountryCodeBean);
            }

            for (int i = 0; i < mInternationalCodeListBean.getW().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getW().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getW().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getW().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("W");
                mInternationalCodeList.add(mCountryCodeBean);
            }

            for (int i = 0; i < mInternationalCodeListBean.getX().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getX().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getX().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getX().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("X");
                mInternationalCodeList.add(mCountryCodeBean);
            }

            for (int i = 0; i < mInternationalCodeListBean.getY().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getY().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getY().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getY().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("Y");
                mInternationalCodeList.add(mCountryCodeBean);
            }

            for (int i = 0; i < mInternationalCodeListBean.getZ().size(); i++) {
                CityModel mCountryCodeBean = new CityModel();
                mCountryCodeBean.setCountryNameCn(mInternationalCodeListBean.getZ().get(i).getCountryNameCn());
                mCountryCodeBean.setCountryNameEn(mInternationalCodeListBean.getZ().get(i).getCountryNameEn());
                mCountryCodeBean.setInternationalCode(mInternationalCodeListBean.getZ().get(i).getInternationalCode());
                mCountryCodeBean.setNameSort("Z");
                mInternationalCodeList.add(mCountryCodeBean);
            }

            // Binding the list here also rebuilds alphaIndexer through the ListAdapter
            // constructor.
            setAdapter(mInternationalCodeList);

        } catch (JSONException e) {
            // On a parse error nothing is rebound, so the list keeps whatever it showed before.
            Log.i(TAG_LOG, e.toString());
        }
    }

    /**
     * Only closes the progress dialog; the list stays as it was.
     */
    @Override
    public void requestFail(String webMethod, String errorString, int errorType, String mac) {
        CustomProgress.closeprogress();
    }

    /**
     * Returns the tapped country to the screen that started this one.
     */
    class CityListOnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // position 0 is the list header
            if (position != 0) {
                // getAdapter returns the ListView's header-aware wrapper, so getItem(position)
                // accounts for the header: position 1 gives row 0 of the country list.
                CityModel  mCityModel = (CityModel) mCityLit.getAdapter().getItem(position);
                Bundle bundle = new Bundle() ;
                bundle.putSerializable("cityModel" , mCityModel);
                // The row is stored as a Serializable under "cityModel" in this activity's own
                // launch intent, which is then returned with RESULT_OK before the screen closes.
                setResult(RESULT_OK , getIntent().putExtras(bundle));
                finish();
            }
        }
    }

}
