/*
 * Scans the device's image media store and groups each image path under the name of its parent
 * folder. One shared instance keeps that map, a flat list of selectable entries, and two selection
 * lists used by picker screens. getImages runs an image task off the main thread that publishes
 * the map and flat list, then sends SCAN_OK to the caller's Handler. When videos are requested, a
 * second task adds videos from VideoBean to a copy of the map, republishes both, and sends SCAN_OK
 * a second time.
 */
package com.valvatro.youyou.models;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;

import com.valvatro.service.UploadService;
import com.valvatro.youyou.tools.SDcardTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhoneImageBean {
	
	private static final int SCAN_OK = 1;
	/**
	 * Created lazily by the first getInstance call and returned by every later call.
	 */
	private static PhoneImageBean pInfo = null ; 
	
	/**
	 * The query projection. Only the ID and path columns are read below.
	 */
	private static final String[] STORE_IMAGES = { 
	        MediaStore.Images.Media._ID, // 图片ID 
	        MediaStore.Images.Media.DATA, // 图片绝对路径 
	        MediaStore.Images.Media.BUCKET_DISPLAY_NAME // 图片所在的文件夹名 
	}; 
	
	private HashMap<String, ArrayList<AlbmChildBean>> mPicGruopMap;
	/**
	 * Static and replaced on every getInstance call, so both scan tasks use whichever context was
	 * passed most recently.
	 */
	private static Context mContext ;
	
	private ArrayList<SelectedBean> mPicList ;
	private ArrayList<SelectedBean> mPicHasSelecct = new ArrayList<SelectedBean>();
	private ArrayList<SelectedBean> mTheLastSelecct = new ArrayList<SelectedBean>();
	
	public ArrayList<SelectedBean> getTheLastSelecct() {
		return mTheLastSelecct;
	}

	public void setTheLastSelecct(ArrayList<SelectedBean> theLastSelecct) {
		this.mTheLastSelecct = theLastSelecct;
	}

	public ArrayList<SelectedBean> getmPicHasSelecct() {
		return mPicHasSelecct;
	}

	public void setmPicHasSelecct(ArrayList<SelectedBean> mPicHasSelecct) {
		this.mPicHasSelecct = mPicHasSelecct;
	}

	public ArrayList<SelectedBean> getmPicList() {
		return mPicList;
	}

	public void setmPicList(ArrayList<SelectedBean> mPicList) {
		this.mPicList = mPicList;
	}

	/**
	 * Type tags stored in each AlbmChildBean so a folder's list can hold both pictures and videos.
	 */
	protected String PICTURE = "PICTURE" ;
	protected String  VIDEO = "VIDEO" ;

	public HashMap<String, ArrayList<AlbmChildBean>> getmPicGruopMap() {
		return mPicGruopMap;
	}

	public void setmPicGruopMap(HashMap<String, ArrayList<AlbmChildBean>> mPicGruopMap) {
		this.mPicGruopMap = mPicGruopMap;
	}
	private PhoneImageBean(){
		
	}
	
	public static PhoneImageBean getInstance(Context context){
		if(pInfo == null){
			pInfo = new PhoneImageBean();
		}
		mContext = context;
		return pInfo;
	}

	public void getImages(Handler mHandlers,boolean isHasVideo) {
		new MyTask(mHandlers,isHasVideo).execute("");
	}

	class MyTask extends AsyncTask<String, Void, Void>{
		
		private Handler mHandlers;
		
		private boolean isHasVideo ;

		public MyTask(Handler mHandlers,boolean isHasVideo) {
			super();
			this.mHandlers = mHandlers;
			this.isHasVideo = isHasVideo;
		}

		/**
		 * Built fresh for each run and published only after both queries finish, so readers see
		 * either the earlier result or the complete new one.
		 */
		HashMap<String, ArrayList<AlbmChildBean>> mGruopMap = new HashMap<String, ArrayList<AlbmChildBean>>(); 
		private Uri mExternalImageUri ;
		private Uri mInternalImageUri ;
		private ContentResolver mContentResolver ;
		@Override
		protected Void doInBackground(String... params) {
			// If getting the URIs or the resolver throws, these fields stay null and both query
			// blocks are skipped. Nothing is published, but onPostExecute still sends SCAN_OK.
			try{
				mExternalImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				mInternalImageUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
				mContentResolver = mContext.getContentResolver();
			}catch(Exception e){
				
			}
			if(mExternalImageUri != null && mContentResolver != null){
				// External images are returned newest first. Internal ones are returned oldest
				// first and are appended after them in any folder both share.
				Cursor mCursor = mContentResolver.query(mExternalImageUri,
		                      STORE_IMAGES, 
		                      null, 
		                      null, 
		                      MediaStore.Images.Media.DATE_ADDED + "  desc"); 
				if(mCursor != null ){
					while(mCursor.moveToNext()){ 
						//获取图片的路径 
						String path = mCursor.getString(mCursor 
						                          .getColumnIndex(MediaStore.Images.Media.DATA)); 
						int id = mCursor.getInt(mCursor 
								.getColumnIndex(MediaStore.Images.Media._ID)); 
						if(path != null){
							// Records path-to-ID for every image that has a path, including images
							// later left out of the map because their folder does not exist.
							UploadService.PathID.put(path, id);
							//获取该图片的父路径名 
							File mParentsFile = new File(path).getParentFile();
							if(mParentsFile != null && mParentsFile.exists()){
								 // The key is only the last folder name. For example,
								 // /sdcard/DCIM/Camera/a.jpg and /storage/x/Camera/b.jpg both land
								 // in the list under "Camera".
								 String dirPath = mParentsFile.getName();
								 if(mGruopMap == null){
									 mGruopMap = new HashMap<String, ArrayList<AlbmChildBean>>();
								 }
								 if(dirPath != null){
									 if(!mGruopMap.containsKey(dirPath)){
										 ArrayList<AlbmChildBean> chileList = new ArrayList<AlbmChildBean>();
										 chileList.add(new AlbmChildBean(path,PICTURE));
										 mGruopMap.put(dirPath, chileList);
									 }else{
										 mGruopMap.get(dirPath).add(new AlbmChildBean(path,PICTURE));
									 }
								 }
							}
						 } 
					} 
					mCursor.close();
				}
			}
			
			if(mInternalImageUri != null && mContentResolver != null ){
				Cursor mCursor = mContentResolver.query(mInternalImageUri,
		                      STORE_IMAGES, 
		                      null, 
		                      null, 
		                      MediaStore.Images.Media.DATE_ADDED); 
				if(mCursor != null ){
					while(mCursor.moveToNext()){ 
						//获取图片的路径 
						String path = mCursor.getString(mCursor 
						                          .getColumnIndex(MediaStore.Images.Media.DATA)); 
						int id = mCursor.getInt(mCursor 
								.getColumnIndex(MediaStore.Images.Media._ID)); 
						if(path != null){
							UploadService.PathID.put(path, id);
							//获取该图片的父路径名 
							File mParentsFile = new File(path).getParentFile();
							if(mParentsFile != null && mParentsFile.exists()){
								 String dirPath = mParentsFile.getName();
								 if(mGruopMap == null){
									 mGruopMap = new HashMap<String, ArrayList<AlbmChildBean>>();
								 }
								 if(dirPath != null){
									 if(!mGruopMap.containsKey(dirPath)){
										 ArrayList<AlbmChildBean> chileList = new ArrayList<AlbmChildBean>();
										 chileList.add(new AlbmChildBean(path,PICTURE));
										 mGruopMap.put(dirPath, chileList);
									 }else{
										 mGruopMap.get(dirPath).add(new AlbmChildBean(path,PICTURE));
									 }
								 }
							}
						 } 
						
					} 
					mCursor.close();
					
				}
			}
			
			
			//遍历,设置Bean中的值
			if(mGruopMap != null && mGruopMap.size() > 0){
				setmPicGruopMap(mGruopMap);
				addAllImage(mGruopMap);
			}
        return null; 
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(mHandlers != null)
				mHandlers.sendEmptyMessage(SCAN_OK);
			
			// The video task starts on the main thread only after the image results are published.
			// It receives this run's map, which it copies.
			if(isHasVideo){		//是否查询视频
				new MyVideoTask(mHandlers,mGruopMap).execute("");
			}
		}
	}
	
	/**
	 * Flattens every folder list into new unchecked SelectedBeans and replaces mPicList. Order
	 * follows HashMap iteration, not date. For example, {"Camera":[a,b], "Screenshots":[c]} gives
	 * three beans.
	 */
	private void addAllImage(HashMap<String, ArrayList<AlbmChildBean>> mGruopMap) {
		ArrayList<SelectedBean> mPicList = new ArrayList<SelectedBean>();
		 for(Map.Entry<String, ArrayList<AlbmChildBean>> me :mGruopMap.entrySet()){
			 ArrayList<AlbmChildBean> value = me.getValue();
			 int size = value.size();
			 for(int i = 0;i<size;i++){
				 SelectedBean sBean = new SelectedBean();
				 sBean.setPath(value.get(i).getPath());
				 sBean.setChecked(false);
				 mPicList.add(sBean);
			 }
		 }
		 setmPicList(mPicList);
	}

	class MyVideoTask extends AsyncTask<String, Void, Void>{
		private Handler mHandlers;
		private HashMap<String, ArrayList<AlbmChildBean>> mGruopMap;
		
		
		public MyVideoTask(Handler mHandlers,  HashMap<String, ArrayList<AlbmChildBean>> mGruopMap) {
			super();
			this.mHandlers = mHandlers;
			// 图片任务已发布的map和列表界面还在读，视频加到副本上
			this.mGruopMap = new HashMap<String, ArrayList<AlbmChildBean>>();
			for (Map.Entry<String, ArrayList<AlbmChildBean>> me : mGruopMap.entrySet()) {
				this.mGruopMap.put(me.getKey(), new ArrayList<AlbmChildBean>(me.getValue()));
			}
		}


		@Override
		protected Void doInBackground(String... params) {
			ArrayList<VideoBean> videoList = VideoBean.getInstance(mContext).getVideoList();
			
			for(VideoBean vl : videoList){
				String path = vl.getFilePath();
				// Uses the same folder-name key as the images, so a video joins any image folder
				// that has the same name.
				String dirPath = new File(path).getParentFile().getName();

				if(!mGruopMap.containsKey(dirPath)){
					 ArrayList<AlbmChildBean> chileList = new ArrayList<AlbmChildBean>();
					 chileList.add(new AlbmChildBean(path,VIDEO));
					 mGruopMap.put(dirPath, chileList);
				 }else{
					 mGruopMap.get(dirPath).add(new AlbmChildBean(path,VIDEO));
				 }
			}
			
			// addAllImage builds new unchecked beans, so checked flags on the image-only list are
			// not carried into this list.
			setmPicGruopMap(mGruopMap);
			addAllImage(mGruopMap);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			SDcardTools.getInstance().getExtPath();
			if(mHandlers != null)
				mHandlers.sendEmptyMessage(SCAN_OK);
		}
		
	}

	/**
	 * Unchecks and empties both selection lists, then unchecks every entry of the flat list while
	 * keeping its entries.
	 */
	public void clearSelectImag() {
		if(getmPicHasSelecct() != null ){
			for(SelectedBean me : getmPicHasSelecct()){
				me.setChecked(false);
			}
			getmPicHasSelecct().clear();
		}
		
		if(getTheLastSelecct()!= null ){
			for(SelectedBean me : getTheLastSelecct()){
				me.setChecked(false);
			}
			getTheLastSelecct().clear();
		}
		
		if(getmPicList()!= null && getmPicList().size() > 0 ){
			for(SelectedBean me : getmPicList()){
				me.setChecked(false);
			}
		}
		
	}

	/**
	 * 重新 设置 选择的图片数据
	 * @param mPicHasSelecct
	 */
	public void setNewInfo(ArrayList<SelectedBean> mPicHasSelecct) {
		// Replaces the current selection with the given beans and then recomputes every flat-list
		// flag. mPicList must already have been published, because it is iterated without a null
		// check.
		getmPicHasSelecct().clear();
		getmPicHasSelecct().addAll(mPicHasSelecct);
		for(SelectedBean sBean : getmPicList()){
			sBean.setChecked(false);
			// An entry is checked when its path occurs anywhere as a substring of the given list's
			// toString() text.
			if(mPicHasSelecct.toString().indexOf(sBean.getPath())>=0){
				sBean.setChecked(true);
			}
		}
	}

	/**
	 * Unchecks only the flat-list entries whose path equals a selected path, then empties the
	 * current selection. mTheLastSelecct is left untouched.
	 */
	public void clearThisSelect() {
		for(SelectedBean me : mPicHasSelecct){
			 for(SelectedBean bean :getmPicList()){
				 if(bean.getPath().equals(me.getPath())){
					 bean.setChecked(false);
				 }
			 }
		}
		mPicHasSelecct.clear();
	}
}
