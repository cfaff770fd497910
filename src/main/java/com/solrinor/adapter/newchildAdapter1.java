/*
 * Backs a photo grid whose cells show a local image or video thumbnail, a play marker for paths
 * containing ".mp4", and a check box used while the static PhotoWallAallsActivity.isEditStatus is
 * 1 or 2. getView binds each recycled cell, restores its checked state from the shared
 * selectionList, and wires check and click listeners that add or remove the cell's path in that
 * list and notify the handler. Thumbnails come from NativeImageLoader: a bitmap returned at once
 * is set directly, otherwise the loader callback finds the cell in the grid by its path tag and
 * sets the image when loading finishes.
 */
package com.solrinor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.solrinor.activity.R;
import com.solrinor.activity.mine.PhotoWallAallsActivity;
import com.solrinor.utils.NativeImageLoader;
import com.solrinor.widgets.MyGridViewNormal;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class newchildAdapter1 extends BaseAdapter {
	private final String TAG = newchildAdapter1.class.getSimpleName();
	private MyGridViewNormal mgridView;
	protected LayoutInflater mInflater;
	/**
	 * Paths shown in the grid, one per cell; getCount, getItem and getView all read it by
	 * position.
	 */
	private List<String> list;
	private Context context;
	 
	 /**
	  * Selected paths, held by reference from the caller; the check box listener adds and removes
	  * paths here, and a path is never added twice.
	  */
	 private ArrayList<String> selectionList;
	 private ImageLoader imageLoader;
	 private DisplayImageOptions options;
	 private Point mPoint;


	/**
	 * Receives message 5 whenever a path is newly added to the selection and message 4 when
	 * removing a path leaves the selection empty.
	 */
	private Handler handler;
	public newchildAdapter1(Context context, List<String> list, MyGridViewNormal mgridView, ArrayList<String> selectionList, Handler handler,ImageLoader imageLoader,DisplayImageOptions options) {
		this.list = list;
		this.mgridView = mgridView;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.selectionList = selectionList;
		this.handler = handler;
		
		
		selectionList = new ArrayList<String>();
		this.imageLoader=imageLoader;
		this.options=options;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the id, so ids follow positions rather than paths.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,
						ViewGroup aparent) {
		ViewHolder holder;
		// A cell is inflated and its three views cached in a ViewHolder only on first use; a
		// recycled cell reuses the holder stored in its view tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_list, null);
			holder = new ViewHolder();
			holder.mImageView =   convertView.findViewById(R.id.photo_wall_item_photo_img);
			holder.mPlayImage = convertView.findViewById(R.id.photo_wall_play_img);
			holder.mCheckBox =   convertView.findViewById(R.id.photo_wall_item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String path = list.get(position);

		// The untagged slot holds the path so the loader callback can find this image view with
		// mgridView.findViewWithTag(path); it is reset on every bind so a recycled cell is matched
		// by its current path.
		holder.mImageView.setTag(path);

		// The marker shows for any path containing ".mp4" anywhere, e.g. both "a.mp4" and
		// "a.mp4.jpg".
		if(path.contains(".mp4")) {
			holder.mPlayImage.setVisibility(View.VISIBLE);
		}else {
			holder.mPlayImage.setVisibility(View.GONE);
		}

		// SET COLOR IF SELECTED OR DESELECTED
		holder.mCheckBox.setTag(R.id.tag_first, position);
		holder.mImageView.setTag(R.id.tag_first, position);

		// The check box carries its cell's image view under tag_second so its change listener can
		// tint the image without a holder reference.
		holder.mCheckBox.setTag(R.id.tag_second, holder.mImageView);
		holder.mImageView.setTag(R.id.tag_second, holder.mImageView);

		// Detach the previous row's listener, then restore this row's state from the selection list.
		holder.mCheckBox.setOnCheckedChangeListener(null);
		// In mode 1 the box and tint follow selectionList, e.g. a cell whose path is in the list
		// shows checked with the image_checked_bg filter; this runs while the listener is detached
		// so restoring state changes nothing in the list.
		if (PhotoWallAallsActivity.isEditStatus == 1) {
			boolean selected = selectionList.contains(path);
			holder.mCheckBox.setChecked(selected);
			if (selected) {
				holder.mImageView.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
			} else {
				holder.mImageView.setColorFilter(null);
			}
		}



		// The listener is installed only after state is restored, and it captures this bind's
		// path, so a recycled box always edits the current cell's path. Checking adds the path
		// (and sends 5) only when absent; unchecking removes it and sends 4 once the list is
		// empty.
		holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Integer p = (Integer) buttonView.getTag(R.id.tag_first);
				ImageView v = (ImageView) buttonView.getTag(R.id.tag_second);
				if (isChecked) {
					v.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
					if (!selectionList.contains(path)) {
						selectionList.add(path);
						handler.sendEmptyMessage(5);
					}
				} else {
					v.setColorFilter(null);
					selectionList.remove(path);
					if (selectionList.size() == 0) {
						handler.sendEmptyMessage(4);
					}
				}
			}
		});


			// In mode 1 a tap on the image flips the check box; setChecked fires the change
			// listener above, which updates selectionList and the handler.
			if (PhotoWallAallsActivity.isEditStatus == 1) {
				holder.mCheckBox.setVisibility(View.VISIBLE);
				final ViewHolder finalHolder = holder;
				holder.mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Integer p = (Integer) finalHolder.mImageView.getTag(R.id.tag_first);
						ImageView iv = (ImageView) finalHolder.mImageView.getTag(R.id.tag_second);
						boolean isChecked = !finalHolder.mCheckBox.isChecked();
						finalHolder.mCheckBox.setChecked(isChecked);
						if (isChecked) {
							iv.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
						} else {
							iv.setColorFilter(null);
						}
					}
				});
			} else if (PhotoWallAallsActivity.isEditStatus == 2) {
				holder.mCheckBox.setVisibility(View.VISIBLE);
				holder.mCheckBox.setChecked(true);
				final ViewHolder finalHolder = holder;
				holder.mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Integer p = (Integer) finalHolder.mImageView.getTag(R.id.tag_first);
						ImageView iv = (ImageView) finalHolder.mImageView.getTag(R.id.tag_second);
						boolean isChecked = !finalHolder.mCheckBox.isChecked();
						finalHolder.mCheckBox.setChecked(isChecked);
						if (isChecked) {
							iv.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
						} else {
							iv.setColorFilter(null);
						}
					}
				});
			} else {
				// Any other mode only hides the check box.
				holder.mCheckBox.setVisibility(View.GONE);
			}



		// When loadNativeImage returns null, only the callback sets the image; it looks the view
		// up by path, so a cell that has since been rebound to another path is not found, and
		// notifyDataSetChanged then rebinds the grid.
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path,
				new NativeImageLoader.NativeImageCallBack() {

					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mimageView = (ImageView) mgridView.findViewWithTag(path);
						if (bitmap != null && mimageView != null) {
							mimageView.setImageBitmap(bitmap);
							notifyDataSetChanged();
						}
					}
				},context);

		if (bitmap != null) {
			holder.mImageView.setImageBitmap(bitmap);
		}
		return convertView;
	}

	/**
	 * Caches one cell's image, play marker and check box so recycled rows skip the findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		private ImageView mImageView;
		private ImageView mPlayImage;
		private CheckBox mCheckBox;
	}
}
