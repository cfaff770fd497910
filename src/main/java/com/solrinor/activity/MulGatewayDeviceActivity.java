/*
 * Shows one gateway and its terminals as a grid of tiles: the gateway first, then one tile per
 * cached terminal, then an "add more" tile. onCreate reads the gateway's fields from the launching
 * intent and takes the cached terminal list from the UserInfoBean singleton. It then starts a
 * background load, showing a loading dialog first when no list is cached. onActivityResult applies
 * renames, deletions, additions and alarm-hour changes sent back by the screens this one starts.
 * onBackPressed hands the gateway's name, list index and alarm settings back to the caller.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinor.activity.base.BaseActivity;
import com.solrinor.activity.base.ConfirmDialog;
import com.solrinor.activity.base.PullToRefreshView;
import com.solrinor.bean.TerminalInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MulGatewayDeviceActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Set to this activity in onCreate; dialogs, the scanner intent and the adapter are built with
	 * it.
	 */
	Context context;

	private Button nextButton;
	private View backView;
	private TextView titleText;

	private GridView gridView;
	private GatewayDeviceAdapter adapter;
	private final String tag = MulGatewayDeviceActivity.class.getSimpleName();

	private String name;
	String sid, innerIp,version,macAddress,alarmStartTime,alarmEndTime,alarmStatus;

	/**
	 * Receives the empty message 0 that onCreate sends when a cached terminal list exists.
	 */
	Handler handler = new GatewayDeviceHandler(this);

	/**
	 * Backing list for the grid, shared with the adapter, which reads it directly in getView. Grid
	 * position r ≥ 1 maps to terminalInfos index r - 1 because the gateway entry sits at 0.
	 */
	List<Map<String, Object>> deviceList = new ArrayList<>();
	PullToRefreshView refreshView;

	// 终端设备信息
	List<TerminalInfoBean> terminalInfos;

	private final int valueA = 0;
	private final int valueB = 1;
	private final int valueC = 2;

	/**
	 * Holds only the most recent load thread; each loadDevices call replaces it with a new one.
	 */
	private Thread loadThread;

	LoadingDialog loadingDialog;
	ConfirmDialog confirmDialog;

	/**
	 * The gateway's position in the caller's list. It stays -1 when the activity is started
	 * without extras and is echoed back in every result.
	 */
	private int index=-1;

	
	private Thread thread ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mul_gateway_device);
		context = this;
		// 状态栏着色
		statusBarHelper.setTintEnabled(true);
		statusBarHelper.setTintResource(R.color.navigation);
		// The extras hold the gateway's own details, which are kept in fields because the gateway
		// is not part of terminalInfos.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			sid = bundle.getString("sid");
			name = bundle.getString("name");
			innerIp = bundle.getString("innerIP");
			version = bundle.getString("version");
			macAddress = bundle.getString("macAddress");
			alarmStartTime = bundle.getString("alarmStartTime");
			alarmEndTime = bundle.getString("alarmEndTime");
			alarmStatus = bundle.getString("alarmStatus");
			// 网关在列表中的索引
			index = bundle.getInt("index");
		}

		initViews();
		initListeners();
		// With a cached list, the grid can be filled at once and still refreshed by the background
		// load; without one, the loading dialog covers the wait.
		terminalInfos = UserInfoBean.getInstance().getTerminalInfoBeanList();
		if (terminalInfos == null) {
			showLoadingDialog("");
			loadDevices();
		} else {
			handler.sendEmptyMessage(0);
			loadDevices();
		}

	}

	private void initViews() {
		titleText = (TextView) this.findViewById(R.id.Titletext);
		backView = findViewById(R.id.back);
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setText(R.string.normal_add);

		titleText.setText(R.string.gateway_terminal_list);
		backView.setOnClickListener(new GatewayBackClickListener(this));

		refreshView = (PullToRefreshView) findViewById(R.id.refresh_root);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		gridView = (GridView) findViewById(R.id.gateway_device_listview_grid);

	}

	private void initListeners() {
		nextButton.setOnClickListener(this);
		gridView.setOnItemClickListener(new GatewayItemClickListener(this));
		gridView.setOnItemLongClickListener(new GatewayItemLongClickListener(
				this));
	}

	@Override
	public void onClick(View arg0) {
		// Only the title-bar button is routed here; grid taps go to the item listeners set in
		// initListeners.
		if (arg0 == nextButton) {
			openScanner();
		}
	}

	final void openScanner() {
		Intent intent2 = new Intent();
		intent2.setClass(context, MipcaActivityCapture.class);
		Bundle bundle = new Bundle();
		bundle.putString("sid", sid);
		intent2.putExtras(bundle);
		// Request code 0, so the scanner's result also arrives in onActivityResult, where a
		// non-null "add" extra triggers a reload.
		startActivityForResult(intent2, 0);

	}

	/**
	 * Rebuilds the grid from scratch and must run on the UI thread, since it sets a new adapter.
	 * Example: with two terminals, deviceList holds the gateway at 0, the terminals at 1 and 2,
	 * and the add tile at 3.
	 */
	final void refreshList() {
		deviceList.clear();
		// 网关的信息需要单独存放，传值过来
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", name);
		map1.put("sn", "5678");
		// Code "888" is the value getView maps to the gateway icon.
		map1.put("code", "888");
		deviceList.add(map1);

		if (terminalInfos != null) {

			for (int i = 0; i < terminalInfos.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				// This local name shadows the gateway-name field only inside the loop; the gateway
				// entry above uses the field.
				String name = terminalInfos.get(i).getName();
				String code = terminalInfos.get(i).getCode();
				String sn = terminalInfos.get(i).getSn();
				map.put("name", name);
				map.put("code", code);
				map.put("sn", sn);
				deviceList.add(map);
			}
		}
		// 添加“添加终端”功能
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", "添加更多");
		// Code "000" selects the add icon in getView. This entry has no "sn" key.
		map.put("code", "000");
		deviceList.add(map);

		adapter = new GatewayDeviceAdapter(this, deviceList);
		gridView.setAdapter(adapter);
	}

	private void loadDevices() {
		// Every call starts a fresh thread, including pull-to-refresh and each add result, so
		// several loads can overlap.
		loadThread = new Thread(new GatewayLoadTask(this));
		loadThread.start();
	}

	/**
	 * Loading Dialog
	 * 
	 * @param msg
	 */
	private void showLoadingDialog(String msg) {
		loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
		// Mode and message are applied after show(). The dialog can be cancelled with Back but not
		// by touching outside it.
		loadingDialog.setMode(0);
		loadingDialog.setMessage(msg);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
	}

	private void showExitDialog(int resId, View.OnClickListener ok) {

		final String message = getResources().getString(resId);
		final String cancel = getResources()
				.getString(R.string.normal_cancel);
		View.OnClickListener listener = new GatewayExitDialogListener(this);
		// Cancel uses GatewayExitDialogListener and confirm uses the caller's listener; the dialog
		// is cancellable.
		confirmDialog = new ConfirmDialog(context, R.style.MyDialog_exit, "",
				"", message, cancel, ok, listener, "exit");
		confirmDialog.setCancelable(true);
		confirmDialog.show();
	}

	@Override
	public void onBackPressed() {
		// deviceList is empty only before the first refreshList, so no result is set if the user
		// leaves before the grid is built.
		if(deviceList.size()!=0){
			//返回网关名称
			String name = deviceList.get(0).get("name").toString();
			Bundle bundle = new Bundle();
			bundle.putInt("index", index);
			bundle.putString("name", name);
			bundle.putString("alarmStartTime", alarmStartTime);
			bundle.putString("alarmEndTime", alarmEndTime);
			bundle.putString("alarmStatus", alarmStatus);
			// The original intent is returned with these extras merged in.
			setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
		}
		
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// The gateway's settings return its name, a terminal's settings the terminal.
				TerminalInfoBean terminal = (TerminalInfoBean) bundle.getSerializable("terminal");
				// A serialized terminal takes precedence over a plain "name" extra.
				String deviceName = terminal != null ? terminal.getName() : bundle.getString("name");
				// getInt defaults to 0 when "index" is missing, so such a result is applied to the
				// gateway tile.
				int rIndex = bundle.getInt("index");
				String add = bundle.getString("add");
				boolean isDelete = bundle.getBoolean("delete");
				if (deviceName != null&&deviceList!=null) {
					deviceList.get(rIndex).put("name",deviceName);
					adapter.notifyDataSetChanged();
					// Only terminal tiles have a matching bean. Tile rIndex maps to bean rIndex -
					// 1, and the changed list is written back to the singleton cache.
					if(rIndex!=0){
						terminalInfos.get(rIndex-1).setName(deviceName);
						UserInfoBean.getInstance().setTerminalInfoBeanList(terminalInfos);
					}
				}
				if (isDelete) {
					// Deleting the gateway passes the deletion up with the gateway's own list
					// index and closes this screen. Deleting a terminal removes it from both lists
					// at the aligned positions.
					if (rIndex == 0) {
						// 如果删除的是网关本身，则返回到上一页
						Bundle bundle2 = new Bundle();
						bundle2.putInt("index", index);
						bundle2.putBoolean("delete", true);
						setResult(Activity.RESULT_OK,
								getIntent().putExtras(bundle2));
						finish();
					}else{
						deviceList.remove(rIndex);
						adapter.notifyDataSetChanged();
						terminalInfos.remove(rIndex-1);
						UserInfoBean.getInstance().setTerminalInfoBeanList(terminalInfos);
					}
				}
				if (add != null) {
					loadDevices();
				}
				
				//如果报警时间有更新
				String al = bundle.getString("alarmStartTime");
				// The three alarm fields are replaced only when the result carries a start time.
				if(al!=null){
					alarmStartTime = bundle.getString("alarmStartTime");
					alarmEndTime = bundle.getString("alarmEndTime");
					alarmStatus = bundle.getString("alarmStatus");
					
				}

			}
		}
	}

	private class GatewayDeviceAdapter extends BaseAdapter {

		protected LayoutInflater inflater;
		/**
		 * Stored but not read by getView, which uses deviceList; refreshList passes that same list
		 * in.
		 */
		private List<? extends Map<String, ?>> data;
		private Context context;

		public GatewayDeviceAdapter(Context context,
				List<? extends Map<String, ?>> data) {
			this.inflater = LayoutInflater.from(context);
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public Object getItem(int position) {

			return data.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The position doubles as the id, since entries carry no stable key.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Views are recycled, so every branch below sets or clears the icon; otherwise a
			// reused tile would keep the previous tile's image.
			if (view == null) {
				view = inflater.inflate(R.layout.gateway_device_grid_list, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) view
						.findViewById(R.id.magic_box_item_img);
				viewHolder.label = (TextView) view
						.findViewById(R.id.magic_box_name_txt);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			
			// Chooses the icon from the entry's code string. Some codes show no icon, and any code
			// not listed gets the unknown-device icon.
			String code = deviceList.get(position).get("code").toString();
			if (code.equals("001")) {
				viewHolder.icon.setImageResource(R.drawable.terminal_mj_blue);
			} else if (code.equals("002")) {
				viewHolder.icon.setImageDrawable(null);
				
			} else if (code.equals("003")) {
				viewHolder.icon.setImageResource(R.drawable.terminal_rt_blue);
			} else if (code.equals("008")) {
				
				viewHolder.icon.setImageResource(R.drawable.terminal_rt_blue);
			} else if (code.equals("004")) {
				viewHolder.icon.setImageResource(R.drawable.terminal_yw_blue);
			} else if (code.equals("005")) {
				viewHolder.icon.setImageResource(R.drawable.terminal_rq_blue);
			} else if (code.equals("006")) {
				viewHolder.icon.setImageResource(R.drawable.terminal_jj_blue);
			} else if (code.equals("007")) {
				viewHolder.icon.setImageResource(R.drawable.terminal_ml_blue);
			} else if (code.equals("100") || code.equals("101")) {
				viewHolder.icon.setImageDrawable(null);
				
			} else if (code.equals("102")) {
				viewHolder.icon.setImageResource(R.drawable.terminal_led_blue);
			} else if (code.equals("103")) {
				viewHolder.icon.setImageDrawable(null);
				
			} else if (code.equals("104")) {
				viewHolder.icon.setImageResource(R.drawable.terminal_sgbj_blue);
			} else if (code.equals("105")) {
				viewHolder.icon.setImageResource(R.drawable.terminal_cz_blue);
			}  else if (code.equals("888")) {
				// 网关
				viewHolder.icon.setImageResource(R.drawable.terminal_wg_blue);
			} else if (code.equals("000")) {
				viewHolder.icon.setImageResource(R.drawable.terminal_add);
			} else {
				// 未知设备
				viewHolder.icon.setImageResource(R.drawable.terminal_unknown_blue);
			}

			String name = deviceList.get(position).get("name").toString();
			viewHolder.label.setText(name);

			return view;
		}

		public class ViewHolder {
			private ImageView icon;
			private TextView label;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (refreshView != null) {
			// There is no paging, so a footer pull is completed at once.
			refreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull reloads the terminals in the background.
		loadDevices();
	}
}
