/*
 * Wraps OkHttp for three kinds of request: a blocking post that returns the body text, an
 * asynchronous post that reports through HttpCallback, and a blocking get whose JSON body Gson
 * turns into the given class. The blocking calls add query parameters through appendParams. The
 * asynchronous post and get share the client from OkHttpClientManager, while post builds a new
 * client each time.
 */
package com.cmcm.cmgame.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtil {

    public static String post(String url, Map<String, Object> params, String json) throws IOException {
        if (params != null) {
            url = appendParams(params, url);
        }
        Log.d("gamesdk_HttpUtil", "post: url=" + url + " json=" + json);
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        if (!TextUtils.isEmpty(json)) {
            // A body is attached only for non-empty JSON, sent with the utf-8 JSON media type.
            RequestBody requestBody = RequestBody.create(JSON_TYPE, json);
            builder.post(requestBody);
        }
        Request request = builder.url(url).build();
        // The status code is not checked, so an error response's body is returned like any other.
        // A null body gives an empty string.
        Response response = client.newCall(request).execute();
        String responseString = "";
        ResponseBody body = response.body();
        if (body != null) {
            responseString = body.string();
        }
        return responseString;
    }

    public static void postAsync(String url, RequestBody body, final HttpCallback callback) {
        postAsyncWithHeaders(url, null, body, callback);

    }

    public static void postAsyncWithHeaders(String url, Headers headers, RequestBody body, final HttpCallback callback) {
        // An empty URL returns at once, without calling the callback.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Request.Builder builder = new Request.Builder().url(url).post(body);
        if (headers != null) {
            // Replaces every header on the builder with the given set.
            builder.headers(headers);
        }
        final Request request = builder.build();

        OkHttpClient client = OkHttpClientManager.getInstance().getClient();
        // OkHttp runs these callbacks on its own worker thread, so HttpCallback implementations
        // must switch threads before touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // 请求失败
                    if (callback != null) {
                        // A non-2xx response is reported as an IOException that carries the HTTP
                        // status message.
                        callback.onFailure(new IOException(response.message()));
                    }
                    Log.e("gamesdk_HttpUtil", "failure " + response.message());
                    return;
                }
                if (callback != null) {
                    ResponseBody body = response.body();
                    // A successful response with no body calls neither onSuccess nor onFailure.
                    if (body != null) {
                        callback.onSuccess(body.string());
                    }
                }
            }
        });
    }

    public static <T> T get(String url, Map<String, Object> params, Class<T> clazz) throws IOException {
        if (TextUtils.isEmpty(url)) {
            // An empty URL and a non-2xx status both throw RuntimeException rather than
            // IOException, so callers that catch only IOException will not see them.
            throw new RuntimeException("Url can not be null.");
        }
        if (params != null) {
            url = appendParams(params, url);
        }

        Log.d("gamesdk_HttpUtil", "get: " + url);

        OkHttpClient client = OkHttpClientManager.getInstance().getClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .header("Content-Type", "application/json")
                .build();

        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            throw new RuntimeException("Request failed. Http code = " + response.code());
        }
        ResponseBody body = response.body();
        if (body != null) {
            String responseBody = body.string();
            Log.d("gamesdk_HttpUtil", "code:" + response.code() + "  url:" + url + "  responseBody: " + responseBody);
            // An empty or null body gives null instead of a parsed object.
            if (TextUtils.isEmpty(responseBody)) {
                return null;
            } else {
                return new Gson().fromJson(responseBody, clazz);
            }
        }
        return null;
    }


    private static String appendParams(Map<String, Object> params, String url) {
        if (params == null || params.isEmpty() || TextUtils.isEmpty(url)) {
            return url;
        }
        // Builds url?k1=v1&k2=v2 in the map's iteration order, with each value turned into text by
        // String.valueOf, so a null value becomes the text null. Keys and values are not
        // URL-encoded. Example: {a=1, b=x} on u gives u?a=1&b=x.
        StringBuilder sb = new StringBuilder();
        sb.append(url).append("?");
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            Object value = entry.getValue();
            sb.append(entry.getKey()).append("=").append(value);
            if (iterator.hasNext()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }

    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType OCTET_TYPE = MediaType.parse("application/octet-stream");

    public interface HttpCallback {
        void onSuccess(String response);

        void onFailure(Throwable throwable);
    }
}
