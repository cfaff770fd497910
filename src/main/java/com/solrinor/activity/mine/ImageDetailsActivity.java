/*
 * Shows a list of local image and .mp4 file paths, passed in through the start intent, as
 * swipeable full-screen pages with delete and share actions. getBundleExtras fills allSelectList
 * and mGridList, and initViewsAndEvents then builds the pager, the title counter and the share
 * dialog. currentItem is kept current by onPageSelected, and it is the index that both deleteImage
 * and the share grid act on. Deleting removes the file, its media-store row and the matching entry
 * in both lists, then rebuilds the pages. onBackPressed returns the shortened lists as the result
 * only if a delete happened.
 */
package com.solrinor.activity.mine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.example.stickyheadergridview.GridItem;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.log.Log;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.TLog;
import com.solrinor.widgets.CustomDialog;
import com.solrinor.widgets.MyGridViewNormal;
import com.solrinor.widgets.PhotoView;
import com.solrinor.widgets.ViewPagerFixed;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the page-change listener so the title, currentItem and share button follow swipes, and
 * as the click listener for the trash, share and back buttons.
 */
public class ImageDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{

    // 进入的图片位置,和全部图片集合
    int imagePosition = -1;
    /**
     * Each path is one page, in order; index i is page i and also the index into mGridList, so
     * entries must be removed from both lists together.
     */
    private ArrayList<String> allSelectList;

    /**
     * Kept parallel to allSelectList and handed back to the caller after deletions.
     */
    private List<GridItem> mGridList;

    @BindView(R.id.imgbtnRight)
    ImageButton  imgbtnRight;
    @BindView(R.id.shareImg_btn)
    Button shareImg_btn;

    // ViewPager
    private ViewPagerFixed viewPager;

    private ViewPagerAdapter adapter;

    /**
     * Scratch field overwritten by every instantiateItem call, so it holds the last page built
     * rather than the visible one.
     */
    private Bitmap bitmap;
    /**
     * 当前的位置
     */
    private int currentItem;

    /**
     * Becomes true on the first delete and is never reset; onBackPressed uses it to decide whether
     * to set a result.
     */
    private boolean isDeleteImage = false;

    /**
     * Like photo_wall_play_img, reassigned to each newly inflated page, so it points at whichever
     * page the pager built last.
     */
    PhotoView zoomImageView;

    private ImageView photo_wall_play_img;

    private CustomDialog shareDialog;

    private MyGridViewNormal share_gridview;

    private GatewayDeviceAdapter shareInfoAdapter;
    // 分享平台
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    @Override
    protected int getContentViewLayoutID() {
        return  R.layout.activity_image_details;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Falls back to page 0 when the position extra is missing; the 'list' and 'listG' extras
        // must both be present because later code indexes them directly.
        imagePosition = extras.getInt("image_position",0);
        allSelectList = extras.getStringArrayList("list");
        // Unchecked cast; the caller must put a serializable List of GridItem under this key.
        mGridList = (List<GridItem>) extras.getSerializable("listG");
    }

    @Override
    protected void initViewsAndEvents() {
        imgbtnRight.setImageResource(R.mipmap.albums_trash);
        imgbtnRight.setOnClickListener(this);

        shareImg_btn.setOnClickListener(this);

        viewPager = findViewById(R.id.view_pager);

        adapter = new ViewPagerAdapter();

        // The adapter is set first so that the requested index exists when setCurrentItem runs.
        viewPager.setAdapter(adapter);
        // 设置当前显示位置
        viewPager.setCurrentItem(imagePosition);
        viewPager.setOnPageChangeListener(this);

        viewPager.setEnabled(true);
        // The counter is 1-based: opening at imagePosition 2 of 5 paths shows "3/5".
        this.setTitleString(((imagePosition+1) + "/" + allSelectList.size()));
        currentItem = imagePosition;
        currentItem = imagePosition;
        // The handler below makes the pager visible when message 1 arrives after 400 ms.
        handler.sendEmptyMessageDelayed(1, 400);


        // Must run before initGridListData, which sets the adapter on share_gridview; that field
        // is only looked up from the dialog window here.
        initShareDialogView();

        initGridListData();

        // A path counts as video when it contains ".mp4" anywhere; INVISIBLE hides sharing for
        // videos while keeping the button's layout space.
        if (allSelectList.get(currentItem).contains(".mp4")) {
            shareImg_btn.setVisibility(View.INVISIBLE);
        } else {
            shareImg_btn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // imgbtnBack is inherited from BaseActivity.
        if (v == imgbtnBack) {
            onBackPressed();
        }

        if (v == imgbtnRight) {
            // Deletion runs only from rightOnclick, the button labelled delete; cancel and dismiss
            // do nothing.
            MyDialog.dialog2Btn(mContext,"",getString(R.string.cancel),getString(R.string.delete),new MyDialog.Dialog2Listener(){

                @Override
                public void rightOnclick() {
                    deleteImage();
                }

                @Override
                public void dismiss() {
                }

                @Override
                public void leftOnclick() {
                }
            });
        }

        if(v==shareImg_btn)
        {
            // Null-guarded because the dialog only exists once initViewsAndEvents has run.
            if(shareDialog!=null){
                shareDialog.show();
            }
        }
    }

    /**
     * 删除指定图片
     */
    public void deleteImage() {

        String path = allSelectList.get(currentItem).toString();
        File file = new File(path);

        deleteMusic(path);
        file.delete();
        // Removing at currentItem shifts later paths down by one, so the next path now sits at
        // currentItem.
        allSelectList.remove(currentItem);

        // Same index keeps mGridList aligned with allSelectList.
        mGridList.remove(currentItem);

        updateGallery();
        isDeleteImage = true;
        // Because getItemPosition returns POSITION_NONE, this drops every page and rebuilds them
        // from the shortened list.
        adapter.notifyDataSetChanged();

        // With 3 paths and currentItem 2 (the last), the delete leaves size 2, equal to
        // currentItem, so the pager moves to index 1 and the title reads "2/2". With currentItem
        // 0, it stays at index 0, which now holds the old second path, shown as "1/2".
        if (allSelectList.size() > 0) {
            if (currentItem == allSelectList.size()) {
                viewPager.setCurrentItem(currentItem - 1);
                tvTitle.setText(currentItem + "/" + allSelectList.size());
            } else {
                viewPager.setCurrentItem(currentItem);
                tvTitle.setText((currentItem + 1) + "/" + allSelectList.size());
                if (allSelectList.get(currentItem).contains(".mp4")) {
                    shareImg_btn.setVisibility(View.INVISIBLE);
                } else {
                    shareImg_btn.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The last path was deleted, so the screen closes and returns the empty lists because
            // isDeleteImage is already true.
            onBackPressed();
        }
    }
    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

    @Override
    public  void onBackPressed()
    {
        // With no delete, no result is set and the caller receives the default RESULT_CANCELED.
        if(isDeleteImage)
        {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("list",allSelectList);
            bundle.putSerializable("listG", (Serializable) mGridList);
            // The starting intent is reused as the result data, with both list extras overwritten.
            setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
        }

        finish();
    }

    /**
     * 根据绝对路径删除指定的文件
     *
     * @param sPath 要删除的文件路径
     */
    private void deleteMusic(String sPath) {

        // Deletes the file, then the MediaStore row whose DATA column equals the full path, in the
        // video or image table depending on the ".mp4" rule.
        File file = new File(sPath);
        file.delete();
        if (sPath.contains(".mp4")) {
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.DATA + "=?", new String[]{sPath});
            // A video's companion image is found by replacing ".mp4" with "temp.png", e.g.
            // /x/a.mp4 becomes /x/atemp.png.
            File temp = new File(sPath.replace(".mp4", "temp.png"));
            if (temp.exists()) {
                temp.delete();
            }
        } else {
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{sPath});
        }
    }

    /**
     * 更新图库
     */
    private void updateGallery() {

        MediaScannerConnection.scanFile(this, new String[]{
                        "image/jpeg", "image/png"
                }, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        TLog.i("Scanned " + path + ":");
                        TLog.i("-> uri=" + uri);
                    }
                });

    }

    /**
     * 监听滑动都不图片位置
     */
    @Override
    public void onPageSelected(int position) {

        // 改变标题 第几张图片/总共多少图片
        currentItem = position;

        // Same 1-based counter as at startup.
        tvTitle.setText((position + 1) + "/" + allSelectList.size());

        // Re-evaluates the video rule for each selected page so that sharing stays hidden on
        // videos.
        if (allSelectList.get(currentItem).contains(".mp4")) {
            shareImg_btn.setVisibility(View.INVISIBLE);
        } else {
            shareImg_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ViewPageAdapter适配器
     */
    class ViewPagerAdapter extends PagerAdapter {

        // 销毁图片
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // object is the view that instantiateItem returned as the page key.
            View view = (View) object;
            ((ViewPager) container).removeView(view);
        }

        // 获取View总数
        @Override
        public int getCount() {
            // Reads the live list, so a notify after a delete sees the new count.
            return allSelectList.size();
        }

        /**
         * 一初始化View为时就执行的方法
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // position is final so that the play-button listener can look the path up again when
            // clicked.
            final String path = allSelectList.get(position);
            // Net effect of these options: a full pixel decode, subsampled by 2 in each dimension,
            // so a 4000x3000 photo loads as 2000x1500; inJustDecodeBounds ends up false, so pixels
            // are decoded.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;

            // Inflated without a parent; it is attached to the pager container just before being
            // returned.
            View convertView = LayoutInflater.from(ImageDetailsActivity.this).inflate(R.layout.zoom_image_layout,
                    null);
            zoomImageView = convertView.findViewById(R.id.zoom_image_view);

            photo_wall_play_img = convertView.findViewById(R.id.photo_wall_play_img);

            // Video page: a play overlay plus a still frame taken from the file.
            if (path.contains(".mp4")) {
                photo_wall_play_img.setVisibility(View.VISIBLE);
                photo_wall_play_img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.putExtra("oneshot", 0);
                        intent.putExtra("configchange", 0);
                        File file = new File(allSelectList.get(position));

                        Uri uri;
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(mContext,
                                    getApplicationContext().getPackageName() + ".FileProvider",
                                    file);
                        }
                        else {
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            uri = Uri.fromFile(file);
                        }

                        intent.setDataAndType(uri,"video/*");
                        startActivity(intent);
                    }
                });
                // Zooming is turned off on the video still.
                zoomImageView.setEnabled(false);
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(path);
                    // Any failure reading the video leaves bitmap null, so the page shows no
                    // frame.
                    bitmap = mmr.getFrameAtTime();

                } catch (Exception e) {
                    bitmap = null;
                } finally {
                    try {
                        // release is always attempted, and its own failure is swallowed so page
                        // creation continues.
                        mmr.release();
                    } catch (Exception e) {
                    }
                }
            } else {
                photo_wall_play_img.setVisibility(View.GONE);
                zoomImageView.setEnabled(true);
                // decodeFile returns null for a missing or undecodable file, which skips
                // setImageBitmap below.
                bitmap = BitmapFactory.decodeFile(path, options);
            }


            if (bitmap != null) {

                zoomImageView.setImageBitmap(bitmap);

            }

            ((ViewPager) container).addView(convertView);

            // The inflated view is itself the page key that isViewFromObject compares against.
            return convertView;

        }

        // 判断是否由对象生成界面
        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces a full rebuild on each notifyDataSetChanged,
            // which deleteImage relies on.
            return POSITION_NONE;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}

    @Override
    public void onPageScrollStateChanged(int arg0) {}

    /**
     * Only message 1 is handled, making the pager visible; other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    viewPager.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * 图片分享
     */
    private void initShareDialogView() {

        // Share sheet built from a layout, anchored to the bottom at full width, cancelable by
        // tapping outside.
        shareDialog = new CustomDialog(mContext, R.style.MyDialog, R.layout.image_share_board);
        Window window = shareDialog.getWindow();
        shareDialog.setCancelable(true);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.up_down_animation);
        // Looks up share_gridview from this window, so it must follow the dialog setup.
        initDialogView(window);
    }

    /**
     * Rows of the share grid, each a map with "name" (label) and "img" (drawable id); row order is
     * grid order, and the click handler indexes it by position.
     */
    private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();

    private void initDialogView(Window window) {

        share_gridview = window.findViewById(R.id.share_gridview);
        share_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {

                SHARE_MEDIA plat = SHARE_MEDIA.FACEBOOK;
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }

                // The path of the page showing when the grid item was tapped.
                final String imagePath =allSelectList.get(currentItem).toString();

                // Chooses the target by comparing the tapped label with the same string resources
                // used to build listMap, so the labels must differ.
                String name = listMap.get(index).get("name").toString();
                if (name.equals(getString(R.string.umeng_socialize_sina))) {
                    plat = SHARE_MEDIA.SINA;
                    // Implicit image send with read permission granted on the stream URI.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM,getShareUri(new File(imagePath)));
                    startActivity(shareIntent);

                } else if (name.equals(getString(R.string.umeng_socialize_text_qq_key))) {
                    plat = SHARE_MEDIA.TENCENT;

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM,getShareUri(new File(imagePath)));
                    startActivity(shareIntent);

                } else if (name.equals(getString(R.string.umeng_socialize_text_weixin_key))) {
                    plat = SHARE_MEDIA.WEIXIN;
                    // The next two branches target a fixed component in the package checked by
                    // isWeixinAvilible, so they confirm it is installed first and show a toast
                    // otherwise.
                    if(isWeixinAvilible(mContext)) {
                        Intent shareIntent = new Intent();
                        ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
                        shareIntent.setComponent(comp);
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM,getShareUri(new File(imagePath)));
                        startActivity(shareIntent);
                    } else {
                        Toast.makeText(mContext,"sorry, you haven't installed Wechat",Toast.LENGTH_SHORT).show();
                    }

                } else if (name.equals(getString(R.string.umeng_socialize_text_weixin_circle_key))) {
                    plat = SHARE_MEDIA.WEIXIN_CIRCLE;
                    if(isWeixinAvilible(mContext)) {
                        Intent shareIntent = new Intent();
                        ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        shareIntent.setComponent(comp);
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM,getShareUri(new File(imagePath)));
                        shareIntent.setType("image/*");
                        startActivity(shareIntent);
                    } else {
                        Toast.makeText(mContext,"sorry, you haven't installed Wechat",Toast.LENGTH_SHORT).show();
                    }
                } else if (name.equals(getString(R.string.umeng_socialize_mail))) {
                    plat = SHARE_MEDIA.EMAIL;
                    // mailto: and smsto: with ACTION_SENDTO select the mail or messaging handler,
                    // with the file attached as EXTRA_STREAM.
                    Uri uri = Uri.parse("mailto:");
                    Intent shareIntent = new Intent(Intent.ACTION_SENDTO,uri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM,getShareUri(new File(allSelectList.get(currentItem))));
                    startActivity(shareIntent);
                } else if (name.equals(getString(R.string.umeng_socialize_sms))) {
                    plat = SHARE_MEDIA.SMS;
                    Uri uri = Uri.parse("smsto:");
                    Intent shareIntent = new Intent(Intent.ACTION_SENDTO,uri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM,getShareUri(new File(allSelectList.get(currentItem))));
                    startActivity(shareIntent);
                }
            }
        });
    }

    private Uri getShareUri(File file) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return FileProvider.getUriForFile(mContext,
                    getApplicationContext().getPackageName() + ".FileProvider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Linear scan of all installed packages for an exact package-name match; a null list gives
     * false.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void initGridListData() {

        // Cleared first so that repeated calls don't duplicate rows.
        listMap.clear();

        String name1 = getString(R.string.umeng_socialize_sina);
        String name2 = getString(R.string.umeng_socialize_text_qq_key);
        String name3 = getString(R.string.umeng_socialize_text_weixin_key);
        String name4 = getString(R.string.umeng_socialize_text_weixin_circle_key);
        String name5 = getString(R.string.umeng_socialize_mail);
        String name6 = getString(R.string.umeng_socialize_sms);


        String[] names = {getString(R.string.umeng_socialize_sina), getString(R.string.umeng_socialize_text_qq_key)
                , getString(R.string.umeng_socialize_text_weixin_key), getString(R.string.umeng_socialize_text_weixin_circle_key)
                , getString(R.string.umeng_socialize_mail), getString(R.string.umeng_socialize_sms)};
        // Parallel to names by index, e.g. index 2 pairs the third label with the third drawable.
        int[] imgs = {R.drawable.umeng_socialize_sina, R.drawable.umeng_socialize_qq, R.drawable.umeng_socialize_wechat
                , R.drawable.umeng_socialize_wxcircle, R.drawable.umeng_socialize_gmail, R.drawable.umeng_socialize_sms};

        for (int i = 0; i < names.length; i++) {
            Map<String, Object> imageMap = new HashMap<String, Object>();
            String name = names[i];
            int imgId = imgs[i];
            imageMap.put("name", name);
            imageMap.put("img", imgId);
            listMap.add(imageMap);
        }

        // The adapter shares listMap, so rows and click indices agree.
        shareInfoAdapter = new GatewayDeviceAdapter(mContext, listMap);
        share_gridview.setAdapter(shareInfoAdapter);
    }

    /**
     * Grid adapter that draws one icon and label per listMap row.
     */
    private class GatewayDeviceAdapter extends BaseAdapter {
        protected LayoutInflater mInflater;
        private Context context;
        private List<? extends Map<String, ?>> mData;

        public GatewayDeviceAdapter(Context context, List<? extends Map<String, ?>> mData) {
            mInflater = LayoutInflater.from(context);
            this.mData = mData;
            this.context = context;
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder v = null;

            // View-holder pattern: inflate and cache the child lookups once, then reuse them from
            // the tag on recycled views.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.image_share_board_adpter, null);
                v = new ViewHolder();

                v.mImageView = convertView.findViewById(R.id.magic_box_item_img);
                v.name_txt = convertView.findViewById(R.id.magic_box_name_txt);

                convertView.setTag(v);
            } else {
                v = (ViewHolder) convertView.getTag();
            }

            // Set the data for the two views.
            String name = listMap.get(position).get("name").toString();
            // The drawable id was stored boxed as an Object, so it is parsed back from its string
            // form.
            int imgid = Integer.parseInt(listMap.get(position).get("img").toString());

            v.name_txt.setText(name);
            v.mImageView.setImageResource(imgid);

            return convertView;
        }

        public class ViewHolder {
            private ImageView mImageView;
            private TextView name_txt;
        }
    }
}
