/*
 * Builds GET requests through xUtils. send adds the session uid and token from Resource and then
 * each caller parameter as query parameters. It routes the string answer to the success listener,
 * or a readable reason to the error listener. sendInviteRequest targets the fixed invite address,
 * while sendRequest appends a method name to the common address that a resolved invite stores.
 * sendRequest therefore only reaches the server after BaseActivity.requestInvite has succeeded.
 */
package com.galravio.api;

import android.content.Context;

import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * HTTP requests to the tracking server, each with the logged-in account's uid and token; answers
 * come back on the main thread.
 */
public class TrackingRequest {

    public interface SuccessResponseListener {
        void onResponse(String result);
    }

    public interface ErrorResponseListener {
        void onErrorResponse(String reason);
    }

    public static void sendInviteRequest(Context context, Map<String, String> params, SuccessResponseListener success, ErrorResponseListener error) {
        send(TrackingApiConfig.TRACKING_INVITE_URL, params, success, error);
    }

    /**
     * The method name is appended with nothing in between, so the stored common address must
     * already end where a method can follow.
     */
    public static void sendRequest(Context context, String method, Map<String, String> params, SuccessResponseListener success, ErrorResponseListener error) {
        send(TrackingApiConfig.TRACKING_COMMON_URL + method, params, success, error);
    }

    public static void send(String url, Map<String, String> params, final SuccessResponseListener success, final ErrorResponseListener error) {
        RequestParams request = new RequestParams(url);
        // Session values are read at each call, so a request carries whatever session is current
        // when it is sent, not when the caller was created.
        request.addQueryStringParameter("uid", Resource.EVUid);
        request.addQueryStringParameter("token", Resource.EVToken);
        // A null params map fails here, before any request goes out.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            request.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        x.http().get(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                success.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure of the answer's own handling is not the network's: it is raised as any
                // other fault on the main thread.
                if (isOnCallback) throw new RuntimeException(ex);
                // The reason is a fixed prefix plus the exception's message; a null message yields
                // the text null after the prefix.
                error.onErrorResponse("网络请求失败:" + ex.getMessage());
            }

            // A cancelled request reaches neither listener, so a caller waiting on one of them
            // gets no answer.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
