package com.ixdelin.mobile;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * Base of the app's tests: the backend stand-in runs before the Application is built. Each test
 * gets a new Application in the same JVM, where a device would start a new process; what a
 * process sets once (Glide's view tag id, the app's singletons) is cleared after each test.
 */
public abstract class AppTest {

    private static final String[] SINGLETONS = {
            "com.ixdelin.mobile.appmaker.api.AccountService",
            "com.ixdelin.mobile.appmaker.api.CustomUrlService",
            "com.ixdelin.mobile.module.account.api.AccountApiClient",
            "com.ixdelin.mobile.module.account.api.SocialLoginApi",
            "com.ixdelin.mobile.module.business.api.BusinessApi",
            "com.ixdelin.mobile.module.business.api.ExpressManager",
            "com.ixdelin.mobile.module.business.manager.CartManager",
            "com.ixdelin.mobile.module.business.utils.CartManager2",
            "com.ixdelin.mobile.module.cms.api.CmsService",
            "com.ixdelin.mobile.module.common.CommonApplication",
            "com.ixdelin.mobile.module.common.api.CommonRequests",
            "com.ixdelin.mobile.module.common.audio.AudioDialogManager",
            "com.ixdelin.mobile.module.common.audio.AudioPlayer",
            "com.ixdelin.mobile.module.common.audio.AudioRecorder",
            "com.ixdelin.mobile.module.common.update.ApkDownloader",
            "com.ixdelin.mobile.module.common.update.AppUpdater",
            "com.ixdelin.mobile.module.common.utils.AddressDbHelper",
            "com.ixdelin.mobile.module.common.utils.AliAuthLoginHelper",
            "com.ixdelin.mobile.module.common.utils.StatusBarHelper",
            "com.ixdelin.mobile.module.common.utils.UserManager",
            "com.ixdelin.mobile.module.common.widget.HtmlFormatter",
            "com.ixdelin.mobile.module.feed.api.FeedService",
            "com.ixdelin.mobile.module.forum.api.ForumApiClient",
            "com.ixdelin.mobile.module.im.api.ImRequester",
            "com.ixdelin.mobile.module.live.api.LiveApi",
            "com.ixdelin.mobile.module.live.util.LiveHelper",
            "com.ixdelin.mobile.module.reverse.api.ReserveApi2",
            "com.ixdelin.mobile.module.support.api.SupportApiClient",
            "com.maxleap.im.MLParrot"
    };

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @After
    public void newProcess() throws Exception {
        java.lang.reflect.Field tagId = com.bumptech.glide.request.target.ViewTarget.class.getDeclaredField("tagId");
        tagId.setAccessible(true);
        tagId.set(null, null);
        // The app's singletons keep what the Application that built them gave them (services
        // whose client reads that Application's user); a new process starts without them.
        for (String name : SINGLETONS) {
            try {
                java.lang.reflect.Field instance = Class.forName(name).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ClassNotFoundException | NoSuchFieldException notInTheBuild) {
                // not compiled yet
            }
        }
        // EventBus is process-wide: a new process has neither the sticky events a test posted nor
        // its screens as subscribers (Robolectric never stops them).
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Backend.reset();
    }
}
