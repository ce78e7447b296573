/*
 * Keeps the phone's list of photo frames in step with the server and the local database, and
 * builds the UI for choosing, binding and unbinding them. Instances serve two roles: value objects
 * for one frame, and one shared instance from getInstance that holds a static Context plus the
 * selection maps. Each request sends the device's ANDROID_ID as token and mobileType 0,
 * JSON-encoded under the single form key "key", through HttpUtilsTools. Responses arrive in
 * DataCallBack.loadContent, which writes to DBManager and then triggers a reload or a broadcast.
 * Bind and unbind success paths both call loadPhotoInfo again, so the database and the
 * PHOTO_CHANGER broadcast follow each change.
 */
package com.valvatro.youyou.models;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.photo.SetPictureDalingActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.tools.ConnectionUtils;
import com.valvatro.youyou.tools.DateTools;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;
import com.valvatro.youyou.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoTreasureBean {
	public final static int result_ok_two=1;
	private String setState;//(0未绑定1绑定)setState
	private String state;//(0关闭1打开)state
	private String uniqueNum;//: 相框编号(24),
	private String remarkName;
	private String id;
	/**
	 * Static, so every getInstance call overwrites it, and all later requests, database calls and
	 * dialogs use the most recent Context.
	 */
	private static Context mContext;
	/**
	 * Broadcast action sent each time loadPhotoInfo's callback runs, including for empty or failed
	 * responses.
	 */
	public static String PHOTO_CHANGER="PHOTO_CHANGER";
	/**
	 * Whether the frame is chosen in the picker built by initDalingView. Beans built from a server
	 * list start as true, and savePhotoListInf replaces that with the stored value for the same
	 * uniqueNum.
	 */
	private boolean isSelect;
	
	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

    private String walnIp;
	
	public String getWalnIp() {
		return walnIp;
	}


	public void setWalnIp(String walnIp) {
		this.walnIp = walnIp;
	}

	public PhotoTreasureBean() {
		
	}
	
	public PhotoTreasureBean(String setState, String state, String uniqueNum,
			String remarkName, String id,boolean isSelect) {
		this.setState = setState;
		this.state = state;
		this.uniqueNum = uniqueNum;
		this.remarkName = remarkName;
		this.id = id;
		this.isSelect=isSelect;
	}

	public ArrayList<PhotoTreasureBean> getWalnPhotoList() {
		return walnPhotoList;
	}

	
	/**
	 * Builds a new list on every call, holding the frames of walnPhotoList whose state is "1". A
	 * null state throws NullPointerException, and a value other than "0" or "1" lands in neither
	 * this list nor the unbound list.
	 */
	public ArrayList<PhotoTreasureBean> getWalnPhotoBindList() {
		ArrayList<PhotoTreasureBean> walnPhotoBindList=new ArrayList<PhotoTreasureBean>();
		for (PhotoTreasureBean me : getWalnPhotoList()) {
		   if(me.getState().equals("1")){
              walnPhotoBindList.add(me);
		   }
		}
		return walnPhotoBindList;
	}
	

	/**
	 * Counterpart of the bound list for state "0". It is never null, even when walnPhotoList is
	 * empty.
	 */
	public ArrayList<PhotoTreasureBean> getWalnPhotoUnBindList() {
		ArrayList<PhotoTreasureBean> walnPhotoUnBindList=new ArrayList<PhotoTreasureBean>();
		for (PhotoTreasureBean me : getWalnPhotoList()) {
		   if(me.getState().equals("0")){
			   walnPhotoUnBindList.add(me);
		   }
		}
		return walnPhotoUnBindList;
	}

	/**
	 * Read through the two filters and by the reconciliation in loadPhotoInfo, which rewrites the
	 * state of its beans.
	 */
	private ArrayList<PhotoTreasureBean> walnPhotoList=new ArrayList<PhotoTreasureBean>();

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getSetState() {
		return setState;
	}

	public void setSetState(String setState) {
		this.setState = setState;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getUniqueNum() {
		return uniqueNum;
	}

	public void setUniqueNum(String uniqueNum) {
		this.uniqueNum = uniqueNum;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	@Override
	public String toString() {
		return "PhotoTreasureBean [setState=" + setState + ", state=" + state
				+ ", uniqueNum=" + uniqueNum + ", remarkName=" + remarkName
				+ ", id=" + id + "]";
	}
	
	private int photocount=-1;//(-1为默认值,0为没有信息,否则为相框数量)
	/**
	 * Lazily created shared instance. getInstance is not synchronized.
	 */
	private static PhotoTreasureBean photoTreasureBean;
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Replaces mContext on every call, even when the instance already exists. The instance itself
	 * is created only on the first call.
	 */
	public static PhotoTreasureBean getInstance(Context context){
		mContext=context;
		if(photoTreasureBean==null){
			photoTreasureBean=new PhotoTreasureBean();
		}
		return photoTreasureBean;
	}
	
	/**
	 * Requests the frame list and returns photocount as it stands when sendPostMethod returns.
	 * That value is -1 before any response is handled, 0 after the no-bound-data failure, and
	 * otherwise the size of the last DATA list handled. Whether this call's own response is
	 * reflected depends on whether HttpUtilsTools runs the callback before returning.
	 */
	public int loadPhotoInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		String token = android.provider.Settings.Secure
				.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		map.put("token", token);
		map.put("mobileType", 0);
		Map<String, Object> mPhoneResult = new HashMap<String, Object>();
		JsonTools mJsonTools = JsonTools.getInstance();
		String jsonmap = mJsonTools.getJsonString(map);
		mPhoneResult.put("key", jsonmap);
		// Final so the anonymous callback can fill it. It stays empty unless the response carries
		// DATA.
		final ArrayList<PhotoTreasureBean> phoArrayList =new ArrayList<PhotoTreasureBean>();
		    HttpUtilsTools.sendPostMethod(mContext,
					ConstantSet.getInstance().getPhotoFrameList, mPhoneResult,
					new HttpUtilsTools.DataCallBack() {

						@Override
						public void loadContent(String result) {
							if (result != null && !result.equals("")) {
								    // The response is classified by substring before parsing. FAIL
								    // is checked first, so it wins if both FAIL and DATA appear
								    // anywhere in the text.
								    if(result.indexOf("FAIL")>=0){
									   try {
										final JSONObject object=new JSONObject(result); 
										if(object.has("EXCEPTION")){
											String exception=object.getString("EXCEPTION");
											// Only this exact exception text clears the stored
											// frames and sets the count to 0. Other failures leave
											// the database and photocount untouched.
											if(exception.equals("无绑定数据")){
												photocount=0;
												//把数据库里面的相框清理掉
												DBManager.getInstance(mContext).deletAllPhoto();
											}
										}
									   } catch (JSONException e) {
										   e.printStackTrace();
									   }
								}else if(result.indexOf("DATA")>=0){
									try {
										final JSONObject object=new JSONObject(result); 
										JSONArray array=object.getJSONArray("DATA");
										for (int i = 0; i < array.length(); i++) {
											JSONObject oJsonObject=array.getJSONObject(i);	
											PhotoTreasureBean pInfo=new PhotoTreasureBean();
											pInfo.setSetState(oJsonObject.getString("setState"));
											pInfo.setState(oJsonObject.getString("state"));
											pInfo.setUniqueNum(oJsonObject.getString("uniqueNum"));
											pInfo.setId(oJsonObject.getString("id"));
											pInfo.setRemarkName(oJsonObject.getString("remarkName"));
											// Every fetched frame starts selected.
											// savePhotoListInf then restores the stored choice for
											// frames already in the database.
											pInfo.setSelect(true);
											phoArrayList.add(pInfo);
										}
										// Example: a DATA array of three frames sets photocount to
										// 3 before the list is saved.
										photocount=phoArrayList.size();
					                    savePhotoListInf(phoArrayList);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							
							
							if(getWalnPhotoUnBindList()!=null||getWalnPhotoBindList()!=null){
								//获取相框list包含相框宝已经绑定的相框以及未绑定的相框
								for (PhotoTreasureBean me : getWalnPhotoList()) {
									// indexOf compares with equals, which this class does not
									// override, so it matches only the same object. Any entry not
									// found at a position above 0 is set to "0" here.
									if(phoArrayList.indexOf(me)<=0){
										//默认是未绑定
										me.setState("0");
									}
								}
								// Runs after the reset, so a server frame with a matching
								// uniqueNum has the final say on the state. Every fetched frame is
								// compared with every local one.
								for (PhotoTreasureBean total : phoArrayList) {
									for (PhotoTreasureBean me : getWalnPhotoList()) {
										if(me.getUniqueNum().equals(total.getUniqueNum())){
											me.setState(total.getState());
										}
									}
								}
							}
							// Sent whatever the outcome, so listeners refresh even when nothing
							// changed.
							Intent mIntent=new Intent(PHOTO_CHANGER);
							mContext.sendBroadcast(mIntent);
						}
					}, null);
		return photocount;
	}
	
    //保存数据库数据时需主要已选中和未选中的数据
	protected void savePhotoListInf(ArrayList<PhotoTreasureBean> phoArrayList) {
		   // Carries each stored isSelect over to the fetched bean with the same uniqueNum, so a
		   // refresh does not undo the user's picker choices. Example: stored A is deselected and
		   // the server returns A and B, so A is saved as false and B as true. The whole fetched
		   // list then goes to addBeanList.
		   DBManager dbManager=DBManager.getInstance(mContext);
		   ArrayList<PhotoTreasureBean> list=dbManager.queryPhotoTreasureBean();
		   for (PhotoTreasureBean newPhoto : phoArrayList) {
		        for (PhotoTreasureBean oldPhoto : list) {
					if(newPhoto.getUniqueNum().equals(oldPhoto.getUniqueNum())){
						newPhoto.setSelect(oldPhoto.isSelect);
					}
				}
			 }
		   DBManager.getInstance(mContext).addBeanList(phoArrayList);
	}

	public HashMap<Integer, PhotoTreasureBean> getHasSelectDaling() {
		return hasSelectDaling;
	}

	public void setHasSelectDaling(
			HashMap<Integer, PhotoTreasureBean> hasSelectDaling) {
		this.hasSelectDaling = hasSelectDaling;
	}

	public HashMap<Integer, TextView> getHasSelectText() {
		return hasSelectText;
	}

	public void setHasSelectText(HashMap<Integer, TextView> hasSelectText) {
		this.hasSelectText = hasSelectText;
	}

	/**
	 * Maps each TextView id created in initDalingView to its frame bean, for every bound frame
	 * shown, whether selected or not.
	 */
	private HashMap<Integer,PhotoTreasureBean> hasSelectDaling=new HashMap<Integer, PhotoTreasureBean>(); 
	/**
	 * Holds only the views currently selected, keyed by the same ids. The click handler adds and
	 * removes entries as the selection toggles.
	 */
	private HashMap<Integer,TextView> hasSelectText=new HashMap<Integer, TextView>(); 
	
	/**
	 * Source of TextView ids. It is never reset, so ids keep growing across initDalingView calls
	 * on the same instance.
	 */
	private int count;
	/**
	 * 动态加载设置相片宝List
	 * @param listLayout
	 */
	public void  initDalingView(LinearLayout listLayout) {
		
		System.out.println("设置相片宝--------------");
		// Built from the database, not the server, so it shows whatever the last loadPhotoInfo or
		// loadInfo saved.
		ArrayList<PhotoTreasureBean> phoArrayList=DBManager.getInstance(mContext).queryPhotoTreasureBean();
		screenWidth=DisplayParams.getInstance(mContext).screenWidth;
		screenHeight=DisplayParams.getInstance(mContext).screenHeight;
		listLayout.removeAllViews();
		// Width is a quarter of the layout's inner width less 15dp, and height is three quarters
		// of that. Example: a 1080px screen with no padding at density 3 gives 1080/4 - 45 = 225px
		// wide and 168px high (168.75 truncated).
		int width=(screenWidth-listLayout.getPaddingLeft()-
				listLayout.getPaddingRight())/4
				-(int)Utils.dpToPixel(mContext, 15);
		int height=(int)(0.75f*width);
		android.widget.FrameLayout.LayoutParams params=new android.widget.FrameLayout.LayoutParams(width, height);
		params.setMargins(0, 0, (int)Utils.dpToPixel(mContext, 15), 0);
		// The list layout itself gets these FrameLayout params, so the size and the right margin
		// apply to the container, not to each item.
		listLayout.setLayoutParams(params);
		// Shared by every item view. The 10 right margin is in raw pixels, unlike the dp-converted
		// paddings.
		android.widget.LinearLayout.LayoutParams llparams=new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		llparams.setMargins(0, 0, 10, 0);
		params.setMargins(0, 0, (int)Utils.dpToPixel(mContext, 15), 0);
		// Cleared before rebuilding because the old views were removed above.
		hasSelectDaling.clear();
		hasSelectText.clear();

		for (final PhotoTreasureBean pBean : phoArrayList) {
			// Only frames with state "1" get a view. Other frames stay in the database but are not
			// offered.
			if(pBean.getState().equals("1")){
				final TextView textView=new TextView(mContext);
				textView.setPadding((int)Utils.dpToPixel(mContext, 15), 0, (int)Utils.dpToPixel(mContext, 15),0);
			    textView.setId(count++);
				textView.setGravity(Gravity.CENTER);
			    textView.setLayoutParams(llparams);
			    textView.setText(pBean.getRemarkName());
			    textView.setTextSize(16);
			    // Registered for every shown frame, while only selected frames go into
			    // hasSelectText, which the click handler reads when deselecting.
			    hasSelectDaling.put(textView.getId(), pBean);
			    if(pBean.isSelect){
			    	hasSelectText.put(textView.getId(), textView);
			    	textView.setTextColor(Color.WHITE);
			    	textView.setBackgroundResource(R.drawable.xiangpianbao_select);
			    }else{
			    	textView.setBackgroundResource(R.drawable.xiangpianbao_unselect);
				    textView.setTextColor(Color.BLACK);
			    }
			    textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						   	int key=textView.getId();
						   	// Looks up by the view's own id rather than the loop variable.
						   	// Deselecting restyles through hasSelectText, which holds this view
						   	// because it was selected on build or added by an earlier click. Each
						   	// toggle is written to the database at once.
						   	if(hasSelectDaling.get(key).isSelect){
						   		hasSelectDaling.get(key).setSelect(false);
						   		hasSelectText.get(key).setBackgroundResource(R.drawable.xiangpianbao_unselect);
								   hasSelectText.get(key).setTextColor(Color.BLACK);
								   hasSelectText.remove(key);
						   	}else{
						   		hasSelectDaling.get(key).setSelect(true);
						   		hasSelectText.put(key, textView);
						   		hasSelectText.get(key).setTextColor(Color.WHITE);
						   		hasSelectText.get(key).setBackgroundResource(R.drawable.xiangpianbao_select);
						   	}
						   	
						   //更新数据库
						   DBManager.getInstance(mContext).updateBean(hasSelectDaling.get(key));
						}
					});
			    listLayout.addView(textView);
			}
		}
		
	}

	/*
	 * 绑定相框的操作
	 */
	public void showWaitBindDialog(final String bindUniqueNum,final String bindRemarkName){
		// Dialog for one frame offering send-bind, unbind and cancel. Its width is set after
		// setContentView to 80% of the screen width, e.g. 864px on a 1080px screen.
		final Dialog dialog = new Dialog(mContext,
				R.style.SettingDialog);
		int screenWidth = DisplayParams.getInstance(mContext).screenWidth;
		View customview = LayoutInflater.from(mContext).inflate(
			 R.layout.opera_waitbind_layout, null);
		   dialog.setContentView(customview);
		   android.view.WindowManager.LayoutParams params = dialog
						.getWindow().getAttributes();
		   params.width = (int) (screenWidth * 0.8);
		   dialog.getWindow().setAttributes(params);
		   dialog.show();
		   TextView sendtv = (TextView) customview.findViewById(R.id.send);
		   TextView deletetv = (TextView) customview.findViewById(R.id.delete);
		   TextView cancletv = (TextView) customview.findViewById(R.id.cancle);
		   sendtv.setOnClickListener(new android.view.View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// Connectivity is checked at click time, not when the dialog opens. Without a
				// connection the dialog closes and the network settings prompt opens instead.
				if(ConnectionUtils.getInstance(mContext).isConnected()){
					sendBindInfo(bindUniqueNum,bindRemarkName);
					   dialog.dismiss();
				}else{
					  dialog.dismiss();
					 //未连接网络
					  toSetInternation();
				}
			 }
			});
	
		   deletetv.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same connection rule as send, but runs unBind.
				if(ConnectionUtils.getInstance(mContext).isConnected()){
					unBind( bindUniqueNum, bindRemarkName);
					   dialog.dismiss();
				}else{
					  dialog.dismiss();
					 //未连接网络
					  toSetInternation();
				}
			 }
			});
	
		   cancletv.setOnClickListener(new android.view.View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				 dialog.dismiss();
			}
		});
	}

	protected void sendBindInfo(final String bindUniqueNum,final String bindRemarkName) {
		// An empty name is rejected locally with a toast and no request is sent. A null name would
		// throw here.
		if(bindRemarkName.equals("")){
			   ShowToast("名字不能为空");
	    }else{
	   //向服务器发送绑定相框申请
		   String token = android.provider.Settings.Secure
					.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		HashMap<String, Object> mPhoneResult = new HashMap<String, Object>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		map.put("uniqueNum", bindUniqueNum);
		map.put("remarkName", bindRemarkName);
		map.put("mobileType", 0);
		JsonTools mJsonTools=JsonTools.getInstance(mContext);
		String jsonmap = mJsonTools.getJsonString(map);
		mPhoneResult.put("key", jsonmap);
		HttpUtilsTools.sendPostMethod(mContext,
				ConstantSet.getInstance().addPhotoFrame, mPhoneResult,
			new HttpUtilsTools.DataCallBack() {
						
					@Override
					public void loadContent(String result) {
						   // EXCEPTION is checked before DATA, so a response with both only shows
						   // the error text.
						   if (!TextUtils.isEmpty(result)) {
							   try {
								 final JSONObject object=new JSONObject(result);  
								  if(object.has("EXCEPTION")){
									  String string=object.getString("EXCEPTION");
									  ShowToast(string);
								  }else if(object.has("DATA")){
									  // On success, insertMessageSend records a message and
									  // reloads the list, then sendMessage reloads it again, so
									  // two list requests follow one bind.
									  ShowToast(mContext.getResources().getString(R.string.waitforbind_send_ok));
									  insertMessageSend(bindRemarkName);
									  
									  //发送广播
									  sendMessage();
								  }
							} catch (JSONException e) {
								e.printStackTrace();
							}
						  }
					}
				}, null);
		 }

		}
	
	/**
	 * Builds a fresh Toast with the custom layout on each call and centres it. The text is
	 * whatever the caller passes, in places raw server text.
	 */
	public void ShowToast(String text) {
		int screenWidth = DisplayParams.getInstance(mContext).screenWidth;
		View customview = LayoutInflater.from(mContext).inflate(
				R.layout.toast_layout, null);
		TextView tvMeaagse = (TextView) customview.findViewById(R.id.message);
		tvMeaagse.setText(text);
		Toast mToast = new Toast(mContext);
		mToast.setView(customview);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
	
	/**
	 * Only delegates to loadPhotoInfo and discards the count it returns.
	 */
	public void sendMessage(){
		//重新获取相框宝列表
		loadPhotoInfo();
	}
	
	//解绑
	private void unBind(final String uniqueNum,final String name) {
		 // Asks the server to unbind the frame with this uniqueNum. On success it logs a message,
		 // deletes the local row and refreshes.
		 System.out.println("解除绑定----");
		String mPhotoToken = android.provider.Settings.Secure
				.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uniqueNum", uniqueNum);
		map.put("token", mPhotoToken);
		map.put("mobileType", 0);
		Map<String, Object> mPhoneResult = new HashMap<String, Object>();
		JsonTools mJsonTools = JsonTools.getInstance();
		String jsonmap = mJsonTools.getJsonString(map);
		mPhoneResult.put("key", jsonmap);
		HttpUtilsTools.sendPostMethod(mContext,
				ConstantSet.getInstance().appUpdatePhotoFrameUnbound,
				mPhoneResult, new HttpUtilsTools.DataCallBack() {

					@Override
					public void loadContent(String result) {
						if (result != null && !result.equals("")) {
							try {
								// Parsed before the substring checks, so a non-JSON reply fails
								// here and shows nothing. FAIL is then matched before SUCCESS
								// anywhere in the text.
								JSONObject object = new JSONObject(result);
								if (result.indexOf("FAIL") >= 0) {
									String exception = object
											.getString("EXCEPTION");
									ShowToast(exception);
								} else if (result.indexOf("SUCCESS") >= 0) {
									DBManager dbManager=DBManager.getInstance(mContext);
									ShowToast((object.getString("DATA")));
								    //插入消息
									List<StamplePublishBean>  sList=new ArrayList<StamplePublishBean>();
									sList.add(new StamplePublishBean(
									 "", "", DateTools.getInstance().getTime(), "成功解除与"+name+"的绑定", "",
									 "", "", "", true, false));
								    // The message is stored with the flags true, false, unlike the
								    // bind request message, which passes false, false.
								    dbManager.addStamplePublishBeanList(sList);
									//直接删除数据库的数据
								    dbManager.deletePhotoByuniqueNumber(uniqueNum);
									// Queried after the local delete and before the reload, so the
									// empty check below sees the effect of this deletion.
									ArrayList<PhotoTreasureBean> list=dbManager.queryPhotoTreasureBean();
									getInstance(mContext).loadPhotoInfo();
									// When no frame is left, FINISH is broadcast for
									// SetPictureDalingActivity. A null list is treated like an
									// empty one.
									if(list==null||list.size()<=0){
									  //设置相片宝也要删除包括发送关闭的广播
										 System.out.println("发送关闭的广播");
										 Intent intent=new Intent(SetPictureDalingActivity.FINISH);
										 mContext.sendBroadcast(intent);
									}
		 						}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						System.out.println(result);

					}
				}, null);
	}

	/**
	 * Stores a message about the bind request, then triggers loadPhotoInfo through the shared
	 * instance.
	 */
	protected void insertMessageSend(String uniqueName) {
		List<StamplePublishBean>  sList=new ArrayList<StamplePublishBean>();
		sList.add(new StamplePublishBean(
		 "", "", DateTools.getInstance().getTime(), "已经成功发送绑定"+uniqueName+"相片宝的请求。", "",
		 "", "", "", false, false));
	   DBManager.getInstance(mContext).addStamplePublishBeanList(sList);
		getInstance(mContext).loadPhotoInfo();
	}
	
	/**
	 * Like insertMessageSend with a different text, but without the reload.
	 */
	protected void insertMessage(String uniqueName) {
		List<StamplePublishBean>  sList=new ArrayList<StamplePublishBean>();
		sList.add(new StamplePublishBean(
		 "", "", DateTools.getInstance().getTime(), "成功解除"+uniqueName, "",
		 "", "", "", false, false));
	   DBManager.getInstance(mContext).addStamplePublishBeanList(sList);
	}
	
	/*
	 * 获取所有相片宝的信息，为了更新
	 */
	public void loadInfo() {
		// Sends the same request as loadPhotoInfo but only updates the database. It does not set
		// photocount for a DATA list, reconcile walnPhotoList or broadcast PHOTO_CHANGER.
		Map<String, Object> map = new HashMap<String, Object>();
		String token = android.provider.Settings.Secure
				.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		map.put("token", token);
		map.put("mobileType", 0);
		Map<String, Object> mPhoneResult = new HashMap<String, Object>();
		JsonTools mJsonTools = JsonTools.getInstance();
		String jsonmap = mJsonTools.getJsonString(map);
		mPhoneResult.put("key", jsonmap);
		final ArrayList<PhotoTreasureBean> phoArrayList =new ArrayList<PhotoTreasureBean>();
		    HttpUtilsTools.sendPostMethod(mContext,
					ConstantSet.getInstance().getPhotoFrameList, mPhoneResult,
					new HttpUtilsTools.DataCallBack() {

						@Override
						public void loadContent(String result) {
							if (result != null && !result.equals("")) {
								    if(result.indexOf("FAIL")>=0){
									   try {
										final JSONObject object=new JSONObject(result); 
										if(object.has("EXCEPTION")){
											String exception=object.getString("EXCEPTION");
											if(exception.equals("无绑定数据")){
												photocount=0;
												//把数据库里面的相框清理掉
												DBManager.getInstance(mContext).deletAllPhoto();
												
											}

										}
									   } catch (JSONException e) {
										   e.printStackTrace();
									   }
								}else if(result.indexOf("DATA")>=0){
									try {
										final JSONObject object=new JSONObject(result); 
										JSONArray array=object.getJSONArray("DATA");
										for (int i = 0; i < array.length(); i++) {
											JSONObject oJsonObject=array.getJSONObject(i);	
											PhotoTreasureBean pInfo=new PhotoTreasureBean();
											pInfo.setSetState(oJsonObject.getString("setState"));
											pInfo.setState(oJsonObject.getString("state"));
											pInfo.setUniqueNum(oJsonObject.getString("uniqueNum"));
											pInfo.setId(oJsonObject.getString("id"));
											pInfo.setRemarkName(oJsonObject.getString("remarkName"));
											pInfo.setSelect(true);
											phoArrayList.add(pInfo);
										}
					                    //保存数据库
										savePhotoListInf(phoArrayList);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
					               
						}
					}, null);
	}
	/*
	 * 去连接网络
	 */
	public void toSetInternation() {
		   // Prompts the user to open network settings. Cancel only dismisses the prompt.
		   Resources resouse=mContext.getResources();
		   final CustomHintDialog dialog = new CustomHintDialog(
		   mContext, R.style.SettingDialog);
		   dialog.setTitle(resouse
		   .getString(R.string.goToConnectwarn));
		   dialog.setCancleButton(resouse.getString(R.string.cancel),
		   new CustomHintDialog.IButtonOnClickLister() {
			@Override
			public void onClickLister() {
				dialog.dismiss();
			  }
			});
		   dialog.setSubmitButton(resouse.getString(R.string.Setting),
		   new CustomHintDialog.IButtonOnClickLister() {
			@Override
			public void onClickLister() {
				Intent intent;
				// Above API 10 (GINGERBREAD_MR1) the public wireless-settings action is used. At
				// or below it, the settings app's WirelessSettings component is targeted directly
				// with a VIEW action.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					//3.0以上
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				} else {
				    intent = new Intent();
					ComponentName component = new ComponentName("com.android.settings",
					"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				  }
					// Dismissed after launching, so the prompt is gone when the user returns.
					mContext.startActivity(intent);
					dialog.dismiss();
				}
	     });
		 dialog.create();
		 dialog.show();
	}

	
}
