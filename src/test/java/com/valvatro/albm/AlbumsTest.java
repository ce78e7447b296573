/*
 * Drives the album flow under Robolectric. Pictures are added to the media store, the home
 * screen's album tile opens the folder list, a tapped folder opens its picture grid, and the picks
 * go through the preview screen to the sender. Each screen is built from the intent the previous
 * screen started, read through next once the main looper has run. Picks are read back from the
 * object PhoneImageBean.getInstance returns, to check their order and the nine-picture cap. The
 * last test queues the scan tasks instead of running them, so it can run and observe each of two
 * scans in turn.
 */
package com.valvatro.albm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvatro.AppTest;
import com.valvatro.TestSupport;
import com.valvatro.picturedarling.NavigateActivity;
import com.valvatro.send.SendPicturesActiviy;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.AlbmChildBean;
import com.valvatro.youyou.models.PhoneImageBean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class AlbumsTest extends AppTest {

	/**
	 * Idling first lets any work a click posted run, so its startActivity has happened. The call
	 * returns null if nothing was started, and each call consumes the intent it returns.
	 */
	private static Intent next(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The album tile lists the folders; one folder's pictures are picked, previewed and handed to the sender. */
	@Test
	public void picturesArePickedFromAFolderAndPreviewed() throws Exception {
		File first = TestSupport.addPicture("Camera", "a.jpg", Color.RED);
		File second = TestSupport.addPicture("Camera", "b.jpg", Color.GREEN);
		TestSupport.addPicture("Download", "c.jpg", Color.BLUE);
		// The app lists newest first: b.jpg is dated before a.jpg, so the order does not hang on the clock.
		ContentValues older = new ContentValues();
		// A date of 0 makes b.jpg the oldest, so grid child 0 is a.jpg and child 1 is b.jpg.
		older.put(MediaStore.Images.Media.DATE_ADDED, 0);
		// The where clause picks the row by its file path, so only b.jpg's date changes.
		app.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, older, MediaStore.Images.Media.DATA + "=?", new String[] { second.getPath() });
		NavigateActivity home = TestSupport.launch();
		home.findViewById(R.id.album).performClick();
		ShowPictureAlbumActivity albums = Robolectric.buildActivity(ShowPictureAlbumActivity.class, next(home)).setup().get();
		ListView folders = (ListView) albums.findViewById(R.id.piclist);
		// Two folders (Camera and Download) plus any header or footer rows; waiting for exactly
		// that count means the scan has delivered both folders.
		TestSupport.waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == folders.getHeaderViewsCount() + folders.getFooterViewsCount() + 2);
		int row = -1;
		// Rows are matched by title rather than position because the test does not fix the folder
		// order. Non-digits are stripped from the count text, so "2" matches whatever wording
		// surrounds it.
		for (int i = 0; i < folders.getChildCount(); i++) {
			TextView title = (TextView) folders.getChildAt(i).findViewById(R.id.group_title);
			if (title != null && title.getText().toString().equals("Camera")) {
				row = i;
				assertEquals("2", ((TextView) folders.getChildAt(i).findViewById(R.id.group_count)).getText().toString().replaceAll("\\D", ""));
			}
		}
		// performItemClick wants the adapter position, which is the child index plus the first
		// visible position.
		folders.performItemClick(folders.getChildAt(row), folders.getFirstVisiblePosition() + row, 0);
		Intent open = next(albums);
		assertEquals("Camera", open.getStringExtra("name"));

		ShowImageActivity folder = Robolectric.buildActivity(ShowImageActivity.class, open).setup().get();
		GridView grid = (GridView) folder.findViewById(R.id.gridview);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the two Camera pictures are shown, not the Download one.
		assertEquals(2, grid.getChildCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Two picks of the nine allowed give the "(2/9)" suffix on the submit button.
		assertEquals(folder.getString(R.string.ensure) + "(2/9)", ((Button) folder.findViewById(R.id.submit)).getText().toString());

		folder.findViewById(R.id.show).performClick();
		ShowPicturesActivity preview = Robolectric.buildActivity(ShowPicturesActivity.class, next(folder)).setup().get();
		ViewPager pager = (ViewPager) preview.findViewById(R.id.PicShow_viewpager);
		TestSupport.waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		preview.findViewById(R.id.submit).performClick();
		// Submitting from the preview starts the sender with the picks.
		assertEquals(SendPicturesActiviy.class.getName(), next(preview).getComponent().getClassName());
		PhoneImageBean picked = PhoneImageBean.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(2, picked.getTheLastSelecct().size());
		// Pick order is kept: the first tapped (child 0, a.jpg) comes first.
		assertEquals(first.getPath(), picked.getTheLastSelecct().get(0).getPath());
		assertEquals(second.getPath(), picked.getTheLastSelecct().get(1).getPath());
	}

	/** A folder screen brought back after the app was restarted, with no album list read yet, closes without a crash. */
	@Test
	public void aFolderWithoutTheAlbumListCloses() throws Exception {
		// Built straight from an intent, with no album scan run earlier in this test.
		Intent open = new Intent(app, ShowImageActivity.class).putExtra("name", "Camera");
		ActivityController<ShowImageActivity> folder = Robolectric.buildActivity(ShowImageActivity.class, open).setup();
		assertTrue(folder.get().isFinishing());
		// Running the rest of the lifecycle checks that teardown also copes with the missing list.
		folder.pause().stop().destroy();
	}

	@Test
	public void noMoreThanNinePicturesArePicked() throws Exception {
		// Ten pictures, one more than the cap.
		for (int i = 0; i < 10; i++) {
			TestSupport.addPicture("Camera", i + ".jpg", Color.GRAY);
		}
		NavigateActivity home = TestSupport.launch();
		home.findViewById(R.id.album).performClick();
		ShowPictureAlbumActivity albums = Robolectric.buildActivity(ShowPictureAlbumActivity.class, next(home)).setup().get();
		ListView folders = (ListView) albums.findViewById(R.id.piclist);
		TestSupport.waitFor(() -> folders.getChildCount() > folders.getHeaderViewsCount());
		// Child index of the first data row: header rows come before it, and child indices start
		// at the first visible position.
		int row = folders.getHeaderViewsCount() - folders.getFirstVisiblePosition();
		folders.performItemClick(folders.getChildAt(row), folders.getHeaderViewsCount(), 0);
		ShowImageActivity folder = Robolectric.buildActivity(ShowImageActivity.class, next(albums)).setup().get();
		GridView grid = (GridView) folder.findViewById(R.id.gridview);
		shadowOf(Looper.getMainLooper()).idle();
		// The tenth click is refused with the max-select toast, so the count stays at 9.
		for (int i = 0; i < 10; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(folder.getString(R.string.albums_max_select), ShadowToast.getTextOfLatestToast());
		assertEquals(9, PhoneImageBean.getInstance(folder).getmPicHasSelecct().size());
		assertEquals(folder.getString(R.string.ensure) + "(9/9)", ((Button) folder.findViewById(R.id.submit)).getText().toString());
	}

	/** A scan with videos (as the album screen asks): the folder lists the screen got with the pictures stay as they were. */
	@Test
	public void videosGoIntoNewFolderListsNotTheOnesAlreadyShown() throws Exception {
		TestSupport.addPicture("Camera", "a.jpg", Color.RED);
		File video = new File(Environment.getExternalStorageDirectory(), "Camera/b.mp4");
		Files.write(video.toPath(), new byte[64]);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATA, video.getPath());
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		PhoneImageBean photos = PhoneImageBean.getInstance(app);
		List<List<AlbmChildBean>> shown = new ArrayList<List<AlbmChildBean>>();
		// the two scans run one after the other, each when the test says
		List<Runnable> background = new ArrayList<Runnable>();
		// Every AsyncTask started from here is added to the list instead of running, so the test
		// decides when each scan runs.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		// true asks getImages to scan videos as well; each message to the handler records the
		// Camera list as it stands at that moment.
		photos.getImages(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				shown.add(photos.getmPicGruopMap().get("Camera"));
			}
		}, true);
		// The first queued task is the picture scan; its message stores a list holding only a.jpg.
		background.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// The second task adds the video. The earlier list must still hold one item, so this scan
		// builds a new list rather than appending to the one already handed out.
		background.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shown.size());
		assertEquals(1, shown.get(0).size());
		assertEquals(2, shown.get(1).size());
	}
}
