/*
 * Owns one lazily built OkHttpClient, whose interceptor stamps every request with the native user
 * agent and, when one is saved, the token. getApiRequest wraps a fresh Retrofit proxy around that
 * shared client on each call, so changes to the address property or the https switch take effect
 * without a restart. The static helpers upload JPEG bytes, read and close response bodies, and
 * check connectivity through the application context held by ContextManager.
 */
package cn.calsania.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.calsania.common.manager.ConfigManager;
import cn.calsania.common.manager.ContextManager;
import cn.calsania.common.manager.TokenManager;
import cn.calsania.common.model.result.UploadResult;
import cn.calsania.common.network.response.ApiResponse;
import cn.calsania.common.util.JsonUtil;
import cn.calsania.common.util.UserAgentUtil;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The API client. The address is the system property hlmy.api.url (the product address when it
 * is unset), switched to https while the "安全访问" setting is on; both are read per call.
 * Every call carries the token and the client info (in the user agent).
 */
public class NetworkManager {

    public static final String API_URL_PROPERTY = "hlmy.api.url";
    private static final String API_URL_DEFAULT = "http://w.game-portal.example/";

    /**
     * Created on the first getInstance call under the class lock and kept for the life of the
     * process.
     */
    private static NetworkManager instance;

    private final OkHttpClient client;

    private NetworkManager() {
        // The interceptor runs for every request, so a token saved or cleared after the client was
        // built is picked up by the next call.
        client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder()
                        .header("User-Agent", UserAgentUtil.buildNativeUserAgent());
                // With no saved token the header is left off entirely rather than sent empty.
                String token = TokenManager.getToken();
                if (token != null) {
                    builder.header("token", token);
                }
                return chain.proceed(builder.build());
            }
        }).build();
    }

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public static ApiRequest getApiRequest() {
        // Read on every call. Retrofit requires the base URL to end in a slash, or build throws
        // IllegalArgumentException, so the property must keep the trailing slash.
        String url = System.getProperty(API_URL_PROPERTY, API_URL_DEFAULT);
        if (ConfigManager.getInstance().isHttpsEnable()) {
            url = url.replaceFirst("^http://", "https://");
        }
        // A new Retrofit instance and proxy are built on each call. The shared OkHttpClient keeps
        // the interceptor and connection pool common to all of them.
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(getInstance().client)
                .addConverterFactory(GsonConverterFactory.create(JsonUtil.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiRequest.class);
    }

    /**
     * Uploads JPEG images; the answer maps each stored file to its URL.
     */
    public static Observable<ApiResponse<UploadResult>> uploadFiles(List<byte[]> files) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            // Every part is labelled image/jpeg, whatever bytes it actually holds.
            RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), files.get(i));
            // Every part uses the form name file, and the filename comes from its position; for
            // example, the third array in the list goes out as image2.jpg.
            parts.add(MultipartBody.Part.createFormData("file", "image" + i + ".jpg", body));
        }
        return getApiRequest().upload(parts);
    }

    /**
     * Reads the whole body into memory and closes it in the finally block, so the connection is
     * released even when reading throws.
     */
    public static byte[] getBytesFromResponseBody(ResponseBody body) throws IOException {
        try {
            return body.bytes();
        } finally {
            body.close();
        }
    }

    public static boolean isNetworkConnected() {
        // Uses the application context from ContextManager, so it works from any caller but needs
        // that context set first.
        ConnectivityManager manager = (ConnectivityManager) ContextManager.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network means there is no network at all, and it counts as disconnected.
        return info != null && info.isConnected();
    }
}
