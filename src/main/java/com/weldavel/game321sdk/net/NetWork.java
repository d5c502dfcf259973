/*
 * Sends form-encoded POST requests and returns the response body as a string, either blocking
 * through httpPost and checkToken or on a background AsyncTask through asyncHttp. The asynchronous
 * path builds the URL and body with NGameDefinition, runs httpPost in doInBackground, then in
 * onPostExecute reads the "ret" and "msg" fields of the JSON reply and passes them, with the raw
 * body, to the registered NetCallBack. Each instance holds only its latest task and callback, so
 * cancelHttp acts on the most recent asyncHttp call.
 */
package com.weldavel.game321sdk.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.weldavel.game321sdk.tools.NGameDefinition;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class  NetWork {
	
	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int TIME_OUT = 30 * 1000; // 超时时间
	 private static final String CHARTSET = "UTF-8"; // 设置编码
    /**
     * Chunk size for reading the response; each read pass copies at most 8192 bytes.
     */
    private static final int BUFFER = 8 * 1024; // 缓冲大小8K
    
    private static final String METHOD_POST = "POST"; // 请求方式
	
	/**
	 * Read in onPostExecute on the main thread; when it is null the result is only logged.
	 */
	private NetCallBack mNetCallBack;

	/**
	 * 请求结果的key值，所有的数据都会存放在 data中
	 */
  public final static String RESULT_KEY_DATA = "data";
  public final static String RESULT_KEY_ID = "id";
  public final static String RESULT_KEY_TOKEN = "token";
  public final static String RESULT_KEY_NAME = "name";
  public final static String RESULT_KEY_EMAIL = "email";
	
	public static final int REQUEST_RESULT_OK = 0 ;
	/**
	 * Reported to the callback when the body is null or empty, which covers blank inputs, non-200
	 * replies and any exception inside httpPost.
	 */
	public static final int REQUEST_FAULT = 11111 ; // 网络错误
	/**
	 * 请求结果为json，外层包含 ret 和 msg
	 * @param context
	 * @param url
	 * @param paramsMap
	 */
    public void asyncHttp(Context context, String url, HashMap<String, String> paramsMap) {

       // The method name is resolved into a full URL and the map into a body string, then both go
       // to the string overload.
       String urlStr = NGameDefinition.getMethodUrl(context, url);
       String paramsStr = NGameDefinition.getRequestParams(context, paramsMap);
        asyncHttp(urlStr, paramsStr);
    }

    public void asyncHttp(String url, String paramsStr) {
        // A new task is created on every call and replaces the reference, so cancelHttp only
        // reaches the latest one.
        mAsyncWork = new AsyncWork();
        mAsyncWork.execute(url, paramsStr);
    }


    public void setNetCallBack(NetCallBack netCallBack) {
        mNetCallBack = netCallBack;
    }
    
    /**
     * cancel(true) interrupts the background thread, and AsyncTask then calls onCancelled instead
     * of onPostExecute, so the callback gets no result.
     */
    public void cancelHttp() {
    	if (mAsyncWork != null) {
    		mAsyncWork.cancel(true);
    	}
    }

    /**
     * 异步任务类
     *
     */
    private AsyncWork mAsyncWork;

    private class AsyncWork extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when either argument is empty, so no request is sent and onPostExecute
            // reports REQUEST_FAULT.
            String result = null;
            String urlStr = params[0];
            String paramStr = params[1];
            Log.d("NGameDefinition", "urlStr = " + urlStr +", paramsStr = " + paramStr );
            if (!TextUtils.isEmpty(urlStr) && !TextUtils.isEmpty(paramStr)) {
            	result = httpPost(urlStr, paramStr);
            }

            return result;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
        	Log.d("NGameDefinition", "result = " + result);
            if (mNetCallBack != null) {
            	// Empty body gives 11111; otherwise ret starts at 1 and is replaced by the JSON
            	// "ret" value (optInt gives 0 if the key is absent). For a body of
            	// {"ret":0,"msg":"ok"} the callback gets 0 and "ok"; for a body that is not JSON
            	// it gets 1 and null.
            	int ret = REQUEST_RESULT_OK;
            	String msg = null ;
            	if (TextUtils.isEmpty(result)) {
            		ret = REQUEST_FAULT;
            	} else {
            		ret = 1;
            		try {
    					JSONObject object = new JSONObject(result);
    					ret = object.optInt("ret");
    					msg = object.optString("msg");
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
            	}
                // The raw body is passed too, so callers can read fields such as the "data" object
                // themselves.
                mNetCallBack.onResult(ret, msg, result);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }



    /**
     * Asynchronous token check posting a single "token" parameter to the "token" method; the
     * callback is attached after the task starts, and onPostExecute only reads the field when it
     * runs.
     */
    public static void checkAsyToken(Context context, String token, NetCallBack callBack) {

        NetWork mNetWork = new NetWork();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        mNetWork.asyncHttp(context, "token", params);
        mNetWork.setNetCallBack(callBack);

    }

    /**
     * Blocking version of the token check; it does network I/O on the calling thread, which
     * Android rejects on the main thread.
     */
    public static String checkToken(Context context, String token) {
    	HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        String paramsStr = NGameDefinition.getRequestParams(context, params);
        return httpPost(NGameDefinition.getMethodUrl(context, "token"), paramsStr);
    }
    
    /**
     * Returns the body only for HTTP 200; any other status or any exception (printed, not thrown)
     * yields null. data must be non-null because getBytes runs before the try block, using the
     * platform default charset.
     */
    public static String httpPost(String url, String data) {
    	  HttpURLConnection conn = null;
          DataOutputStream out = null;
          String result = null;
          byte[] data_bytes = data.getBytes();
          InputStream inputStream = null;
          
          try {
              URL http_url = new URL(url);
              conn = (HttpURLConnection) http_url.openConnection();
              conn.setConnectTimeout(TIME_OUT);
              conn.setReadTimeout(TIME_OUT);
              conn.setDoOutput(true);//允许输出数据
              conn.setDoInput(true);//允许输入数据
              conn.setUseCaches(false);//不使用缓冲
              conn.setRequestMethod(METHOD_POST);//使用POST方式
              conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
              conn.setRequestProperty("Charset", CHARTSET);
              // Length is the byte count, not the character count, so multi-byte characters are
              // counted correctly.
              conn.setRequestProperty("Content-Length", String.valueOf(data_bytes.length));
              conn.setRequestProperty("Content-Type",
                      "application/x-www-form-urlencoded");
              conn.connect();
              
              out = new DataOutputStream(conn.getOutputStream());
              out.write(data_bytes);
              out.flush(); 
              out.close();

              // Non-200 responses are not read, leaving result null.
              if (conn.getResponseCode() == 200) {
                  inputStream = conn.getInputStream();
                  result = getResponse(inputStream);
              }
          } catch (Exception e) {
              e.printStackTrace();
          } finally {
              // Runs on both success and failure so the connection is released and streams are
              // closed even after an exception.
              if (conn != null) {
                  conn.disconnect();
              }
              if (inputStream != null) {
                  try {
                      inputStream.close();
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
              }
              if (out != null) {
                  try {
                      out.close();
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
              }
          }
          return result;
	}
    
    /**
     * Reads until the stream reports -1, accumulating every chunk, then decodes the whole body
     * with the platform default charset.
     */
    private static String getResponse(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[BUFFER];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        byte[] data = bos.toByteArray();
        if (bos != null) {
            bos.close();
        }
        return new String(data);
    }
    
}
