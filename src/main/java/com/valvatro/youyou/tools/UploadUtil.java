/*
 * Uploads a local file to a server over a raw TCP socket, meant to run as a Runnable on its own
 * thread. uploadFile sends one header line and reads one reply line. It then streams the file from
 * a start offset in 1024-byte chunks, broadcasting each chunk's size. On the relay path (isWifi
 * false), the server's reply supplies that offset and a final reply decides success or a retry.
 * The direct wifi path starts at offset 0 and reports completion as soon as the data is written.
 * The listener and the field shared across retries tie the calls together.
 */
package com.valvatro.youyou.tools;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valvatro.youyou.constantset.ConstantSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketException;

/**
 * 通过socket将文件的byte[]写入到输出流中去，实现文件上传。
 */
public class UploadUtil implements Runnable {

    private static final String TAG = "UploadThread";
    /**
     * Intent action of the per-chunk progress broadcasts sent from the upload loop.
     */
    private String UPLOADFILEACTION = "com.valvatro.basisActivity.NavigateParentActivity";
    private Context mContext;
    private File uploadFile;
    private Long contentLength;
    /**
     * Byte offset where sending begins; it stays 0 on the wifi path and is set from the server's
     * first reply on the relay path.
     */
    private int position;
    private int formentLen;
    private UploadProgressListener listener;
    private String fileName;
    private String sourceid;
    private String userId;
    private String key;
    private String nickName;
    private String desp;
    private boolean isWifi;
    /**
     * Shared by every recursive uploadFile call and never reset, so the two retry checks together
     * allow at most three retries per instance.
     */
    private int retries;

    public UploadUtil(Context con, File mUploadFile, Long mContentLength,
                      String name, String sourceid1, String userId1, String key1, String description, boolean mIsWifi , UploadProgressListener ml) {
        mContext = con;
        uploadFile = mUploadFile;
        contentLength = mContentLength;
        fileName = name;
        sourceid = sourceid1;
        userId = userId1;
        key = key1;
        listener = ml;
        desp = description;
        isWifi = mIsWifi;
        // Read once here and sent only in the wifi header.
        nickName = DataAboutSharedPreferences.getInstance(mContext).getUserNickName();
    }

    public void setListener(UploadProgressListener l) {
        listener = l;
    }

    @Override
    public void run() {
        uploadFile();
    }

    public void uploadFile() {
        BufferedReader mBufferedReader = null;

        PrintWriter mPrintWriter = null;
        Socket socket = null;
        int sentLength = 0;
        try {
            socket = new Socket(ConstantSet.dstName,
                    ConstantSet.dstPort);
            mBufferedReader = new BufferedReader(new InputStreamReader(
                    socket.getInputStream(), "UTF-8"));
            mPrintWriter = new PrintWriter(socket.getOutputStream());
            String mInputLine = null;

                // The relay header asks the server where to resume, while the wifi header carries
                // the token, description and nickname instead.
                if(!isWifi){
                    System.out.println("通过服务器");
                    mInputLine = "Content-Length=" + contentLength
                            + ";filename=" + fileName + ";sourceid=" + sourceid
                            + ";userId=" + userId;
                } else {
                    System.out.println("wifi直传");
                    mInputLine = "token="
                            + userId + ";" + "state=1" + ";Content-Length=" + contentLength + ";Filename=" + fileName +
                   ";desp=" + desp + ";name="+nickName;
                }

            mPrintWriter.println(mInputLine);
            Log.d("Client:", mInputLine);
            mPrintWriter.flush();
            String mReadLine = null;
            // Exactly one reply line is read before any file bytes are sent.
            mReadLine = mBufferedReader.readLine();

            Log.d("Server:", mReadLine);
            String[] uploadFileProgress = null;
            if(!isWifi){
                // 服务器返回已接收的位置，从该位置继续上传
                uploadFileProgress = mReadLine.split(";");
                // The offset is the text of the second ';' field, cut after the index of the first
                // '=' in the whole reply.
                String progress = uploadFileProgress[1].substring(mReadLine
                        .indexOf("=") + 1);
                position = Integer.parseInt(progress);
            }

            System.out.println("==============" + mReadLine
                    + uploadFile.getPath());
            RandomAccessFile mRAF = new RandomAccessFile(uploadFile, "r");
            // Skips the bytes the server already holds, so only the remainder is streamed.
            mRAF.seek(position);
            OutputStream out = socket.getOutputStream();
            PrintStream ps = new PrintStream(out);
            int len;
            byte[] buffers = new byte[1024];
            // Starting at the offset makes sentLength count whole-file bytes, so a finished upload
            // ends equal to contentLength.
            sentLength = position;
            while ((len = mRAF.read(buffers)) != -1) {
                ps.write(buffers, 0, len);
                sentLength += len;
                Intent mIntent = new Intent(UPLOADFILEACTION);
                // The extra holds only this chunk's length, so receivers must sum it themselves.
                mIntent.putExtra("progress", len);
                mContext.sendBroadcast(mIntent);
                Log.d("length-->", String.valueOf(sentLength));

            }

            if(!isWifi){
                // 读取服务器的全部回应，未成功则重新上传
                while (true) {
                    String s = mBufferedReader.readLine();
                    if (s == null) {

                        break;
                    } else {
                        mReadLine += s;
                    }
                }
                System.out.println("----得到最后的数据------------->>>" + mReadLine);
                if (mReadLine.indexOf("success") >= 0) {
                    listener.onUploadSize(sentLength, fileName);
                } else if (retries++ < 3) {
                    uploadFile();
                }
            }else{
                // On the wifi path, completion is reported without waiting for any server reply.
                listener.onUploadSize(sentLength, fileName);
            }


        } catch (SocketException e) {
            Log.d("tagxxx", e.getMessage());
            // A socket failure also triggers a retry, counted against the same limit.
            if (retries++ < 3) {
                uploadFile();
            }
        } catch (NullPointerException e) {
            Log.d("tag", e.getMessage());
        } catch (FileNotFoundException e) {
            Log.d("fileNot", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mPrintWriter != null) {
                mPrintWriter.close();
            }
            if (mBufferedReader != null) {
                try {
                    mBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socket != null && !socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Example: contentLength 5000 and a resume offset of 2048 mean 2952 bytes are
            // streamed, giving sentLength 5000, so the file is deleted.
            if (sentLength == contentLength.longValue()) {
                removeFile(fileName);
            }
        }
    }

    public interface UploadProgressListener {
        void onUploadSize(int size, String fileName);
    }

    /**
     * Builds the path from the name as given and ignores the result of delete.
     */
    private void removeFile(String fileName) {
        File file = new File(fileName);
        if (file != null) {
            file.delete();
        }
    }

}
