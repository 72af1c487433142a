/*
 * Plays one audio URI at a time through a single MediaPlayer held by a shared instance. play
 * resets and reuses the player, wires the caller's listeners, then prepares synchronously and
 * starts. stop halts playback and fires the stored completion listener itself, so callers get the
 * same end callback whether playback finishes or is stopped. release frees the player, and the
 * next play builds a new one.
 */
package com.ixdelin.mobile.module.common.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

public class AudioPlayer {

    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnCompletionListener completionListener;

    private static AudioPlayer instance;

    private AudioPlayer() {}

    public static AudioPlayer getInstance() {
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null) {
                    instance = new AudioPlayer();
                }
            }
        }
        return instance;
    }

    public void play(Context context, Uri uri, MediaPlayer.OnErrorListener errorListener,
                     MediaPlayer.OnCompletionListener completionListener) {

        // Kept so that stop can report the end of playback to the listener given here.
        this.completionListener = completionListener;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // reset returns a used player to its idle state so that a new data source can be set.
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setDataSource(context, uri);

            // prepare blocks the calling thread until the source is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.log("mediaPlayer play exception");
            // Any failure during setup or start goes to the caller's error listener with a null
            // player and zero codes, so that listener must accept null.
            errorListener.onError(null, 0, 0);
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (completionListener != null) {
            // Called by hand because MediaPlayer.stop does not fire the completion callback.
            completionListener.onCompletion(mediaPlayer);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the reference makes the next play build a new player.
            mediaPlayer = null;
        }
    }
}
