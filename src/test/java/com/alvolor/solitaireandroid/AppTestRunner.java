package com.alvolor.solitaireandroid;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;

/**
 * Robolectric as the app's host, as Android starts it: the manifest's content providers
 * (FirebaseInitProvider, androidx.startup's InitializationProvider) are installed before
 * Application.onCreate. Plain RobolectricTestRunner leaves them out.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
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
}
