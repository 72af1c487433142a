package com.ixdelin.mobile.module.common.utils.knowledge;

import android.content.Context;

import com.ixdelin.mobile.module.common.services.ExoPlayerService;
import com.ixdelin.mobile.module.common.utils.foreground.AppForegroundManager;

import java.util.Formatter;
import java.util.Locale;

/**
 * State and controls of the knowledge audio playback shared by the screens: which product and
 * chapter play, whether playback is paused, whether the chapter was bought, whether the chapter
 * screen is in front and whether the user closed the float window. Play, pause and seek go to the
 * bound {@link ExoPlayerService}.
 */
public class AccountManager {

    private static final AccountManager instance = new AccountManager();

    private Context context;
    private String chapterId;
    private String productId;
    private boolean paused = true;
    private boolean haveBuy;
    private boolean foreground;
    private boolean floatWindowClosed;
    private final StringBuilder timeBuilder = new StringBuilder();
    private final Formatter timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return instance;
    }

    /** Keeps the application context and makes sure the player service is bound. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        AppForegroundManager.getInstance().attach(this.context);
    }

    private ExoPlayerService service() {
        return AppForegroundManager.getInstance().getService();
    }

    public void play() {
        ExoPlayerService service = service();
        if (service != null) service.resume();
    }

    public void pause() {
        ExoPlayerService service = service();
        if (service != null) service.pause();
    }

    public void seekTo(long positionMs) {
        ExoPlayerService service = service();
        if (service != null) service.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        ExoPlayerService service = service();
        return service == null ? 0 : service.getCurrentPosition();
    }

    /** The address of the audio in the player, null before any. */
    public String getUrl() {
        ExoPlayerService service = service();
        return service == null ? null : service.getUrl();
    }

    /** The app went to the background and may not play there: the audio pauses. */
    public void syncAccount() {
        pause();
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isHaveBuy() {
        return haveBuy;
    }

    public void setHaveBuy(boolean haveBuy) {
        this.haveBuy = haveBuy;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isFloatWindowClosed() {
        return floatWindowClosed;
    }

    public void setFloatWindowClosed(boolean closed) {
        this.floatWindowClosed = closed;
    }

    /** Buffer and formatter for time texts (Util.getStringForTime). */
    public StringBuilder getTimeBuilder() {
        return timeBuilder;
    }

    public Formatter getTimeFormatter() {
        return timeFormatter;
    }
}
