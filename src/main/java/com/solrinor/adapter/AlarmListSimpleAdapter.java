/*
 * Binds alarm message rows, each a map of string keys, into a list view that shows the device
 * name, alarm time, thumbnail and status icons, with buttons to delete the alarm or download its
 * clip. Deleting confirms in a dialog, keeps the row's sid, alarm id and position in fields, then
 * runs `sendable` on a new thread, whose result code comes back to `handler`. Downloading goes
 * from `Myclick` to `startDownload`, which appends the row to `downloadRows` and runs the
 * `downAlarmVideo` request. `requestSuccess` turns the server's answer into `handler` messages
 * carrying the download number, and on success a `DownloadVideoSocket` sends its progress, finish
 * and error messages to the same `handler`. Row state such as `downloadStatus`, `progress` and
 * `progressIsShow` lives in the row maps, and `getView` draws from it after each
 * `notifyDataSetChanged`.
 */
package com.solrinor.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.activity.home.AlarmMessageActivity;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.network.DownloadVideoSocket;
import com.solrinor.utils.CheckNatType;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.MyTool;
import com.solrinor.utils.NetChannelUtils;
import com.solrinor.utils.ToastAlone;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for the download-clip request through `requestSuccess`. Failures of that request are
 * handled by the inner listener in `downAlarmVideo` instead.
 */
public class AlarmListSimpleAdapter extends SimpleAdapter implements RequestListener {
    private static final String TAG = AlarmListSimpleAdapter.class.getSimpleName();
    private List<Map<String, Object>> mData;
    private LayoutInflater mInflater;
    private int mResource;
    private Context mContext;
    /**
     * Static, so every instance shares one array, and each constructor call replaces it with an
     * empty one.
     */
    private static SparseBooleanArray isSelected;
    public static boolean isShow = false;
    public static int currentPosition = -1;
    /**
     * The row map being bound by the current `getView` call. It is overwritten on every bind.
     */
    private Map<String, ?> dataSet;
    /**
     * Holder of the row view bound most recently. `setRemoveVisibility` acts on this one row only.
     */
    private ViewHolder holder;
    /**
     * Shared by several writers: `getView` sets it for each row it binds, while the delete confirm
     * and `startDownload` set it for their own row. `sendable` reads it only when its thread runs.
     */
    private String sid = null;
    private String alarmID = null;//报警信息唯一标识
    /**
     * Read by `getView` to show or hide the delete button on every row at the next redraw.
     */
    public boolean isRemoveBtnVisibility = false;
    /**
     * The owner's handler. It gets message 9 after a delete succeeds and `CAMERA_OFFLINE` when the
     * device cannot serve a download.
     */
    private Handler mHandler;
    /**
     * Message codes for download results. Download messages put the download number in `arg1`, or
     * in `arg2` for progress and finish.
     */
    private static final int REQUEST_DOWN_FAIL = 61;
    private static final int REQUEST_DOWN_TIMEOUT = 62;
    public static final int REQUEST_DOWN_FINISH = 66;
    private static final int REQUEST_DOWN_PROGRESS = 65;
    private static final int REQUEST_DOWN_OK = 60;
    /**
     * Position captured when the delete is confirmed. `ALARMMESS_REMOVE_OK` removes that position
     * later, after the network round trip.
     */
    private int removeSuccesIndex = -1;
    /**
     * The rows of the downloads started, by download number. Download messages carry this number,
     * as a row's position moves up when a row above it is deleted.
     */
    private final List<Map<String, Object>> downloadRows = new ArrayList<Map<String, Object>>();
    /**
     * Server info from the latest successful download request. `REQUEST_DOWN_OK` hands it to the
     * new socket, so downloads answered close together use whichever response arrived last.
     */
    private ServerInfoBean serverBean = null;
    /**
     * Runs on its own thread and posts the one-alarm delete. It reads `sid` and `alarmID` when it
     * runs, so they must be set before the thread starts, as `rightOnclick` does.
     */
    Runnable sendable = new Runnable() {

        @Override
        public void run() {
            String uid = UserInfoBean.getInstance().getUserID();
            String accesstoken = UserInfoBean.getInstance().getToken();

            String mac = UserInfoBean.getInstance().getMacAddress();
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", uid);
            map.put("mac", mac);
            map.put("sid", sid);
            map.put("type", "one");
            map.put("id", alarmID);
            map.put("token", accesstoken);
            ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.deleteAlarm, new RequestListener() {
                @Override
                public void requestSuccess(String path, String res, String code, Object tag) {
                    // The code is trimmed and compared without case. OK, NODEV and NOPOWER each
                    // get their own message id, and any other code counts as an error.
                    if (code.trim().equalsIgnoreCase("OK")) {
                        handler.sendEmptyMessage(R.id.ALARMMESS_REMOVE_OK);
                    } else if (code.trim().equalsIgnoreCase("NODEV")) {
                        handler.sendEmptyMessage(R.id.ALARMMESS_REMOVE_NODEV);
                    } else if (code.trim().equalsIgnoreCase("NOPOWER")) {
                        handler.sendEmptyMessage(R.id.ALARMMESS_REMOVE_NOPOWER);
                    } else {
                        handler.sendEmptyMessage(R.id.ALARMMESS_REMOVE_ERROR);
                    }

                }

                @Override
                public void requestFail(String path, String res, int responseCode, String exception) {
                    // Message -1 shows the network-anomaly toast in `handler`.
                    handler.sendEmptyMessage(-1);

                }
            });

        }
    };
    /**
     * Throttle flag for redraws. While it is false, a refresh (message 100) is already scheduled.
     */
    private boolean isOk = true;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For the failure cases, arg1 is the download number of the row to cancel. For progress
            // messages, arg1 is the percentage instead.
            int currentIndex = msg.arg1;
            // Runs for every message, download progress ticks included, so the wait dialog from a
            // delete closes on the next message of any kind.
            CustomProgress.closeprogress();
            switch (msg.what) {
                case R.id.ALARMMESS_REMOVE_ERROR:
                    Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                case R.id.ALARMMESS_REMOVE_NODEV:
                    Toast.makeText(mContext, R.string.camera_none, Toast.LENGTH_SHORT).show();
                    break;
                case R.id.ALARMMESS_REMOVE_NOPOWER:
                    Toast.makeText(mContext, R.string.alarm_del_no_power, Toast.LENGTH_SHORT).show();
                    break;
                case R.id.ALARMMESS_REMOVE_OK:
                    // The same position is removed from `mData` and from the activity's
                    // `alarmBeanList`, which keeps the two lists aligned by index.
                    mData.remove(removeSuccesIndex);
                    ((AlarmMessageActivity) mContext).alarmBeanList.remove(removeSuccesIndex);
                    notifyDataSetChanged();
                    mHandler.sendEmptyMessage(9);
                    break;
                case REQUEST_DOWN_PROGRESS:
                    int progress = msg.arg1;
                    int index = msg.arg2;
                    // Stored as a string because getView reads it with toString and parseInt. arg2
                    // carries the download number.
                    downloadRows.get(index).put("progress", progress + "");
                    // Say progress messages for 10, 20 and 30 percent arrive within one second.
                    // Only the first schedules message 100, but all three values are written into
                    // the row, so the single redraw a second later shows 30.
                    if (isOk) {
                        isOk = false;
                        handler.sendEmptyMessageDelayed(100, 1000);
                    }

                    break;
                // The delayed redraw from the throttle. It reopens the throttle so the next
                // progress message can schedule another.
                case 100:
                    notifyDataSetChanged();
                    isOk = true;
                    break;
                case REQUEST_DOWN_OK:
                    // The socket is given this handler and the download number, so its progress,
                    // finish and error messages find the row through `downloadRows`. Storing it in
                    // the row lets `cancelDownload` close it.
                    DownloadVideoSocket downloadSocket = new DownloadVideoSocket(handler, msg.arg1, mContext);
                    downloadRows.get(msg.arg1).put("downloadSocket", downloadSocket);
                    downloadSocket.openAudio(serverBean, true);
                    break;
                case REQUEST_DOWN_FAIL:
                    cancelDownloadOf(currentIndex);
                    Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;

                case REQUEST_DOWN_FINISH:
                    // obj is the file name without extension, because updataMediaDB appends
                    // ".mp4". arg2 is the download number.
                    updataMediaDB(msg.obj.toString());
                    Toast.makeText(mContext, R.string.download_finish, Toast.LENGTH_SHORT).show();
                    // After this, `getView` shows the cancel icon as the download icon again and
                    // hides the bar. If the `.mp4` exists at the row's path, `getView` shows the
                    // play icon instead.
                    downloadRows.get(msg.arg2).put("downloaded", "1");
                    downloadRows.get(msg.arg2).put("progressIsShow", "0");
                    downloadRows.get(msg.arg2).put("downloadStatus", 0);
                    notifyDataSetChanged();

                    break;
                /******************下载视频 异常返回值**********************/
                case -1:
                    Toast.makeText(mContext, R.string.network_anomalies, Toast.LENGTH_SHORT).show();
                    break;
                case R.id.link_timeout:  //连接服务器错误
                    cancelDownload(currentIndex);
                    ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.dev_list_video_timeout));

                    break;
                case R.id.MEDIA_NODEV:  //设备断网
                    cancelDownloadOf(currentIndex);
                    ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.media_live_not_find_dev));

                    break;
                case R.id.MEDIA_ERROR:
                    cancelDownloadOf(currentIndex);
                    ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.media_live_data_error));
                    break;
                case R.id.MEDIA_NO_SDCARD:
                    cancelDownloadOf(currentIndex);
                    ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.dev_list_video_no_sd_card));
                    break;
                case R.id.PHONE_NO_SDCARD:
                    cancelDownload(currentIndex);
                    ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.media_live_no_sd_card));
                    break;
                // No toast here. `requestSuccess` sends the owner's handler its own
                // `CAMERA_OFFLINE` for the same answer.
                case R.id.CAMERA_OFFLINE:
                    cancelDownloadOf(currentIndex);
                    break;
                case R.id.BACKVIDEOFILE_EMPTY:
                    cancelDownloadOf(currentIndex);
                    ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.media_video_no_file));
                    break;

            }
        }
    };

    /**
     * `data` is kept by reference, so the rows the base class sees are the same maps this class
     * edits and removes. `handler` is the owner's handler and is stored as `mHandler`.
     */
    public AlarmListSimpleAdapter(Context context, List<Map<String, Object>> data,
                                  int resource, String[] from, int[] to, Handler handler) {
        super(context, data, resource, from, to);
        mContext = context;
        mData = data;
        mResource = resource;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mHandler = handler;
        // Replaces the static selection array that any earlier instance was using.
        isSelected = new SparseBooleanArray();
    }

    /**
     * Returns the static array shared by all instances.
     */
    public static SparseBooleanArray getIsSelected() {
        return isSelected;
    }

    /**
     * Clears the caller's own list, since `mData` is that list and not a copy.
     */
    public void clearList() {
        mData.clear();
        this.notifyDataSetChanged();
    }

    public static void setIsSelected(SparseBooleanArray isSelected) {
        AlarmListSimpleAdapter.isSelected = isSelected;
    }

    /**
     * Replaces `SimpleAdapter`'s own binding, so the `from`/`to` mapping given to the constructor
     * is not used to draw rows.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mResource);
    }

    /**
     * Each row must hold `alarmStatus`, `isDownload`, `progress`, `progressIsShow` and
     * `downloadStatus` as numeric text, plus `isTerminal`, `deviceName`, `tvAlarmTime`,
     * `deviceStatus` and `seriaNumber`. A missing key throws on `toString`, and non-numeric text
     * throws in `parseInt`. The method also writes `path` (and sometimes `downloaded`) back into
     * the row.
     */
    private View createViewFromResource(int position, View convertView,
                                        ViewGroup parent, int resource) {
        dataSet = mData.get(position);
        if (convertView == null) {
            // Child views are looked up once per new row view and cached in its tag, so recycled
            // views skip `findViewById`.
            convertView = mInflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.alarmImg = ((ImageView) convertView.findViewById(R.id.img));
            holder.playImg = ((ImageView) convertView.findViewById(R.id.play_img));
            holder.newMessageImg = ((ImageView) convertView.findViewById(R.id.alarm_new_message_imageV));
            holder.downProgress = ((ProgressBar) convertView.findViewById(R.id.message_center_alarma_dwon_progress));
            holder.downImg = ((ImageView) convertView.findViewById(R.id.dwon_video_btn));
            holder.deleteImgBtn = ((ImageButton) convertView.findViewById(R.id.btnDelAlarmMess));
            holder.nameTv = ((TextView) convertView.findViewById(R.id.deviceName));
            holder.alarmTimeTv = ((TextView) convertView.findViewById(R.id.tvAlarmTime));

            holder.offLineImg = ((ImageView) convertView.findViewById(R.id.offline_img));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int alarmStatus = Integer.parseInt(dataSet.get("alarmStatus").toString());
        int isDownload = Integer.parseInt(dataSet.get("isDownload").toString());
        String isTerminal = dataSet.get("isTerminal").toString();
        int progress = Integer.parseInt(dataSet.get("progress").toString());
        Object img = mData.get(position).get("img");
        String deviceName = mData.get(position).get("deviceName").toString();
        String alarmTime = mData.get(position).get("tvAlarmTime").toString();
        String deviceStatus = (String) mData.get(position).get("deviceStatus"); //设备连接状态 0离线  1在线  2穿透连接
        mContext.getResources().getString(R.string.camera_offline);
        sid = mData.get(position).get("seriaNumber").toString();
        // Dashes, spaces and colons are stripped, so a time such as `YYYY-MM-DD hh:mm:ss` becomes
        // `YYYYMMDDhhmmss`.
        String proName = mData.get(position).get("tvAlarmTime").toString().replace("-", "").replace(" ", "").replace(":", "");
        int progressIsShow = Integer.parseInt(mData.get(position).get("progressIsShow").toString());  //0隐藏
        int downloadStatus = Integer.parseInt(mData.get(position).get("downloadStatus").toString());  // 0未下载
        holder.nameTv.setText(deviceName);
        holder.alarmTimeTv.setText(alarmTime);
        holder.downProgress.setProgress(progress);
        // For example, sid `AB12` gives `ScreenShotPath/<uid>/AB12<digits>.mp4`, where the digits
        // are the stripped time.
        String path = ConfigInfo.ScreenShotPath + UserInfoBean.getInstance().getUserID() + File.separator + sid + proName + ".mp4";
        File file = new File(path);
        // Saved in the row so `cancelDownload` can find the matching `.temp` file. Rows never
        // bound have no path.
        mData.get(position).put("path", path);
        // `downloadStatus` 0 shows the download icon, and any other value shows the cancel icon,
        // so the same button starts or stops a download.
        if (downloadStatus == 0) {
            holder.downImg.setImageResource(R.mipmap.message_center_download);
        } else {
            holder.downImg.setImageResource(R.mipmap.message_center_cancel);
        }

        // `isDownload` 1 means the alarm has a clip. An existing local file swaps the download
        // button for the play icon and marks the row downloaded.
        if (isDownload == 1) {

            if (file.exists()) {
                mData.get(position).put("downloaded", "1");
                holder.playImg.setVisibility(View.VISIBLE);
                holder.downImg.setVisibility(View.INVISIBLE);
            } else {
                holder.playImg.setVisibility(View.INVISIBLE);
                holder.downImg.setVisibility(View.VISIBLE);
            }


        } else {
            holder.downImg.setVisibility(View.INVISIBLE);
            holder.playImg.setVisibility(View.INVISIBLE);
        }

        if (progressIsShow == 1) {
            holder.downProgress.setVisibility(View.VISIBLE);
        } else {
            holder.downProgress.setVisibility(View.INVISIBLE);
        }

        // A new listener on every bind captures this position, and the confirm reads the row at
        // that position when it is tapped.
        holder.deleteImgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyDialog.dialog2Btn(mContext, mContext
                                .getString(R.string.alarm_del_message_tip),
                        mContext.getString(R.string.cancel),
                        mContext.getString(R.string.ok), new MyDialog.Dialog2Listener() {

                            @Override
                            public void rightOnclick() {
                                sid = mData.get(position).get("seriaNumber").toString();
                                alarmID = mData.get(position).get("alarmID").toString();
                                // Captured here and used only when the delete result comes back.
                                removeSuccesIndex = position;
                                CustomProgress.openprogress(mContext, mContext.getString(R.string.normal_wait));
                                // The request runs off the calling thread, and its result returns
                                // through `handler`.
                                new Thread(sendable).start();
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

        // The click reads the row again at click time, so the state it acts on is the current one,
        // not the state at bind time.
        holder.downImg.setOnClickListener(new Myclick(holder.downProgress, position));

        if (isRemoveBtnVisibility) {
            holder.deleteImgBtn.setVisibility(View.VISIBLE);
        } else {
            holder.deleteImgBtn.setVisibility(View.GONE);
        }
        if (alarmStatus == 0) {
            holder.newMessageImg.setVisibility(View.GONE);
        } else {
            holder.newMessageImg.setVisibility(View.VISIBLE);
        }

        // Status "0" shows the offline icon unless the row is a terminal. Other statuses use
        // `INVISIBLE`, which keeps the icon's space in the layout.
        if (deviceStatus.equals("0")) {
            if (isTerminal.equals("1")) {
                holder.offLineImg.setVisibility(View.GONE);
            } else {
                holder.offLineImg.setVisibility(View.VISIBLE);
            }

        } else {
            holder.offLineImg.setVisibility(View.INVISIBLE);
        }
        // `img` can be a drawable resource id or a `Bitmap`. Any other type leaves whatever image
        // the recycled view last had.
        if (img instanceof Integer) {
            setViewImage(holder.alarmImg, (Integer) img);
        } else if (img instanceof Bitmap) {
            setViewImage(holder.alarmImg, (Bitmap) img);
        }

        MyTool.context = mContext;
        // With a screen width of 1080, the width is 1080*3/5 - 70 = 578 and the height is 578*3/5
        // = 346 after integer division.
        int width = MyTool.getWidth() * 3 / 5 - 10 * 7;
        MyTool.getHight();
        android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                width, width * 3 / 5);
        holder.alarmImg.setLayoutParams(lp);

        // Terminal rows hide the thumbnail with `GONE`, so the row collapses around it.
        if (isTerminal.equals("1")) {
            holder.alarmImg.setVisibility(View.GONE);
        } else {
            holder.alarmImg.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * The order matters here. The sid and playback date go into `UserInfoBean` before
     * `downAlarmVideo` runs, because it reads them while building the runnable, and `alarmID` must
     * be set for the same reason.
     */
    private void startDownload(int index) {
        sid = mData.get(index).get("seriaNumber").toString();
        alarmID = mData.get(index).get("alarmID").toString();
        String alarmTime = mData.get(index).get("tvAlarmTime").toString().replace("-", "").replace(" ", "")
                .replace(":", "");
        UserInfoBean infoBean = UserInfoBean.getInstance();
        infoBean.setDevSid(sid);
        infoBean.setPlayBackDate(alarmTime);
        // The row is marked as downloading and redrawn before the request starts, so the bar and
        // cancel icon appear at once.
        mData.get(index).put("progressIsShow", "1");
        mData.get(index).put("downloadStatus", 1);
        notifyDataSetChanged();
        // The download number is the row's index in `downloadRows`. For the third download
        // started, `size() - 1` is 2. Entries are never removed, so numbers stay valid after rows
        // above are deleted.
        downloadRows.add(mData.get(index));
        Thread thread = new Thread(downAlarmVideo(downloadRows.size() - 1));
        thread.start();
        // Kept in the row so `cancelDownload` can interrupt it.
        mData.get(index).put("downThread", thread);
    }

    /**
     * `index` is a position in `mData`. It interrupts the row's thread and closes its socket when
     * the row holds them, then deletes the partial file. The progress fields are reset only when
     * the row has a `path`, which `getView` sets.
     */
    private void cancelDownload(int index) {
        mData.get(index).put("downloadStatus", 0);//设置为未下载
        if (mData.get(index).get("downThread") != null) {
            Thread thread = (Thread) mData.get(index).get("downThread");
            thread.interrupt();
        }
        if (mData.get(index).get("downloadSocket") != null) {
            DownloadVideoSocket socket = (DownloadVideoSocket) mData.get(index).get("downloadSocket");
            socket.closeSocket();
        }
        if (mData.get(index).get("path") != null) {
            // For example, `.../AB12<digits>.mp4` becomes `.../AB12<digits>.temp`.
            String path = mData.get(index).get("path").toString().replace(".mp4", ".temp");
            File file = new File(path);
            file.delete();
            mData.get(index).put("progress", "0");
            mData.get(index).put("progressIsShow", "0");
            notifyDataSetChanged();
        }
    }

    /** Cancels download number download at the row it has now; a row deleted meanwhile has none. */
    private void cancelDownloadOf(int download) {
        // `indexOf` compares with `equals`, which for maps compares entries, so the first row with
        // the same contents is the one found.
        int index = mData.indexOf(downloadRows.get(download));
        if (index >= 0) {
            cancelDownload(index);
        }
    }

    /**
     * Affects only the row view bound last, not every row. Use `isRemoveBtnVisibility` to change
     * all rows.
     */
    public void setRemoveVisibility(int visibility) {
        holder.deleteImgBtn.setVisibility(visibility);
    }

    public void setViewImage(ImageView v, int value) {
        v.setImageResource(value);
    }

    public void setViewImage(ImageView v, Bitmap bmp) {
        v.setImageBitmap(bmp);
    }

    /**
     * Cached child views of one row view, stored in that view's tag.
     */
    public class ViewHolder {
        public ImageView alarmImg;
        public ImageView playImg;
        public ImageView newMessageImg;
        public ProgressBar downProgress;
        public ImageView downImg;
        public ImageButton deleteImgBtn;
        public TextView nameTv;
        public TextView alarmTimeTv;
        public ImageView offLineImg;
    }

    /**
     * Registers the finished clip with the media store so other apps can list it. `DATE_TAKEN` is
     * the time of registration, and the path is built the same way as the one `getView` checks.
     */
    private void updataMediaDB(String fileName) {
        long current = System.currentTimeMillis();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String userId = UserInfoBean.getInstance().getUserID();
        String path = ConfigInfo.ScreenShotPath + userId + "/" + fileName + ".mp4";

        ContentValues values = new ContentValues(7);
        //添加视频文件的标题
        values.put(MediaStore.Video.Media.TITLE, fileName);
        //添加视频文件的显示名称
        values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName + ".mp4");
        //添加视频文件的录制日期
        values.put(MediaStore.Video.Media.DATE_TAKEN, current);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, path);

        mContext.getContentResolver().insert(uri, values);
    }

    /**
     * Toggles a row's download. Status 0 starts one if the device is online and external storage
     * is mounted; any other status cancels the running one.
     */
    class Myclick implements View.OnClickListener {
        private ProgressBar progress;
        private int position;

        public Myclick(ProgressBar progress, int position) {
            this.progress = progress;
            this.position = position;
        }

        @Override
        public void onClick(View arg0) {
            int downloadStatus = Integer.parseInt(mData.get(position).get("downloadStatus").toString());  // 0未下载
            String deviceStatus = mData.get(position).get("deviceStatus").toString();
            if (downloadStatus == 0) {
                // Statuses "0" and "2" both go to the owner as `CAMERA_OFFLINE`, and no download
                // starts.
                if (deviceStatus.equals("0") || deviceStatus.equals("2")) {  //设备不在线
                    mHandler.sendEmptyMessage(R.id.CAMERA_OFFLINE);
                } else {
                    String state = Environment.getExternalStorageState();
                    // Without mounted external storage the download never starts. The empty
                    // message leaves `arg1` at 0.
                    if (!state.equals(Environment.MEDIA_MOUNTED)) {
                        handler.sendEmptyMessage(R.id.PHONE_NO_SDCARD);
                        return;
                    }
                    startDownload(position);
                }

            } else {
                cancelDownload(position);
            }

        }
    }

    /**
     * Builds the request for the alarm clip. The download number is passed as the request tag so
     * requestSuccess can find the row again.
     */
    private Runnable downAlarmVideo(final int index) {
        // Read when the runnable is built, inside `startDownload`, so a later download cannot
        // change which sid and date this request uses.
        final String rowSid = UserInfoBean.getInstance().getDevSid();
        final String rowDate = UserInfoBean.getInstance().getPlayBackDate();
        final String rowAlarmId = alarmID;

        return new Runnable() {

            @Override
            public void run() {
                String macAddress = BaseApplication.getInstance().getMac();
                String uid = BaseApplication.getInstance().getUserId_2();
                // Joined as user id, a comma, then the MAC address.
                String umac = uid + "," + macAddress;
                String devSid = rowSid;
                String filename = rowDate;
                filename = filename.replace("-", "");
                String innerIp = CheckNatType.getLocalIP(mContext);
                int net = NetChannelUtils.getNetChannel(mContext);
                String token = BaseApplication.getInstance().getToken();
                int natType = UserInfoBean.getInstance().getNatType();
                int tcpType = UserInfoBean.getInstance().getTcpType();
                Map dataSet = new HashMap();
                dataSet.put("uid", uid);
                dataSet.put("sid", devSid);
                dataSet.put("umac", umac);
                dataSet.put("net", net + "");
                dataSet.put("status", tcpType + "");
                dataSet.put("type", natType + "");
                dataSet.put("inner", innerIp);
                dataSet.put("name", filename);//录像名称对应时间
                // alarmID is captured when startDownload builds this runnable, not when the thread
                // runs.
                dataSet.put("id", rowAlarmId);
                dataSet.put("token", token);
                // `index` goes into the request as its tag, and the same number is used in the
                // failure message below.
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG,
                        dataSet, HttpConstants.Paths.downAlarmVideo, index,
                        new RequestListener() {
                            @Override
                            public void requestSuccess(String path, String res, String code, Object tag) {
                                // Handled by the outer `requestSuccess`, which reads the download
                                // number back from the tag.
                                AlarmListSimpleAdapter.this.requestSuccess(path, res, code, tag);
                            }

                            @Override
                            public void requestFail(String path, String res, int responseCode, String exception) {
                                // A transport failure cancels the download through
                                // `cancelDownloadOf` and shows the network-error toast.
                                Message msg = handler.obtainMessage();
                                msg.arg1 = index;
                                msg.what = REQUEST_DOWN_FAIL;
                                handler.sendMessage(msg);
                            }
                        });

            }
        };
    }


    @Override
    public void requestSuccess(String path, String res, String code, Object tag) {
        CustomProgress.closeprogress();
        if (path.equals(HttpConstants.Paths.downAlarmVideo)) {
            // Parsed before the code is checked, because the ERROR branch reads its error message
            // from the bean.
            SolrinorJsonBean bean = JSON.parseObject(res, SolrinorJsonBean.class);
            if (code.equalsIgnoreCase("OK")) {
                serverBean = bean.getServerBean();
                if (serverBean != null) {
                    // The link and transfer server addresses and ports go into `UserInfoBean` for
                    // later use.
                    UserInfoBean.getInstance().setCL_server_ip(serverBean.getLinkIP());
                    UserInfoBean.getInstance().setCL_server_tcp_port(serverBean.getLinkPort());
                    UserInfoBean.getInstance().setZZ_server_ip(serverBean.getTranIP());
                    UserInfoBean.getInstance().setZZ_server_tcp_port(serverBean.getTranPortTcp());
                    UserInfoBean.getInstance().setZZ_server_udp_port(serverBean.getTranPortUdp());
                }
                Message msg = handler.obtainMessage();
                // tag is the Integer download number given in downAlarmVideo.
                msg.arg1 = (Integer) tag;
                msg.what = REQUEST_DOWN_OK;
                handler.sendMessage(msg);
            } else if (code.equalsIgnoreCase("ERROR")) {
                // NOVIDEO, NO-SDCARD, NOT-ONLINE and NODEV each get their own message. ERRORDATA,
                // NOREL and ERRORTOKEN all become `MEDIA_ERROR`, and TIMEOUT, a missing message or
                // anything else becomes `REQUEST_DOWN_FAIL`.
                String errorCode = bean.getErrorMsg();
                if (errorCode == null) {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = (Integer) tag;
                    msg.what = REQUEST_DOWN_FAIL;
                    handler.sendMessage(msg);
                    return;
                }

                if (errorCode.equals("NOVIDEO")) {  //无录像文件
                    Message msg = handler.obtainMessage();
                    msg.arg1 = (Integer) tag;
                    msg.what = R.id.BACKVIDEOFILE_EMPTY;
                    handler.sendMessage(msg);
                    return;
                } else if (errorCode.equals("NO-SDCARD")) {  //设备sd卡不存在
                    Message msg = handler.obtainMessage();
                    msg.arg1 = (Integer) tag;
                    msg.what = R.id.MEDIA_NO_SDCARD;
                    handler.sendMessage(msg);
                } else if (errorCode.equals("NOT-ONLINE")) {
                    // The owner's handler is told as well, and then this adapter cancels the row.
                    mHandler.sendEmptyMessage(R.id.CAMERA_OFFLINE);
                    Message msg = handler.obtainMessage();
                    msg.arg1 = (Integer) tag;
                    msg.what = R.id.CAMERA_OFFLINE;
                    handler.sendMessage(msg);
                } else if (errorCode.equals("NODEV")) {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = (Integer) tag;
                    msg.what = R.id.MEDIA_NODEV;
                    handler.sendMessage(msg);
                } else if (errorCode.equals("ERRORDATA") || errorCode.equals("NOREL") || errorCode.equals("ERRORTOKEN")) {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = (Integer) tag;
                    msg.what = R.id.MEDIA_ERROR;
                    handler.sendMessage(msg);
                } else if (errorCode.equals("TIMEOUT")) {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = (Integer) tag;
                    msg.what = REQUEST_DOWN_FAIL;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = (Integer) tag;
                    msg.what = REQUEST_DOWN_FAIL;
                    handler.sendMessage(msg);
                }
            } else {
                // Codes other than OK and ERROR are treated as a failed request.
                Message msg = handler.obtainMessage();
                msg.arg1 = (Integer) tag;
                msg.what = REQUEST_DOWN_FAIL;
                handler.sendMessage(msg);
                return;

            }

        }
    }

    /**
     * Nothing happens here. The download request uses its own listener for failures.
     */
    @Override
    public void requestFail(String path, String res, int responseCode, String exception) {

    }

}
