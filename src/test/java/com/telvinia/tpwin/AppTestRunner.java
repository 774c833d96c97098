package com.telvinia.tpwin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the app's host. android.Manifest$permission is loaded as the platform jar has it, so that its
 * public fields are the platform's permission names alone, as on a device (PermissionsManager reads
 * them all by reflection; instrumentation would add a public instance field). org.apache.http comes
 * from the app's httpclient, not from the older copy inside android-all.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("android.Manifest$permission")
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
