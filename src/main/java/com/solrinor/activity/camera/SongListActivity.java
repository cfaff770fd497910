/*
 * Lists a camera's albums and songs and tells the device to play or stop the one tapped. The
 * "camera" extra and the app-wide credentials feed two POST requests sent through ServiceApI. Both
 * answers come back to this activity's requestSuccess, which tells them apart by path. The
 * song-list answer becomes the adapter's data, with every album expanded. c_pPos and c_cPos
 * remember the song last started, so a second tap on it sends a stop. A progress dialog covers
 * each request until either callback closes it.
 */
package com.solrinor.activity.camera;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.AlbumListBean;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.SongListBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.constants.SpConstants;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//音频列表
public class SongListActivity extends BaseActivity implements RequestListener {
    ExpandableListView expandableListView;
    MyExpandableListView adapter;
    private DeviceInfoBean deviceInfoBean;
    private String sid;
    private List<AlbumListBean> albumListBeans;

    /**
     * The "camera" extra is read without a null check, so it must be present. sid comes from that
     * bean; the request credentials come from BaseApplication.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        deviceInfoBean = (DeviceInfoBean) extras.getSerializable("camera");
        sid = deviceInfoBean.getSid();
        mac = BaseApplication.getInstance().getMac();
        uid = BaseApplication.getInstance().getUserId_2();
        umac = BaseApplication.getInstance().getUMac();
        token = BaseApplication.getInstance().getToken();

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_song_list;
    }

    /**
     * Credentials copied once in getBundleExtras and sent with every request.
     */
    private String token, mac, uid, umac;

    @Override
    protected void initViewsAndEvents() {
        expandableListView.setGroupIndicator(null);
        expandableListView.setSelector(new ColorDrawable(getResources().getColor(R.color.color_AAFD7922)));
        // Returning true consumes group clicks, so tapping an album header never collapses it;
        // setAdapter expands every group.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                return true;
            }
        });

        // Tapping the song that matches c_pPos and c_cPos sends "stop", clears the highlight and
        // resets both to -1; any other song sends "play" and becomes current. Example: tapping
        // (0,2) plays it and a second tap on (0,2) stops it. Tapping (1,0) in between sends play
        // for (1,0) and moves the record there.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String eId = albumListBeans.get(groupPosition).getSongList().get(childPosition).getEId();

                boolean checked = albumListBeans.get(groupPosition).getSongList().get(childPosition).isChecked();
                if (c_pPos == groupPosition && c_cPos == childPosition) {
                    parent.setSelector(new ColorDrawable(0));
                    CustomProgress.openprogress(mContext, "");
                    playSong("stop", eId);

                    c_pPos = -1;
                    c_cPos = -1;
                } else {
                    parent.setSelector(new ColorDrawable(getResources().getColor(R.color.color_AAFD7922)));
                    CustomProgress.openprogress(mContext, "");
                    playSong("play", eId);
                    c_pPos = groupPosition;
                    c_cPos = childPosition;
                }
                return false;
            }
        });

        setTitleString(R.string.song_list);
        // The progress dialog opened here, and the one opened before each play or stop, is closed
        // in requestSuccess or requestFail.
        CustomProgress.openprogress(mContext, "");
        getSongList();
    }

    /**
     * exp and mod come from shared preferences. The call is asynchronous, and its answer reaches
     * requestSuccess under the getSongList path.
     */
    private void getSongList() {
        String exp = SpUtil.getShareData(SpConstants.expLocalPub);
        String mod = SpUtil.getShareData("modLocalPub");
        String pcode = ConfigInfo.pcode;
        Map<String, String> params = new HashMap<>();
        params.put("pcode", pcode);
        params.put("sid", sid);
        params.put("uid", uid);
        params.put("mac", mac);
        params.put("mod", mod);
        params.put("exp", exp);
        params.put("token", token);
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG_REQUEST, params, HttpConstants.Paths.getSongList, this);
    }

    /**
     * Unlike getSongList, this call sends umac, status and eid, and does not send mod or exp.
     */
    private void playSong(String status, String eId) {
        String exp = SpUtil.getShareData(SpConstants.expLocalPub);
        String mod = SpUtil.getShareData("modLocalPub");
        String pcode = ConfigInfo.pcode;
        Map<String, String> params = new HashMap<>();
        params.put("pcode", pcode);
        params.put("sid", sid);
        params.put("uid", uid);
        params.put("mac", mac);
        params.put("umac", umac);
        params.put("status", status);
        params.put("eid", eId);
        params.put("token", token);
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG_REQUEST, params, HttpConstants.Paths.playSong, this);
    }

    /**
     * Group and child position of the song last started, or -1 for none; onChildClick is the only
     * method that reads or writes them.
     */
    private int c_pPos = -1, c_cPos = -1;

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * Both requests share this listener, so path tells them apart. The parsed album list is kept
     * in albumListBeans, which onChildClick reads to find a song's eId. The status checks run for
     * either path: OFFLINE and ERROR must match exactly, NODEV and ERRORPSD are trimmed and
     * compared without case, and any other status shows no toast.
     */
    @Override
    public void requestSuccess(String path, String result, String status, Object extend) {
        CustomProgress.closeprogress();
        if (path.equals(HttpConstants.Paths.getSongList)) {
            SolrinorJsonBean solrinorJsonBean = JSON.parseObject(result, SolrinorJsonBean.class);
            albumListBeans = solrinorJsonBean.getAlbumList();
            setAdapter(albumListBeans);
        } else if (path.equals(HttpConstants.Paths.playSong)) {

        }
        if (status.equals("OFFLINE")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_offline));
        } else if (status.equals("ERROR")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
        } else if (status.trim().equalsIgnoreCase("NODEV")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_nodev));
        } else if (status.trim().equalsIgnoreCase("ERRORPSD")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.login_psd_error));
        }
    }

    @Override
    public void requestFail(String path, String result, int what, String paramString) {
        CustomProgress.closeprogress();
    }

    /**
     * A null album list leaves the view as it was.
     */
    private void setAdapter(List<AlbumListBean> albumListBeans) {
        if (albumListBeans != null) {
            adapter = new MyExpandableListView(albumListBeans);
            expandableListView.setAdapter(adapter);
            // Right after setAdapter no group is expanded, so the flat item count equals the group
            // count. It is read once before the loop because each expandGroup adds that group's
            // songs to the count.
            int groupCount = expandableListView.getCount();

            for (int i = 0; i < groupCount; i++) {
                expandableListView.expandGroup(i);
            }
        }
    }


    /**
     * Maps each album to a group row showing its name and each song to a child row showing its
     * song name. The list is the one stored in requestSuccess, so click positions and adapter
     * positions refer to the same data.
     */
    public class MyExpandableListView extends BaseExpandableListAdapter {
        List<AlbumListBean> albumListBeans;

        public MyExpandableListView(List<AlbumListBean> albumListBeans) {
            this.albumListBeans = albumListBeans;
        }


        @Override
        public int getGroupCount() {
            return albumListBeans.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return albumListBeans.get(groupPosition).getSongList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return albumListBeans.get(groupPosition).getAlbumName();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return albumListBeans.get(groupPosition).getSongList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Rows are reused when convertView is given. Inflating with a null parent means layout
            // params on the item's root are not applied.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_song_album, null);
            }
            TextView tv = convertView.findViewById(R.id.name_tv);
            tv.setText(albumListBeans.get(groupPosition).getAlbumName());
            return convertView;
        }

        @Override
        public View getChildView(int p, int c, boolean isLastChild, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_song_list, null);
            }
            TextView tv = convertView.findViewById(R.id.name_tv);
            tv.setText(albumListBeans.get(p).getSongList().get(c).getSongName());
            return convertView;
        }

        /**
         * This must return true, or ExpandableListView does not deliver onChildClick for songs.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

}
