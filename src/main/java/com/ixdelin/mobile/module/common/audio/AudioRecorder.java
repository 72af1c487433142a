/*
 * Records microphone audio into a new file under a fixed directory through one shared
 * MediaRecorder. The expected order is prepare, then startRecording, then either stopAndSave to
 * keep the file or cancelRecording to delete it. The recording flag gates stop, cancel and volume
 * reads, so those do nothing unless a start succeeded. A StateListener hears the prepared, started
 * and stopped steps, and getVolumeLevel turns the peak amplitude into a small level for the dialog
 * icon.
 */
package com.ixdelin.mobile.module.common.audio;

import android.media.MediaRecorder;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.io.File;
import java.util.UUID;

public class AudioRecorder {

    private MediaRecorder mediaRecorder;
    /**
     * Set only by the first getInstance call; later calls ignore their directory argument.
     */
    private String directory;
    /**
     * Path of the latest prepared file. stopAndSave keeps it for the caller, and cancelRecording
     * clears it.
     */
    private String filePath;
    private boolean recording;
    public StateListener listener;

    public interface StateListener {
        void onRecordPrepared();
        void onRecordStarted();
        void onRecordStopped();
    }

    private static AudioRecorder instance;

    private AudioRecorder(String directory) {
        this.directory = directory;
    }

    public static AudioRecorder getInstance(String directory) {
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder(directory);
                }
            }
        }
        return instance;
    }

    public void prepare() {
        try {
            // The listener hears about prepare before the recorder is set up, so it is told even
            // when setup then fails.
            if (listener != null) {
                listener.onRecordPrepared();
            }

            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // A random UUID name without an extension gives each take its own file.
            String fileName = UUID.randomUUID().toString();
            File file = new File(dir, fileName);
            filePath = file.getAbsolutePath();

            mediaRecorder = new MediaRecorder();
            // The output file, source, format, bit rate and encoder are all set before prepare.
            // MediaRecorder needs the source before the format and the format before the encoder.
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncodingBitRate(8000);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            mediaRecorder.prepare();

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.log("mediaRecorder init exception");
            // On failure the recorder is released and cleared, so startRecording returns without
            // starting and recording stays false.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    public void startRecording() {
        if (mediaRecorder == null) {
            return;
        }
        mediaRecorder.start();
        recording = true;
        if (listener != null) {
            listener.onRecordStarted();
        }
    }

    public void stopAndSave() {
        if (recording) {
            // The recorded file stays on disk, and filePath still points at it for getFilePath.
            mediaRecorder.stop();
            mediaRecorder.release();
            recording = false;
            mediaRecorder = null;
            if (listener != null) {
                listener.onRecordStopped();
            }
        }
    }

    public void cancelRecording() {
        if (recording) {
            mediaRecorder.stop();
            mediaRecorder.release();
            recording = false;

            // Deletes the take and clears filePath, so getFilePath returns null afterwards.
            if (filePath != null) {
                File file = new File(filePath);
                file.delete();
                filePath = null;
            }
        }
    }

    public int getVolumeLevel(int level) {
        int result = 1;
        if (recording) {
            try {
                // Scales the peak amplitude, at most 32767, into levels 1 to level. With level 8
                // and amplitude 8192, 8*8192/32768 gives 2, plus 1 gives 3; silence gives 1.
                result =  level * mediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (Exception e) {
                // fall back to the lowest level
            }
        }
        return result;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setStateListener(StateListener listener) {
        this.listener = listener;
    }

    public String getFilePath() {
        return filePath;
    }
}
