/*
 * Builds a Dialog from one layout resource. ReminderDialogBuilder stores a layout, texts and click
 * listeners keyed by view id, plus an optional default style. build() inflates the layout, fills
 * and wires the views it finds, and sizes the window. With no texts, listeners or defaults, the
 * result is the progress layout in the loading theme. Each build makes a new dialog from the
 * stored settings.
 */
package com.ixdelin.mobile.module.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

/**
 * A dialog that shows one layout: a loading indicator (the layout alone), or a reminder with a
 * text and buttons wired by {@link ReminderDialogBuilder}.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class ReminderDialogBuilder {
        private final Context context;
        private final int theme;
        /**
         * The progress layout is the default; a reminder sets its own.
         */
        private int layoutId = R.layout.mcommon_dialog_progress_new;
        /**
         * Read only in build(); other setters don't affect the window.
         */
        private boolean defaults;
        /**
         * Keyed by view id; a later call with the same id replaces the earlier one.
         */
        private final SparseArray<CharSequence> texts = new SparseArray<>();
        private final SparseArray<View.OnClickListener> listeners = new SparseArray<>();

        public ReminderDialogBuilder(Context context) {
            // The loading theme is used unless another is given.
            this(context, R.style.mcommon_loading_dialog);
        }

        public ReminderDialogBuilder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public ReminderDialogBuilder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public ReminderDialogBuilder setContentLayout(int layoutId) {
            return setLayout(layoutId);
        }

        /** The reminder style: centred, 80% of the screen wide, kept open by an outside tap. */
        public ReminderDialogBuilder applyDefaults() {
            defaults = true;
            return this;
        }

        public ReminderDialogBuilder setDefaults() {
            return applyDefaults();
        }

        public ReminderDialogBuilder applyDefaultStyle() {
            return applyDefaults();
        }

        public ReminderDialogBuilder setText(int viewId, CharSequence text) {
            texts.put(viewId, text);
            return this;
        }

        public ReminderDialogBuilder setOnClickListener(int viewId, View.OnClickListener listener) {
            listeners.put(viewId, listener);
            return this;
        }

        public ReminderDialogBuilder setOnClick(int viewId, View.OnClickListener listener) {
            return setOnClickListener(viewId, listener);
        }

        public LoadingDialog build() {
            LoadingDialog dialog = new LoadingDialog(context, theme);
            // Inflated without a parent, so the root's layout params aren't applied; the window
            // size comes from the theme, or from the defaults below.
            View content = LayoutInflater.from(context).inflate(layoutId, null);
            for (int i = 0; i < texts.size(); i++) {
                View v = content.findViewById(texts.keyAt(i));
                // Ids not found, or not a TextView, are skipped.
                if (v instanceof TextView) ((TextView) v).setText(texts.valueAt(i));
            }
            for (int i = 0; i < listeners.size(); i++) {
                View v = content.findViewById(listeners.keyAt(i));
                // Listener ids missing from the layout are skipped.
                if (v != null) v.setOnClickListener(listeners.valueAt(i));
            }
            // It must come before setContentView, since window features can't be requested once
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(content);
            if (defaults) {
                // Only outside taps are blocked; whether the back key cancels is left unchanged.
                dialog.setCanceledOnTouchOutside(false);
                Window window = dialog.getWindow();
                if (window != null) {
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // For example, an 1080px-wide screen gives an 864px dialog.
                    lp.width = metrics.widthPixels * 4 / 5;
                    lp.gravity = Gravity.CENTER;
                    window.setAttributes(lp);
                }
            }
            return dialog;
        }

        /**
         * Same as build().
         */
        public LoadingDialog create() {
            return build();
        }
    }
}
