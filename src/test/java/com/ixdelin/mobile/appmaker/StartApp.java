package com.ixdelin.mobile.appmaker;

import android.app.Activity;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.LaunchActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as a person would see it (the README's start command): the backend stand-in
 * comes up, the Application is built, LaunchActivity starts; the agreement is accepted and each
 * following screen is started in turn. Prints every screen it passes and saves a PNG of the last
 * one to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        System.out.println(Screens.describe(screen));
        Screens.dialog().findViewById(R.id.btn_agree).performClick();
        Activity last = screen;
        for (int i = 0; i < 5 && screen != null; i++) {
            Screens.settle(3000);
            last = screen;
            screen = Screens.next(screen);
            if (screen == null && last.findViewById(R.id.jump) != null) {
                last.findViewById(R.id.jump).performClick();
                screen = Screens.next(last);
            }
            if (screen != null) {
                Screens.settle(3000);
                System.out.println(Screens.describe(screen));
                last = screen;
            }
        }
        Screens.png(last, "target/start.png");
        System.out.println("saved target/start.png of " + last.getClass().getSimpleName());
    }
}
