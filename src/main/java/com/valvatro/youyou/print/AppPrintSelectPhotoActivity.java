/*
 * Shows the phone's photo albums as a paged, pull-to-load list and, once the user confirms the
 * selected photos, turns them into a print order on the server. Album data arrives from a scan
 * that posts back to mHandler, which builds one entry per folder and shows the first page of 16.
 * Confirming runs a fixed chain: createOrder obtains an order number, verifyPhoto asks which
 * photos the server still needs, upLoadNeedPhoto uploads them one MyTask at a time under
 * mProgressHandler, and verifyOrder closes the order and opens the order-info screen. The selected
 * photos live in the shared AppPrintParameterSet singleton, and the upload steps share the
 * counters orderNum, totalSize, successdSize, failCount and successEd.
 */
package com.valvatro.youyou.print;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvatro.adapter.GroupAdapter;
import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.customDialog.CustomHintDialog.IButtonOnClickLister;
import com.valvatro.customDialog.CustomProgressDialog;
import com.valvatro.customView.XListView;
import com.valvatro.customView.XListView.IXListViewListener;
import com.valvatro.customView.XListView.OnXScrollListener;
import com.valvatro.send.Bimp;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.down.NativeImageLoader;
import com.valvatro.youyou.models.AlbmChildBean;
import com.valvatro.youyou.models.ImageBean;
import com.valvatro.youyou.models.PhoneImageBean;
import com.valvatro.youyou.tools.BitmapUtil;
import com.valvatro.youyou.tools.CustomMultiPartEntity;
import com.valvatro.youyou.tools.CustomMultiPartEntity.ProgressListener;
import com.valvatro.youyou.tools.DateTools;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.FileUtils;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.HttpUtilsTools.DataCallBack;
import com.valvatro.youyou.tools.JsonTools;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 选择图片
 **/
public class AppPrintSelectPhotoActivity extends BasisParentActivity
		implements OnClickListener, IXListViewListener, OnXScrollListener,
		OnItemClickListener {
	/**
	 * Recreated on every scan result; later pages are appended to it with addValue.
	 */
	private GroupAdapter adapter;
	/**
	 * Every folder entry from the last scan, in display order; pages are sliced from it by
	 * getArrayList. It becomes null when the scan map is empty.
	 */
	private List<ImageBean> list = new ArrayList<ImageBean>();
	/**
	 * The what value handled as "scan finished"; mHandler is handed to photoInfo.getImages for
	 * this.
	 */
	private final int SCAN_OK = 1;
	private XListView mGroupListView;
	private PhoneImageBean photoInfo;
	/**
	 * One-based number of the next page to show; each use post-increments it, so after the first
	 * page it is 2.
	 */
	private int startPage = 1;// 开始页
	private int pageCount = 16;// 每页显示多少数量
	/**
	 * Created on the UI thread, so both cases run there: the scan result rebuilds the list, and
	 * what 3, sent by verifyOrder on server success, opens the order screen.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				// A repeated scan result empties the old entries and restarts paging from page 1.
				if (list != null && list.size() > 0) {
					list.clear();
					startPage = 1;
				}
				list = subGroupOfImage(photoInfo.getmPicGruopMap());

				adapter = new GroupAdapter(AppPrintSelectPhotoActivity.this,
						mGroupListView);
				// Adds page 1 and leaves startPage at 2 for the first load-more.
				adapter.addValue(getArrayList(list, startPage++, pageCount));
				mGroupListView.setAdapter(adapter);
				// Closes the loading dialog that onCreate opened before starting the scan.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			case 3:
				showResult("上传成功");
				Intent mIntent = new Intent(AppPrintSelectPhotoActivity.this,
						AppPrintOrderInfo.class);
				mIntent.putExtra("orderNumber", orderNum);
				startActivity(mIntent);
				break;
			}
		}
	};

	private TextView tvTitle;// 标题
	private LinearLayout TVback;// 返回键
	private CustomProgressDialog mProgressDialog;
	private AppPrintParameterSet mParameterSet;
	/**
	 * Cleared by getArrayList once a page past the last is requested; onLoadMore then skips the
	 * refresh.
	 */
	private boolean isContinue = true;
	public static boolean isChange = false;
	protected boolean isBottom;
	/**
	 * True while an order or upload round is running; mProgressHandler starts the next MyTask only
	 * while it is set, and cancel or a finished verifyOrder clears it.
	 */
	private boolean isUpload;
	protected String PICTURE = "PICTURE";
	protected String VIDEO = "VIDEO";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		// The screen layout is inflated into the R.id.parent container, so super.onCreate must
		// already have set a content view that holds it.
		ViewGroup rootView = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.photomain, rootView);
		TVback = (LinearLayout) findViewById(R.id.back_to);
		TVback.setOnClickListener(AppPrintSelectPhotoActivity.this);
		okTextView = (TextView) findViewById(R.id.next);
		okTextView.setText(R.string.ensure);
		okTextView.setOnClickListener(AppPrintSelectPhotoActivity.this);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.select_photos));
		mGroupListView = (XListView) findViewById(R.id.piclist);
		mGroupListView.setOnItemClickListener(this);
		mGroupListView.setXListViewListener(this);

		mProgressDialog = new CustomProgressDialog(
				AppPrintSelectPhotoActivity.this);
		mProgressDialog.setMessage("正在加载图片....");
		// Stays up until the SCAN_OK message arrives.
		mProgressDialog.show();
		photoInfo = PhoneImageBean
				.getInstance(AppPrintSelectPhotoActivity.this);
		photoInfo.getImages(mHandler, false);

		mParameterSet = AppPrintParameterSet.getInstance();
		// Registers this screen in the shared activity list; exitActivity removes it again.
		mParameterSet.getAllActivityList().add(this);
	}

	protected void onRestart() {
		super.onRestart();
	};

	/**
	 * 根据当前页 返回集合
	 **/
	protected List<ImageBean> getArrayList(List<ImageBean> lists,
			int pageNum, int pageCount) {
		// Slices one page from lists. num is the count of full pages and numPath the remainder.
		// With 40 items and 16 per page, num is 2 and numPath 8: page 1 gives items 0-15, page 2
		// gives 16-31, page 3 (num + 1) gives 32-39, and page 4 returns null and clears
		// isContinue. With 32 items, page 3 is the last-page case with numPath 0 and yields an
		// empty list. When fewer than one full page exists, any request for page 1 returns all
		// items. A null or empty source returns null without touching isContinue.
		List<ImageBean> list = null;
		if (lists != null && lists.size() > 0) {
			list = new ArrayList<ImageBean>();
			int num = lists.size() / pageCount;// 总页数
			int numPath = lists.size() % pageCount;
			if (pageNum < 0) {
				pageNum = 1;
			}
			// Only one page past the full ones is valid; it holds the remainder.
			if (pageNum > num + 1) {
				isContinue = false;
				list = null;
			} else {
				// Fewer items than a page: the single page holds exactly the remainder.
				if (num == 0) {// 如果页数为0
					pageNum = 1;
					pageCount = numPath;
				}

				if (pageNum == 1) {
					for (int i = 0; i < pageCount; i++) {
						list.add(lists.get(i));
					}
				} else {
					int endNum = (pageNum - 1) * pageCount + pageCount;
					if (pageNum == num + 1) {// 代表是最后一页
						endNum = (pageNum - 1) * pageCount + numPath;
					}
					for (int i = (pageNum - 1) * pageCount; i < endNum; i++) {
						list.add(lists.get(i));
					}
				}
			}
		}
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("===onDestroy=====");

		// mProgressDialog is always non-null here because onCreate creates it unconditionally.
		if(mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		if (list != null) {
			list.clear();
			list = null;
		}
		// Drops the cached thumbnails shared through NativeImageLoader before the screen goes
		// away.
		NativeImageLoader.getInstance().trimMemCache();
		System.gc();
	}

	/**
	 * 组装分组界面的数据源，因为我们扫描手机的时候将图片信息放在HashMap中 所以需要遍历HashMap将数据组装成List
	 */
	private List<ImageBean> subGroupOfImage(
			HashMap<String, ArrayList<AlbmChildBean>> mGruopMap) {
		// An empty scan yields null rather than an empty list, which leaves the field list null.
		if (mGruopMap.size() == 0) {
			return null;
		}
		List<ImageBean> list = new ArrayList<ImageBean>();

		Iterator<Entry<String, ArrayList<AlbmChildBean>>> it = mGruopMap
				.entrySet().iterator();
		// One entry per folder: its name, its photo count, and the path and type of its first
		// child as the cover. HashMap order is otherwise unspecified.
		while (it.hasNext()) {
			Entry<String, ArrayList<AlbmChildBean>> entry = it.next();
			ImageBean mImageBean = new ImageBean();
			String key = entry.getKey();
			ArrayList<AlbmChildBean> value = entry.getValue();

			String firstpath = "";
			String type = "";
			int sizes = value.size();
			// An empty folder still gets an entry, with an empty cover path and type.
			if (sizes > 0) {
				firstpath = value.get(0).getPath();
				type = value.get(0).getType();
			}
			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			mImageBean.setTopImagePath(firstpath);
			mImageBean.setType(type);
			// A folder named camera in any letter case is moved to the front; the rest keep map
			// order.
			if (key.toLowerCase().equals("camera")) {// 如果是camera文件夹
				list.add(0, mImageBean);// 添加到第一位
			} else {
				list.add(mImageBean);
			}

		}

		return list;

	}

	/**
	 * Confirm leads to the order confirmation, back to the discard check.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			showSubmitDialog();
			break;
		case R.id.back_to:
			backTO();
			break;

		}
	}

	/**
	 * With any photo selected, leaving first asks whether to drop the selection; otherwise the
	 * screen closes at once.
	 */
	private void backTO() {
		if (mParameterSet.getHasSelectedPhotolists().size() > 0) {
			showCancleDialog();
		} else {
			exitActivity();
		}
	}

	/**
	 * Only the confirm button starts createOrder; cancel just closes the dialog.
	 */
	private void showSubmitDialog() {
		final CustomHintDialog dialog = new CustomHintDialog(
				AppPrintSelectPhotoActivity.this, R.style.SettingDialog);
		dialog.setTitle(getResources().getString(R.string.submitSelect));
		dialog.setCancleButton(
				getResources().getString(R.string.cancel),
				new IButtonOnClickLister() {
					@Override
					public void onClickLister() {
						dialog.dismiss();
					}
				});
		dialog.setSubmitButton(getResources().getString(R.string.ensure),
				new IButtonOnClickLister() {
					@Override
					public void onClickLister() {
						dialog.dismiss();
						createOrder();
					}
				});
		dialog.show();
	}

	/**
	 * Order number returned by createPrintOrder; used by every later request and passed to the
	 * order screen.
	 */
	private String orderNum;
	/**
	 * Spinner for the order requests, separate from mProgressDialog, which covers the album scan.
	 */
	private CustomProgressDialog progressDialog;
	private TextView okTextView;

	/**
	 * First step of the order chain. Sets isUpload, shows the spinner, and posts the
	 * createPrintOrder request; the parameters travel as one JSON string under "key".
	 */
	protected void createOrder() {
		isUpload=true;
		showProgressDialog();
		Map<String, Object> orderInfo = new HashMap<String, Object>();
		orderInfo.put("uniqueNum", uniqueNum);
		orderInfo.put("method", "createPrintOrder");

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", JsonTools.getInstance().getJsonString(orderInfo));
		HttpUtilsTools.sendPostMethod(AppPrintSelectPhotoActivity.this,
				ConstantSet.getInstance().GETORDER, map, new DataCallBack() {
					@Override
					public void loadContent(String result) {
						dismissProgressDaiog();
						// A non-empty reply moves on to verifyPhoto; an empty one ends the chain
						// with a failure message posted to the UI thread.
						if (!TextUtils.isEmpty(result)) {
							verifyPhoto(result);
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									showResult(getResources().getString(R.string.getOrderFail));
								}
							});
						}
					}
				});
	}

	/**
	 * 验证图片
	 **/
	private void verifyPhoto(String result) {
		// Second step: parses the createPrintOrder reply. STATE SUCCESS carries the order number
		// in DATA, FAIL carries a message in EXCEPTION, and any other state does nothing.
		System.out.println("====verifyPhoto=====" + result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String stateStr = jsonObject.getString("STATE");
			if (stateStr.equals("SUCCESS")) {
				orderNum = jsonObject.getString("DATA");
				int size = mParameterSet.getHasSelectedPhotolists().size();
				ArrayList<String> photoIds = new ArrayList<String>();
				ArrayList<String> tokens = new ArrayList<String>();
				ArrayList<Integer> photoNumbers = new ArrayList<Integer>();
				// Builds three parallel lists in selection order: the new temp name, the same
				// token for every photo, and the copy count. Index i of each list describes photo
				// i.
				for (int i = 0; i < size; i++) {
					PrintPhotoBean bean = mParameterSet.getHasSelectedPhotolists().get(i);
					// Each photo gets a fresh temp name here; upLoadPhoto later matches the
					// server's reply against these names.
					bean.setTempPath(getThempPath(bean.getPath()));
					photoIds.add(bean.getTempPath());
					tokens.add(mPhotoToken);
					photoNumbers.add(bean.getCount());
				}
				Map<String, Object> orderInfo = new HashMap<String, Object>();
				orderInfo.put("uniqueNum", uniqueNum);
				orderInfo.put("method", "verifyOrderPhoto");
				orderInfo.put("orderNo", orderNum);
				orderInfo.put("photoIds", JsonTools.getInstance(this).getArrayListJsonArray(photoIds));
				orderInfo.put("tokens", JsonTools.getInstance(this).getArrayListJsonArray(tokens));
				orderInfo.put("photoNumbers", JsonTools.getInstance(this).getArrayListJsonArray(photoNumbers));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("key", JsonTools.getInstance().getJsonString(orderInfo));
				HttpUtilsTools.sendPostMethod(AppPrintSelectPhotoActivity.this, ConstantSet.getInstance().GETORDER,
						map, new DataCallBack() {
					@Override
					public void loadContent(String result) {
						if (TextUtils.isEmpty(result)) {
							dismissProgressDaiog();
							isUpload=false;
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(AppPrintSelectPhotoActivity.this, getResources().getString(R.string.getOrderFail), Toast.LENGTH_SHORT).show();
								}
							});
						} else if (result.indexOf("SUCCESS") >= 0) {
							try {
								JSONObject o=new JSONObject(result);								
									JSONArray array=new JSONArray(o.getString("DATA"));									
									int length=array.length();
									// If the server wants no photos, the upload step is skipped
									// and the order is closed at once.
									if(length>0){
										dismissProgressDaiog();
										upLoadPhoto(array);
									}else{
										verifyOrder(orderNum);
									}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}
				});
			} else if (stateStr.equals("FAIL")) {
				// The server's error text is shown on the UI thread as it arrives.
				final String exception = jsonObject.getString("EXCEPTION");
				runOnUiThread(new Runnable() {
					public void run() {
						showResult(exception);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据日期生成临时文件名
	 */
	private String getThempPath(String path) {
		// Builds a server-side name from DateTools' date-based name, an underscore, the absolute
		// hash of the path and the original extension. For "/sdcard/a.jpg" the extension is
		// ".jpg". A non-empty path must contain a dot, or lastIndexOf returns -1 and substring
		// throws. An empty path gives an empty name.
		String returnPath = "";
		if (!TextUtils.isEmpty(path)) {
			String end = path.substring(path.lastIndexOf("."), path.length());
			returnPath = DateTools.getInstance().getNameByDate() + "_" + Math.abs(path.hashCode()) + end;
		}
		return returnPath;
	}

	/**
	 * 验证下单
	 * 
	 * @param jsonString
	 *            订单号
	 */
	private void verifyOrder(String jsonString) {
		// Last step: closes the order. "number" is the count of selected photos and "sum" the
		// total copies; for three photos with counts 2, 1 and 4 that is 3 and 7.
		try {
			int size = mParameterSet.getHasSelectedPhotolists().size();
			Map<String, Object> orderInfo = new HashMap<String, Object>();
			orderInfo.put("uniqueNum", uniqueNum);
			orderInfo.put("orderNo", jsonString);
			orderInfo.put("number", size);
			orderInfo.put("method", "verifyOrder");
			int mTotalcount = 0;
			for (int i = 0; i < size; i++) {
				mTotalcount = mTotalcount
						+ mParameterSet.getHasSelectedPhotolists().get(i)
								.getCount();
			}
			orderInfo.put("sum", mTotalcount);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", JsonTools.getInstance(this).getJsonString(orderInfo));
			HttpUtilsTools.sendPostMethod(AppPrintSelectPhotoActivity.this,
					ConstantSet.getInstance().GETORDER, map,
					new DataCallBack() {
						@Override
						public void loadContent(String result) {
							// Any reply ends the round: both dialogs close and isUpload is cleared
							// before the reply is checked.
							dismissProgressDaiog();
							isUpload=false;
							if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
								mDownloadDialog.dismiss();
							}
							if (TextUtils.isEmpty(result)) {
								runOnUiThread(new Runnable() {
									public void run() {
										showResult(getResources().getString(R.string.upFail));
									}
								});
							} else {
								try {
									JSONObject jsonObject = new JSONObject(result);
									String stateStr = jsonObject.getString("STATE");
									// Only STATE SUCCESS moves on, through mHandler what 3, to the
									// order screen; other states end silently.
									if (stateStr.equals("SUCCESS")) {
										mHandler.sendEmptyMessage(3);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传图片
	 **/
	private ArrayList<PrintPhotoBean> orderValueList;
	/**
	 * Bytes of uploads that have finished, added in onPostExecute; the progress display adds the
	 * current task's bytes to it.
	 */
	private int successdSize;// 上传了多少

	/**
	 * Maps each name returned by the server to the selected photos whose temp name contains it. A
	 * photo matched by several names is added once per match. The upload then starts on the UI
	 * thread, where its dialog and handler are created.
	 */
	private void upLoadPhoto(JSONArray array) throws JSONException {
		final int length=array.length();
		orderValueList = new ArrayList<PrintPhotoBean>();
		int size = mParameterSet.getHasSelectedPhotolists().size();
		for (int i = 0; i < length; i++) {
			String pathName=array.getString(i);
			for (int j = 0; j < size; j++) {
				PrintPhotoBean bean = mParameterSet.getHasSelectedPhotolists().get(j);
				if (bean.getTempPath().indexOf(pathName)>=0) {
					orderValueList.add(bean);
				}
			}
		}
		runOnUiThread(new Runnable() {
			public void run() {
				upLoadNeedPhoto(orderNum, orderValueList);
			}
		});
	}

	protected void showProgressDialog() {
		progressDialog = new CustomProgressDialog(AppPrintSelectPhotoActivity.this, R.style.CustomProgressDialog);
		progressDialog.setMessage(getString(R.string.creatOrder));
		progressDialog.show();
	}

	protected void dismissProgressDaiog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Runs one upload round over valueList. Photos already in successEd are removed first, one
	 * occurrence each, so a resumed round sends only what is still missing. The list passed in is
	 * changed in place.
	 */
	protected void upLoadNeedPhoto(String orderNum, ArrayList<PrintPhotoBean> valueList) {
		if (valueList == null || valueList.size() <= 0) {
			return;
		}
		if (successEd != null && successEd.size() > 0) {
			int startSize = successEd.size();
			for (int i = 0; i < startSize; i++) {
				if (valueList.indexOf(successEd.get(i)) >= 0) {
					valueList.remove(valueList.indexOf(successEd.get(i)));
				}
			}
		}

		mDownloadDialog = new Dialog(this, R.style.SettingDialog);
		DisplayParams mDisplayParams = DisplayParams.getInstance(
				AppPrintSelectPhotoActivity.this);
		int screenWidth = mDisplayParams.screenWidth;

		View customview = LayoutInflater.from(this).inflate(R.layout.softupdate_progress,
				null);
		mDownloadDialog.setContentView(customview);
		WindowManager.LayoutParams params = mDownloadDialog.getWindow().getAttributes();
		// The dialog takes 80% of the screen width; on a 1080-pixel screen that is 864.
		params.width = (int) (screenWidth * 0.8);
		mDownloadDialog.getWindow().setAttributes(params);

		ProgressBar uploadPregressPb = (ProgressBar) customview
				.findViewById(R.id.update_progress);
		TextView cancleTv = (TextView) customview.findViewById(R.id.goCancle);
		TextView uploadPregressTb = (TextView) customview
				.findViewById(R.id.text);
		uploadPregressTb.setText("0/100");
		cancleTv.setBackgroundResource(R.drawable.dialog_button_background);
		isUpload=true;
		number = valueList.size();
		// Sums the on-disk sizes of this round's photos; the total is the progress bar's maximum
		// and the base for the percentage.
		totalSize = 0;
		for (int i = 0; i < number; i++) {
			totalSize += checkPhotoSize(valueList.get(i));
		}

		successdSize = 0;
		uploadPregressPb.setMax(totalSize);
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.setCanceledOnTouchOutside(false);
		// Cancel clears isUpload, so the next message reaching mProgressHandler starts no further
		// task.
		cancleTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDownloadDialog.dismiss();
				dismissProgressDaiog();
				isUpload=false;
				if (mHandler!=null) {
					mHandler.removeMessages(0);
				}
				totalSize = 0;
				successdSize = 0;
			}
		});
		mDownloadDialog.show();

		// Runs the uploads one after another. count is how many tasks have been started. A false
		// message (a failure) steps count back so the same photo runs again, and reaching number
		// calls verifyOrder. With two photos: the start message launches photo 0 (count 1); its
		// success launches photo 1 (count 2); a failure drops count to 1 and relaunches photo 1;
		// the next success finds count equal to 2 and closes the order. A new handler, with count
		// 0, is made for each round.
		mProgressHandler = new Handler() {
			int count = 0;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (!(Boolean) msg.obj) {
					count--;
				}
				if (count == number) {
					verifyOrder(AppPrintSelectPhotoActivity.this.orderNum);
				}
				if (count < number) {
					if(isUpload){
						count++;
						new MyTask(AppPrintSelectPhotoActivity.this, AppPrintSelectPhotoActivity.this.orderNum, valueList.get(count - 1), uploadPregressPb,
								uploadPregressTb, mDownloadDialog).execute(ConstantSet.getInstance().GETORDER);
					}					
				}

			}
		};

		// Starts the chain with a success message, which launches the first photo.
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = true;
		mProgressHandler.sendMessage(msg);
	}

	/**
	 * java.io.File.length returns 0 for a missing file, so such a photo adds nothing to the total.
	 */
	private long checkPhotoSize(PrintPhotoBean bean) {
		File file = new File(bean.getPath());
		return file.length();
	}

	private Handler mProgressHandler;
	/**
	 * Photos in the current round; mProgressHandler closes the order when its count reaches this.
	 */
	int number;
	private Dialog mDownloadDialog;
	private int totalSize;// 总容量
	/**
	 * Consecutive upload failures; a success resets it, and a fourth failure in a row stops the
	 * round and asks the user.
	 */
	private int failCount = 0;
	/**
	 * Photos uploaded successfully so far; kept across rounds so a resumed round can skip them.
	 */
	ArrayList<PrintPhotoBean> successEd = new ArrayList<PrintPhotoBean>();

	/**
	 * Uploads one photo on a background thread as a multipart POST to the URL given to execute. It
	 * returns the file's length on an HTTP 200 reply and null otherwise. Each outcome is reported
	 * to mProgressHandler, directly or through uploadFailed.
	 */
	class MyTask extends AsyncTask<String, Integer, Long> {

		private String orderNum;
		private PrintPhotoBean printInfo;
		private ProgressBar uploadPregressPb;
		private TextView uploadPregressTb;
		private Dialog dialog;
		private Context mContext;

		public MyTask(Context context, String orderNum, PrintPhotoBean printInfo,
				ProgressBar uploadPregressPb, TextView uploadPregressTb, Dialog dialog) {
			this.orderNum = orderNum;
			this.printInfo = printInfo;
			this.uploadPregressPb = uploadPregressPb;
			this.uploadPregressTb = uploadPregressTb;
			this.dialog = dialog;
			mContext = context;
		}

		/**
		 * Shows progress as a percentage of totalSize rounded half-up to one decimal; 500000 of
		 * 2000000 bytes reads 25.0%. Nothing updates while failCount is non-zero or while the
		 * value is not above 0. The uploaded body can differ in size from the original files, so
		 * values over 100 are capped at 100.
		 */
		private void set(int showCount) {
			if (failCount == 0) {
				float value = (float) showCount / totalSize * 100;
				if (value <= 0) {
					return;
				}
				if (value >= 100) {
					value = 100;
				}
				BigDecimal bd = new BigDecimal(value).setScale(1,
						BigDecimal.ROUND_HALF_UP);
				uploadPregressTb.setText(bd + "%");
				uploadPregressPb.setProgress(showCount);
			}
		}

		/**
		 * Combines the count passed to transferred with the bytes of earlier finished tasks.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			set(progress[0] + successdSize);
		}

		/**
		 * This local totalSize is separate from the field used for the percentage.
		 */
		@Override
		protected Long doInBackground(String... params) {
			long totalSize = 0;
			File file = getNeedUpFile(printInfo.getPath());
			// A photo with no path counts as a failure and is retried after two seconds through a
			// false message.
			if (file == null) {
				failCount++;
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = false;
				mProgressHandler.sendMessageDelayed(msg, 2000);
				return null;
			}
			// Metadata for this photo goes in the "key" part: the order, its temp name, the file
			// size and the copy count.
			Map<String, Object> orderInfo = new HashMap<String, Object>();
			orderInfo.put("orderNo", orderNum);
			orderInfo.put("imageName", printInfo.getTempPath());
			orderInfo.put("length", file.length());
			orderInfo.put("number", printInfo.getCount());
			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
					new ProgressListener() {
						@Override
						public void transferred(long num) {
							publishProgress((int) (num));
						}
					});

			// 图片文件
			ContentBody cbFile = new FileBody(file);
			multipartContent.addPart("image", cbFile);
			try {
				multipartContent.addPart(
						"key",
						new StringBody(JsonTools.getInstance()
								.getJsonString(orderInfo), Charset
								.forName(HTTP.UTF_8)));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// 第一步，创建HttpClient对象
			HttpClient httpClient = new DefaultHttpClient();

			// 第二步，创建代表请求的对象，参数是访问的服务器地址
			HttpPost httpPost = new HttpPost(params[0]);
			httpPost.setEntity(multipartContent);

			try {
				// 第三步，执行请求，获取服务器发还的相应对象
				HttpResponse response = httpClient.execute(httpPost);

				// 第四步，检查相应的状态是够正确
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(response.getEntity(),
							"utf-8");
					if (!result.equals("")) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String stateStr = jsonObject.getString("STATE");
							// On success the photo is recorded before the success message is sent,
							// so a later resumed round will skip it.
							if (stateStr.equals("SUCCESS")) {
								failCount = 0;
								successEd.add(printInfo);
								if (mProgressHandler != null) {
									delectFile(file);
									Message msg = Message.obtain();
									msg.what = 0;
									msg.obj = true;
									mProgressHandler.sendMessage(msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// A 200 reply that is not STATE SUCCESS is treated as a failure.
					if (!successEd.contains(printInfo)) {
						uploadFailed();
					}

					Log.d("result", result);
					// The length is returned even when the reply was not a success; onPostExecute
					// adds it to successdSize.
					totalSize = file.length();
					return totalSize;

				} else {
					uploadFailed();
				}

				// 记录错误信息
				Log.d("连接错误原因--》》",
						response.getStatusLine().getStatusCode() + "");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// An I/O error schedules a retry through uploadFailed.
				uploadFailed();
			} finally {
				// Releases the client's connections however the request ended.
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		/**
		 * 上传失败：稍后重传，连续失败超过3次时询问是否继续上传
		 */
		private void uploadFailed() {
			// The count is not reset on retry, so four failures in a row reach the prompt. Below
			// that, a false message after two seconds makes mProgressHandler run the same photo
			// again; after the prompt no message is sent, so the round waits for the user.
			failCount++;
			System.err.println("============失败一次" + failCount);
			if (failCount > 3) {
				failCount = 0;
				runOnUiThread(new Runnable() {
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						ShowGoOnUpLoadDialog();
					}
				});
			} else {
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = false;
				mProgressHandler.sendMessageDelayed(msg, 2000);
			}
		}

		private void delectFile(File file) {
		}

		/**
		 * Re-saves the photo through FileUtils under a new name and uploads that copy; if
		 * BitmapUtil cannot decode it, the original file is sent. An empty path returns null, and
		 * a non-empty path must contain a dot for the extension.
		 */
		private File getNeedUpFile(String path) {
			if (TextUtils.isEmpty(path)) {
				return null;
			}
			File file = null;
			// 新建名字
			String end = path.substring(path.lastIndexOf("."), path.length());
			String newPathName = System.currentTimeMillis() + Bimp.max + end;
			Bitmap bitmap = BitmapUtil.GetBitmap(mContext, path, 80);
			if (bitmap == null) {
				file = new File(path);
			} else {
				file = FileUtils.getInstance(mContext).saveBitmap(bitmap,
						newPathName, mContext, 80);
			}
			return file;
		}

		/**
		 * Runs on the UI thread, adding the finished file's bytes to successdSize.
		 */
		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			if (result != null) {
				successdSize += result;
			}
		}
	}

	/**
	 * Continue starts a new round over orderValueList, which skips photos already in successEd;
	 * cancel leaves the order unfinished.
	 */
	protected void ShowGoOnUpLoadDialog() {
		final CustomHintDialog dialog = new CustomHintDialog(AppPrintSelectPhotoActivity.this, R.style.SettingDialog);
		dialog.setTitle(getResources().getString(R.string.serverFail));
		dialog.setCancelable(false);
		dialog.setCancleButton(getString(R.string.cancel), new IButtonOnClickLister() {
			@Override
			public void onClickLister() {
				dialog.dismiss();
			}
		});
		dialog.setSubmitButton(getString(R.string.goOnToUpload), new IButtonOnClickLister() {
			@Override
			public void onClickLister() {
				dialog.dismiss();
				upLoadNeedPhoto(orderNum, orderValueList);
			}
		});
		dialog.show();
	}

	/**
	 * Confirming drops the selection and closes the screen.
	 */
	private void showCancleDialog() {
		final CustomHintDialog dialog = new CustomHintDialog(
				AppPrintSelectPhotoActivity.this, R.style.SettingDialog);
		dialog.setTitle(getResources().getString(R.string.cancleSelect));
		dialog.setCancleButton(
				getResources().getString(R.string.cancel),
				new IButtonOnClickLister() {
					@Override
					public void onClickLister() {
						dialog.dismiss();
					}
				});
		dialog.setSubmitButton(getResources().getString(R.string.ensure),
				new IButtonOnClickLister() {
					@Override
					public void onClickLister() {
						exitActivity();
					}
				});
		dialog.show();
	}

	/**
	 * Back goes through the same selection check as the title bar's back button. Menu is ignored,
	 * Home is reported as handled, and every other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backTO();
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_HOME:
			bool = true;
			break;
		default:
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	/**
	 * Clears the shared selection and removes this screen from the shared activity list before
	 * finishing.
	 */
	private void exitActivity() {
		mParameterSet.clearSelect();
		if (list != null && list.size() > 0) {
			list.clear();
		}
		mParameterSet.getAllActivityList().remove(this);
		finish();
	}

	// 实现OnScrollListener 必须实现两个方法(onScrollStateChanged,onScroll)
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 参数一：当前列表对象
		// 参数二：该对象的滑动状态
		switch (scrollState) {
		// Thumbnail loading in GroupAdapter is marked busy only during a fling; idle and touch
		// scrolling clear the flag.
		case OnScrollListener.SCROLL_STATE_FLING:
			GroupAdapter.setFlagBusy(true);
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			GroupAdapter.setFlagBusy(false);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			GroupAdapter.setFlagBusy(false);
			break;
		}

		// Redraws the rows so they pick up the new busy state.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 参数一：当前列表对象
		// 参数二：当前视图的第一条数据的索引值
		// 参数三：屏幕当前可见的条目总数
		// 参数四：当前所有的条目总数

	}

	/**
	 * Pull-to-refresh loads nothing new; after two seconds it only stops the indicator.
	 */
	@Override
	public void onRefresh() {

		mHandler.postDelayed(new Runnable() {

			public void run() {

				// ...下拉刷新需要处理的内容
				onLoad();
			}
		}, 2000);
	}

	/**
	 * After two seconds, adds the next page on the UI thread. startPage keeps growing past the
	 * end; from then on getArrayList returns null and clears isContinue, so the list is not
	 * refreshed.
	 */
	@Override
	public void onLoadMore() {

		mHandler.postDelayed(new Runnable() {

			public void run() {
				adapter.addValue(getArrayList(list, startPage++, pageCount));
				if (isContinue) {
					adapter.notifyDataSetChanged();
				}
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Ends both the pull-to-refresh and the load-more indicators.
	 */
	private void onLoad() {

		mGroupListView.stopRefresh();

		mGroupListView.stopLoadMore();

	}

	@Override
	public void onXScrolling(View view) {

	}

	/**
	 * List positions include XListView's header rows, so the header count is subtracted before
	 * indexing the folder entries.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent mIntent = new Intent(AppPrintSelectPhotoActivity.this,
				AppPrintSelectChildPhotoActivity.class);
		mIntent.putExtra("name",
				list.get(position - mGroupListView.getHeaderViewsCount())
						.getFolderName());
		startActivity(mIntent);
	}

	/**
	 * Orders ImageBean entries by the string natural order of getFolderNameHide; any other object
	 * type throws ClassCastException.
	 */
	public class SortComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {
			ImageBean u1 = (ImageBean) obj1;
			ImageBean u2 = (ImageBean) obj2;
			return u1.getFolderNameHide().compareTo(u2.getFolderNameHide());
		}
	}

}
