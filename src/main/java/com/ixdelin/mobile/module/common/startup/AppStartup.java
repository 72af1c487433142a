package com.ixdelin.mobile.module.common.startup;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.models.db.DaoManagerHelper;

/**
 * The last start-up step of the application: opens the local chapter records of the knowledge
 * (paid content) module, which DaoManagerHelper needs before any other call.
 */
public class AppStartup {

    private AppStartup() {
    }

    public static void init(CommonApplication application) {
        DaoManagerHelper.getManager().init();
    }
}
