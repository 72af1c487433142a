/*
 * A push-to-talk button that records while held after a long press and saves, cancels or rejects
 * the take on release. The long click prepares and starts the shared AudioRecorder, shows the
 * shared dialog and starts a background loop. Every 200 ms that loop posts the volume level to a
 * handler and adds 0.2 s to the elapsed time. Touch moves switch between state 2 (recording) and
 * state 3 (release cancels) depending on whether the finger stays near the button. On release the
 * code picks stop, cancel or too-short from the state and the elapsed time.
 */
package com.ixdelin.mobile.module.common.audio;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

public class AudioRecorderButton extends Button {
    private Context context;
    /**
     * Whole seconds of the last finished take, stored on release and read through getRecorderTime.
     */
    private int recorderTime;
    /**
     * Elapsed recording time, counted in 0.2 s steps by the loop under the button's lock; five
     * steps make the one second a take needs to be kept.
     */
    private float recordSeconds;
    /**
     * True from the long click until release or cancel. It lets the loop count time and tells
     * ACTION_UP whether a long press happened.
     */
    private boolean recording;
    private Handler handler;
    /**
     * 1 is idle, 2 is recording and 3 means release will cancel; it changes only through setState.
     */
    private int state;
    private AudioRecorder recorder;
    private AudioDialogManager dialogManager;

    private Runnable voiceRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends by itself once the recorder stops, cancels or never started.
            while (recorder.isRecording()) {
                try {
                    int level = recorder.getVolumeLevel(8);
                    Message message = new Message();
                    // The handler matches this tag and runs on the thread that built the button,
                    // so only that thread touches the dialog.
                    message.what = 10;
                    message.arg1 = level;
                    handler.sendMessage(message);
                    // This sleep sets both the icon refresh rate and the time step added below.
                    Thread.sleep(200L);
                    synchronized (AudioRecorderButton.this) {
                        if (recording) {
                            recordSeconds += 0.2F;
                        }
                    }
                } catch (Exception e) {
                    ToastUtils2.log("mGetVoiceRunnable ");
                }
            }
        }
    };

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 10) {
                    dialogManager.updateVolumeIcon(msg.arg1);
                }
            }
        };
        dialogManager = AudioDialogManager.getInstance();
        // The same directory is passed every time, but only the first AudioRecorder.getInstance
        // call uses it.
        String dir = Environment.getExternalStorageDirectory() + "/tmp";
        recorder = AudioRecorder.getInstance(dir);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                recording = true;

                recorder.prepare();
                recorder.startRecording();
                // The dialog and loop start only if startRecording succeeded. After a failed
                // prepare, release reaches the too-short check, which does nothing because no
                // voice image is showing.
                if (recorder.isRecording()) {
                    dialogManager.show(context);
                    new Thread(voiceRunnable).start();
                }
                return false;
            }
        });
    }

    public void setAudioStateChangeListener(AudioRecorder.StateListener listener) {
        recorder.setStateListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setState(2);
                break;
            case MotionEvent.ACTION_MOVE:
                if (recorder.isRecording()) {
                    // The finger counts as on the button anywhere within its width and up to 50 px
                    // above or below it; leaving that box switches to state 3.
                    if (x >= 0 && x <= getWidth() && y >= -50 && y <= getHeight() + 50) {
                        // At 30 s the too-long panel shows and the take is saved half a second
                        // later. This check runs only on move events, so a finger held still does
                        // not trigger it.
                        if (recordSeconds >= 30.0F) {
                            dialogManager.showTooLong();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialogManager.dismiss();
                                    recorder.stopAndSave();
                                }
                            }, 500L);
                        } else {
                            setState(2);
                        }
                    } else {
                        setState(3);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A plain tap without a long press only resets the time and the idle label.
                if (!recording) {
                    recordSeconds = 0f;
                    setState(1);
                    return super.onTouchEvent(event);
                }
                if (state == 3) {
                    dialogManager.dismiss();
                    recorder.cancelRecording();
                } else if (!recorder.isRecording() || recordSeconds < 1.0F) {
                    if (dialogManager.isVoiceVisible()) {
                        dialogManager.showTooShort();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialogManager.dismiss();
                                recorder.cancelRecording();
                            }
                        }, 500L);
                    }
                } else {
                    // In state 2 the take is saved; any other state only closes the dialog.
                    if (state == 2) {
                        dialogManager.dismiss();

                        recorder.stopAndSave();
                    } else {
                        dialogManager.dismiss();
                    }
                }
                synchronized (this) {
                    // Truncates to whole seconds, so 2.8 s is stored as 2, then resets the counter
                    // for the next take.
                    recorderTime = (int) recordSeconds;
                    recordSeconds = 0f;
                    recording = false;
                }
                setState(1);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture deletes any take still in progress.
                if (recorder.isRecording()) {
                    dialogManager.dismiss();
                    recorder.cancelRecording();
                }
                synchronized (this) {
                    recordSeconds = 0f;
                    recording = false;
                }
                setState(1);
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            switch (state) {
                // idle
                case 1:
                    setText(context.getString(R.string.press_speak));
                    break;
                // recording
                case 2:
                    // The label changes only while the dialog is up; the dialog's state methods
                    // likewise do nothing before show.
                    if (dialogManager.isDialogShowing()) {
                        setText(context.getString(R.string.release_over));
                    }
                    dialogManager.showRecording();
                    break;
                // finger moved outside, release cancels
                case 3:
                    if (dialogManager.isDialogShowing()) {
                        setText(context.getString(R.string.release_cancel));
                    }
                    dialogManager.showCancel();
                    break;
                default:
                    break;
            }
        }
    }

    public String getRecentRecordPath() {
        return recorder.getFilePath();
    }

    public int getRecorderTime() {
        // Caps the reported length at 30, so a take stored as 31 seconds reads 30.
        return recorderTime > 30 ? 30 : recorderTime;
    }
}
