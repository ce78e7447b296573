/*
 * Keeps one shared writable SQLite database and maps the app's beans to and from its tables: stamp
 * publish messages, photo treasure beans, app settings, two tables of pending send records and a
 * shipping address table. Writes build ContentValues from a bean's getters and store them with
 * replace or update, often inside a transaction. Reads walk a cursor and rebuild beans through
 * their constructors or setters. The list fields of a send record are stored as one comma-joined,
 * Uri-encoded string and split back on read. Many methods swallow exceptions and run the table's
 * createSQL statement in the catch.
 */
package com.valvatro.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.valvatro.youyou.models.AppSettingBean;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.models.StamplePublishBean;
import com.valvatro.youyou.models.TempSendInfoBean;
import com.valvatro.youyou.print.ShippingInfoBean;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	/**
	 * The single shared instance, created lazily by getInstance from the first Context passed;
	 * Contexts passed on later calls are ignored.
	 */
	private static DBManager dbManager;
	private MyQQDBHelper helper;
	/**
	 * Opened once in the constructor and used by every method; no method here closes it.
	 */
	private SQLiteDatabase db;

	public static DBManager getInstance(Context context) {
		if (dbManager == null)
			dbManager = new DBManager(context);

		return dbManager;
	}

	private DBManager(Context context) {
		helper = new MyQQDBHelper(context);
		db = helper.getWritableDatabase();// 获取数据库对象

	}

	/**
	 * 查询的游标
	 * 
	 * @param tableName
	 *            表名
	 * @return
	 */
	public Cursor queryTheCursor(String tableName) {
		// The table name is pasted straight into the SQL text, so it must be a real table name;
		// the caller owns the returned cursor and must close it.
		return db.rawQuery("SELECT * FROM   " + tableName,
				null);
	}
	
	/**
	 * 添加印票定制推送信息列表
	 * @param sList
	 */
	public void addStamplePublishBeanList(List<StamplePublishBean> sList) {
		// All beans go into one transaction, so either every row is committed or, if any put or
		// replace throws, none is; the catch runs createSQL and endTransaction then rolls back
		// because the transaction was never marked successful.
		db.beginTransaction();
		try {
			for (StamplePublishBean sBean : sList) {
				ContentValues values = new ContentValues();
				values.put(MyDB.StamplePublishDB.stampId, sBean.getStampId());
				values.put(MyDB.StamplePublishDB.stampTime, sBean.getStampTime());
				values.put(MyDB.StamplePublishDB.stampValueId, sBean.getStampValueId());
				values.put(MyDB.StamplePublishDB.stampDes, sBean.getStampDes());
				values.put(MyDB.StamplePublishDB.stampShare, sBean.getStampShare());
				values.put(MyDB.StamplePublishDB.stampPath, sBean.getStampPath());
				values.put(MyDB.StamplePublishDB.stampPathId, sBean.getStampPathId());
				values.put(MyDB.StamplePublishDB.stampType, sBean.getStampType());
				// The read flag has three values: 2 for a bean from JPush, otherwise 1 if read and
				// 0 if not; for example a JPush bean already marked read is still stored as 2.
				if (sBean.isFromJpush()) {
					values.put(MyDB.StamplePublishDB.stampIsread, 2);
				}else {
					values.put(MyDB.StamplePublishDB.stampIsread, sBean.isRead()?1:0);
				}
				System.out.println("--------"+values);
				// replace inserts the row or, when it clashes with an existing row's unique key,
				// deletes that row and inserts this one.
				db.replace(MyDB.StamplePublishDB.TABLENAME, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			db.execSQL(MyDB.StamplePublishDB.createSQL);
		} finally {
			db.endTransaction();
		}
		System.out.println("添加数据成功");
	}

	
	
	/**
	 * 查询印票定制推送信息列表
	 * @return
	 */
	public ArrayList<StamplePublishBean> queryStamplePublish() {
		ArrayList<StamplePublishBean> sList = new ArrayList<StamplePublishBean>();
		try {
			// Rows come back ordered by the stampTime column, highest first.
			Cursor c = db.query(MyDB.StamplePublishDB.TABLENAME, null, null, null, null, null,"stampTime"+"  desc");// 倒叙排序
			while (c.moveToNext()) {
				StamplePublishBean sInfo = new StamplePublishBean(c.getString(c.getColumnIndexOrThrow(MyDB.StamplePublishDB.stampId)),
						c.getString(c.getColumnIndexOrThrow(MyDB.StamplePublishDB.stampValueId)),
						c.getString(c.getColumnIndexOrThrow(MyDB.StamplePublishDB.stampTime)), 
						c.getString(c.getColumnIndexOrThrow(MyDB.StamplePublishDB.stampDes)),
						c.getString(c.getColumnIndexOrThrow(MyDB.StamplePublishDB.stampShare)), 
						c.getString(c.getColumnIndexOrThrow(MyDB.StamplePublishDB.stampPath)),
						c.getString(c.getColumnIndexOrThrow(MyDB.StamplePublishDB.stampPathId)),
						c.getString(c.getColumnIndexOrThrow(MyDB.StamplePublishDB.stampType)), 
						c.getInt(c.getColumnIndexOrThrow(MyDB.StamplePublishDB.stampIsread)) == 1, 
						false);
				sList.add(sInfo);
			}
			c.close();
			return sList;
		} catch (Exception e) {
			db.execSQL(MyDB.StamplePublishDB.createSQL);
		}
		return sList;
	}

	
	
	/**
	 *印票定制信息列表
	 *将未读的列表信息更新成已读，并删除离线消息
	 */
	public void updateStamplePublish() {
		ContentValues values = new ContentValues();
		values.put(MyDB.StamplePublishDB.stampIsread, 1);
		// Turns every 0 into 1; rows flagged 2 are untouched by this update and are then removed
		// by deleteFromJpush.
		db.update(MyDB.StamplePublishDB.TABLENAME, values,
				MyDB.StamplePublishDB.stampIsread+"=?",
				new String[] {"0"});
		deleteFromJpush();
	}
	
	
	
	
	

	/**
	 * 添加宝贝信息
	 */
	public void addBeanList(List<PhotoTreasureBean> sList) {
		// a missing table is made again first: a CREATE in the failed transaction below is rolled back with it
		db.execSQL(MyDB.PhotoTreasureBeanDB.createSQL);
		// Clearing first makes the table hold exactly the given list afterwards; an empty list
		// leaves it empty.
		deletAllPhoto();
		db.beginTransaction();
		try {
			for (PhotoTreasureBean pBean : sList) {
				ContentValues values = new ContentValues();
				values.put(MyDB.PhotoTreasureBeanDB.id, pBean.getId());
				values.put(MyDB.PhotoTreasureBeanDB.remarkName, pBean.getRemarkName());
				values.put(MyDB.PhotoTreasureBeanDB.setState, pBean.getSetState());
				values.put(MyDB.PhotoTreasureBeanDB.state, pBean.getState());
				values.put(MyDB.PhotoTreasureBeanDB.uniqueNum, pBean.getUniqueNum());
				// Booleans are stored as 1 or 0 and read back with == 1 in queryPhotoTreasureBean.
				values.put(MyDB.PhotoTreasureBeanDB.isSelect, pBean.isSelect() ? 1 : 0);
				db.replace(MyDB.PhotoTreasureBeanDB.TABLENAME, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			db.execSQL(MyDB.PhotoTreasureBeanDB.createSQL);
		} finally {
			db.endTransaction();
		}
		System.out.println("添加数据成功================");
	}

	public void updateBeanList(List<PhotoTreasureBean> sList) {
		db.beginTransaction();
		try {
			for (PhotoTreasureBean pBean : sList) {
				ContentValues values = new ContentValues();
				values.put(MyDB.PhotoTreasureBeanDB.isSelect, pBean.isSelect() ? 1 : 0);
				// Only isSelect changes, matched on uniqueNum; a bean whose number matches no row
				// updates nothing and raises no error.
				db.update(MyDB.PhotoTreasureBeanDB.TABLENAME, values,
						MyDB.PhotoTreasureBeanDB.uniqueNum+"=?",
						new String[] {pBean.getUniqueNum()});
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			db.execSQL(MyDB.PhotoTreasureBeanDB.createSQL);
		} finally {
			db.endTransaction();
		}
		System.out.println("更新数据成功================");
	}

	/**
	 * Single-bean form of updateBeanList, with the same rule that only isSelect is written.
	 */
	public void updateBean(PhotoTreasureBean pBean) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(MyDB.PhotoTreasureBeanDB.isSelect, pBean.isSelect() ? 1 : 0);
			db.update(MyDB.PhotoTreasureBeanDB.TABLENAME, values,
					MyDB.PhotoTreasureBeanDB.uniqueNum+"=?",
					new String[] {pBean.getUniqueNum()});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			db.execSQL(MyDB.PhotoTreasureBeanDB.createSQL);
		} finally {
			db.endTransaction();
		}
		System.out.println("更新数据成功================");
	}

	
	
	/**
	 * 添加客户端设置
	 * @param bean
	 */
	public void SetAppSettingInfo(AppSettingBean bean) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(MyDB.AppSettingDB.messageRemind, bean.isMessageRemind() ? 1 : 0);
			values.put(MyDB.AppSettingDB.notificationSounds, bean.isNotificationSounds() ? 1 : 0);
			// The settings row is built from just the two flags and written with replace;
			// getAppSettingInfo reads back whichever row its cursor yields last.
			db.replace(MyDB.AppSettingDB.TABLENAME, null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			db.execSQL(MyDB.AppSettingDB.createSQL);
		}finally {
			db.endTransaction();
		}
		System.out.println("添加数据成功================");

	}

	/**
	 * 获取客户端设置
	 * @return
	 */
	public AppSettingBean getAppSettingInfo() {
		AppSettingBean appSettingBean = null;
		try {
			Cursor c = queryTheCursor(MyDB.AppSettingDB.TABLENAME);
			// Each row overwrites the previous result, so the last row wins.
			while (c.moveToNext()) {
				appSettingBean = new AppSettingBean(c.getInt(c.getColumnIndexOrThrow(MyDB.AppSettingDB.messageRemind)) == 1,
						c.getInt(c.getColumnIndexOrThrow(MyDB.AppSettingDB.notificationSounds)) == 1);
			}
			c.close();
		} catch (Exception e) {
			db.execSQL(MyDB.AppSettingDB.createSQL);
		}
		// Null when the table has no rows or the read failed, so callers must check for null.
		return appSettingBean;
	}

	
	
	
	public ArrayList<PhotoTreasureBean> queryPhotoTreasureBean() {
		ArrayList<PhotoTreasureBean> sList = new ArrayList<PhotoTreasureBean>();
		try {
			Cursor c = queryTheCursor(MyDB.PhotoTreasureBeanDB.TABLENAME);
			while (c.moveToNext()) {
				// The constructor takes setState, state, uniqueNum, remarkName, id in that order,
				// unlike the order used when writing; keep the two in step when adding columns.
				PhotoTreasureBean pBean = new PhotoTreasureBean(c.getString(c.getColumnIndexOrThrow(MyDB.PhotoTreasureBeanDB.setState)),
						c.getString(c.getColumnIndexOrThrow(MyDB.PhotoTreasureBeanDB.state)), 
						c.getString(c.getColumnIndexOrThrow(MyDB.PhotoTreasureBeanDB.uniqueNum)), 
						c.getString(c.getColumnIndexOrThrow(MyDB.PhotoTreasureBeanDB.remarkName)),
						c.getString(c.getColumnIndexOrThrow(MyDB.PhotoTreasureBeanDB.id)), 
						c.getInt(c.getColumnIndexOrThrow(MyDB.PhotoTreasureBeanDB.isSelect)) == 1);
				sList.add(pBean);
			}
				c.close();
			return sList;
		} catch (Exception e) {
			db.execSQL(MyDB.PhotoTreasureBeanDB.createSQL);
		}
		return sList;
	}
	
	public void deletAllPhoto(){
		db.delete(MyDB.PhotoTreasureBeanDB.TABLENAME, null, null);
	}
	
	public void deletAllStamplePublish(){
		db.delete(MyDB.StamplePublishDB.TABLENAME, null, null);
	}
	
	/**
	 * 查询数据实体信息
	 * @param id  印票ID
	 * @return
	 */
	public StamplePublishBean getMessagePathAndType(String id){
		// A null or empty id returns null without touching the database.
		if (id != null && !id.equals("")) {
			Cursor cursor = db.rawQuery("SELECT *  from "+
					MyDB.StamplePublishDB.TABLENAME
					+" where " + MyDB.StamplePublishDB.stampValueId + " = ?", new String[]{id});
			// Returned even when no row matches, in which case none of its fields are set; when
			// several rows match, the last one's values win.
			StamplePublishBean stamplePublishBean = new StamplePublishBean();
			while (cursor.moveToNext()) {
				String stampType = cursor.getString(cursor.getColumnIndexOrThrow(MyDB.StamplePublishDB.stampType));
				String stampPath = cursor.getString(cursor.getColumnIndexOrThrow(MyDB.StamplePublishDB.stampPath));
				String stampDes = cursor.getString(cursor.getColumnIndexOrThrow(MyDB.StamplePublishDB.stampDes));
				String stampPathId = cursor.getString(cursor.getColumnIndexOrThrow(MyDB.StamplePublishDB.stampPathId));
				stamplePublishBean.setStampDes(stampDes);
				stamplePublishBean.setStampType(stampType);
				stamplePublishBean.setStampPathId(stampPathId);
				stamplePublishBean.setStampPath(stampPath);
			}
			cursor.close();
			return stamplePublishBean;
		}
		return null;
	}
	
	public int getUnReadStampCount(){
		Cursor cursor = db.rawQuery("SELECT *  from "+
				MyDB.StamplePublishDB.TABLENAME
				+" where " + MyDB.StamplePublishDB.stampIsread + " =?", new String[]{"2"});
		// Counts only rows whose read flag is 2, the value addStamplePublishBeanList stores for
		// beans from JPush; rows flagged 0 are not counted.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	/**
	 * 删除来自jpush的离线消息（读取状态为2）
	 */
	public void deleteFromJpush() {
		// Rows flagged 2 are removed outright rather than marked read.
		db.delete(MyDB.StamplePublishDB.TABLENAME,MyDB.StamplePublishDB.stampIsread+" =?",new String[]{"2"});
	}
	
	/**
	 * 根据uniqueNum删除宝贝信息
	 */
	public void deletePhotoByuniqueNumber(String uniqueNum){
		// Removes every photo row whose uniqueNum equals the argument; the count removed is
		// discarded.
		db.delete(MyDB.PhotoTreasureBeanDB.TABLENAME, MyDB.PhotoTreasureBeanDB.uniqueNum+" =?", new String[]{uniqueNum});
	}
	
	
	/******************************* 
	 *  以下是将要发送的bean 信息
	 *******************************/
	
	
	public void saveTempSendInfo(TempSendInfoBean bean){
		// Writes one pending send record into the first send table; each list field is folded into
		// a single string by the helpers below.
		db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put(MyDB.TempSendInfoDB.path,getStringFromList(bean.getPath()));
				values.put(MyDB.TempSendInfoDB.tempPath,getStringFromList(bean.getTempPath()));
				values.put(MyDB.TempSendInfoDB.describe, getStringFromList(bean.getText()));
				// Names are Uri-encoded before joining, while the numbers on the next line are
				// joined as they are.
				values.put(MyDB.TempSendInfoDB.uniqueNam,getListUniqueNamString(bean.getPhotoTreasureBeans()));
				values.put(MyDB.TempSendInfoDB.uniqueNum,getListUniqueNumList(bean.getPhotoTreasureBeans()));
				values.put(MyDB.TempSendInfoDB.sendState,bean.getSendState());
				values.put(MyDB.TempSendInfoDB.type,bean.getType());
				db.replace(MyDB.TempSendInfoDB.TABLENAME, null, values);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				db.execSQL(MyDB.TempSendInfoDB.createSQL);
			}finally {
				db.endTransaction();
			}
	}
	
	/**
	 * 从 列表获取有“,” 分隔的string
	 * @param path   路径字串列表
	 * @return
	 */
	private String getStringFromList(ArrayList<String> path) {
		// Joins the items with commas after Uri.encode, which escapes any comma inside an item;
		// for example ["a b", "x,y"] becomes "a%20b,x%2Cy".
		String result = "";
		if (path != null && path.size() > 0) {
			for (String me : path) {
				result = result + Uri.encode(me) + ",";
			}
		}
		// Strips the trailing comma left by the loop; for a null or empty list the result stays ""
		// and this step is skipped.
		if (result.length() > 0) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}
	/**
	 * 从 id列表 获取有“,” 分隔的string
	 * @param arrayList   宝贝列表
	 * @return
	 */
	private String getListUniqueNumList(ArrayList<PhotoTreasureBean> arrayList) {
		String result = "";
		if (arrayList != null && arrayList.size() > 0) {
			for (PhotoTreasureBean me : arrayList) {
				result = result + me.getUniqueNum() + ",";
			}
		}
		if (result.length() > 0) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * 从 名称列表 获取有“,” 分隔的string
	 * @param arrayList   宝贝列表
	 * @return
	 */
	private String getListUniqueNamString(ArrayList<PhotoTreasureBean> arrayList) {
		String result = "";
		if (arrayList != null && arrayList.size() > 0) {
			for (PhotoTreasureBean me : arrayList) {
				result = result + Uri.encode(me.getRemarkName()) + ",";
			}
		}
		if (result.length() > 0) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}
	
	
	   /**
	    * Rebuilds each pending record from the first send table; there is no try here, so a
	    * failure while reading propagates to the caller.
	    */
	   public ArrayList<TempSendInfoBean> getNeedSendInfoList(){
		Cursor cursor = db.rawQuery("SELECT *  from "+
				MyDB.TempSendInfoDB.TABLENAME, null);
		ArrayList<TempSendInfoBean> tArrayList = new ArrayList<TempSendInfoBean>();
		while (cursor.moveToNext()) {
			ArrayList<PhotoTreasureBean> photoTreasureBeans = new ArrayList<PhotoTreasureBean>();
			ArrayList<String> namlist = getListFromString(cursor.getString(cursor.getColumnIndexOrThrow(MyDB.TempSendInfoDB.uniqueNam)));
			ArrayList<String> numlist = getListFromString(cursor.getString(cursor.getColumnIndexOrThrow(MyDB.TempSendInfoDB.uniqueNum)));
			ArrayList<String> pathlist = getListFromString(cursor.getString(cursor.getColumnIndexOrThrow(MyDB.TempSendInfoDB.path)));
			ArrayList<String> tempPathlist = getListFromString(cursor.getString(cursor.getColumnIndexOrThrow(MyDB.TempSendInfoDB.tempPath)));
			ArrayList<String> textlist = getListFromString(cursor.getString(cursor.getColumnIndexOrThrow(MyDB.TempSendInfoDB.describe)));
			int	sendState = cursor.getInt(cursor.getColumnIndexOrThrow(MyDB.TempSendInfoDB.sendState));
			String	type = cursor.getString(cursor.getColumnIndexOrThrow(MyDB.TempSendInfoDB.type));
			// Records from this table carry its _id column, which saveTempInfo later stores as
			// tempid in the second table.
			int  _id = cursor.getInt(cursor.getColumnIndexOrThrow(MyDB.TempSendInfoDB._id));
			// The i-th name is paired with the i-th number, so both columns must hold the same
			// number of entries or numlist.get throws.
			for(int i = 0;i < namlist.size();i ++){
				PhotoTreasureBean sBean = new PhotoTreasureBean();
				sBean.setRemarkName(namlist.get(i));
				sBean.setUniqueNum(numlist.get(i));
				photoTreasureBeans.add(sBean);
			}
			tArrayList.add(new TempSendInfoBean(_id, pathlist, tempPathlist, sendState, photoTreasureBeans, textlist, type));
		}
		cursor.close();
		return tArrayList;
	}
	
	/**
	 * 从另一个表取信息
	 * @return
	 */
	   public ArrayList<TempSendInfoBean> getNeedSendList(){
		// Same rebuilding as getNeedSendInfoList, but from the second table, taking the record id
		// from the tempid column instead of _id.
		Cursor cursor = db.rawQuery("SELECT *  from "+
				MyDB.TempSendInfoDB.TABLENAME_2, null);
		ArrayList<TempSendInfoBean> tArrayList = new ArrayList<TempSendInfoBean>();
		while (cursor.moveToNext()) {
			ArrayList<PhotoTreasureBean> photoTreasureBeans = new ArrayList<PhotoTreasureBean>();
			ArrayList<String> namlist = getListFromString(cursor.getString(cursor.getColumnIndexOrThrow(MyDB.TempSendInfoDB.uniqueNam)));
			ArrayList<String> numlist = getListFromString(cursor.getString(cursor.getColumnIndexOrThrow(MyDB.TempSendInfoDB.uniqueNum)));
			ArrayList<String> pathlist = getListFromString(cursor.getString(cursor.getColumnIndexOrThrow(MyDB.TempSendInfoDB.path)));
			ArrayList<String> tempPathlist = getListFromString(cursor.getString(cursor.getColumnIndexOrThrow(MyDB.TempSendInfoDB.tempPath)));
			ArrayList<String> textlist = getListFromString(cursor.getString(cursor.getColumnIndexOrThrow(MyDB.TempSendInfoDB.describe)));
			int	sendState = cursor.getInt(cursor.getColumnIndexOrThrow(MyDB.TempSendInfoDB.sendState));
			String	type = cursor.getString(cursor.getColumnIndexOrThrow(MyDB.TempSendInfoDB.type));
			int  _id = cursor.getInt(cursor.getColumnIndexOrThrow(MyDB.TempSendInfoDB.tempid));
			for(int i = 0;i < namlist.size();i ++){
				PhotoTreasureBean sBean = new PhotoTreasureBean();
				sBean.setRemarkName(namlist.get(i));
				sBean.setUniqueNum(numlist.get(i));
				photoTreasureBeans.add(sBean);
			}
			tArrayList.add(new TempSendInfoBean(_id, pathlist, tempPathlist, sendState, photoTreasureBeans, textlist, type));
		}
		cursor.close();
		return tArrayList;
	}
	
	/**
	 * 获取 要发布的印票数目
	 * @return
	 */
	   public int getNeedSendInfoListCount(){
		// The count is the number of rows in the second send table, read from the cursor of a full
		// SELECT.
		Cursor cursor = db.rawQuery("SELECT *  from "+
				MyDB.TempSendInfoDB.TABLENAME_2, null);
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			return count;
		}else {
			return 0;
		}
	}

	/**
	 * 从 一个string 获取有“,” 分隔的列表
	 * @param string 路径字串
	 * @return
	 */
	private ArrayList<String> getListFromString(String string) {
		// String.split drops trailing empty items but keeps leading ones; an empty string yields a
		// list with one empty item, not an empty list, and a null string throws
		// NullPointerException. For example "a%2Cb,c" gives ["a,b", "c"].
		String[] arr = string.split(",");
		ArrayList<String> list = new ArrayList<String>();

		for (int i = 0; i < arr.length; i++) {
			list.add(Uri.decode(arr[i]));
		}
		return list;
	}
	
	
	
	 /**
     * 清空发布信息
     */
    public void deleteThempSendInfoAll() {
		// An empty where clause, like null, deletes every row; this clears both send tables.
		db.delete(MyDB.TempSendInfoDB.TABLENAME, "",null);
		db.delete(MyDB.TempSendInfoDB.TABLENAME_2, "",null);
	}
    
    public void deleteThempInfoAll() {
		db.delete(MyDB.TempSendInfoDB.TABLENAME, "",null);
	}
    
    
    
    /**
     * 根据数据库ID 删除对应信息（即删除一条临时印票）
     */
    public void deleteTempSendInfoByID(int id){
    	// Deletes from the second table by tempid, the id copied over by saveTempInfo; the printed
    	// value is the number of rows removed.
    	int deleted = db.delete(MyDB.TempSendInfoDB.TABLENAME_2, MyDB.TempSendInfoDB.tempid+" =?", new String[]{id+""});
		System.out.println("删除数据库里的信息0---"+deleted);
    }
    
    
    
    
    
    
    /**
     * Copies each bean into the second send table in one transaction, storing the bean's id as
     * tempid so deleteTempSendInfoByID can find it.
     */
    public void saveTempInfo(ArrayList<TempSendInfoBean> sBeanList){
		db.beginTransaction();
			try {
				 for (int j = 0;j<sBeanList.size();j++){
					 TempSendInfoBean bean = sBeanList.get(j);
						ContentValues values = new ContentValues();
						values.put(MyDB.TempSendInfoDB.tempid, bean.get_id());
						values.put(MyDB.TempSendInfoDB.path,getStringFromList(bean.getPath()));
						values.put(MyDB.TempSendInfoDB.tempPath,getStringFromList(bean.getTempPath()));
						values.put(MyDB.TempSendInfoDB.describe, getStringFromList(bean.getText()));
						values.put(MyDB.TempSendInfoDB.uniqueNam,getListUniqueNamString(bean.getPhotoTreasureBeans()));
						values.put(MyDB.TempSendInfoDB.uniqueNum,getListUniqueNumList(bean.getPhotoTreasureBeans()));
						values.put(MyDB.TempSendInfoDB.sendState,bean.getSendState());
						values.put(MyDB.TempSendInfoDB.type,bean.getType());
						db.replace(MyDB.TempSendInfoDB.TABLENAME_2, null, values);
				}
				 db.setTransactionSuccessful();
			} catch (Exception e) {
				db.execSQL(MyDB.TempSendInfoDB.createSQL_2);
			}finally {
				db.endTransaction();
			}
	}
    
    
    
    /**
	 * 获取收货信息
	 * @return
	 */
	 public ShippingInfoBean queryShippingInfo(){
		 // Reads the shipping table by its literal name; when several rows exist the last one
		 // wins, and null is returned when there are none or the read throws.
		 ShippingInfoBean sBean = null;
		 try {
			 Cursor c = db.query("SHIPPINGINFO", null, null, null, null, null, null);
			 if (c != null) {
				 while (c.moveToNext()) {
					 sBean = new ShippingInfoBean(c.getInt(c.getColumnIndexOrThrow("_id")),
							 						c.getString(c.getColumnIndexOrThrow("username")),
							 						c.getString(c.getColumnIndexOrThrow("phone")),
							 						c.getString(c.getColumnIndexOrThrow("area")),
							 						c.getString(c.getColumnIndexOrThrow("address")),
							 						c.getInt(c.getColumnIndexOrThrow("isdefault")) == 1,
							 						c.getString(c.getColumnIndexOrThrow("zipcode"))
				 							);
				 }
				 c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	    return sBean;
	 }
	 
	 
	 /**
	  * 插入收货地址信息
	  */
	 public void insertShippingInfo(ShippingInfoBean sBean){
		 try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("username", sBean.getUserName());
			values.put("phone", sBean.getPhone());
			values.put("area", sBean.getArea());
			values.put("address", sBean.getAddress());
			// Every inserted address is marked default, whatever the bean holds.
			values.put("isdefault", 1);
			values.put("zipcode", sBean.getZipCode());
			db.replace("SHIPPINGINFO", null, values);
		    db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			db.endTransaction();
		}
	 }
	 
	 
	 /**
	  * 更新收货地址信息
	  */
	 public void updateShippongInfo(ShippingInfoBean sBean){
		 // Runs without a transaction and matches on the bean's id; isdefault is left as stored,
		 // and exceptions are only printed.
		 try {
				ContentValues values = new ContentValues();
				values.put("username", sBean.getUserName());
				values.put("phone", sBean.getPhone());
				values.put("area", sBean.getArea());
				values.put("address", sBean.getAddress());
				values.put("zipcode", sBean.getZipCode());
				db.update("SHIPPINGINFO", values, "_id=?",new String[]{sBean.getId()+""});
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	 
	 
	 /**
	  * 删除收货信息
	  */
	public void deleteShippingInfo(){
		// Removes every stored shipping address.
		db.delete("SHIPPINGINFO", null, null);
	}
}
