package com.valvatro.youyou.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvatro.TestSupport;
import com.valvatro.customView.FixGridLayout;
import com.valvatro.youyou.R;
import com.valvatro.youyou.tools.DataAboutSharedPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.FrameDevice;

@RunWith(RobolectricTestRunner.class)
public class PrintOrderTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.settle();
	}

	/** The phone's launcher starts the print entry: the manifest's launcher activity AppPrintPhotoActivity. */
	private AppPrintPhotoActivity launchPrint() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		Intent launch = null;
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(main, 0)) {
			if (r.activityInfo.name.equals(AppPrintPhotoActivity.class.getName())) {
				launch = new Intent(main).setClassName(app.getPackageName(), r.activityInfo.name);
			}
		}
		assertNotNull(launch);
		AppPrintPhotoActivity activity = Robolectric.buildActivity(AppPrintPhotoActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void sizeAndPaperShowTheUnitPrice() throws Exception {
		AppPrintPhotoActivity print = launchPrint();
		FixGridLayout sizes = (FixGridLayout) print.findViewById(R.id.Photosize);
		FixGridLayout papers = (FixGridLayout) print.findViewById(R.id.Photogpaper);
		assertEquals(4, sizes.getChildCount());
		assertEquals("柯达绒面", ((TextView) papers.getChildAt(3)).getText().toString());
		assertEquals(5, ((TableLayout) print.findViewById(R.id.priceTable)).getChildCount());
		assertEquals("请选择 相纸   ", text(print, R.id.select_warn)); // the first size is chosen, no paper yet
		print.findViewById(R.id.goToPrint).performClick();
		assertEquals("请先选择相纸", toastText());
		assertEquals(null, shadowOf(print).getNextStartedActivity());
		sizes.getChildAt(1).performClick();
		papers.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已选择：'6寸' '柯达光面'", text(print, R.id.select_warn));
		assertEquals("冲印单价：￥0.69", text(print, R.id.price));
		print.findViewById(R.id.goToPrint).performClick();
		Intent next = shadowOf(print).getNextStartedActivity();
		assertEquals(AppPrintSelectPhotoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0.69", AppPrintParameterSet.getInstance().getSelectedpriceBean());
	}

	/**
	 * A known user with two pictures in the Camera folder: from the print entry (network up, so the app loads the user's id)
	 * size and paper are chosen and the folder screen lists the folders.
	 */
	private AppPrintSelectPhotoActivity openFolders(String... pictures) throws Exception {
		ApiServer.bind(TestSupport.PHONE_ID, "小王", FrameDevice.getNumber(), "客厅");
		for (String name : pictures) {
			TestSupport.addPicture("Camera", name, Color.RED);
		}
		TestSupport.networkUp();
		AppPrintPhotoActivity print = launchPrint();
		TestSupport.waitFor(() -> DataAboutSharedPreferences.getInstance(print).getUserUniqueid().length() > 0);
		((FixGridLayout) print.findViewById(R.id.Photogpaper)).getChildAt(0).performClick();
		print.findViewById(R.id.goToPrint).performClick();
		AppPrintSelectPhotoActivity folders = TestSupport.next(print, AppPrintSelectPhotoActivity.class);
		ListView list = (ListView) folders.findViewById(R.id.piclist);
		TestSupport.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
		return folders;
	}

	/** The Camera folder is opened, its pictures picked (the first with three copies) and the choice confirmed. */
	private void pick(AppPrintSelectPhotoActivity folders, int pictures) throws Exception {
		ListView list = (ListView) folders.findViewById(R.id.piclist);
		int row = list.getHeaderViewsCount() - list.getFirstVisiblePosition();
		list.performItemClick(list.getChildAt(row), list.getHeaderViewsCount(), 0);
		AppPrintSelectChildPhotoActivity folder = TestSupport.next(folders, AppPrintSelectChildPhotoActivity.class);
		GridView grid = (GridView) folder.findViewById(R.id.gridview);
		assertEquals(pictures, grid.getChildCount());
		for (int i = 0; i < pictures; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		grid.getChildAt(0).findViewById(R.id.add).performClick();
		grid.getChildAt(0).findViewById(R.id.add).performClick();
		assertEquals("3张", ((TextView) grid.getChildAt(0).findViewById(R.id.countShow)).getText().toString());
		folder.findViewById(R.id.next).performClick();
		assertTrue(folder.isFinishing());
	}

	@Test
	public void photosAndCopiesArePickedAndBackAsksBeforeDroppingThem() throws Exception {
		AppPrintSelectPhotoActivity folders = openFolders("a.jpg", "b.jpg");
		pick(folders, 2);
		List<PrintPhotoBean> picked = AppPrintParameterSet.getInstance().getHasSelectedPhotolists();
		assertEquals(2, picked.size());
		assertEquals(3, picked.get(0).getCount());
		assertEquals(1, picked.get(1).getCount());
		assertTrue(new File(picked.get(0).getPath()).exists());
		folders.findViewById(R.id.back_to).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.cancleSelect), ((TextView) ask.findViewById(R.id.title)).getText().toString());
		ask.findViewById(R.id.goTo).performClick();
		assertTrue(folders.isFinishing());
		assertTrue(AppPrintParameterSet.getInstance().getHasSelectedPhotolists().isEmpty());
	}

	/** The choice is submitted: the order is created and verified; returns the order screen that opens. */
	private AppPrintOrderInfo submit(AppPrintSelectPhotoActivity folders) throws Exception {
		folders.findViewById(R.id.next).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.submitSelect), ((TextView) ask.findViewById(R.id.title)).getText().toString());
		ask.findViewById(R.id.goTo).performClick();
		return TestSupport.next(folders, AppPrintOrderInfo.class);
	}

	@Test
	public void theOrderIsCreatedItsPhotosUploadedAndVerified() throws Exception {
		AppPrintSelectPhotoActivity folders = openFolders("a.jpg", "b.jpg");
		pick(folders, 2);
		AppPrintOrderInfo info = submit(folders);
		Map<String, Object> order = ApiServer.getOrders().get(0);
		assertEquals(order.get("orderNo"), info.getIntent().getStringExtra("orderNumber"));
		assertEquals("verified", order.get("state"));
		assertEquals(List.of(3, 1), order.get("photoNumbers"));
		assertEquals(4, order.get("sum"));
		assertEquals(2, order.get("number"));
		Map<?, ?> images = (Map<?, ?>) order.get("images");
		assertEquals(order.get("photoIds"), List.copyOf(images.keySet()));
		for (Object path : images.values()) {
			assertTrue(Files.size(new File((String) path).toPath()) > 0);
		}
		assertEquals("4张", text(info, R.id.count));
	}
}
