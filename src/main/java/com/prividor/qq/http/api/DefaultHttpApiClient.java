/*
 * Follows the same request flow as ComHttpApiClient, with two differences: every path is resolved
 * against Constants.SERVER_URL, and every request is sent by POST. Upload requests add their file
 * parameters; all others send only form parameters. The reply is decoded by a fresh Gson into the
 * request's response class. An IOException becomes an HttpApiException that carries the base URL
 * and the path separately.
 */
package com.prividor.qq.http.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.prividor.qq.utils.Constants;
import com.prividor.qq.utils.WebUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;

public class DefaultHttpApiClient implements HttpApiClient {

    private final String TAG = "DefaultRestApiClient";

    /**
     * 使用默认客户端.
     */
    private static HttpApiClient mRestApiClient = new DefaultHttpApiClient();

    /**
     * 连接超时时间.
     */
    private  int mConnectTimeout = 200000;

    /**
     * 读取超时时间.
     */
    private  int mReadTimeout = 200000;

    /**
     * 获取默认客户端.
     * @return 客户端
     */
    public static HttpApiClient getDefaulRestApiClient(){
        // Returns the shared instance created at class load. The timeouts it passes are 200000,
        // twenty times the values ComHttpApiClient uses.
        return mRestApiClient;
    }

    /**
     * 执行接口请求,并返回json解析结果
     * @param request 请求
     * @return 结果
     * @throws HttpApiException Api异常
     */
    @SuppressWarnings("unchecked")
	@Override
    public <T extends HttpApiResponse> T execute(HttpApiRequest<T> request) throws HttpApiException {
        String responseContent = "";
        // Joined by plain concatenation, so the path has to supply any separator the base URL
        // lacks.
        String apiUrl = Constants.SERVER_URL + request.GetApiPath();
        Log.i(TAG, request.getClass() + "->" + apiUrl);

        //获取响应数据
        try {
            if(request instanceof HttpApiUploadRequest){
                HttpApiUploadRequest<T> uRequest=(HttpApiUploadRequest<T>)request;
                responseContent = WebUtils.doPost(apiUrl, uRequest.GetParameters(), uRequest.getFileParams(), mConnectTimeout,mReadTimeout);
            }else{
                // Non-upload requests are POSTed as well, not sent by GET as in ComHttpApiClient.
                responseContent = WebUtils.doPost(apiUrl, request.GetParameters(),mConnectTimeout,mReadTimeout);
            }
            T ret = null;
            // An empty body returns null. Parse failures from Gson below are unchecked and are not
            // wrapped into HttpApiException.
            if (responseContent.length() > 0) {
                Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateSerializerUtil())
                    .setDateFormat(DateFormat.LONG)
                    .create();
                Log.i(TAG, request.getClass() + "->收到：" + responseContent);
                ret = gson.fromJson(responseContent, request.getResponseClass());
            }
            return ret;
        } catch (IOException e) {
            //得不到值
            e.printStackTrace();
            Log.i(TAG, request.getClass()+ "->！！！！！！！！！！！！！！！！" + e.toString());
            // Base URL and path go into separate fields. toString joins them back with no
            // separator, giving the requested URL followed by the parameter text and the error
            // text.
            throw new HttpApiException(Constants.SERVER_URL, request.GetApiPath(), String.valueOf(request.GetParameters()), e.toString());
        }
    }


    /**
     * Reads and writes Date values as epoch milliseconds, so numeric date fields in responses
     * decode through this class.
     */
    private static class DateSerializerUtil implements  JsonSerializer<Date>, JsonDeserializer<Date>{

        @Override
        public JsonElement serialize(Date arg0, Type arg1,
                                     JsonSerializationContext arg2) {
            return new JsonPrimitive(arg0.getTime());
        }

        @Override
        public Date deserialize(JsonElement arg0, Type arg1,
                                JsonDeserializationContext arg2)
                throws JsonParseException {
            // Throws for a JSON object, an array or a non-numeric string, and that exception
            // propagates out of execute unwrapped.
            return new Date(arg0.getAsJsonPrimitive().getAsLong());
        }
    }
}
