/*
 * Robolectric tests drive the photo-print ordering flow through its screens: launching the print
 * entry, choosing size and paper, picking photos and copy counts, submitting an order that the
 * ApiServer test server creates and verifies, entering a shipping address, and paying through a
 * billing page. The private helpers chain so that each one leaves the next screen ready:
 * openFolders, then pick, then submit, then enterAddress. Two pieces of shared state are checked
 * after the UI has been driven: the AppPrintParameterSet singleton, which holds the chosen price
 * and photos, and ApiServer's order maps. Started activities are not launched automatically, so
 * each test builds them or takes them through TestSupport.next.
 */
package com.valvatro.youyou.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvatro.AppTest;
import com.valvatro.TestSupport;
import com.valvatro.customView.FixGridLayout;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.youyou.R;
import com.valvatro.youyou.tools.DataAboutSharedPreferences;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.FrameDevice;

/**
 * Extends AppTest, which supplies the `app` context used to read strings, services and package
 * details.
 */
public class PrintOrderTest extends AppTest {

	/** The phone's launcher starts the print entry: the manifest's launcher activity AppPrintPhotoActivity. */
	private AppPrintPhotoActivity launchPrint() {
		// Limiting the query to the app's own package means queryIntentActivities returns only
		// this app's launcher activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		Intent launch = null;
		// If AppPrintPhotoActivity is not among the launcher activities, launch stays null and the
		// assertNotNull fails, so the test also checks the manifest entry.
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(main, 0)) {
			if (r.activityInfo.name.equals(AppPrintPhotoActivity.class.getName())) {
				launch = new Intent(main).setClassName(app.getPackageName(), r.activityInfo.name);
			}
		}
		assertNotNull(launch);
		// setup() runs create, start and resume; the idle that follows drains work posted to the
		// main looper, so the views are filled in before callers read them.
		AppPrintPhotoActivity activity = Robolectric.buildActivity(AppPrintPhotoActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String toastText() {
		// Reads the message view of the latest custom-layout toast, so a toast must already have
		// been shown.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * With no paper chosen, the Go button must show a toast and start nothing; once a size and a
	 * paper are chosen, the unit price is shown and stored.
	 */
	@Test
	public void sizeAndPaperShowTheUnitPrice() throws Exception {
		AppPrintPhotoActivity print = launchPrint();
		FixGridLayout sizes = (FixGridLayout) print.findViewById(R.id.Photosize);
		FixGridLayout papers = (FixGridLayout) print.findViewById(R.id.Photogpaper);
		assertEquals(4, sizes.getChildCount());
		assertEquals("柯达绒面", ((TextView) papers.getChildAt(3)).getText().toString());
		assertEquals(5, ((TableLayout) print.findViewById(R.id.priceTable)).getChildCount());
		// The expected text is compared exactly, including its trailing spaces.
		assertEquals("请选择 相纸   ", text(print, R.id.select_warn)); // the first size is chosen, no paper yet
		print.findViewById(R.id.goToPrint).performClick();
		assertEquals("请先选择相纸", toastText());
		// A null next activity proves that the blocked click did not move on to photo selection.
		assertEquals(null, shadowOf(print).getNextStartedActivity());
		sizes.getChildAt(1).performClick();
		papers.getChildAt(2).performClick();
		// The idle lets any selection handling posted to the main looper finish before the labels
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已选择：'6寸' '柯达光面'", text(print, R.id.select_warn));
		assertEquals("冲印单价：￥0.69", text(print, R.id.price));
		print.findViewById(R.id.goToPrint).performClick();
		Intent next = shadowOf(print).getNextStartedActivity();
		assertEquals(AppPrintSelectPhotoActivity.class.getName(), next.getComponent().getClassName());
		// The price goes into the singleton as the same string that the price label shows.
		assertEquals("0.69", AppPrintParameterSet.getInstance().getSelectedpriceBean());
	}

	/**
	 * A known user with two pictures in the Camera folder: from the print entry (network up, so the app loads the user's id)
	 * size and paper are chosen and the folder screen lists the folders.
	 */
	private AppPrintSelectPhotoActivity openFolders(String... pictures) throws Exception {
		// Binding the phone id to a user lets the server recognise this phone when the print entry
		// loads the user id.
		ApiServer.bind(TestSupport.PHONE_ID, "小王", FrameDevice.getNumber(), "客厅");
		for (String name : pictures) {
			TestSupport.addPicture("Camera", name, Color.RED);
		}
		TestSupport.networkUp();
		AppPrintPhotoActivity print = launchPrint();
		// The user id is filled in asynchronously after the network comes up, so the test polls
		// until it is non-empty.
		TestSupport.waitFor(() -> DataAboutSharedPreferences.getInstance(print).getUserUniqueid().length() > 0);
		((FixGridLayout) print.findViewById(R.id.Photogpaper)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		print.findViewById(R.id.goToPrint).performClick();
		AppPrintSelectPhotoActivity folders = TestSupport.next(print, AppPrintSelectPhotoActivity.class);
		ListView list = (ListView) folders.findViewById(R.id.piclist);
		// The list is loaded when it has more children than header views, meaning at least one
		// folder row has been added.
		TestSupport.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
		return folders;
	}

	/** The Camera folder is opened, its pictures picked (the first with three copies) and the choice confirmed. */
	private void pick(AppPrintSelectPhotoActivity folders, int pictures) throws Exception {
		ListView list = (ListView) folders.findViewById(R.id.piclist);
		// getChildAt takes an index among the visible children, so the header count is shifted by
		// the first visible position to reach the first folder row.
		int row = list.getHeaderViewsCount() - list.getFirstVisiblePosition();
		// The adapter position equal to the header count is the first folder after the headers.
		list.performItemClick(list.getChildAt(row), list.getHeaderViewsCount(), 0);
		AppPrintSelectChildPhotoActivity folder = TestSupport.next(folders, AppPrintSelectChildPhotoActivity.class);
		GridView grid = (GridView) folder.findViewById(R.id.gridview);
		// The grid is expected to show every picture in the folder at once, with one child per
		// picture.
		assertEquals(pictures, grid.getChildCount());
		for (int i = 0; i < pictures; i++) {
			// Clicking each cell selects that picture with a count of one.
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		grid.getChildAt(0).findViewById(R.id.add).performClick();
		// Two presses of add take the first picture from one copy to three, as the label check
		// below confirms.
		grid.getChildAt(0).findViewById(R.id.add).performClick();
		assertEquals("3张", ((TextView) grid.getChildAt(0).findViewById(R.id.countShow)).getText().toString());
		folder.findViewById(R.id.next).performClick();
		// Confirming finishes the folder screen, which returns the user to the folder list.
		assertTrue(folder.isFinishing());
	}

	@Test
	public void photosAndCopiesArePickedAndBackAsksBeforeDroppingThem() throws Exception {
		AppPrintSelectPhotoActivity folders = openFolders("a.jpg", "b.jpg");
		pick(folders, 2);
		List<PrintPhotoBean> picked = AppPrintParameterSet.getInstance().getHasSelectedPhotolists();
		// The picked list follows grid order, so the first entry carries the three copies and the
		// second carries one.
		assertEquals(2, picked.size());
		assertEquals(3, picked.get(0).getCount());
		assertEquals(1, picked.get(1).getCount());
		assertTrue(new File(picked.get(0).getPath()).exists());
		folders.findViewById(R.id.back_to).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Back with a selection in place asks through a dialog whose title is cancleSelect;
		// confirming it closes the screen and empties the selection.
		assertEquals(app.getString(R.string.cancleSelect), ((TextView) ask.findViewById(R.id.title)).getText().toString());
		ask.findViewById(R.id.goTo).performClick();
		assertTrue(folders.isFinishing());
		assertTrue(AppPrintParameterSet.getInstance().getHasSelectedPhotolists().isEmpty());
	}

	/** The choice is submitted: the order is created and verified; returns the order screen that opens. */
	private AppPrintOrderInfo submit(AppPrintSelectPhotoActivity folders) throws Exception {
		folders.findViewById(R.id.next).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Next asks for confirmation in a dialog titled submitSelect, and goTo confirms it.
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
		// The order screen receives the server's order number as the orderNumber extra.
		assertEquals(order.get("orderNo"), info.getIntent().getStringExtra("orderNumber"));
		assertEquals("verified", order.get("state"));
		// For copies of 3 and 1, photoNumbers is [3, 1], sum is 3 + 1 = 4 prints, and number is
		// the 2 distinct photos.
		assertEquals(List.of(3, 1), order.get("photoNumbers"));
		assertEquals(4, order.get("sum"));
		assertEquals(2, order.get("number"));
		Map<?, ?> images = (Map<?, ?>) order.get("images");
		// List equality depends on order, so the image keys must arrive in the same order as
		// photoIds.
		assertEquals(order.get("photoIds"), List.copyOf(images.keySet()));
		for (Object path : images.values()) {
			assertTrue(Files.size(new File((String) path).toPath()) > 0);
		}
		// The count label shows the sum of copies, 4, rather than the number of photos.
		assertEquals("4张", text(info, R.id.count));
	}

	@Test
	public void anOrderOfOnePhotoUploadsIt() throws Exception {
		AppPrintSelectPhotoActivity folders = openFolders("a.jpg");
		pick(folders, 1);
		submit(folders);
		Map<String, Object> order = ApiServer.getOrders().get(0);
		assertEquals(List.of(3), order.get("photoNumbers"));
		assertEquals(1, ((List<?>) order.get("photoIds")).size());
		assertEquals(order.get("photoIds"), List.copyOf(((Map<?, ?>) order.get("images")).keySet()));
	}

	@Test
	public void aUserTheServerDoesNotKnowGetsNoOrder() throws Exception {
		AppPrintSelectPhotoActivity folders = openFolders("a.jpg");
		// The reset happens after the folder list has loaded, so the user is still known up to
		// this point and is unknown when the order is submitted.
		ApiServer.reset(); // the server no longer knows this phone's user
		pick(folders, 1);
		folders.findViewById(R.id.next).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.goTo).performClick();
		// The server's answer is handled off the main thread, so the test polls until a toast
		// appears.
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户不存在", toastText());
		assertTrue(ApiServer.getOrders().isEmpty());
		TestSupport.settle();
		assertEquals(null, shadowOf(folders).getNextStartedActivity());
		// Scanning every live thread's stack shows that the thread which handled the refusal did
		// not stay alive in verifyPhoto.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			assertFalse(Arrays.toString(stack).contains("verifyPhoto")); // the answer's thread has ended
		}
	}

	/** Runs the app's threads, letting the two seconds between upload tries pass, until a dialog with this title shows. */
	private Dialog waitForDialog(int title) throws Exception {
		TestSupport.waitFor(() -> {
			// Each poll advances the main looper's clock by two seconds so that delayed retries
			// come due; the dialog must be showing, must have a title view, and its title must
			// match.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Dialog d = ShadowDialog.getLatestDialog();
			View t = d == null ? null : d.findViewById(R.id.title);
			return t != null && d.isShowing() && app.getString(title).equals(((TextView) t).getText().toString());
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void photosTheServerRefusesAreTriedAgainThenTheUserIsAsked() throws Exception {
		AppPrintSelectPhotoActivity folders = openFolders("a.jpg");
		pick(folders, 1);
		folders.findViewById(R.id.next).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.goTo).performClick();
		// the order is made and its photo named; then the server drops the order, so it refuses the photo
		long end = System.currentTimeMillis() + 10000;
		while (ApiServer.getOrders().isEmpty() || ((List<?>) ApiServer.getOrders().get(0).get("photoIds")).isEmpty()) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// Resetting once the photo has been named removes the order, so the upload is refused,
		// retried, and finally reported with the serverFail dialog.
		ApiServer.reset();
		waitForDialog(R.string.serverFail);
	}

	@Test
	public void aPhotoThatFailedIsSentAloneWhenTheUserGoesOn() throws Exception {
		AppPrintSelectPhotoActivity folders = openFolders("a.jpg", "b.jpg");
		pick(folders, 2);
		List<PrintPhotoBean> picked = AppPrintParameterSet.getInstance().getHasSelectedPhotolists();
		File second = new File(picked.get(1).getPath());
		byte[] bytes = Files.readAllBytes(second.toPath());
		assertTrue(second.delete()); // the second picture can't be read while it is sent
		// With invalid image data disallowed, decoding the deleted file yields no bitmap, so
		// sending the second photo fails.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone, a missing picture decodes to nothing
		folders.findViewById(R.id.next).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.goTo).performClick();
		Dialog ask = waitForDialog(R.string.serverFail);
		// The bytes are restored before the user goes on, so the photo that failed can now be
		// sent.
		Files.write(second.toPath(), bytes);
		ask.findViewById(R.id.goTo).performClick();
		TestSupport.next(folders, AppPrintOrderInfo.class);
		Map<String, Object> order = ApiServer.getOrders().get(0);
		assertEquals("verified", order.get("state"));
		// Both images arrive, with number 2 and sum 4 as in a clean upload, and the local
		// selection still holds both photos.
		assertEquals(2, ((Map<?, ?>) order.get("images")).size());
		assertEquals(2, order.get("number"));
		assertEquals(4, order.get("sum"));
		assertEquals(2, picked.size());
	}

	@Test
	public void foldersPastTheFirstSixteenLoadAtTheListsEnd() throws Exception {
		// There are 17 folders of one picture each, one more than the first page of 16 rows.
		for (int i = 0; i < 17; i++) {
			TestSupport.addPicture("f" + i, "a.jpg", Color.RED);
		}
		AppPrintSelectPhotoActivity folders = openFolders();
		ListView list = (ListView) folders.findViewById(R.id.piclist);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		assertEquals(16, rows.getWrappedAdapter().getCount());
		// The footer is the last row of the header-wrapped adapter, and its hint view is what
		// loads the next page when clicked.
		View more = rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_hint_textview);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// Advancing the clock by two seconds lets the posted page load run before the row count is
		// checked again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(17, rows.getWrappedAdapter().getCount());
	}

	/** Next is pressed on the shipping screen: the toast asks for the field, or the screen closes. */
	private static void save(AppPrintSetShippingInfo ship, String warning) {
		ship.findViewById(R.id.next).performClick();
		// With a null warning, the assertion compares null with null and reads no toast, so the
		// caller must check that the screen closed.
		assertEquals(warning, warning == null ? null : toastText());
	}

	/** The address screen lists the server's areas of one level; the named one is chosen. */
	private static void choose(AppPrintSetAddress address, String name) throws Exception {
		ListView list = (ListView) address.findViewById(R.id.addressList);
		// Areas for each level come from the server, so the test waits for rows, a non-null first
		// item and the wanted name; the screen stays open until the third level is chosen.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null
				&& indexOf(list, name) >= 0);
		int i = indexOf(list, name);
		// A null view is passed, so the item click depends only on the position and the id, both
		// set to i.
		list.performItemClick(null, i, i);
	}

	private static int indexOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The item is compared with equals on the name, so a non-string item never matches,
			// and a name that is absent gives -1.
			if (name.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Saving the order without an address sends the user to the shipping screen; each field is asked for, then kept. */
	private void enterAddress(AppPrintOrderInfo info) throws Exception {
		info.findViewById(R.id.save).performClick();
		Dialog warn = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.input_shippinginfo_warn), ((TextView) warn.findViewById(R.id.title)).getText().toString());
		warn.findViewById(R.id.goTo).performClick();
		// The started activity is built by hand from the captured intent, and its result is later
		// handed back through receiveResult.
		Intent toShip = shadowOf(info).getNextStartedActivity();
		AppPrintSetShippingInfo ship = Robolectric.buildActivity(AppPrintSetShippingInfo.class, toShip).setup().get();
		((EditText) ship.findViewById(R.id.consignee_name_et)).setText(" ");
		save(ship, app.getString(R.string.set_shippinginfo_name_warn));
		((EditText) ship.findViewById(R.id.consignee_name_et)).setText("张三");
		save(ship, app.getString(R.string.set_shippinginfo_phone_warn));
		((EditText) ship.findViewById(R.id.telphone_number_et)).setText("12345");
		// A phone number of "12345" is rejected as malformed, while the eleven-digit number that
		// follows is accepted.
		save(ship, app.getString(R.string.setting_photobook_telphonenumber_wrong_prompt));
		((EditText) ship.findViewById(R.id.telphone_number_et)).setText("13812345678");
		save(ship, app.getString(R.string.please_input_shippinginfo_area_warn));
		ship.findViewById(R.id.locationTableRow).performClick();
		Intent toArea = shadowOf(ship).getNextStartedActivity();
		AppPrintSetAddress address = Robolectric.buildActivity(AppPrintSetAddress.class, toArea).setup().get();
		choose(address, "广东省");
		choose(address, "广州市");
		choose(address, "天河区");
		assertTrue(address.isFinishing());
		shadowOf(ship).receiveResult(toArea, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		// The three chosen levels are joined with no separator, giving 广东省广州市天河区.
		assertEquals("广东省广州市天河区", text(ship, R.id.location_select_et));
		save(ship, app.getString(R.string.set_shippinginfo_address_warn));
		((EditText) ship.findViewById(R.id.detail_location_et)).setText("天河路1号");
		save(ship, app.getString(R.string.input_shippinginfo_ZipCode_warn));
		((EditText) ship.findViewById(R.id.zipCode_et)).setText("510000");
		save(ship, null);
		assertTrue(ship.isFinishing());
		shadowOf(info).receiveResult(toShip, shadowOf(ship).getResultCode(), shadowOf(ship).getResultIntent());
	}

	/** One photo is picked and submitted, and the order gets its shipping address. */
	private AppPrintOrderInfo orderOfOnePhotoWithAddress() throws Exception {
		AppPrintSelectPhotoActivity folders = openFolders("a.jpg");
		pick(folders, 1);
		AppPrintOrderInfo info = submit(folders);
		enterAddress(info);
		return info;
	}

	@Test
	public void theShippingAddressIsCheckedKeptAndShownOnTheOrder() throws Exception {
		AppPrintOrderInfo info = orderOfOnePhotoWithAddress();
		ShippingInfoBean kept = DBManager.getInstance(app).queryShippingInfo();
		assertEquals("张三", kept.getUserName());
		assertEquals("510000", kept.getZipCode());
		// The area is kept as a JSON object keyed by level index 0, 1 and 2.
		assertEquals("{\"0\":\"广东省\",\"1\":\"广州市\",\"2\":\"天河区\"}", kept.getArea());
		// On the order screen, the fields are joined with two spaces in the order name, phone,
		// area, detail and zip.
		assertEquals("张三  13812345678  广东省广州市天河区  天河路1号  510000", text(info, R.id.shippingInfo));
	}

	@Test
	public void aKeptAddressLeftUnchangedAsksNothingAndAChangeAsksFirst() throws Exception {
		AppPrintOrderInfo info = orderOfOnePhotoWithAddress();
		info.findViewById(R.id.setShippinginfo).performClick();
		AppPrintSetShippingInfo ship = TestSupport.next(info, AppPrintSetShippingInfo.class);
		assertEquals("广东省广州市天河区", text(ship, R.id.location_select_et));
		// The dialog captured here lets the test prove that going back unchanged opens no new
		// dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		ship.findViewById(R.id.back_to).performClick();
		assertTrue(ship.isFinishing());
		assertTrue(before == ShadowDialog.getLatestDialog());
		info.findViewById(R.id.setShippinginfo).performClick();
		ship = TestSupport.next(info, AppPrintSetShippingInfo.class);
		((EditText) ship.findViewById(R.id.zipCode_et)).setText("510001");
		ship.findViewById(R.id.back_to).performClick();
		assertEquals(app.getString(R.string.set_shippinginfo_warn),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		// Going back after the edit only asks first, so the saved zip code stays 510000.
		assertEquals("510000", DBManager.getInstance(app).queryShippingInfo().getZipCode());
	}

	@Test
	public void anOrderSavedOfflineSaysItFailed() throws Exception {
		AppPrintOrderInfo info = orderOfOnePhotoWithAddress();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both the Wi-Fi and mobile network info makes the device look offline.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		ShadowToast.reset();
		info.findViewById(R.id.save).performClick();
		// Two toasts are expected after the reset, and the later one carries getOrderFail.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(app.getString(R.string.getOrderFail), toastText());
		assertEquals(null, shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void theOrderIsPaidThroughTheBillingPageOnly() throws Exception {
		AppPrintSelectPhotoActivity folders = openFolders("a.jpg");
		pick(folders, 1);
		AppPrintOrderInfo info = submit(folders);
		assertEquals("10 元", text(info, R.id.sippingWay)); // fewer than 60 prints: the shipping charged
		enterAddress(info);
		info.findViewById(R.id.save).performClick();
		AppPrintPhotoPayActivity pay = TestSupport.next(info, AppPrintPhotoPayActivity.class);
		Map<String, Object> order = ApiServer.getOrders().get(0);
		// Saving with an address moves the order to the built state and sends the city from the
		// second area level.
		assertEquals("built", order.get("state"));
		assertEquals("广州市", order.get("city"));
		assertEquals("11.29", order.get("total")); // 3 copies at 0.43, and 10 for shipping, as shown
		// The screen shows the same total as the server: 3 × 0.43 = 1.29, plus 10 for shipping, is
		// 11.29.
		assertEquals("合计：11.29 元", text(info, R.id.total));
		WebView page = (WebView) pay.findViewById(R.id.payWeb);
		// The billing page is loaded as HTML data, and its first href is taken as the link the
		// user follows.
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("未支付"));
		Matcher close = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		assertTrue(close.find());
		// the user follows the page's link: the app asks the billing service, which has no payment
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		page.loadUrl(close.group(1));
		TestSupport.settle();
		// While the order is unpaid, following the link starts nothing.
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
		assertTrue(ApiServer.markPaid((String) order.get("orderNo")));
		page.loadUrl(close.group(1));
		AppPrintPaySuccessActivity done = TestSupport.next(pay, AppPrintPaySuccessActivity.class);
		assertEquals(order.get("orderNo"), text(done, R.id.payWDXCID));
		assertEquals(order.get("orderNo"), text(done, R.id.payShopID));
		// The Alipay field shows the order number with a "T" in front, while the other two fields
		// show it as it is.
		assertEquals("T" + order.get("orderNo"), text(done, R.id.payAliID));
	}
}
