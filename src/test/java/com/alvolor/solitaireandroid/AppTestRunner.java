package com.alvolor.solitaireandroid;

import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Handler;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Robolectric as the app's host, as Android starts it: the manifest's content providers
 * (FirebaseInitProvider, androidx.startup's InitializationProvider) are installed before
 * Application.onCreate. Plain RobolectricTestRunner leaves them out. Like a device, it has an ANDROID_ID
 * (Settings.Secure), which Robolectric leaves unset. A network callback registered while the network is up hears
 * onAvailable at once, as on Android (NetworkUp). Like a phone's display, frames come as time passes: Robolectric's
 * default Choreographer moves the clock on and draws the next frame at once, so an animation ran to its end (and
 * one restarted from its end listener ran forever) inside a single looper run.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        Class<?>[] shadows = super.getExtraShadows(method);
        shadows = Arrays.copyOf(shadows, shadows.length + 1);
        shadows[shadows.length - 1] = NetworkUp.class;
        return shadows;
    }

    @Override
    protected AndroidSandbox getSandbox(FrameworkMethod method) {
        AndroidSandbox sandbox = super.getSandbox(method);
        Object environment = sandbox.getTestEnvironment();
        try {
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("this Robolectric cannot install the manifest's content providers", e);
        }
        return sandbox;
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        Class<?> secure = loader.loadClass("android.provider.Settings$Secure");
        secure.getMethod("putString", loader.loadClass("android.content.ContentResolver"), String.class, String.class)
                .invoke(null, null, "android_id", "a1b2c3d4e5f60718");
        loader.loadClass("org.robolectric.shadows.ShadowChoreographer").getMethod("setPaused", boolean.class).invoke(null, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Implements(ConnectivityManager.class)
    public static class NetworkUp extends ShadowConnectivityManager {
        @Implementation
        @Override
        protected void registerNetworkCallback(NetworkRequest request, ConnectivityManager.NetworkCallback callback, Handler handler) {
            super.registerNetworkCallback(request, callback, handler);
            if (getActiveNetworkInfo() != null && getActiveNetworkInfo().isConnected()) callback.onAvailable(getActiveNetwork());
        }
    }
}
