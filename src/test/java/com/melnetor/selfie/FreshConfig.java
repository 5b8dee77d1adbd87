/*
 * Nulls the cached static instances of three settings singletons by reflection, then builds a new
 * AppConfig and points it at the current test Application.
 */
package com.melnetor.selfie;

import com.cydelor.common.push.config.PushConfig;
import com.melnetor.util.CommonConfig;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test helper: each Robolectric test runs in a new Application but keeps the JVM's statics, so
 * the settings singletons (AppConfig, CommonConfig, PushConfig) would still read the preferences of an
 * earlier test's Application. This starts them afresh on the current Application, as a new
 * process does.
 */
public final class FreshConfig {

    private FreshConfig() {
    }

    public static AppConfig reset() {
        // The field names must match the singletons' own static fields. If one is renamed,
        // getDeclaredField throws and every test that calls reset fails with
        // IllegalStateException.
        clear(AppConfig.class, "mAppConfig");
        clear(CommonConfig.class, "sInstance");
        clear(PushConfig.class, "pushConfig");
        AppConfig config = AppConfig.getInstance();
        // appContext is set on the new instance so that it reads this test's Application and its
        // preferences.
        config.appContext = RuntimeEnvironment.getApplication();
        return config;
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field instance = type.getDeclaredField(field);
            instance.setAccessible(true);
            // The target is null because the fields are static.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
