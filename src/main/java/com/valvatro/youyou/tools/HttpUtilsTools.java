/*
 * Static helpers that send HTTP requests and hand back the responses. The async POST methods each
 * start a new thread, build a form-encoded body from a map whose values are cast to String, run
 * the request with Apache HttpClient, and report through a callback interface. On a non-200
 * status, an exception or no connection, they report an empty or failure result instead. The
 * session and cookie variants create a Handler on the calling thread and pass results through
 * Message objects, so their callbacks run on that thread's looper; the first variant calls its
 * callback on the worker thread. The remaining methods block the caller and return a stream, a
 * string or a byte array, or null on failure.
 */
package com.valvatro.youyou.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvatro.youyou.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtilsTools {

	/**
	 * Charset used both to encode request form bodies and to decode response text.
	 */
	private static final String CHARSET = "utf-8";

    /**
     * 发送POST请求
     *
     * @param url
     *            访问的url地址
     * @param params
     *            提交的数据 null 将不发送数据
     * @param dataCallBack
     *            结果回调
     */
    public static void sendPostMethod(final Context context, final String url,
                                      final Map<String, Object> params, final DataCallBack dataCallBack) {

        // A fresh thread is started per call, and the callback is invoked on this worker thread,
        // so a caller that updates views must switch to the main thread itself.
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<NameValuePair> list_name_value = new ArrayList<NameValuePair>();
                // With null params the POST is still sent, with an empty form body.
                if (params != null) {
                    Log.i("参数信息->>", params.toString());
                    for (Map.Entry<String, Object> me : params
                            .entrySet()) {
                        // Every value must be a String; the cast throws ClassCastException on the
                        // worker thread before any request is made, and the callback is then never
                        // called.
                        list_name_value.add(new BasicNameValuePair(me.getKey(),
                                (String) me.getValue()));
                    }
                }
                // When offline, no client is created and no request is sent.
                if (ConnectionUtils.getInstance(context).isConnected()) {
                    HttpClient httpClient = new DefaultHttpClient();

                    // Both timeouts are in milliseconds, so 60000 gives 60 seconds to connect and
                    // 60 seconds to wait for data.
                    httpClient.getParams().setParameter(
                            CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
                    httpClient.getParams().setParameter(
                            CoreConnectionPNames.SO_TIMEOUT, 60000);

                    HttpPost post = new HttpPost(url);
                    HttpResponse httpResponse;
                    try {
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                                list_name_value, CHARSET);
                        post.setEntity(entity);

                        httpResponse = httpClient.execute(post);
                        // Only exactly 200 counts as success; any other code, such as 201 or 204,
                        // is reported as an empty string.
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            // 使用getEntity方法获得返回结果
                            String result = EntityUtils.toString(
                                    httpResponse.getEntity(), CHARSET);
                            dataCallBack.loadContent(result);
                        } else {
                            Log.d("连接错误原因--》》", httpResponse.getStatusLine()
                                    .getStatusCode() + "");
                            // An empty string is the only failure signal here, so callers cannot
                            // tell an HTTP error from an exception or being offline.
                            dataCallBack.loadContent("");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        dataCallBack.loadContent("");
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        dataCallBack.loadContent("");
                    } catch (IOException e) {
                        e.printStackTrace();
                        dataCallBack.loadContent("");
                    } finally {
                        // Runs whether the request succeeded or threw; the client is created per
                        // call, so no connections are shared between calls.
                        httpClient.getConnectionManager().shutdown();
                    }
                }else{
                    // The toast must be shown on the main thread, so it is posted to the main
                    // looper, while the callback below runs at once on the worker thread without
                    // waiting for it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getResources().getString(R.string.connectwarn), Toast.LENGTH_LONG).show();
                        }
                    });
                    dataCallBack.loadContent("");
                 }
            }
        }).start();

    }

    /**
     * Receives the response body text, or "" when the first sendPostMethod overload fails.
     */
    public interface DataCallBack {
        void loadContent(String result);
    }

    // 需要sessionKey
    public static void sendPostMethod(final Context context, final String url,
                                      final Map<String, Object> params, final DataCallBack dataCallBack,final String sessionKey) {

        // 在创建Handler的线程上回调结果
        final Handler handler = new Handler() {
            // Runs on the looper of the thread that called this overload, so that thread must have
            // a Looper, since the no-argument Handler constructor throws otherwise.
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // obj is a String in every case: the body on 200, "" on another status, or the
                // JSON failure text from sendExceptionMessage.
                String result = msg.obj.toString();
                dataCallBack.loadContent(result);
            }
        };

        // No timeout parameters are set in this overload, so the client's defaults apply.
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<NameValuePair> list_name_value = new ArrayList<NameValuePair>();
                if (params != null) {
                    Log.i("参数信息->>", params.toString());
                    for (Map.Entry<String, Object> me : params
                            .entrySet()) {
                        list_name_value.add(new BasicNameValuePair(me.getKey(),
                                (String) me.getValue()));
                    }
                }
                if (ConnectionUtils.getInstance(context).isConnected()) {
                    HttpClient httpClient = new DefaultHttpClient();

                    HttpPost post = new HttpPost(url);
                    HttpResponse httpResponse;
                    try {
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                                list_name_value, CHARSET);
                        post.setEntity(entity);

                        //需要session
                        post.addHeader("Cookie",sessionKey);
                        // The sessionKey string is sent verbatim as the Cookie header value added
                        // just above.
                        httpResponse = httpClient.execute(post);
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            // 使用getEntity方法获得返回结果
                            String result = EntityUtils.toString(httpResponse.getEntity(), CHARSET);
                            Log.d("result", result);
                            // 采用post请求，获取数据，在更新数据
                            Message message = Message.obtain();
                            message.obj = result;
                            // Handing the result to the handler makes loadContent run on the
                            // caller's thread rather than on this worker.
                            handler.sendMessage(message);
                        } else {
                            Log.d("连接错误原因--》》", httpResponse.getStatusLine()
                                    .getStatusCode() + "");
                            Message message = Message.obtain();
                            message.obj = "";
                            // A non-200 status delivers "", whereas exceptions and being offline
                            // deliver the JSON failure object, so callers see two different
                            // failure forms.
                            handler.sendMessage(message);

                        }
                    } catch (UnsupportedEncodingException e) {
                        sendExceptionMessage(handler);
                        e.printStackTrace();
                    } catch (ClientProtocolException e) {
                        sendExceptionMessage(handler);
                        e.printStackTrace();
                    } catch (IOException e) {
                        sendExceptionMessage(handler);
                        e.printStackTrace();
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                }else{
                    // Both the toast runnable and the failure message go through the same handler,
                    // and they are queued in that order, so the toast is shown before the callback
                    // runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            HttpUtilsTools.ShowToast(context.getResources().getString(R.string.connectwarn), context);
                        }
                    });
                    sendExceptionMessage(handler);
                }
            }


            /**
             * 发送失败消息
             *
             * @param handler
             */
            private void sendExceptionMessage(Handler handler) {
                // Failure is reported as the map {"STATE":"FAIL"} serialized by JsonTools; its
                // exact text depends on that serializer.
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("STATE", "FAIL");
                Message message = Message.obtain();
                message.obj = JsonTools.getInstance().getJsonString(map);
                handler.sendMessage(message);

            }

        }).start();

    }

    /**
     * Null or empty text shows nothing. It must be called on a thread with a Looper, which is why
     * sendPostMethod posts it through its handler.
     */
    public static void ShowToast(String text, Context mContext) {
        if (!TextUtils.isEmpty(text)) {

            View customview = LayoutInflater.from(mContext).inflate(
                    R.layout.toast_layout, null);
            TextView tvMessage = (TextView) customview
                    .findViewById(R.id.message);
            tvMessage.setText(text);
            // The y offset is measured from the screen centre, so on a 1920-pixel-high screen the
            // toast sits 1920 / 3 = 640 pixels below it.
            Toast mToast = new Toast(mContext);
            mToast.setView(customview);
            // 使用自定义Toast在屏幕居中位置显示
            mToast.setGravity(Gravity.CENTER, 0,
                    DisplayParams.getInstance(mContext).screenHeight / 3);
            mToast.show();
        }
    }

    /**
     * post 之后，返回cookie
     *
     * @param url
     * @param login_map
     * @param listCallBack
     * @param sessionKey
     */
    public static void getPostCookie(final Context context, final String url,
                                     final Map<String, Object> login_map, final ListCallBack listCallBack, final String sessionKey) {
        // Same Looper requirement as sendPostMethod's handler; the callback always receives a
        // List<String> built by the worker below.
        final Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                @SuppressWarnings("unchecked")
                List<String> results = (List<String>) msg.obj;
                listCallBack.loadContent(results);
            }
        };
        // Unlike sendPostMethod, this makes no connectivity check and sets no timeouts.
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<NameValuePair> list_name_value = new ArrayList<NameValuePair>();
                // A null map sends an empty body, and each value must be a String for the cast
                // below.
                if (login_map != null) {
                    for (Map.Entry<String, Object> me : login_map
                            .entrySet()) {
                        list_name_value.add(new BasicNameValuePair(me.getKey(),
                                (String) me.getValue()));
                    }
                }

                HttpClient httpClient = new DefaultHttpClient();

                HttpPost post = new HttpPost(url);
                HttpResponse httpResponse;
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                            list_name_value, CHARSET);
                    post.setEntity(entity);

                    httpResponse = httpClient.execute(post);
                    Log.d("response", httpResponse.toString());
                    // On 200 the list always holds two entries: index 0 is the cookie header text
                    // or "", and index 1 is the response body.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        System.out.println("成功");
                        List<String> results = new ArrayList<String>();
                        // 判断是否包含cookie
                        Boolean isCookie = httpResponse
                                .containsHeader("Set-Cookie");
                        // When the server sends several Set-Cookie headers, only the last is kept,
                        // and it is converted with toString rather than getValue, so the stored
                        // string is the header's text form as the library renders it.
                        if (isCookie) {
                            // 取得name为Set-Cookie的header
                            String cookie = httpResponse.getLastHeader(
                                    "Set-Cookie").toString();
                            results.add(cookie);

                            //在获取字符
                            String result = EntityUtils.toString(
                                    httpResponse.getEntity(), CHARSET);
                            Log.d("result", result);
                            results.add(result);

                        } else {
                            // The "" placeholder keeps the body at index 1 whether or not a cookie
                            // was present.
                            results.add("");
                            String result = EntityUtils.toString(
                                    httpResponse.getEntity(), CHARSET);
                            results.add(result);
                            Log.d("result", result);
                        }
                        Message message = Message.obtain();
                        message.obj = results;
                        handler.sendMessage(message);


                    } else {
                        System.out.println("错误code--->."
                                + httpResponse.getStatusLine().getStatusCode());

                        httpResponse.getStatusLine().getStatusCode();
                        // Every failure path delivers an empty list of size 0, so callers must
                        // check the size before reading index 0 or 1.
                        handler.sendMessage(Message.obtain(handler, 0, new ArrayList<String>()));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    handler.sendMessage(Message.obtain(handler, 0, new ArrayList<String>()));
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    handler.sendMessage(Message.obtain(handler, 0, new ArrayList<String>()));
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendMessage(Message.obtain(handler, 0, new ArrayList<String>()));
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }

            }

        }).start();
    }

    /**
     * Receives the two-entry list on success or an empty list on failure from getPostCookie.
     */
    public interface ListCallBack {
        void loadContent(List<String> result);
    }

    /**
     * Reads the whole stream to its end, not just one line, through a 1024-byte buffer. An
     * IOException stops the loop and returns what was read so far. The bytes are decoded with the
     * platform default charset, and the stream is not closed here.
     */
    public static String readLine(InputStream is) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        try {
            int len = 0;
            while ((len = is.read(data)) != -1) {
                out.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return out.toString();
    }

    /**
     * Runs the GET on the calling thread. On 200 it reports the content length and returns the
     * open body stream; otherwise it returns null. The client is not shut down here, so the caller
     * reads and closes the returned stream.
     */
    public static InputStream sendGetMethodForbyte(String urlResult,
                                                   LengthCallback lengthCallBack) {

        HttpClient httpClient = new DefaultHttpClient();

        HttpGet httpGet = new HttpGet(urlResult);
        HttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                InputStream is = httpResponse.getEntity().getContent();
                // Called before the stream is returned, so the caller knows the total size before
                // reading; HttpEntity reports a negative length when it is unknown.
                lengthCallBack.getLength(httpResponse.getEntity()
                        .getContentLength());
                return is;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface LengthCallback {
        void getLength(long length);
    }

    /**
     * 传递数据
     *
     * @param path
     * @param text
     */
    public static String sendPostData(String path, String text,
                                     String sessionkey, DataCallBack callBack) {
        // Sends a synchronous POST with a single form field named key and returns the body text,
        // or null on any failure. For example, text "a b&c" is encoded as key=a+b%26c.
        HttpURLConnection conn = null;
        StringBuffer sf = new StringBuffer();
        InputStream is = null;
        try {
            URL url = new URL(path);

            conn = (HttpURLConnection) url.openConnection();
            // setDoOutput(true) must come before getOutputStream, or writing the body fails.
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // 设置请求方式
            conn.setRequestMethod("POST");
            // 超时设置
            conn.setConnectTimeout(50000);

            // 设置请求参数

            sf.append("key");
            sf.append("=");
            sf.append(URLEncoder.encode(text, CHARSET));

            String params = sf.toString();

            Log.d("参数——————>：", params);

            // getBytes uses the default charset, which does not matter here because URL-encoded
            // text is plain ASCII.
            conn.getOutputStream().write(params.getBytes());
            conn.getOutputStream().flush();

            // 判断响应码，获取返回数据
            is = conn.getInputStream();

            // getInputStream throws an IOException for status 400 and above before this check is
            // reached, so those cases end in the catch blocks and return null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {// 表示请求响应成功
                String result = HttpUtilsTools.readLine(is);
                return result;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // 关闭流
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 断开连接
            if (conn != null) {
                // The body has already been read into a String, so closing the stream and
                // disconnecting here do not affect the returned value.
                conn.disconnect();
            }

        }
        // 失败返回空
        return null;
    }

    /**
     * Blocking GET that sends sessionkey as the Cookie header. It returns the open body stream on
     * 200 and null otherwise, and the connection is not disconnected, so the caller reads and
     * closes the stream.
     */
    public static InputStream sendData(String path, String sessionkey) {
        URL url;
        try {

            url = new URL(path);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            //添加cookie
            conn.addRequestProperty("Cookie", sessionkey);
            // 5000 ms gives a five-second read timeout; no connect timeout is set, so the platform
            // default applies to connecting.
            conn.setReadTimeout(5000);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            // getResponseCode is what actually sends the request, so the method and headers above
            // must be set before it.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return conn.getInputStream();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Blocking GET that buffers the whole response body in memory on 200 and returns null for any
     * other status or exception.
     */
    public static byte[] getbyteFromHttps(String path) {
        HttpClient httpClient = new DefaultHttpClient();

        HttpGet httpGet = new HttpGet(path);
        HttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // 使用getEntity方法获得返回结果
                byte[] result = EntityUtils.toByteArray(httpResponse
                        .getEntity());
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭httpClient
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }
}
