/*
 * Signs a user in to Google with the AppAuth library, using the authorization code flow in a
 * browser, and reads the user from the returned ID token. BaseLoginPlatform.start calls
 * isConfigured, which loads the client id and redirect path and resets authState, then
 * buildRequest, which builds and caches the authorization request, then launchLogin, which starts
 * the authorization activity. The activity result goes to handleResult, which exchanges the code
 * for tokens, stores them in authState and reports through callback. logout revokes the stored
 * access token over HTTP through the base class's async request helper.
 */
package com.wellevia.global.login.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.auth0.android.jwt.JWT;
import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.login.UserInfo2;
import com.wellevia.global.login.platform.BaseLoginPlatform;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.nio.charset.StandardCharsets;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenResponse;

import okhttp3.FormBody;
import okhttp3.Request;

public class AppAuthGooglePlatform extends BaseLoginPlatform {

    private String clientId;

    private String redirectPath;

    /**
     * Built once by buildRequest and reused by later logins; launchLogin needs it to be set.
     */
    AuthorizationRequest authRequest;
    /**
     * Holds the authorization and token responses; handleResult reads the ID token from it and
     * logout reads the access token.
     */
    private AuthState authState;

    @Override
    protected boolean isConfigured() {
        try {
            clientId = ResourceConfig.getString(context, "google_android_client_id");
            redirectPath = ResourceConfig.getString(context, "google_redirect_url");
            // Every start resets authState from an empty JSON object, which drops tokens kept from
            // an earlier login on this instance.
            authState = AuthState.jsonDeserialize("{}");
            return true;
        } catch (Exception e) {
            LogUtil.logError("AuthGoogleLoginPlatform---" + e.getMessage());
        }
        return false;
    }

    @Override
    protected void buildRequest() {
        // The request depends only on configuration, so later starts reuse the first one.
        if (authRequest != null) {
            return;
        }
        if (clientId.length() == 0) {
            throw new IllegalArgumentException("google login parameter is null or empty.");
        }

        AuthorizationServiceConfiguration serviceConfiguration = new AuthorizationServiceConfiguration(
                Uri.parse(ResourceConfig.getString(context, "google_auth_endpoint")), /* authorization endpoint */
                Uri.parse(ResourceConfig.getString(context, "google_token_endpoint")) /* token endpoint */
        );
        StringBuilder redirectBuilder = new StringBuilder();
        // Custom-scheme redirect built from the package name: with package com.example.app and
        // path oauth2redirect, the URI is com.example.app:/oauth2redirect.
        redirectBuilder.append(context.getPackageName()).append(":/").append(redirectPath);

        String redirectUri = redirectBuilder.toString();

        LogUtil.logInfo("AuthGoogleLoginPlatform---google_web_client_id: " + clientId + " redirectUri: " + redirectUri);

        // CODE selects the authorization code flow; handleResult later trades the code for tokens.
        AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(
                serviceConfiguration,
                clientId,
                ResponseTypeValues.CODE,
                Uri.parse(redirectUri));
        // openid makes the token response carry an ID token, and email and profile add the claims
        // that handleResult reads.
        authRequestBuilder.setScopes("email", "openid", "profile");
        authRequest = authRequestBuilder.build();
    }

    @Override
    protected void launchLogin() {
        AuthorizationService authorizationService = new AuthorizationService(context);
        // Only the intent is needed, so the service is disposed right after the activity starts;
        // the outcome returns as an activity result with this request code.
        Intent intent = authorizationService.getAuthorizationRequestIntent(authRequest);
        ((Activity) context).startActivityForResult(intent, 10011);
        authorizationService.dispose();
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10011) {
            AuthorizationResponse resp = AuthorizationResponse.fromIntent(data);
            AuthorizationException ex = AuthorizationException.fromIntent(data);

            // An error with no response ends the flow: the user-cancelled code maps to
            // onLoginCancel, and any other code to onLoginFail.
            if (null != ex && null == resp) {
                if (ex.code == AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.code) {
                    callback.onLoginCancel();
                } else {
                    callback.onLoginFail(ex);
                }
            } else {
                authState.update(resp, ex);
                final AuthorizationService authService = new AuthorizationService(context);
                // The token exchange runs asynchronously and gets its own service instance, which
                // the callback disposes when the exchange completes.
                authService.performTokenRequest(
                        resp.createTokenExchangeRequest(),
                        new AuthorizationService.TokenResponseCallback() {
                            @Override
                            public void onTokenRequestCompleted(TokenResponse resp, AuthorizationException ex) {
                                // Stores the tokens or the error before ex is checked, so
                                // authState reflects the latest attempt either way.
                                authState.update(resp, ex);
                                authService.dispose();
                                if (ex != null) {
                                    callback.onLoginFail(ex);
                                    return;
                                }

                                // The ID token is a JWT whose subject, name, email and picture
                                // claims fill UserInfo2; the last field is an empty string.
                                String idToken = authState.getIdToken();
                                JWT jwt = new JWT(idToken);
                                UserInfo2 userInfo = UserInfo2.create(jwt.getSubject(), idToken, jwt.getClaim("name").asString(), jwt.getClaim("email").asString(), jwt.getClaim("picture").asString(), "");
                                callback.onLoginSuccess(userInfo);
                            }
                        });
            }
        }
    }

    @Override
    public void logout() {
        // An access token exists only after a successful exchange; without one there is nothing to
        // revoke, and logout just logs.
        String token = authState.getAccessToken();
        if (TextUtils.isEmpty(token)) {
            LogUtil.logInfo("AuthGoogleLoginPlatform---appAuthState is null");
            return;
        }
        // requestAsync runs the call on an IO thread and delivers the body or the error on the
        // main thread; both are only logged.
        requestAsync(buildRevokeRequest(token), new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String response) {
                logRevokeResult(response);
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.logError("AuthGoogleLoginPlatform---logout error msg : " + e.getMessage());
            }

            @Override
            public void onComplete() {
            }

            public void logRevokeResult(String result) {
                LogUtil.logInfo("AuthGoogleLoginPlatform---logout onNext : " + result);
            }
        });
    }

    /**
     * Revocation is a UTF-8 form POST with a single token field, sent to the configured revoke
     * endpoint.
     */
    private Request buildRevokeRequest(String token) {
        FormBody formBody = new FormBody.Builder(StandardCharsets.UTF_8).add("token", token).build();
        return new Request.Builder().url(ResourceConfig.getString(context, "google_revoke_endpoint")).post(formBody).build();
    }
}
