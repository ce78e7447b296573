/*
 * Publishes pending items (text plus files) taken from the local database, sending each item
 * either straight to a bound device on the local network or through an external publish endpoint.
 * On the external route the text and file names are posted first, and the returned stampleId and
 * key go with every file. Each file becomes an UploadUtil that is queued in taskQueue and
 * submitted to a cached pool by start(); a progress callback bumps taskNumber when a file reaches
 * its full length. A single watcher thread waits until taskNumber equals uploadfileSize, then
 * confirms keymap entries through the state-edit endpoint and records wifiMap entries as
 * published. ConstantSet.dstName and dstPort are static values set per item before its uploads
 * start.
 */
package com.valvatro.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvatro.basisActivity.ExampleApplication;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.picturedarling.NavigateActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.models.StamplePublishBean;
import com.valvatro.youyou.models.TempSendInfoBean;
import com.valvatro.youyou.tools.DataAboutSharedPreferences;
import com.valvatro.youyou.tools.DateTools;
import com.valvatro.youyou.tools.FileUtils;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;
import com.valvatro.youyou.tools.SDcardTools;
import com.valvatro.youyou.tools.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadService extends IntentService {

    /**
     * Read in saveUpLoadMessage with each original path as key; a path with no entry is stored as
     * the string "null", because "" + null yields that text.
     */
    public static HashMap<String, Integer> PathID = new HashMap<String, Integer>();
    /**
     * Broadcast once from init() whenever the service is created.
     */
    public static String UPLOADFILEACTION = "com.valvatro.basisActivity.NavigateParentActivity";
    public static final String UPLOAD_FILE_DATA = "uploadfile";

    // 正在发布得内容
    protected ConcurrentHashMap<ArrayList<String>, TempSendInfoBean> keymap;
    /**
     * keymap keys are [stampleId, key] from the external route; wifiMap keys are ["1", local row
     * id] from the LAN route. ArrayList keys compare and hash by their contents, so two lists with
     * equal elements map to the same entry.
     */
    protected ConcurrentHashMap<ArrayList<String>, TempSendInfoBean> wifiMap;
    /**
     * Reloaded for every item and searched for the device whose unique number matches a
     * single-target item.
     */
    private ArrayList<PhotoTreasureBean> photoBindInfo;
    private Context con;

    // 队列任务
    private ConcurrentLinkedQueue<UploadUtil> taskQueue;
    /**
     * Maps each Future returned by pool.submit to the UploadUtil it runs.
     */
    private ConcurrentHashMap<Future, UploadUtil> taskMap;
    private ConcurrentHashMap<UploadUtil, Boolean> taskRunning;
    private ExampleApplication application;
    private ExecutorService pool;
    private ArrayList<TempSendInfoBean> sBeanList;
    private String token;
    private boolean isNotify = true;
    private boolean isRuning = true;
    private Object lock = new Object();
    /**
     * Count of files fully uploaded, incremented under lock by progress callbacks and reset to
     * zero by updateDate.
     */
    private volatile int taskNumber = 0;
    private String PUBLISHSUCCESSACTION = "com.valvatro.service.publish";
    private final int PUBLISH_OK = 0x2222;
    private final int PUBLISH_FAIL = 3;

    private Thread myThread;
    /**
     * Running total of files queued by every item handled so far; the watcher waits for taskNumber
     * to reach it.
     */
    private volatile int uploadfileSize=0;
    // 修改发布状态不成功时的重试次数
    private final AtomicInteger stateRetries = new AtomicInteger();

    @Override
    public void onCreate() {
        super.onCreate();
        init();

    }

    /**
     * Builds the queue and task map, creates the pool only if none exists, and announces the
     * service with UPLOADFILEACTION.
     */
    public void init() {

        taskQueue = new ConcurrentLinkedQueue<UploadUtil>();
        taskMap = new ConcurrentHashMap<Future, UploadUtil>();
        taskRunning = new ConcurrentHashMap<UploadUtil, Boolean>();
        application = (ExampleApplication) getApplication();
        con = getApplicationContext();

        if (pool == null) {
            pool = Executors.newCachedThreadPool();
        }
        Intent mIntent = new Intent(UPLOADFILEACTION);
        con.sendBroadcast(mIntent);
    }

    public UploadService() {
        // IntentService needs a worker thread name; an empty one is passed.
        super("");
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Runs on the IntentService worker thread, handling one intent at a time; each pending item is
     * routed and its files are queued before the next item is read.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // The device's ANDROID_ID is sent as "token" in every request this service makes.
            token = Settings.Secure.getString(con.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            boolean fromTemp = false;
            // Both maps are created once and kept across intents, so the watcher thread also sees
            // entries added by later intents.
            if (keymap == null) {
                keymap = new ConcurrentHashMap<ArrayList<String>, TempSendInfoBean>();
                wifiMap = new ConcurrentHashMap<ArrayList<String>, TempSendInfoBean>();
            }
            if (intent.hasExtra("FROMTEMP")) {
                fromTemp = intent.getBooleanExtra("FROMTEMP", false);
            }
            // FROMTEMP resends the rows already saved in the temp table; otherwise the fresh
            // pending list replaces the temp table, so an interrupted run can be resumed later
            // with FROMTEMP.
            if (fromTemp) {
                sBeanList = DBManager.getInstance(con).getNeedSendList();
            } else {
                sBeanList = DBManager.getInstance(con).getNeedSendInfoList();
                DBManager.getInstance(con).deleteThempInfoAll();
                DBManager.getInstance(con).saveTempInfo(sBeanList);
            }
            for (TempSendInfoBean teBean : sBeanList) {
                ArrayList<PhotoTreasureBean> photoList = teBean
                        .getPhotoTreasureBeans();

                ArrayList<String> uploadfile = new ArrayList<String>();
                ArrayList<String> descriptions = new ArrayList<String>();
                ArrayList<String> uniqueNums = new ArrayList<String>();
                ArrayList<String> uniqueNameList = new ArrayList<String>();
                ArrayList<String> photos = new ArrayList<String>();

                boolean isWifi = false;

                // 以下可以直接从本地数据库获得
                for (PhotoTreasureBean photo : photoList) {
                    // One unique number per bound photo bean; a count of exactly one is what
                    // allows the LAN route below.
                    uniqueNums.add(photo.getUniqueNum());
                    uniqueNameList.add(photo.getRemarkName());
                }
                photoBindInfo = PhotoTreasureBean.getInstance(con)
                        .getWalnPhotoBindList();
                uploadfile.addAll(teBean.getTempPath());
                descriptions.addAll(teBean.getText());

                // Added before any task is queued so the watcher's target already includes this
                // item's files.
                uploadfileSize+=uploadfile.size();
                // At most one watcher exists at a time; it clears myThread when it finishes, so a
                // later item can start a new one.
                if(myThread==null){
                    myThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // 等待所有文件上传完成
                            while(taskNumber!=uploadfileSize){
                            }
                            if(keymap!=null&&keymap.size()>0){
                                updateDate(keymap);
                            }
                            if(wifiMap!=null&&wifiMap.size()>0){
                                for (Map.Entry<ArrayList<String>, TempSendInfoBean> me : wifiMap.entrySet()) {
                                    // Each entry is removed before it is saved, so a second pass
                                    // over the map cannot save it again.
                                    wifiMap.remove(me.getKey());
                                    saveUpLoadMessage(me);
                                }
                            }
                            Thread.interrupted();
                            myThread=null;

                        }
                    });
                    myThread.start();
                }



                if (uploadfile != null && uploadfile.size() > 0) {
                    for (int j = 0; j < uploadfile.size(); j++) {
                        // photos holds the bare file name of each temp path; upLoadFile later
                        // strips its extension to form the uniqueId.
                        photos.add(SDcardTools.getInstance().getFileName(
                                uploadfile.get(j)));
                    }
                }
                // 判断是否能从wifi上传
                String localIp = getLocalIpAddress();
                // getLocalIpAddress returns null when WiFi has no address. The LAN route is taken
                // only when the address starts with "192", the item has exactly one target, and
                // that target appears in the bound device list.
                if (localIp != null && !localIp.equals("")
                        && !localIp.equals("null")
                        && localIp.indexOf("192") == 0) {
                    if (uniqueNums.size() == 1) {
                        String uniqueNum = uniqueNums.get(0);
                        for (PhotoTreasureBean me : photoBindInfo) {
                            if (me.getUniqueNum().equals(uniqueNum)) {
                                // The matching device's address goes into a static field that the
                                // uploads read, so it applies to every upload started after this
                                // point.
                                ConstantSet.dstName =me.getWalnIp();
                                ConstantSet.dstPort = 18899;
                                isWifi = true;
                                break;// 退出循环
                            }
                        }
                    }else{//如果一次上传多张图片则直接走外网
                        isWifi = false;
                    }

                }
                if (!isWifi) {
                    // Any item not sent over the LAN goes to this fixed external host and port.
                    ConstantSet.dstName = "upload.server.example";
                    ConstantSet.dstPort =  8999 ;
                }
                System.out.println("上传文件的端口名称是0---》》"+ConstantSet.dstName+"端口是：--》》"+ConstantSet.dstPort);
                // The LAN route uploads at once with a null key and stampleId, which puts the item
                // in wifiMap; the external route must first get a stampleId and key from
                // uploadMessage.
                if (isWifi) {
                    upLoadFile(null, null, uploadfile, photos, descriptions,
                            isWifi, teBean);
                    start();
                } else {
                    uploadMessage(photos, descriptions, uniqueNums, uploadfile,

                            isWifi, teBean);
                }
            }
        }

    }

    public String getLocalIpAddress() {

        // 获取wifi服务

        WifiManager wifi = (WifiManager) con
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifi.getConnectionInfo();

        int ipAddress = wifiInfo.getIpAddress();

        String ip = (ipAddress == 0) ? null : (ipAddress & 0xFF) + "."
                + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF)
                + "." + (ipAddress >> 24 & 0xFF);

        return ip;
    }

    /**
     * Posts token, mobileType 0 and JSON arrays of file names, descriptions and unique numbers,
     * wrapped as one JSON string under "key". Files upload only after a success reply; every
     * failure path shows the sendFail toast, and exceptions thrown while building the request are
     * caught and dropped.
     */
    private void uploadMessage(final ArrayList<String> photos,
                               final ArrayList<String> descriptions,
                               final ArrayList<String> uniqueNums,
                               final ArrayList<String> uploadfile,
                               final boolean isWifi, final TempSendInfoBean teBean) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("token", token);
            map.put("mobileType", 0);
            map.put("photos",
                    JsonTools.getInstance().getListJsonArray(photos));
            map.put("descriptions",
                    JsonTools.getInstance().getListJsonArray(descriptions));
            map.put("uniqueNums",
                    JsonTools.getInstance().getListJsonArray(uniqueNums));

            Map<String, Object> urlMap = new HashMap<String, Object>();
            urlMap.put("key", JsonTools.getInstance().getJsonString(map));
            System.out.println("// 先上传文字及其文件名称" + urlMap);
            HttpUtilsTools.sendPostMethod(getApplication(),
                    ConstantSet.getInstance().stamplePublish, urlMap,
                    new HttpUtilsTools.DataCallBack() {

                        @Override
                        public void loadContent(String result) {
                            Log.d("uploadMsg", result);
                            String data = JsonTools.getInstance()
                                    .operationResult(result);
                            if (data != null && !data.isEmpty()) {
                                Log.d("data--->", data);
                                if (data.indexOf(JsonTools.SUCCESS) >= 0) {
                                    // operationResult is expected to return
                                    // "success,stampleId,key"; for example, "<SUCCESS>,57,k9"
                                    // gives stampleId "57" and key "k9".
                                    String success = data.split(",")[0];
                                    String stampleId = data.split(",")[1];
                                    String key = data.split(",")[2];
                                    if (success.equals(JsonTools.SUCCESS)) {
                                        if (uploadfile != null
                                                && !uploadfile.isEmpty()) {
                                            upLoadFile(key, stampleId,
                                                    uploadfile, photos,
                                                    descriptions, isWifi,
                                                    teBean); // 从外网上传
                                            // 开始上传文件
                                            start();
                                        } else {
                                            showToast(
                                                    con,
                                                    con.getResources()
                                                            .getString(
                                                                    R.string.sendFail));
                                        }

                                    }
                                } else {
                                    showToast(con, con.getResources()
                                            .getString(R.string.sendFail));
                                }
                            } else {
                                showToast(con, con.getResources().getString(
                                        R.string.sendFail));
                            }
                        }
                    });

        } catch (Exception e) {
        }

    }

    /**
     * Instance field that keeps growing across items and is never reset in this class, so each
     * broadcast carries the running total for this service instance.
     */
    long totalLength = 0L;

    /**
     * Picks the files to send: for PICTURE items with upload setting 0 the temp copies are used,
     * otherwise the original paths. It then broadcasts the total length, registers the item in
     * keymap or wifiMap, and queues one UploadUtil per file.
     */
    private void upLoadFile(final String key, final String stampleId,
                            final ArrayList<String> uploadfile, ArrayList<String> photos,
                            ArrayList<String> descriptions, boolean isWifi, TempSendInfoBean teBean) {
        List<String> filePaths = new ArrayList<String>();
        if (teBean.getType().equals("PICTURE")) {
            int uploadId = DataAboutSharedPreferences.getInstance(con)
                    .getUploatSetting();
            if (uploadId == 0) {
                filePaths.addAll(uploadfile);
            } else {
                filePaths.addAll(teBean.getPath());
            }
        } else {
            filePaths.addAll(teBean.getPath());
        }
        Log.d("filePaths", filePaths.toString());
        System.out.println("isWifi-->>" + isWifi + "要上传的文件的总长度是-1111111111--》》" + totalLength);
        for (int i = 0; i < filePaths.size(); i++) {
            File file = new File(filePaths.get(i));
            if (file.isFile() && file.exists()) {
                totalLength += file.length();
            } else {
                filePaths.set(i, teBean.getPath().get(i)); // 原图不能上传，即删除，
                // 那就上传大图，就不没加入原图的长度。故加上
                totalLength += filePaths.get(i).length();
            }
        }
        System.out.println("isWifi-->>" + isWifi + "要上传的文件的总长度是--222222222222-》》"
                + totalLength);
        // Lets a receiver scale its progress display against the combined length.
        Intent mIntent = new Intent(UPLOADFILETOTALLENGTHACTION);
        mIntent.putExtra("TotalLength", totalLength);
        con.sendBroadcast(mIntent);
        // A key and stampleId mean the item came from the external route and needs a state edit
        // later; without them it is a LAN upload that is only saved as a record.
        if (key != null && stampleId != null) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(stampleId);
            list.add(key);
            keymap.put(list, teBean);
        } else {
            ArrayList<String> list = new ArrayList<String>();
            list.add("1");
            list.add("" + teBean.get_id());
            wifiMap.put(list, teBean);
        }

        // Index i is also used on photos, descriptions and uploadfile, so those lists must hold at
        // least as many entries as filePaths.
        for (int i = 0;i<filePaths.size();i++) {
            int size = filePaths.size();
            System.out.println("开始上传图片==>>" + size);
            File file = new File(filePaths.get(i));
            final long contentLength = file.length();
            String path = file.getPath();
            String uniqueId = photos.get(i);
            String desp = descriptions.get(i);
            // The uniqueId is the file name without its extension, for example "IMG_01.jpg"
            // becomes "IMG_01"; fileName is the temp path after its last separator.
            uniqueId = uniqueId.substring(0, uniqueId.lastIndexOf("."));
            String fileName = uploadfile.get(i).substring(
                    uploadfile.get(i).lastIndexOf(File.separator) + 1,
                    uploadfile.get(i).length());

            // The UploadUtil reads the static dstName and dstPort chosen for this item; it is only
            // queued here and runs once start() drains the queue.
            UploadUtil uploadUtil = new UploadUtil(con, file, contentLength,
                    fileName, uniqueId, token, key, desp, isWifi,
                    new UploadUtil.UploadProgressListener() {
                        @Override
                        public void onUploadSize(int size, String fileName) {
                            // A file counts as done only when the reported size equals its full
                            // length; partial progress reports are ignored.
                            if (size == contentLength) {
                                System.out.println("===="+"上传了的长度是"
                                        + "=========="+ size);
                                synchronized (lock) {
                                    taskNumber++;
                                }
                            }
                            Log.d("taskNumber", taskNumber + "");

                        }
                    });
            addTask(uploadUtil);
        }
    }

    /**
     * Removes each entry and sends its state edit, then resets the finished-file count and shows a
     * success toast. The toast does not wait for the asynchronous edits to return.
     */
    private void updateDate(Map<ArrayList<String>, TempSendInfoBean> keymap) {
        for (Map.Entry<ArrayList<String>, TempSendInfoBean> me : keymap.entrySet()) {
            System.out.println("==============递增式修改状态");
            keymap.remove(me.getKey());
            updateState(me);
        }

        taskNumber = 0;
        // 发布成功
        showToast(con, "发布成功");

    }

    /**
     * Confirms a published entry by posting its stampleId and key. Any non-empty reply counts as
     * success and saves the record; an empty reply retries while the shared counter stays at three
     * or below.
     */
    private void updateState(final Map.Entry<ArrayList<String>, TempSendInfoBean> me) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", token);

        map.put("stampleId", me.getKey().get(0));
        map.put("key", me.getKey().get(1));
        map.put("mobileType", 0);

        Map<String, Object> mPhoneResult = new HashMap<String, Object>();
        mPhoneResult.put("key", JsonTools.getInstance().getJsonString(map));
        HttpUtilsTools.sendPostMethod(con, ConstantSet.getInstance()
                .stampleStateEdit, mPhoneResult, new HttpUtilsTools.DataCallBack() {
            @Override
            public void loadContent(String result) {

                if (result != null && !result.isEmpty()) {
                    saveUpLoadMessage(me); // 状态修改成功后保存发布记录
                } else if (stateRetries.incrementAndGet() <= 3) {
                    updateState(me); // 不成功继行，至多三次；未完成的发布下次启动时再发
                }

            }
        });

    }

    /**
     * For each original path, builds a record from the stamp id (the first key element, "1" for
     * LAN entries), the temp file name, the current time, the text, the shared target names and
     * the path's PathID. It then deletes temp files for pictures, swaps the temp row for the
     * records and broadcasts the result.
     */
    private void saveUpLoadMessage(Map.Entry<ArrayList<String>, TempSendInfoBean> me) {

        List<StamplePublishBean> sList = new ArrayList<StamplePublishBean>();
        if (me != null) {
            String stampId = me.getKey().get(0);
            TempSendInfoBean teBean = me.getValue();
            String name;
            for (int i = 0; i < teBean.getPath().size(); i++) {
                name = teBean.getTempPath().get(i);
                // Strips the extension and then the directory, for example "/sdcard/tmp/a1.jpg"
                // becomes "a1".
                String end = name.substring(0, name.lastIndexOf("."));
                end = end.substring(end.lastIndexOf("/") + 1, end.length());
                sList.add(new StamplePublishBean(stampId, end, DateTools
                        .getInstance().getTime(), teBean.getText().get(i)
                        .equals("&amp") ? "" : teBean.getText().get(i),
                        getShareDaling(teBean.getPhotoTreasureBeans()),
                        teBean.getPath().get(i), "" + PathID.get(teBean.getPath().get(i)), teBean.getType(),
                        true, false));
                if (teBean.getType().equals("PICTURE")) {
                    FileUtils.getInstance(con).delFile(name);
                }
            }

            DBManager.getInstance(con).deleteTempSendInfoByID(teBean.get_id());
            DBManager.getInstance(con).addStamplePublishBeanList(sList);

            // The unread-count broadcast is sent only while the navigation screen is in the
            // foreground; the publish-success broadcast is sent every time.
            if (NavigateActivity.isForeground == true) {
                Intent msgIntent = new Intent(
                        NavigateActivity.MESSAGE_UNREAD_COUNT);
                con.sendBroadcast(msgIntent);
            }
            con.sendBroadcast(new Intent(PUBLISHSUCCESSACTION).putExtra("ok", PUBLISH_OK));
        }
    }

    /**
     * The view is inflated on the calling thread, but the toast is shown through the main looper
     * because callers include worker and callback threads.
     */
    private void showToast(final Context context, String str) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View customview = inflater.inflate(R.layout.toast_layout, null);
        TextView tvMessage = (TextView) customview.findViewById(R.id.message);
        tvMessage.setText(str);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast mToast = new Toast(context);
                mToast.setView(customview);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
            }
        });

    }

    /**
     * Joins remark names with "、" and cuts the trailing separator, for example ["A","B"] becomes
     * "A、B"; the list must hold at least one bean.
     */
    protected String getShareDaling(ArrayList<PhotoTreasureBean> arrayList) {
        String result = "";
        for (PhotoTreasureBean me : arrayList) {
            result += me.getRemarkName() + "、";
        }
        return result.substring(0, result.length() - 1);
    }

    private String UPLOADFILETOTALLENGTHACTION = "com.valvatro.basisActivity.uploadfiletotallength";
    private String UPLOADFILE_UPDATE = "com.valvatro.basisActivity.UPLOADFILE_UPDATE";

    /**
     * Blocks the caller until every queued file has been counted as finished.
     */
    public void shutdownPool() {
        Log.d("shutdown", "关闭线程池");
        if (pool != null) {
            while (taskNumber!=uploadfileSize){

            }
            Log.d("taskNumber", taskNumber+"");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    /**
     * Submits one drain runnable that polls the queue and submits each UploadUtil to the pool,
     * recording its Future in taskMap. The drain ends as soon as the queue is empty, so files
     * queued afterwards need another call, which is why it runs after each item's upLoadFile.
     */
    private void start() {
        if (pool == null || taskQueue == null || taskMap == null) {

            Log.i("KKK", "某资源是不是已经被释放了？");
        } else {
            pool.execute(new Runnable() {

                @Override
                public void run() {
                    Log.d("OK",
                            "====>>" + taskQueue.size() + "taskQueue的大小");
                    while (!taskQueue.isEmpty() && taskQueue != null) {
                        if (isRuning) {
                            UploadUtil mUploadUtil = null;
                            // Polling under lock keeps isNotify in step with notifyWork, which
                            // reads it under the same lock.
                            synchronized (lock) {
                                mUploadUtil = taskQueue.poll();
                                if (mUploadUtil == null)
                                    isNotify = true;
                            }

                            if (mUploadUtil != null) {
                                taskMap.put(pool.submit(mUploadUtil),
                                        mUploadUtil);
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Lazily recreates the pool, queue and task map if they are missing, enqueues the task, and
     * runs a small pool job that logs the queue size and calls notifyWork. Enqueueing does not
     * start the upload; start() submits it.
     */
    private void addTask(final UploadUtil ut) {
        System.out.println("压线程到线程池");
        if (pool == null) {
            pool = Executors.newCachedThreadPool();
            notifyWork();
        }
        if (taskQueue == null) {
            taskQueue = new ConcurrentLinkedQueue<UploadUtil>();
        }
        if (taskMap == null) {
            taskMap = new ConcurrentHashMap<Future, UploadUtil>();
        }

        if (ut != null) {
            taskQueue.offer(ut);
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                if (ut != null) {
                    Log.d("taskQueue", "====>>" + taskQueue.size()
                            + "taskQueue的大小");
                }
                notifyWork();
            }
        });
    }

    /**
     * Wakes any thread waiting on lock, but only while isNotify is set.
     */
    private void notifyWork() {
        synchronized (lock) {
            if (isNotify) {
                lock.notifyAll();
            }

        }

    }

}
