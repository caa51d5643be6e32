/*
 * Retrofit interface for the API. It has five form-encoded POSTs to the api path, each naming the
 * server method in a method field, plus a multipart upload and a plain GET download. Every call
 * except the download returns an RxJava Observable of an ApiResponse envelope.
 */
package cn.calsania.common.network;

import cn.calsania.common.model.result.ApiResult;
import cn.calsania.common.model.result.ClientUpgradeResult;
import cn.calsania.common.model.result.ConfigResult;
import cn.calsania.common.model.result.LoginResult;
import cn.calsania.common.model.result.UgcPostResult;
import cn.calsania.common.model.result.UploadResult;
import cn.calsania.common.network.response.ApiResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * The API: each call posts its method name and its JSON request (left out when null).
 */
public interface ApiRequest {

    @FormUrlEncoded
    @POST("api")
    Observable<ApiResponse<LoginResult>> login(@Field("method") String method, @Field("json") String json);

    @FormUrlEncoded
    @POST("api")
    Observable<ApiResponse<ClientUpgradeResult>> checkUpgrade(@Field("method") String method, @Field("json") String json);

    /**
     * Has no json field, so only the method name is sent.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<ApiResponse<ConfigResult>> systemConfig(@Field("method") String method);

    @FormUrlEncoded
    @POST("api")
    Observable<ApiResponse<ApiResult>> accountBind(@Field("method") String method, @Field("json") String json);

    @FormUrlEncoded
    @POST("api")
    Observable<ApiResponse<UgcPostResult>> postUgc(@Field("method") String method, @Field("json") String json);

    /**
     * Posts to the upload path rather than api. NetworkManager.uploadFiles builds the parts.
     */
    @Multipart
    @POST("upload")
    Observable<ApiResponse<UploadResult>> upload(@Part List<MultipartBody.Part> files);

    @GET
    Observable<ResponseBody> downloadFile(@Url String url);
}
