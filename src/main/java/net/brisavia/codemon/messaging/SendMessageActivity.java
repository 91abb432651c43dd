/*
 * Composes and sends a message to one recipient. The recipient comes from intent extras when a
 * username is given. Otherwise a friend picker opens for a result, and cancelling the picker
 * closes this screen. A text watcher keeps a live count of remaining characters. The send button
 * checks the length, then calls the messaging API by user id or, when no id is known, by username.
 * The API reports back through onMessageSent, which closes the screen, or onError, which hides the
 * progress dialog and shows a toast.
 */
package net.brisavia.codemon.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.List;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.MessagingApi;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.game.Message;
import net.brisavia.codemon.players.friends.FriendSelectionActivity;
import net.brisavia.codemon.players.friends.FriendsFragment;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.RemoteImageView;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;
import net.brisavia.codemon.util.UserUtils;

public class SendMessageActivity extends CodemonBaseBaseActivity implements View.OnClickListener, TextWatcher, MessagingApi.MessageListener {

    public static final String EXTRA_RCPT_USERNAME = "extra.string.rcpt.username";
    /**
     * Key for the recipient's numeric id. A missing value reads as 0, and sending then uses the
     * username instead.
     */
    public static final String EXTRA_RCPT_ID = "extra.rcpt.username.long";

    /**
     * Both bounds are inclusive and are checked on send: a 5- or 141-character text is refused,
     * while 6 and 140 are accepted.
     */
    private static final int MIN_MESSAGE_LENGTH = 6;

    private static final int MAX_MESSAGE_LENGTH = 140;

    /**
     * Request code that onActivityResult uses to recognise the friend picker's result.
     */
    private static final int REQ_SELECT_FRIEND = 8;

    private String mRcpt;
    private long mRcptId;
    private TextView mContent;
    private int mAvailableCharacters;
    private TextView mRemainingChars;
    private MyProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_message);
        findViewById(R.id.sendMessageSend).setOnClickListener(this);
        mRcpt = getIntent().getStringExtra(EXTRA_RCPT_USERNAME);
        mRcptId = getIntent().getLongExtra(EXTRA_RCPT_ID, 0);
        // Only the username decides whether the picker is needed; an id passed without a username
        // still opens the picker.
        if (mRcpt != null) {
            updateRcpt();
        } else {
            Intent intent = new Intent(this, FriendSelectionActivity.class);
            intent.putExtra("extra.mode.string", FriendsFragment.Mode.SELECT.toString());
            startActivityForResult(intent, REQ_SELECT_FRIEND);
        }
        mContent = (TextView) findViewById(R.id.sendMessageContent);
        mContent.addTextChangedListener(this);
        // Starts at 140 remaining; afterTextChanged recomputes the count on every edit.
        mAvailableCharacters = MAX_MESSAGE_LENGTH;
        mRemainingChars = (TextView) findViewById(R.id.msgRemainingCharacters);
        mRemainingChars.setText(String.valueOf(mAvailableCharacters));
    }

    protected void updateRcpt() {
        TextView rcpt = (TextView) findViewById(R.id.sendMessageRcpt);
        rcpt.setText(mRcpt);
        RemoteImageView iv = (RemoteImageView) findViewById(R.id.messageRcptProfilePic);
        iv.loadURI(UserUtils.createPicUrl(mRcptId));
    }

    @Override
    public void onClick(View v) {
        SoundManager.playSound(GameEvent.Select);
        int numChars = mContent.getText().length();
        // Text outside the 6-to-140 range only produces a toast; no request is made and no dialog
        // is shown.
        if(numChars >= MIN_MESSAGE_LENGTH && numChars <= MAX_MESSAGE_LENGTH) {
            mProgressDialog = new MyProgressDialog(this, R.string.send_message_progress);
            mProgressDialog.show(this);
            // A positive id is preferred. An id of 0, as from a missing extra, sends by username
            // instead.
            if (mRcptId > 0) {
                ApiFactory.getInstance().sendMessage(mRcptId, mContent.getText().toString(), this);
            } else {
                ApiFactory.getInstance().sendMessage(mRcpt, mContent.getText().toString(), this);
            }
        } else {
            Toast.makeText(this, getString(R.string.error_message_too_short), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_SELECT_FRIEND:
                if (resultCode == RESULT_OK) {
                    // These literal keys have to match the ones the friend picker puts on its
                    // result.
                    mRcpt = data.getStringExtra("extra.username.string.return");
                    mRcptId = data.getLongExtra("extra.userId.long.return", 0);
                    updateRcpt();
                } else {
                    // Any result other than OK, such as backing out of the picker, leaves no
                    // recipient, so the screen closes.
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // not used
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // not used
    }

    @Override
    public void afterTextChanged(Editable s) {
        int numChars = mContent.getText().length();
        // The count can go negative: 150 characters gives -10, which is shown in the warning
        // color, and the send check rejects such text.
        mAvailableCharacters = MAX_MESSAGE_LENGTH - numChars;
        mRemainingChars.setText(String.valueOf(mAvailableCharacters));
        if (mAvailableCharacters < 0) {
            mRemainingChars.setTextColor(0xFFFF0000);
        } else {
            mRemainingChars.setTextColor(0xFF000000);
        }
    }

    @Override
    public void onMyMessagesRetrieved(List<Message> messages) {
        // Not used here
    }

    @Override
    public void onError(String message) {
        // An error can arrive before any send has created the dialog, so its existence is checked
        // before dismissing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMessageSent() {
        GoogleAnalyticsTracker.getInstance().trackEvent("message", "sent", "", 1);
        // Dismisses the progress dialog, then closes the screen to return to the caller.
        mProgressDialog.dismiss();
        finish();
    }

    @Override
    public void onMessageDeleted(String messageId) {
        // Not used here
    }
}
