package com.ixdelin.mobile.module.forum.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.activities.BoardActivity;
import com.ixdelin.mobile.module.forum.activities.BoardInfoActivity;
import com.ixdelin.mobile.module.forum.activities.NewBoardActivity;
import com.ixdelin.mobile.module.forum.models.Board;

/**
 * Opens a board. A board that needs a login sends a guest to log in; a board open only to its
 * followers shows its info page (with the follow button) to one who does not follow it. Others
 * open the board itself, in the layout the forum is set to (forum_layout 1: concise).
 */
public class BoardNavigator {

    public static void toBoard(Activity activity, Board board) {
        if (!board.isNotRegisterInBoard() && TextUtils.isEmpty(UserManager.getInstance().getUserId(activity))) {
            LoginNavigator.startLogin(activity);
            return;
        }
        Class<?> target;
        if (board.isAttentionIn() && !board.isAttentionBoard()) {
            target = BoardInfoActivity.class;
        } else if (activity.getResources().getInteger(R.integer.forum_layout) == 1) {
            target = NewBoardActivity.class;
        } else {
            target = BoardActivity.class;
        }
        Intent intent = new Intent(activity, target);
        intent.putExtra("intent_key_board_id", board.getId());
        activity.startActivity(intent);
    }
}
