/*
 * Signs a user in with Google Sign-In from Play services and turns the signed-in account into a
 * UserInfo2. start runs isConfigured, which only checks that the web client id resource can be
 * read. It then runs buildRequest, which creates and caches a client that asks for email and an ID
 * token, and launchLogin, which starts the sign-in activity. handleResult passes the activity
 * result to handleSignInResult, which reports success, cancel or failure through callback. logout
 * signs the client out and only logs when it finishes.
 */
package com.wellevia.global.login.google;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.login.UserInfo2;
import com.wellevia.global.login.platform.BaseLoginPlatform;

public class GoogleLoginPlatform extends BaseLoginPlatform {
    /**
     * Created once by buildRequest; launchLogin and logout use it, so both need a completed start
     * first.
     */
    private GoogleSignInClient signInClient;

    @Override
    protected boolean isConfigured() {
        try {
            // Only whether the lookup throws matters here; buildRequest reads the value again.
            ResourceConfig.getString(context, "google_web_client_id");
            return true;
        } catch (Exception e) {
            LogUtil.logError("GoogleLoginPlatform---google_web_client_id is not config");
        }
        return false;
    }

    @Override
    protected void buildRequest() {
        if (signInClient != null) {
            return;
        }
        String clientId = ResourceConfig.getString(context, "google_web_client_id");
        LogUtil.logInfo("GoogleLoginPlatform---google_web_client_id: " + clientId);
        // An empty id still passes isConfigured, so it is rejected here.
        if (clientId.length() == 0) {
            throw new IllegalArgumentException("google login parameter is null or empty.");
        }
        // requestIdToken with the web client id makes the account carry an ID token for that
        // client, and that token becomes the token in UserInfo2.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(clientId)
                .build();
        signInClient = GoogleSignIn.getClient(context, gso);
    }

    @Override
    protected void launchLogin() {
        Intent signInIntent = signInClient.getSignInIntent();
        ((Activity) context).startActivityForResult(signInIntent, 10001);
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the request code that launchLogin used; results with other codes are left
        // alone.
        if (requestCode == 10001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void logout() {
        signInClient.signOut().addOnCompleteListener((Activity) context,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        LogUtil.logInfo("GoogleLoginPlatform---Google Logout Success.");
                    }
                });
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in did not succeed, and the first catch
            // turns that into a cancel or a failure.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                String googleId = account.getId();
                String googleToken = account.getIdToken();
                String googleName = account.getDisplayName();
                String googleEmail = account.getEmail();
                // A missing photo becomes an empty string rather than null.
                String googleAvatar = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
                // The log shows only whether the ID token is present, not its value.
                LogUtil.logInfo("GoogleLoginPlatform---Google User Info: "
                        + "\ngoogleId: " + googleId
                        + "\ngoogleToken: " + (googleToken == null ? "null" : "<hidden>")
                        + "\ngoogleName: " + googleName
                        + "\ngoogleEmail: " + googleEmail
                        + "\ngoogleAvatar: " + googleAvatar
                );
                // The last UserInfo2 field stays empty here; the Play Games platform fills it with
                // the Google account id.
                UserInfo2 userInfo = UserInfo2.create(googleId, googleToken, googleName, googleEmail, googleAvatar, "");
                callback.onLoginSuccess(userInfo);
            } else {
                LogUtil.logError("GoogleLoginPlatform---handleSignInResult:error " + " GoogleSignInAccount is null");
                callback.onLoginFail(new RuntimeException("GoogleSignInAccount is null"));
            }
        } catch (ApiException e) {
            LogUtil.logException("GoogleLoginPlatform---", e);
            // Only the cancelled status counts as a cancel; every other status code is a failure.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                callback.onLoginCancel();
            } else {
                callback.onLoginFail(e);
            }
        } catch (Exception exception) {
            LogUtil.logException("GoogleLoginPlatform---", exception);
            callback.onLoginFail(exception);
        }
    }
}
