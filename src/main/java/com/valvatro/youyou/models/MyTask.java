/*
 * Posts a form of string parameters to the version address held by ConstantSet on a background
 * thread, and passes a successful response body to a callback on the main thread. doInBackground
 * sends the first map as UTF-8 form fields and returns the body only for HTTP 200. onPostExecute
 * treats an empty string as failure and then skips the callback.
 */
package com.valvatro.youyou.models;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.valvatro.youyou.constantset.ConstantSet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

class MyTask extends AsyncTask<Map<String, Object>, Void, String> {
	private VersionBean.IonDataCallBack dataCallBack;

	public MyTask(VersionBean.IonDataCallBack dataCallBack) {
		this.dataCallBack = dataCallBack;
	}

	@Override
	protected String doInBackground(Map<String, Object>... params) {
		// Only the first map is used. Every value must be a String because each one is cast when
		// the form pairs are built. A null map sends an empty form.
		Map<String, Object> mPhoneResult = params[0];

		List<NameValuePair> list_name_value = new ArrayList<NameValuePair>();
		if (mPhoneResult != null) {
			Log.i("参数信息->>", mPhoneResult.toString());
			for (Map.Entry<String, Object> me : mPhoneResult.entrySet()) {
				list_name_value
						.add(new BasicNameValuePair(me.getKey(), (String) me
								.getValue()));
			}
		}

		HttpClient httpClient = new DefaultHttpClient();

		httpClient.getParams();
		HttpPost httpPost = new HttpPost(ConstantSet.getInstance().getVersion);
		try {

			UrlEncodedFormEntity encode = new UrlEncodedFormEntity(
					list_name_value, "utf-8");
			httpPost.setEntity(encode);
			// 添加cookie
			httpPost.addHeader("Cookie", null);
			HttpResponse httpResponse = httpClient.execute(httpPost);

			// Any status other than 200 is only logged, and control falls through to the
			// empty-string return.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 得到返回数据
				String result = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
				Log.d("result", result);
				return result;
			} else {
				// 连接错误
				int httpStatusCode = httpResponse.getStatusLine()
						.getStatusCode();
				Log.d("连接错误原因--》》", "" + httpStatusCode);

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();

		} finally {
			// Runs on every path, including right after the success return value is computed, so
			// each call's client releases its connections.
			httpClient.getConnectionManager().shutdown();
		}

		// Reached on a non-200 status or on any of the caught exceptions. The empty string is the
		// signal that makes onPostExecute skip the callback.
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(!TextUtils.isEmpty(result))
			dataCallBack.callBcak(result);
	}

}
