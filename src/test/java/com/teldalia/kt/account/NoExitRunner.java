/*
 * Extends AppTestRunner's class-loader set-up for each test method. It adds
 * com.teldalia.kt.activity to the instrumented packages and System.exit to the intercepted
 * methods, and keeps the rest of the parent's configuration as it was built.
 */
package com.teldalia.kt.account;

import com.teldalia.kt.AppTestRunner;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;

/**
 * The host of AppTestRunner, in which the app's screens of com.teldalia.kt.activity cannot end
 * the test JVM: their calls of System.exit are intercepted and do nothing (Robolectric gives an
 * intercepted call without an interceptor the default result), so a test can follow "log out and
 * exit" to its end.
 */
public class NoExitRunner extends AppTestRunner {

    public NoExitRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The builder starts from the parent's configuration, so its packages and interceptions
        // stay. Calls of System.exit are rewritten only in classes that are instrumented, which is
        // why the activity package is added.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("com.teldalia.kt.activity")
                .addInterceptedMethod(new MethodRef("java.lang.System", "exit"))
                .build();
    }
}
