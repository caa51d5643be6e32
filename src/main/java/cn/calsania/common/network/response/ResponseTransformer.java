/*
 * Provides an RxJava transformer that unwraps ApiResponse envelopes into their ApiResult payloads.
 * Errors from upstream are first converted by CustomException.handleException. Each emission then
 * goes through ResponseFunction. That function updates or clears the token in TokenManager based
 * on the payload's login state and emits the payload. Otherwise it emits an ApiException carrying
 * the response's error code and message.
 */
package cn.calsania.common.network.response;

import cn.calsania.common.manager.TokenManager;
import cn.calsania.common.model.result.ApiResult;
import cn.calsania.common.network.exception.ApiException;
import cn.calsania.common.network.exception.CustomException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public class ResponseTransformer {

    public static <T extends ApiResult> ObservableTransformer<ApiResponse<T>, T> handleResult() {
        return new ObservableTransformer<ApiResponse<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<ApiResponse<T>> upstream) {
                // onErrorResumeNext sits before flatMap, so it converts only errors from upstream.
                // ApiExceptions raised inside flatMap reach the subscriber unchanged.
                return upstream
                        .onErrorResumeNext(new ErrorResumeFunction())
                        .flatMap(new ResponseFunction());
            }
        };
    }

    private static class ResponseFunction<T extends ApiResult> implements Function<ApiResponse<T>, ObservableSource<T>> {
        @Override
        public ObservableSource<T> apply(ApiResponse<T> tApiResponse) throws Exception {
            // On success the payload's login state drives TokenManager. Logged on and needing a
            // refresh stores the refresh token. Logged on otherwise leaves the token alone. Not
            // logged on clears it.
            if (ApiResponse.isSuccess(tApiResponse)) {
                T t = tApiResponse.getData();
                if (ApiResult.isLogon(t)) {
                    if (ApiResult.needRefreshToken(t)) {
                        TokenManager.setToken(t.getRefreshToken());
                    }
                } else {
                    TokenManager.clearToken();
                }
                return Observable.just(tApiResponse.getData());
            } else {
                int errorCode = tApiResponse.getErrorcode();
                String errorMsg = tApiResponse.getMessage();
                return Observable.error(new ApiException(errorCode, errorMsg));
            }
        }
    }

    private static class ErrorResumeFunction<T extends ApiResult> implements Function<Throwable, ObservableSource<? extends ApiResponse<T>>> {
        @Override
        public ObservableSource<? extends ApiResponse<T>> apply(Throwable throwable) throws Exception {
            return Observable.error(CustomException.handleException(throwable));
        }
    }
}
