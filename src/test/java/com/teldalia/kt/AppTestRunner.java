/*
 * Test runner that starts BackEnd once in this JVM and points TLS at its trust store. The backend
 * and gson packages are loaded outside Robolectric's sandboxes, so one server and its State are
 * shared by every test and by test code.
 */
package com.teldalia.kt;

import backend.BackEnd;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, the app's host here, with the back-end stand-in running in this JVM: the server
 * is loaded outside the sandboxes, so one instance serves every test, and the app's socket
 * trusts its certificate and checks the host name as Android does.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Runs for every test class this runner builds.
        startBackEnd();
    }

    public static synchronized void startBackEnd() {
        try {
            BackEnd.start();
        } catch (Exception e) {
            throw new IllegalStateException("back end does not start", e);
        }
        // The JVM-wide TLS settings are set after the server has started, so every socket, the
        // app's included, trusts the server's certificate.
        System.setProperty("javax.net.ssl.trustStore", BackEnd.trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", BackEnd.trustStorePassword());
        BackEnd.installHostnameVerifier();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Keeps backend and gson out of the sandbox class loader, so the State types and gson
        // objects used by tests and by the server are the same classes.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend")
                .doNotAcquirePackage("com.google.gson")
                .build();
    }
}
