/*
 * Checks the album screen against media-store rows and files that the tests write themselves. The
 * snapshot helper saves a small image under the screenshot folder of an account and adds a store
 * row with a taken time. The album then builds a grid with day headers and picture cells for the
 * account in USER_id only. One test opens a picture in ImageDetailsActivity, deletes it there, and
 * feeds the result back so the album rebuilds. The other opens a recording and checks that the
 * player is started with a content URI.
 */
package com.solrinor.activity.mine;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solrinor.Fixtures;
import com.solrinor.activity.R;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /** The album folder on this test's phone (ConfigInfo keeps the first test's). */
    @Before
    public void setUp() {
        ConfigInfo.ScreenShotPath = Environment.getExternalStorageDirectory() + "/Solrinor/ScreenShot/";
        // The album lists only the folder named by USER_id, so carol's file in the first test must
        // stay out of the grid.
        SpUtil.putShareData("USER_id", "bob");
    }

    /** A snapshot (.png) or recording (.mp4) file of uid, in the media store as taken at the given time (seconds). */
    private static String snapshot(String uid, String name, long taken) throws Exception {
        // The file goes in ScreenShotPath plus uid, which gives one folder per account; the album
        // scans one of these folders.
        File file = new File(ConfigInfo.ScreenShotPath + uid, name);
        // On fresh test storage the account folder does not exist yet, and the FileOutputStream
        // below would fail without it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The same 8 by 8 PNG bytes are written whatever the extension; only the content URI
            // chosen below depends on the name.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        // DATE_ADDED is in seconds, as the taken argument is given.
        row.put(MediaStore.MediaColumns.DATE_ADDED, taken);
        // Names ending in .mp4 go into the video table and all other names into the images table.
        RuntimeEnvironment.getApplication().getContentResolver().insert(name.endsWith(".mp4")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file.getPath();
    }

    private static int rows(String path) {
        // Only the images table is searched, so this counts picture rows whose DATA equals path; 0
        // means the row is gone.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            return cursor.getCount();
        }
    }

    /** The intent as the other screen gets it: through a parcel, a copy. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the parcel position at its end, so it is set back to 0 before the copy is
        // read.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The day headers the grid shows, and its pictures' cells. */
    private static List<String> headers(GridView grid, List<Integer> pictures) {
        List<String> headers = new ArrayList<>();
        ListAdapter cells = grid.getAdapter();
        // Enabled cells are pictures. A disabled cell counts as a header only if its view is a
        // TextView, so disabled cells of any other kind are skipped.
        for (int i = 0; i < cells.getCount(); i++) {
            if (cells.isEnabled(i)) {
                pictures.add(i);
            } else if (cells.getView(i, null, grid) instanceof TextView) {
                headers.add(((TextView) cells.getView(i, null, grid)).getText().toString());
            }
        }
        return headers;
    }

    /** Asserts each day's header on screen is drawn below the row before it and above its first pictures' row; returns how many. */
    private static int headersAbovePictures(GridView grid) {
        // Cells sit in rows of this many columns, so child i - columns is the cell one row up and
        // i + columns the cell one row down.
        int columns = grid.getNumColumns();
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View header = grid.getChildAt(i);
            if (header instanceof TextView) {
                // A header counts as drawn only if it has height and some part of it falls inside
                // the grid's visible area.
                assertTrue(header.getHeight() > 0 && header.getGlobalVisibleRect(new Rect()));
                assertTrue(i == 0 || grid.getChildAt(i - columns).getBottom() <= header.getTop());
                // getChildAt returns null past the last child, so each header on screen needs a
                // laid-out child one full row below it.
                assertTrue(header.getBottom() <= grid.getChildAt(i + columns).getTop());
                shown++;
            }
        }
        return shown;
    }

    @Test
    public void listsTheAccountsSnapshotsByDayAndDeletesOne() throws Exception {
        String older = snapshot("bob", "CAM1_20261214.png", 1765710000L);
        // 1765796400 - 1765710000 = 86400 seconds, so the two files fall one day apart and get
        // separate headers.
        String newer = snapshot("bob", "CAM1_20261215.png", 1765796400L);
        // carol's file has the same taken time as bob's newer one, yet must not appear for bob.
        snapshot("carol", "CAM2_20261215.png", 1765796400L);

        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        GridView grid = album.findViewById(R.id.gv_grid);
        // The grid gets its adapter only after the album finishes loading, so the test polls for
        // it rather than checking at once.
        assertTrue(Fixtures.waitFor(() -> grid.getAdapter() != null));
        List<Integer> pictures = new ArrayList<>();
        // The newest day comes first: the header for newer's day comes before the header for
        // older's day.
        assertEquals(Arrays.asList("2025.12.15", "2025.12.14"), headers(grid, pictures));
        assertEquals(2, pictures.size());
        // Running the queued main-looper tasks lets the grid lay out its children before their
        // positions are measured.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, headersAbovePictures(grid));

        grid.performItemClick(null, pictures.get(0), 0);
        Intent details = shadowOf(album).getNextStartedActivityForResult().intent;
        // The details screen gets every picture path of the account, newest first, which is why
        // position 0 opens newer.
        assertEquals(Arrays.asList(newer, older), details.getStringArrayListExtra("list"));
        // The intent goes through a parcel first, so the details screen only sees what survives
        // being parceled.
        ImageDetailsActivity image = Robolectric.buildActivity(ImageDetailsActivity.class, delivered(details)).setup().get();
        assertEquals("1/2", image.getTitleString());
        image.findViewById(R.id.imgbtnRight).performClick();
        // imgbtnRight opens a confirm dialog, and btnRight in that dialog carries out the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertFalse(new File(newer).exists());
        assertEquals(0, rows(newer));
        // After the delete, one picture is left, so the counter goes from 1/2 to 1/1.
        assertEquals("1/1", image.getTitleString());

        image.onBackPressed();
        // The request intent ties the result to the album's pending request; the album rebuilds
        // its grid from the returned data.
        shadowOf(album).receiveResult(details, Activity.RESULT_OK, delivered(shadowOf(image).getResultIntent()));
        pictures.clear();
        assertEquals(Arrays.asList("2025.12.14"), headers(grid, pictures));
        assertEquals(1, pictures.size());
        // Only the deleted picture's row leaves the store; older keeps its one row.
        assertEquals(1, rows(older));
    }

    @Test
    public void aRecordingPlaysInTheVideoPlayerThroughTheFileProvider() throws Exception {
        snapshot("bob", "CAM1_20261215.mp4", 1765796400L);

        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        GridView grid = album.findViewById(R.id.gv_grid);
        assertTrue(Fixtures.waitFor(() -> grid.getAdapter() != null));
        List<Integer> pictures = new ArrayList<>();
        headers(grid, pictures);
        grid.performItemClick(null, pictures.get(0), 0);
        ImageDetailsActivity video = Robolectric.buildActivity(ImageDetailsActivity.class,
                delivered(shadowOf(album).getNextStartedActivityForResult().intent)).setup().get();
        // The share button is hidden when the page shows a recording.
        assertEquals(View.INVISIBLE, video.findViewById(R.id.shareImg_btn).getVisibility());

        ViewPager pages = video.findViewById(R.id.view_pager);
        // The play icon sits on the first page's view, which is the only page here.
        pages.getChildAt(0).findViewById(R.id.photo_wall_play_img).performClick();
        Intent player = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        // The URI comes from the app's FileProvider: the segment after the authority stands for
        // ScreenShotPath, followed by the uid folder and the file name.
        assertEquals("content://com.solrinor.activity.FileProvider/screenshots/bob/CAM1_20261215.mp4", player.getData().toString());
    }
}
