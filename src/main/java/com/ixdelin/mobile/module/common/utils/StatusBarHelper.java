package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The app's emoji set for chats, comments and replies, and the status bar's light or dark mode.
 * <p>
 * The set is the 80 Unicode emoticons (U+1F600 to U+1F64F), four panel pages of 20; each emoji is
 * its own text, so a message carries it as it is and every view shows it.
 */
public class StatusBarHelper {

    private static final int FIRST_EMOJI = 0x1F600;
    private static final int EMOJI_COUNT = 80;

    private static StatusBarHelper instance;

    private final ArrayList<String> emojis = new ArrayList<>();

    private StatusBarHelper() {
        for (int i = 0; i < EMOJI_COUNT; i++) {
            emojis.add(new String(Character.toChars(FIRST_EMOJI + i)));
        }
    }

    public static synchronized StatusBarHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StatusBarHelper();
        }
        return instance;
    }

    public static StatusBarHelper from(Context context) {
        return getInstance(context);
    }

    /** Makes the emoji set ready before a screen shows emoji. */
    public static void setup(Context context) {
        getInstance(context);
    }

    public static void setupStatusBar(Context context) {
        setup(context);
    }

    public static void adjust(Context context) {
        setup(context);
    }

    /** The emoji of the panel, in order. */
    public ArrayList<String> getEmojiList() {
        return new ArrayList<>(emojis);
    }

    public ArrayList<String> getEmojis() {
        return getEmojiList();
    }

    public ArrayList<String> getEmojiNames() {
        return getEmojiList();
    }

    /**
     * Puts the emoji in place of the selection (at the cursor).
     */
    public static void insertEmoji(EditText editText, String emoji) {
        if (emoji == null) return;
        Editable text = editText.getText();
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        text.replace(start, end, emoji);
    }

    /**
     * Deletes the character before the cursor, a whole emoji (surrogate pair) at once.
     */
    public static void deleteEmoji(EditText editText) {
        Editable text = editText.getText();
        int end = editText.getSelectionStart();
        if (end <= 0) return;
        int start = Character.offsetByCodePoints(text, end, -1);
        text.delete(start, end);
    }

    /**
     * Shows the text with its emoji (and the spans it carries).
     */
    public static void setText(TextView textView, SpannableString text) {
        textView.setText(text);
    }

    /**
     * Dark status bar icons when darkMode is true, light ones otherwise.
     */
    public static void setStatusBarMode(Activity activity, boolean darkMode) {
        com.ixdelin.mobile.module.common.ui.statusbar.StatusBarHelper.setStatusBarMode(activity, darkMode);
    }

    public static void setStatusBar(Activity activity, boolean darkMode) {
        setStatusBarMode(activity, darkMode);
    }
}
