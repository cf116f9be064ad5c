/*
 * Runs tests in Robolectric sandboxes but keeps the GarnovoNative class out of the instrumenting
 * class loader, so each sandbox's configuration is the default one with that single exclusion.
 */
package com.garnovo.idso1080;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that leaves GarnovoNative to the surefire class loader: a JNI library binds to one
 * class loader, so every Robolectric sandbox shares that one class (it uses no android.* class).
 */
public class GarnovoTestRunner extends RobolectricTestRunner {
    public GarnovoTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Starts from the configuration that the base runner makes for the method, so all of its other
     * settings stay, and adds only the one class that the sandbox must not load itself.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("com.garnovo.idso1080api.GarnovoNative")
                .build();
    }
}
