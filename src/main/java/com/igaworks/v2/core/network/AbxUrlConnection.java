/*
 * Sends one JSON request to the SDK's server over HttpURLConnection and returns the status code
 * and body as a NetworkClient.Response. execute() opens the connection, sets method, timeouts, TLS
 * settings and headers, then adds two signing headers. buildRequestTimestamp stores a rotated key
 * in the shared SdkCore.rotatedKey, and encryptParams reads it, so the first must run before the
 * second. For POST the body is the raw JSON, or that JSON encrypted with SdkCore.secretKey plus a
 * decoded suffix when encryption is on. Any exception becomes a response with code -1 and an empty
 * body.
 */
package com.igaworks.v2.core.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.igaworks.v2.core.SdkCore;
import com.igaworks.v2.core.utils.common.CommonUtils;
import com.igaworks.v2.core.utils.common.EncodingUtils;
import com.igaworks.v2.core.utils.common.LogHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AbxUrlConnection {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    /**
     * Prefix for log messages; it is a field rather than a constant, so each instance carries its
     * own copy.
     */
    private String logTag = "AbxUrlConnection";

    private String url = "";
    private int method;
    private JSONObject params;
    private Context context;
    private boolean encrypted;
    private HttpURLConnection connection;
    private SSLSocketFactory socketFactory;
    private HostnameVerifier hostnameVerifier;
    private int timeout;

    public AbxUrlConnection(){};

    public AbxUrlConnection(Context context, int method, String url, JSONObject params, int timeout) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.context = context;
        this.timeout = timeout;
        // Encryption is on exactly when SdkCore.secretKey is non-empty at construction time; the
        // other constructor lets the caller choose instead.
        this.encrypted = !CommonUtils.isEmpty(SdkCore.secretKey);
    }

    public AbxUrlConnection(Context context, int method, String url, JSONObject params, int timeout,
                            boolean encrypted) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.context = context;
        this.timeout = timeout;
        this.encrypted = encrypted;
    }

    public JSONObject getParams() {
        return params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    /**
     * Performs the request on the calling thread and blocks until the server answers or the
     * timeout passes. Only status 200 reads the body, so any other code returns with an empty
     * result string. If an exception is thrown, the return inside the try is skipped and the final
     * return yields -1 with whatever text was read so far. A null params makes
     * buildRequestTimestamp throw, which gives the same -1 result.
     */
    public NetworkClient.Response execute() {

        String result = "";
        int responseCode = -1;
        BufferedReader bufferedReader = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (method == METHOD_GET)
                connection.setRequestMethod("GET");
            else
                connection.setRequestMethod("POST");

            // QA INFO
            if (SdkCore
                    .getInstance().qaServerMode) {
                LogHelper.log(context, "Adbrix_QA", "QA서버로 전송합니다. url : " + url, 2, true);
            }

            if (SdkCore
                    .getInstance().jsonLogEnabled) {
                LogHelper.logJson("Adbrix_QA", params, "HTTP POST > Param");
            } else {
                LogHelper.log(context, "Adbrix_QA",
                        logTag + ": HTTP POST > Param: : " + params, 2, true);
            }
            // The same value in milliseconds bounds both connecting and each read; under the
            // HttpURLConnection rules, 0 means wait without limit.
            connection.setReadTimeout(timeout);
            connection.setConnectTimeout(timeout);

            if (url.startsWith("https")) {
                // Devices below API 21 get an updated security provider first so that the TLS
                // socket factory below can negotiate modern protocols.
                if (Build.VERSION.SDK_INT < 21) {
                    AbxUrlConnection.installTlsProvider(context);
                }
                ((HttpsURLConnection) connection).setHostnameVerifier(getHostnameVerifier());
                ((HttpsURLConnection) connection).setSSLSocketFactory(getSocketFactory());
            }

            if (METHOD_POST == method) {
                String userAgent = String.format("IGAWorks/%s (Android %s; U; %s Build/%s)",
                        "1.1.1.0",
                        SdkCore.getInstance().deviceInfo.getOsVersion(), SdkCore.getInstance().deviceInfo.getModel(), "" + Build.ID);
                connection.setRequestProperty("User-Agent",
                        userAgent);

                // The Content-Type tells the server whether the body written further down is plain
                // JSON or ciphertext, so it must match the encrypted branch below.
                if (this.encrypted) {
                    connection.setRequestProperty("Content-Type", "multipart/encrypted; charset=utf-8");
                } else {
                    connection.setRequestProperty("Content-Type",
                            "application/json; charset=utf-8");
                }

            }

            // Redirects are not followed, so a 3xx answer is returned as its own status code with
            // an empty body.
            connection.setInstanceFollowRedirects(false);

            applyKeepAliveSetting();

                LogHelper.log(context, "Adbrix_QA", "DSK will be applied", 2, true);

            // This call must come before encryptParams on the next line, because it stores the
            // SdkCore.rotatedKey that encryptParams uses as its final key.
            connection.setRequestProperty("abx-auth-time", buildRequestTimestamp(params));
            connection.setRequestProperty("abx-auth-cs", encryptParams(params));

            if (METHOD_POST == method) {
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Accept-Charset", "UTF-8");

                outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                if (this.encrypted) {
                    String originalMessage = SdkCore.secretKey;
                    // The body key is the secret key with the decoded suffix appended, the same
                    // static key that encryptParams uses for its inner encryption.
                    writer.write(CommonUtils.encrypt(params.toString(), appendSignature(originalMessage)));

                } else {
                    writer.write(params.toString());
                }
                writer.flush();
                // Closing the writer also closes outputStream; the later close in finally then has
                // no further effect.
                writer.close();

            }
            responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                LogHelper.log(context, "Adbrix_QA", logTag + ": HTTP POST >> responseCode: " + responseCode, 2, true);
                LogHelper.log(context, "Adbrix_QA", logTag + ": HTTP RESULT : SUCCESS", 2, false);

                inputStream = connection.getInputStream();

                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    result += line;
                }
            } else {
                LogHelper.log(context, "Adbrix_QA", logTag + ": HTTP POST >> responseCode: " + responseCode, 5, false);
            }

            // The finally block still runs after this return and releases the streams and the
            // connection.
            return new NetworkClient.Response(responseCode, result);


        } catch (Exception e) {
            LogHelper.log(context, "Adbrix_QA", "Exception : "+e.getMessage(), 5, false);

        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }

            if (connection != null) {
                if (null != outputStream) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                    }
                }

                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }

                // The error stream is closed as well so that a non-200 answer does not leave its
                // body unread on the connection.
                try {
                    InputStream errorStream = connection.getErrorStream();
                    if (null != errorStream) {
                        errorStream.close();
                    }
                } catch (Exception e) {
                }

                connection.disconnect();
                connection = null;
            }
        }

        return new NetworkClient.Response(responseCode, result);

    }

    private void applyKeepAliveSetting() {
        // Build.VERSION.SDK is the older string form of the API level. Setting http.keepAlive is a
        // process-wide system property, so on those very old devices it turns off connection reuse
        // for every HttpURLConnection in the app.
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    private HostnameVerifier getHostnameVerifier() {
        // The verifier is looked up once per instance and then reused.
        if (hostnameVerifier == null) {
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }
        return hostnameVerifier;
    }

    private SSLSocketFactory getSocketFactory() {
        // The factory is built lazily once per instance. If SSLContext setup fails, the error is
        // only logged and null is returned.
        if (socketFactory == null) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // default trust managers validate the server's certificate chain
                sslContext.init(null, null, new java.security.SecureRandom());
                socketFactory = sslContext.getSocketFactory();
            } catch (GeneralSecurityException e) {
                Log.e("Adbrix_QA", "JsonHttpsUrlConnection > SSL Error: " + e.getMessage());
            }

        }
        return socketFactory;
    }

    /**
     * Appends the output of EncodingUtils.decode on a fixed character sequence to the given key.
     * Both encryption paths and the key rotation build their keys through this method.
     */
    private String appendSignature(String origin) {
        char[] ch = {'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};
        origin += EncodingUtils.decode(String.valueOf(ch));
        return origin;
    }

    /**
     * Returns the request time for the abx-auth-time header. It takes common.request_datetime from
     * params when that is a String in the expected pattern, and otherwise uses the current time.
     * As a side effect it stores in SdkCore.rotatedKey a rotated copy of the signed secret key
     * that depends on the hour of that time.
     */
    private String buildRequestTimestamp(JSONObject params) {
        SimpleDateFormat formatter = CommonUtils.createDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat hourFormatter = CommonUtils.createDateFormat("HH");
        Date requestDate = null;
        try {
            if (params.has("common")) {
                JSONObject commonObject = (JSONObject) params.get("common");
                if (null != commonObject) {
                    if (commonObject.has("request_datetime")) {
                        Object requestDatetime = commonObject.get("request_datetime");
                        if (requestDatetime instanceof String) {
                            requestDate = formatter.parse((String) requestDatetime);
                        }
                    }
                }
            }
            //requestDatetime는 null일 수 없으므로 위의 처리 이후 null이면 현재 시간으로 처리
            if (requestDate == null) {
                requestDate = new Date();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            requestDate = new Date();
        } catch (ParseException e) {
            e.printStackTrace();
            requestDate = new Date();
        } finally {
            //requestDatetime가 null일 수 없으므로 없을 때 타입을 현재 시간으로 처리
            if (requestDate == null) {
                requestDate = new Date();
            }
        }

        String requestTimeString = formatter.format(requestDate);
        String hour = hourFormatter.format(requestDate);
        // The split point depends only on the hour and always falls between 0 and 31. For hour 0,
        // 64062 % 32 = 30. For hour 1, (181 + 64062) = 64243, and 64243 % 32 = 19.
        int nextBeginIndex = ((181 * Integer.parseInt(hour)) + 64062) % 32;
        String origin = appendSignature(SdkCore.secretKey);
        // substring throws StringIndexOutOfBoundsException if the signed key is shorter than
        // nextBeginIndex; the exception reaches execute's catch.
        String firstCh = origin.substring(0, nextBeginIndex);

        String lastCh = origin.substring(nextBeginIndex, origin.length());
        // Rotation example: with a split point of 2, the key "abcdef" becomes "cdef" + "ab" =
        // "cdefab". The result is stored in shared static state, so concurrent requests in
        // different hours could overwrite each other's value.
        SdkCore
                .rotatedKey = lastCh + firstCh;
        return requestTimeString;
    }

    /**
     * Builds the abx-auth-cs checksum header. It encrypts the params JSON with the static signed
     * key, digests that ciphertext, and then encrypts the digest with the rotated key. Any failure
     * is printed and yields an empty string, which is still sent as the header.
     */
    private String encryptParams(JSONObject paramObject) {
        String result = "";
        try {
            String staticKey = appendSignature(SdkCore.secretKey);
            String encryptedParams = CommonUtils.encrypt(paramObject.toString(), staticKey);
            String digestParams = CommonUtils.digest(encryptedParams);
            result = CommonUtils.encrypt(digestParams, SdkCore.rotatedKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Makes TLSv1.2 available on older devices by installing the latest security provider through Google Play services.
     */

    public static void installTlsProvider(Context context) {
        // The result of this lookup is discarded; a missing TLSv1.2 algorithm is only printed, and
        // the provider install is attempted anyway.
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            // The application context is passed rather than the given one, so a short-lived
            // Activity is not held. Both Play services failures are printed and swallowed, so the
            // request goes ahead with the existing provider.
            ProviderInstaller.installIfNeeded(context.getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }
}
