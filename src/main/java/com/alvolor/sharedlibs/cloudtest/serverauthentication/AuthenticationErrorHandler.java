package com.alvolor.sharedlibs.cloudtest.serverauthentication;

import com.alvolor.sharedlibs.cloudtest.CloudSaveManager;
import com.alvolor.sharedlibs.cloudtest.Interface.ErrorHandler;
import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.utils.Log;

/**
 * Resolves server errors that a new login fixes: an expired or invalid auth token. The local
 * player logs in again with its authentication type (UDID unless GOOGLE); on success the cloud
 * save manager is given the fresh token and the handler is told true (retry). Any other error, or
 * a failed login, gives false.
 */
public class AuthenticationErrorHandler {

    private static AuthenticationErrorHandler instance = null;

    private CloudSaveManager cloudSaveManager;
    private ServerAuthenticationManager serverAuthenticationManager;

    public static synchronized AuthenticationErrorHandler getInstance() {
        if (instance == null) {
            instance = new AuthenticationErrorHandler();
        }
        return instance;
    }

    public void setCloudSaveManager(CloudSaveManager cloudSaveManager) {
        this.cloudSaveManager = cloudSaveManager;
    }

    public void setServerAuthenticationManager(ServerAuthenticationManager serverAuthenticationManager) {
        this.serverAuthenticationManager = serverAuthenticationManager;
    }

    public void handleError(KaServerError error, final ErrorHandler handler) {
        if (error == null || serverAuthenticationManager == null || !isTokenError(error.getErrorCode())) {
            handler.onResolveError(false);
            return;
        }

        Log.d("AuthErrorHandler", "login again after error " + error.getErrorCode());

        ServerAuthenticationManager.CompletionHandler afterLogin = new ServerAuthenticationManager.CompletionHandler() {
            @Override
            public void onCompletion(KaServerError loginError) {
                if (loginError == null) {
                    KaPlatformUser localPlayer = KaPlatformUser.getLocalPlayer();
                    KaPlatformUser linkedPlayer = cloudSaveManager != null ? cloudSaveManager.getLinkedPlayer() : null;
                    if (linkedPlayer != null && linkedPlayer.kaUserId != null && linkedPlayer.kaUserId.equals(localPlayer.kaUserId)) {
                        cloudSaveManager.linkPlayer(localPlayer);
                    }
                }
                handler.onResolveError(loginError == null);
            }
        };

        if (ServerAuthenticationManager.AuthenticationType.GOOGLE.name().equals(KaPlatformUser.getLocalPlayer().getAuthenticationType())) {
            serverAuthenticationManager.loginGoogle(afterLogin);
        } else {
            serverAuthenticationManager.loginUdid(afterLogin);
        }
    }

    private static boolean isTokenError(int code) {
        return code == KaServerError.KAUserIdExpiredAuthToken
            || code == KaServerError.KAAuthTokenExpired
            || code == KaServerError.KAInvalidAuthToken;
    }
}
