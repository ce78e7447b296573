/*
 * Converts maps and lists into org.json objects or JSON text, and pulls result strings out of
 * server JSON replies. The instance methods build a JSONObject, a JSONArray or JSON text from
 * collections. Some read a reply's STATE/DATA or STATUS fields into one string. On a JSONException
 * they print the error and return whatever they had built so far. The static weather and
 * air-quality parsers share the static result buffer, assign a fresh one on entry, and write their
 * text into ConstantSet fields as a side effect.
 */
package com.valvatro.youyou.tools;

import android.content.Context;

import com.valvatro.youyou.constantset.ConstantSet;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析JSON的一个工具类
 */
public class JsonTools {

	/**
	 * Single shared instance, created on the first call to either getInstance overload and
	 * returned by every later call.
	 */
	private static JsonTools jsonTools;
	
	/**
	 * Key names looked up in server replies.
	 */
	private static String STATE = "STATE";
	
	public static String SUCCESS = "SUCCESS";
	
	private static String DATA = "DATA";
	
	private static String CAPTCHA ="captcha";
	
	private static String EXCEPTION = "EXCEPTION";
	
	private static String FAIL="FAIL";

	
	/**
	 * Scratch buffer shared by getWeather and getPM25; each call assigns a new buffer before
	 * appending, so no text carries over between calls.
	 */
	private static StringBuffer result;
	
    
    private static Context Mcontext;
	
	public static JsonTools getInstance(){
		if (jsonTools==null){
			jsonTools=new JsonTools();
		}
		return jsonTools;
	}
	public static JsonTools getInstance(Context context){
		if (jsonTools==null){
			jsonTools=new JsonTools();
		}
		// Each call with a context replaces the stored one, even when the instance already exists.
		Mcontext = context;
		return jsonTools;
	}
	
	/**
	 * 将Map转化为JSON数据
	 * @param map
	 * @return
	 */
	public String getJsonString(Map<String, Object> map){
		String result="";
		JSONObject json = new JSONObject();
		if(!map.isEmpty() || map!=null){
			for(Map.Entry<String, Object> jsonmap: map.entrySet()){
				try {
					// A JSONException on one entry is printed and only that entry is left out; the
					// remaining entries are still added.
					json.put(jsonmap.getKey(), jsonmap.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			result=json.toString();
		}
		return result;
	}
	
	/**
	 * 将Map转化为JSON数据
	 * @param map
	 * @return
	 */
	public JSONObject getJsonObject(Map<String, String> map){
		JSONObject json = new JSONObject();
		if(!map.isEmpty() || map!=null){
			for(Map.Entry<String, String> jsonmap: map.entrySet()){
				try {
					json.put(jsonmap.getKey(), jsonmap.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return json;
		}else{
			return null;
		}
		
	}
	
	/**
	 * 将list<JSONObject>转化为JSONArray
	 * @param olist
	 * @return
	 */
	public JSONArray getJsonArray(List<JSONObject> olist){
		JSONArray jsonarray = new JSONArray();
		try {
			for(int i = 0; i < olist.size(); i++){
				// Writes at index i, so the array keeps list order; a JSONException ends the loop
				// and returns the elements already added.
				jsonarray.put(i,olist.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonarray;
	}
    
	/**
	 * 将list<Object>转化为JSONArray
	 * @param olist
	 * @return
	 */
	public JSONArray getArrayListJsonArray(List olist) {
		JSONArray jsonarray = new JSONArray();
		// A null or empty list yields an empty array rather than null.
		if (olist != null && olist.size() > 0) {
			try {
				for (int i = 0; i < olist.size(); i++) {
					jsonarray.put(i, olist.get(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonarray;
	}
    
	/**
	 * 注册的
	 * @param 注册传过来的字符
	 */
	public String getRegisterString(String resultStr){
		// Returns the captcha when STATE is SUCCESS, the EXCEPTION text when STATE is FAIL, and an
		// empty string otherwise or on a parse error; for example STATE SUCCESS with DATA holding
		// captcha 1234 yields 1234.
		String result="";
		System.out.println(resultStr);

		if(resultStr !=null && !resultStr.equals("")){
			try {
				JSONObject jsonObject = new JSONObject(resultStr);
				if(jsonObject.has(STATE)){
					if(jsonObject.getString(STATE).equals(SUCCESS)){
						if(jsonObject.has(DATA)){
							// DATA is read as a string and parsed again, so it works whether it
							// arrives as a nested object or as JSON text; a missing captcha key
							// throws and leaves the result empty.
							JSONObject js = new JSONObject(jsonObject.getString(DATA));
							result=js.getString(CAPTCHA);
						}
					}else if(jsonObject.getString(STATE).equals(FAIL)){
						if(jsonObject.has(EXCEPTION)){
							result=jsonObject.getString(EXCEPTION);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 解析天气的数据
	 */
	public static void getWeather(String results) {
		// Builds "temp1~temp2 weather", for example 10, 18 and Sunny give "10~18 Sunny"; absent
		// keys drop their piece and its separator.
		result = new StringBuffer();
		JSONObject jsonObject;
		if (results != null) {
			try {
				jsonObject = new JSONObject(results);
				// A missing weatherinfo key throws a JSONException, caught below, so nothing is
				// appended.
				JSONObject wjs = (JSONObject) jsonObject.get("weatherinfo");
				if (wjs.has("temp1")) {
					result.append(wjs.getString("temp1"));
				}
				if (wjs.has("temp2")) {
					result.append("~");
					result.append(wjs.getString("temp2"));
				}
				if (wjs.has("weather")) {
					result.append(" ");
					result.append(wjs.getString("weather"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Written even for null input or a parse error, then as an empty or partial string.
		ConstantSet.weather=result.toString();
		result=null;
	}
	
	/**
	 * 解析空气质量的数据
	 */
	public static String getPM25(String response) {
		result = new StringBuffer();
		// A response containing the text error is skipped entirely, leaving ConstantSet.PMvalue
		// unchanged and returning an empty string.
		if (response != null && response.indexOf("error")<0) {
			System.out.println(response);
			try {
				JSONArray jsonArray = new JSONArray(response);
				for (int i=0; i<jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject)jsonArray.get(i);
					if (jsonObject.has("position_name")) {
						String positionName = jsonObject.getString("position_name");
						// Only entries whose position_name is the literal text null contribute,
						// and entries without that key add nothing. Their pm2_5 and quality values
						// are appended with no separator, so 75 and Good give 75Good, and several
						// matching entries concatenate.
						if (positionName.equals("null") || positionName==null) {
							if (jsonObject.has("pm2_5")) {
								result.append(jsonObject.getString("pm2_5"));
							}
							if (jsonObject.has("quality")) {
								result.append(jsonObject.getString("quality"));
							}
							
						} else {
							continue;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ConstantSet.PMvalue=result.toString();
		}
		return result.toString();
	}
	
	public void setDiscountsInfo(String discount){
		
	}
	/**
	 * 
	 * @param 将List<String>转化为JsonArray
	 * @return
	 */
	public JSONArray getListJsonArray(List<String> list) { 
		JSONArray jsonarray = new JSONArray();
		// A null list gives null, whereas getArrayListJsonArray returns an empty array.
		if (list != null) {
			for (String ls : list) {
				jsonarray.put(ls);
			}
			return jsonarray;
		}
		return null;
	}
	
	/**
	 * 
	 * @param 给蚁脚的任务执行
	 * @return
	 */
	public String operationResult(String operatInfo){
		String resultStatus="";
		if(operatInfo!= null && !operatInfo.isEmpty()){
			try {
				JSONObject jobject = new JSONObject(operatInfo);
				if(jobject.has("STATUS")){
					if(jobject.getString("STATUS").equals(SUCCESS)){
						// Joins the parts with commas, for example SUCCESS,12,abc; a missing
						// stampleId or key throws and the method returns an empty string.
						resultStatus = SUCCESS+","+jobject.getString("stampleId")+","+jobject.getString("key");
					}
					else if(jobject.has(EXCEPTION)){
						resultStatus = jobject.getString(EXCEPTION);
					}
				}else if(jobject.has(FAIL)){
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultStatus;
	}

}
