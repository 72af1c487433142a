package com.ixdelin.mobile.module.common.utils.foreground;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixdelin.mobile.module.common.services.ExoPlayerService;

/**
 * Whether the app is in front (the number of started screens, kept by BaseActivity), the video
 * player on screen that is released when the app leaves the front, and the binding to the audio
 * {@link ExoPlayerService}.
 */
public class AppForegroundManager {

    /** A player that frees its resources on release. */
    public interface Releasable {
        void release();
    }

    private static final AppForegroundManager instance = new AppForegroundManager();

    private int startedCount;
    private Releasable player;
    private ExoPlayerService service;
    private boolean binding;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((ExoPlayerService.LocalBinder) binder).getService();
            binding = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            binding = false;
        }
    };

    private AppForegroundManager() {
    }

    public static AppForegroundManager getInstance() {
        return instance;
    }

    public void onActivityStarted() {
        startedCount++;
    }

    public void onActivityStopped() {
        if (startedCount > 0) startedCount--;
    }

    public int getStartedCount() {
        return startedCount;
    }

    public Releasable getPlayer() {
        return player;
    }

    public void setPlayer(Releasable player) {
        this.player = player;
    }

    public ExoPlayerService getService() {
        return service;
    }

    public void setService(ExoPlayerService service) {
        this.service = service;
    }

    /**
     * True when the audio service is bound; otherwise starts binding it (the service then comes
     * a moment later) and answers false.
     */
    public boolean attach(Context context) {
        if (service != null) return true;
        if (!binding) {
            Context app = context.getApplicationContext();
            Intent intent = new Intent(app, ExoPlayerService.class);
            binding = app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        return false;
    }
}
