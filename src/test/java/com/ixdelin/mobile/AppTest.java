package com.ixdelin.mobile;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * Base of the app's tests: the backend stand-in runs before the Application is built. Each test
 * gets a new Application in the same JVM, where a device would start a new process; what a
 * process sets once (Glide's view tag id) is cleared after each test.
 */
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @After
    public void newProcess() throws Exception {
        java.lang.reflect.Field tagId = com.bumptech.glide.request.target.ViewTarget.class.getDeclaredField("tagId");
        tagId.setAccessible(true);
        tagId.set(null, null);
        // CommonRequests keeps the service of the Application that built it (its client reads
        // that Application's user for the session header and 401 handling).
        java.lang.reflect.Field requests = com.ixdelin.mobile.module.common.api.CommonRequests.class.getDeclaredField("instance");
        requests.setAccessible(true);
        requests.set(null, null);
        Backend.reset();
    }
}
