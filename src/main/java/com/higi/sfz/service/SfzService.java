/*
 * Talks to the authentication server and carries the last card read from the readers to the check
 * request. NFCUtil and BlueToothUtil call keepCardData after each read, which stores the identity
 * data; getAutauthenticationResult adds it, and an optional photo, as Base64 fields to a
 * URL-encoded form. request makes one HTTP call on a new thread, POST when a form is given and GET
 * otherwise, parses the JSON reply into SfzResultModel and posts exactly one onSuccess or onFail
 * to the main thread.
 */
package com.higi.sfz.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.cydanex.idcardauth.R;
import com.quameto.entity.ResultModel;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 认证服务器接口：在后台线程联网，在主线程回调。服务器地址见 R.string.sfz_server_url。
 */
public class SfzService {
    /** 最近一次读卡成功的身份数据（ResultModel.getIDData），随认证请求发往服务器 */
    static volatile byte[] cardData;

    /**
     * 读卡成功（状态 0 有地图文件，2 没有）时保存其身份数据
     *
     * @return 读卡是否成功
     */
    static boolean keepCardData(ResultModel result) {
        // A failed read returns false and leaves cardData as it was.
        if (result != null && (result.getStatus() == 0 || result.getStatus() == 2)) {
            cardData = result.getIDData();
            return true;
        }
        return false;
    }

    public interface SfzCallback {
        void onSuccess(SfzResultModel model);

        void onFail(String msg);
    }

    /**
     * 获取服务器签名的挑战数据
     */
    public static void getRandomNum(Context context, SfzCallback callback) {
        // No form is given, so request sends a GET to /challenge; the reply's random field becomes
        // randomResponseDateByte.
        request(context, "/challenge", null, callback);
    }

    /**
     * 快速认证：表单与身份数据
     */
    public static void getAutauthenticationResult(Context context, Map<String, String> map, SfzCallback callback)
            throws UnsupportedEncodingException {
        // Same as the photo variant with photo null, so no photo field is sent.
        getAutauthenticationResult(context, map, null, callback);
    }

    /**
     * 活体认证：表单、身份数据与活体照片
     */
    public static void getAutauthenticationResult(Context context, Map<String, String> map, byte[] photo,
                                                  SfzCallback callback) throws UnsupportedEncodingException {
        // Copied into a LinkedHashMap so the caller's map stays unchanged and fields go out in the
        // map's iteration order, with new idData and photo keys added at the end.
        Map<String, String> fields = new LinkedHashMap<String, String>(map);
        // Without a stored card read, the form has no idData field.
        if (cardData != null) {
            fields.put("idData", Base64.encodeToString(cardData, Base64.NO_WRAP));
        }
        if (photo != null) {
            fields.put("photo", Base64.encodeToString(photo, Base64.NO_WRAP));
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Values are URL-encoded as UTF-8 after String.valueOf, so a null value becomes the
            // text null, and keys are not encoded; for example {a=1 2, b=x} gives a=1+2&b=x.
            form.append(form.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
        }
        request(context, "/check", form.toString(), callback);
    }

    private static void request(Context context, String path, final String form, final SfzCallback callback) {
        // The server base URL comes from resources and the path is appended, for example the base
        // followed by /check.
        final String url = context.getString(R.string.sfz_server_url) + path;
        // Built on the main looper so callbacks run on the main thread, whichever thread called
        // request.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                SfzResultModel model = null;
                String error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    // Only form requests write a body; setDoOutput turns the request into a POST.
                    if (form != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    // A non-200 status fails with the status code in the message, and the body is
                    // not read.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        error = "认证服务器拒绝请求：" + conn.getResponseCode();
                    } else {
                        JSONObject json = new JSONObject(read(conn.getInputStream()));
                        model = new SfzResultModel();
                        model.retCode = json.optString("retCode");
                        model.message = json.optString("message");
                        model.identityResult = json.optString("identityResult");
                        // random is optional; without it randomResponseDateByte stays null.
                        if (json.has("random")) {
                            model.randomResponseDateByte = Base64.decode(json.getString("random"), Base64.DEFAULT);
                        }
                        // A 200 reply whose retCode is not "0" still fails, with the server's
                        // message, even though the model was parsed.
                        if (!"0".equals(model.retCode)) {
                            error = model.message;
                        }
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Any exception, including an unreadable JSON body, turns the outcome into the
                    // connection message.
                    error = "无法连接认证服务器";
                }
                // Copied into final locals so the main-thread runnable can use them.
                final SfzResultModel result = model;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only error decides the outcome; it is null only after a 200 reply with
                        // retCode "0", so onSuccess always gets a non-null model.
                        if (message == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFail(message);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // Reads to end of stream in 4096-byte chunks and decodes the whole body once as UTF-8, so
        // a multi-byte character split across chunks stays intact.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
