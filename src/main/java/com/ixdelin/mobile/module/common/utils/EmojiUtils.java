package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji in forum replies, on the app's emoji set ({@link StatusBarHelper}): the emoji panel's
 * list, typing and deleting emoji, and showing a reply's text with its emoji and, after it, one
 * tappable mark per attached picture that opens the pictures in the viewer.
 */
public class EmojiUtils {

    private static final String VIEWER = "com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity";

    private EmojiUtils() {
    }

    public static StatusBarHelper initEmoji(Context context) {
        return StatusBarHelper.getInstance(context);
    }

    public static void insertEmoji(EditText editText, String emoji) {
        StatusBarHelper.insertEmoji(editText, emoji);
    }

    public static void deleteEmoji(EditText editText) {
        StatusBarHelper.deleteEmoji(editText);
    }

    /** Shows the reply's text and picture marks in the view. */
    public static void setContentWithImages(TextView view, String content, List<String> images) {
        view.setText("");
        bindContentWithImages(view, content, images);
    }

    /** Appends the reply's text and picture marks to what the view shows. */
    public static void bindContentWithImages(TextView view, String content, List<String> images) {
        SpannableStringBuilder text = new SpannableStringBuilder(view.getText());
        TextView scratch = new TextView(view.getContext());
        StatusBarHelper.setText(scratch, new SpannableString(content == null ? "" : content));
        text.append(scratch.getText());
        if (images != null && !images.isEmpty()) {
            final Context context = view.getContext();
            final ArrayList<String> pics = new ArrayList<>();
            for (String image : images) pics.add(ImageUrlUtils.normalize(image));
            String mark = context.getString(R.string.reply_image_link);
            for (int i = 0; i < pics.size(); i++) {
                final int position = i;
                text.append(' ');
                int start = text.length();
                text.append(mark);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent().setClassName(context, VIEWER);
                        intent.putStringArrayListExtra("pics", pics);
                        intent.putExtra("position", position);
                        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        view.setText(text);
    }
}
