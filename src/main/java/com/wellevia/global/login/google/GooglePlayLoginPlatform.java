/*
 * Signs a user in with the games variant of Google Sign-In, then looks up the current Play Games
 * player for that account and builds a UserInfo2 from both. start runs isConfigured, which checks
 * that the web client id resource can be read. It then runs buildRequest, which caches a client
 * requesting profile, id, email and an ID token, and launchLogin, which starts the sign-in
 * activity. handleResult works in two asynchronous stages: once the account arrives it asks
 * PlayersClient for the current player, and only that listener reports success. logout signs the
 * client out and only logs.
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
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.utils.LogUtil;
import com.wellevia.global.login.UserInfo2;
import com.wellevia.global.login.platform.BaseLoginPlatform;

public class GooglePlayLoginPlatform extends BaseLoginPlatform {
    /**
     * Built once in buildRequest; launchLogin and logout assume that start has already run.
     */
    private GoogleSignInClient signInClient;

    @Override
    protected boolean isConfigured() {
        try {
            // Only whether the lookup throws matters here; buildRequest reads the value again and
            // rejects an empty one.
            ResourceConfig.getString(context, "google_web_client_id");
            return true;
        } catch (Exception e) {
            LogUtil.logError("---GPLoginPlatform---google_web_client_id is not config");
        }
        return false;
    }

    @Override
    protected void buildRequest() {
        if (signInClient != null) {
            return;
        }
        String clientId = ResourceConfig.getString(context, "google_web_client_id");
        LogUtil.logInfo("---GPLoginPlatform---google_web_client_id: " + clientId);
        if (clientId.length() == 0) {
            throw new IllegalArgumentException("google login parameter is null or empty.");
        }
        // The games sign-in base is extended with profile, account id, ID token and email so that
        // handleResult can fill every UserInfo2 field.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestProfile()
                .requestId()
                .requestIdToken(clientId)
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(context, options);
    }

    @Override
    protected void launchLogin() {
        Intent signInIntent = signInClient.getSignInIntent();
        ((Activity) context).startActivityForResult(signInIntent, 10002);
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // This request code differs from those of the other Google platforms (10001 and 10011), so
        // each activity result is handled by at most one of them.
        if (requestCode == 10002) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Throws ApiException when sign-in failed or was cancelled; the outer catch tells
                // the two apart.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    // The player lookup needs the signed-in account, so it starts only when the
                    // account is present.
                    PlayersClient playersClient = Games.getPlayersClient(context, account);
                    // The listener runs later, when the lookup completes; handleResult returns
                    // before any outcome is reported.
                    playersClient.getCurrentPlayer()
                            .addOnCompleteListener(new OnCompleteListener<Player>() {
                                @Override
                                public void onComplete(Task<Player> task) {
                                    try {
                                        // A failed player lookup throws ApiException here and is
                                        // reported as a failure, never as a cancel.
                                        Player player = task.getResult(ApiException.class);

                                        if (player != null) {
                                            String gpPlayerId = player.getPlayerId();
                                            String gpToken = account.getIdToken();
                                            String gpName = account.getDisplayName();
                                            String gpEmail = account.getEmail();
                                            String gpAvatar = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
                                            String googleId = account.getId();
                                            // The log shows only whether the ID token is present,
                                            // not its value.
                                            LogUtil.logInfo("---GPLoginPlatform---Google Play User Info: "
                                                    + "\ngpPlayerId: " + gpPlayerId
                                                    + "\ngpToken: " + (gpToken == null ? "null" : "<hidden>")
                                                    + "\ngpName: " + gpName
                                                    + "\ngpEmail: " + gpEmail
                                                    + "\ngpAvatar: " + gpAvatar
                                                    + "\ngoogleId: " + googleId
                                            );
                                            // Fields in order: player id as the user id, ID token,
                                            // display name, email, avatar (an empty string when
                                            // there is no photo), and the Google account id.
                                            UserInfo2 userInfo = UserInfo2.create(gpPlayerId, gpToken, gpName, gpEmail, gpAvatar, googleId);
                                            callback.onLoginSuccess(userInfo);
                                        } else {
                                            LogUtil.logError("---GPLoginPlatform---player = null");
                                            callback.onLoginFail(new RuntimeException("Player is null"));
                                        }
                                    } catch (ApiException apiException) {
                                        LogUtil.logException("---GPLoginPlatform---", apiException);
                                        callback.onLoginFail(apiException);
                                    }
                                }
                            });
                } else {
                    LogUtil.logError("---GPLoginPlatform---account = null");
                    callback.onLoginFail(new RuntimeException("GoogleSignInAccount is null"));
                }
            } catch (ApiException e) {
                LogUtil.logError("---GPLoginPlatform---GP login fail/cancel, status code : " + e.getStatusCode() + " message : " + e.getMessage());
                LogUtil.logException("---GPLoginPlatform---", e);
                // Only the cancelled sign-in status maps to onLoginCancel; every other status is a
                // failure.
                if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    callback.onLoginCancel();
                } else {
                    callback.onLoginFail(e);
                }
            } catch (Exception exception) {
                LogUtil.logError("---GPLoginPlatform---GP login fail/cancel, status code : " + " message : " + exception.getMessage());
                LogUtil.logException("---GPLoginPlatform---", exception);
                callback.onLoginFail(exception);
            }
        }
    }

    @Override
    public void logout() {
        // signOut completes asynchronously; the listener is tied to the activity and logs whatever
        // the task's outcome.
        signInClient.signOut().addOnCompleteListener((Activity) context,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        LogUtil.logInfo("---GPLoginPlatform---Google Logout Success.");
                    }
                });
    }
}
