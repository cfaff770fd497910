/*
 * Lists bound user names with a delete button on each row except the last, which shows only its
 * third text item. Deleting asks for confirmation and then posts a deleteBindUser request with the
 * device sid, MAC, user id, name and token. The adapter listens for the result and, on OK, removes
 * the row recorded in delCount and refreshes the list. A progress indicator is opened before the
 * request and closed in both callbacks.
 */
package com.solrinor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.constants.HttpConstants;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.ToastAlone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeletableAdapter extends BaseAdapter implements View.OnClickListener, RequestListener{

    private Context context;

    private static final String TAG = DeletableAdapter.class.getSimpleName();

    /**
     * Backing list held by reference from the caller, so a removal after a successful request also
     * changes the caller's list.
     */
    private ArrayList<String> text;

    /**
     * Index of the row whose deletion is pending, set on confirmation; a second confirmation
     * before the first response replaces it.
     */
    private int delCount;
    private String strUid;
    private String uidName = "";
    private String mac;
    private String uid;
    private String umac;
    private String token;
    private String sid;

    public DeletableAdapter(Context context, ArrayList<String> text, String sid) {
        this.context = context;
        this.text = text;
        this.sid = sid;
        // Session values are read once at construction, so later changes in BaseApplication are
        // not seen by this adapter.
        mac = BaseApplication.getInstance().getMac();
        uid = BaseApplication.getInstance().getUserId_2();
        umac = BaseApplication.getInstance().getUMac();
        token = BaseApplication.getInstance().getToken();
    }

    @Override
    public int getCount() {
        return text.size();
    }

    @Override
    public Object getItem(int position) {
        return text.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only inflation is skipped for recycled rows; the child views are looked up again on
        // every call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_simple_list_item, null);

        }
        final TextView textView = (TextView) convertView.findViewById(R.id.simple_item_1);
        textView.setText(text.get(position));
        final TextView text3 = (TextView) convertView.findViewById(R.id.simple_item_3);
        final ImageView delBtn = (ImageView) convertView.findViewById(R.id.simple_item_2);
        // Visibility is reset to the normal row state on every call, because a recycled view may
        // have been the last row, with its name and delete button hidden.
        text3.setVisibility(View.GONE);
        delBtn.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        delBtn.setBackgroundResource(android.R.drawable.ic_delete);
        delBtn.setTag(position);
        delBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog message uses the displayed text, while the request uses
                // text.get(position); both come from the same list entry.
                uidName = textView.getText().toString();
                String strMessage = String.format(context.getString(R.string.user_list_del_tip), uidName);
                MyDialog.dialog2Btn(context, strMessage, context.getString(R.string.cancel), context.getString(R.string.delete), new MyDialog.Dialog2Listener() {

                    @Override
                    public void rightOnclick() {
                        delCount = position;
                        Map<String, String> params = new HashMap<String, String>();
                        String name = text.get(position);
                        params.put("sid", sid);
                        params.put("mac", mac);
                        params.put("uid", uid);
                        params.put("name", name);
                        params.put("token", token);

                        CustomProgress.openprogress(context, context.getString(R.string.normal_wait));
                        // The context is cast to Activity here and in the toasts, so the adapter
                        // needs an Activity context.
                        ServiceApI.getInstance().doPostRequest((Activity) context, TAG, params, HttpConstants.Paths.deleteBindUser, DeletableAdapter.this);
                    }

                    @Override
                    public void leftOnclick() {

                    }

                    @Override
                    public void dismiss() {

                    }
                });

            }
        });
        // the last row shows only the text item
        if (getCount() - 1 == position) {
            // With three names, rows 0 and 1 show a name and a delete button, and row 2 shows only
            // simple_item_3.
            text3.setVisibility(View.VISIBLE);
            delBtn.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void requestSuccess(String reqCode, String strRst, String retCode, Object obj) {
        CustomProgress.closeprogress();
        if (reqCode.equals(HttpConstants.Paths.deleteBindUser)) {
            if (retCode.equals("OK")) {
                // Removing at delCount moves later names down one index; notifyDataSetChanged
                // rebinds the rows so each listener captures its new position.
                text.remove(delCount);
                notifyDataSetChanged();
            }
        }
        // ERROR is checked regardless of reqCode and shows a toast; other codes that are not OK
        // show nothing.
        if (retCode.equals("ERROR")) {//其他错误
            ToastAlone.showBigToast((Activity) context, context.getString(R.string.request_error));
        }

    }

    @Override
    public void requestFail(String reqCode, String strUrl, int infoId, String strDescription) {
        CustomProgress.closeprogress();
        // The string concatenation shows a null description as the text "null".
        ToastAlone.showBigToast((Activity) context, "" + strDescription);
    }

}
