package com.brarador.buddhas;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for the app's tests: org.apache.http comes from the httpclient jars, not from android-all,
 * and App.DOMAIN_PUBLIC (system property buddhas.domain) points at the backend stand-in on this machine.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static {
        // A preset -Dbuddhas.domain is kept. Otherwise a free port is taken by binding port 0,
        // then released so Backend can start its server on it. Being a static initializer, this
        // runs before any test.
        if (System.getProperty("buddhas.domain") == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                System.setProperty("buddhas.domain", "http://127.0.0.1:" + s.getLocalPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Packages that are not acquired load through the normal class loader without
        // instrumentation. org.apache.http then comes from the httpclient jars, and the okhttp,
        // okio and kotlin classes are shared with MockWebServer in the test.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("okhttp3.")
                .doNotAcquirePackage("okio.")
                .doNotAcquirePackage("kotlin.")
                .build();
    }
}
