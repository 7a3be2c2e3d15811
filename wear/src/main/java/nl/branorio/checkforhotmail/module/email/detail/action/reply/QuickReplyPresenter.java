/*
 * Holds the quick-reply screen's state, which is the email, the loaded reply items and the
 * selected position, and does the screen's loading and messaging. Replies come from
 * GetQuickReplyAction and are pushed to the view. After a confirmed settings request, it closes
 * the view and sends an action through SendMessage.
 */
package nl.branorio.checkforhotmail.module.email.detail.action.reply;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.base.BasePresenter;
import nl.branorio.checkforhotmail.data.EmailItem;
import nl.branorio.checkforhotmail.data.QuickReplyItem;
import nl.branorio.checkforhotmail.utils.GetQuickReplyAction;
import nl.branorio.checkforhotmail.utils.SendMessage;

public class QuickReplyPresenter extends BasePresenter<QuickReplyContract.View> implements QuickReplyContract.Action {
    private EmailItem mData;
    private List<QuickReplyItem> mQuickItems = new ArrayList<>();
    /**
     * -1 means nothing is selected, and the activity checks for this value to hide the action
     * buttons.
     */
    private int mCurrentPosition = -1;

    public QuickReplyPresenter(@NonNull QuickReplyContract.View view) {
        super(view);
    }

    @Override
    public void setEmailData(EmailItem emailItem) {
        mData = emailItem;
    }

    @Override
    public void showQuickReplyData() {
        // The list is emptied first so that old items do not remain if the action gives back null;
        // in that case renderView gets the empty list.
        mQuickItems.clear();
        new GetQuickReplyAction(mContext) {
            @Override
            protected void onResult(List<QuickReplyItem> items) {
                if (items != null) {
                    mQuickItems.clear();
                    for (QuickReplyItem item : items) {
                        mQuickItems.add(item);
                    }
                }
                mPresenterView.renderView(mQuickItems);
            }
        }.execute();
    }

    @Override
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    @Override
    public String getStringReply() {
        // Precondition: the position must be a valid index into mQuickItems, otherwise get throws.
        return mQuickItems.get(getCurrentPosition()).getContent();
    }

    @Override
    public void handleAfterConfig(int resultCode, Intent data) {
        // Only RESULT_OK from the confirmation screen does anything; a cancel leaves this screen
        // open.
        if (resultCode == Activity.RESULT_OK) {
            mPresenterView.close();
            //Send to mobile to change quick reply
            String action = "openConfigQuickReply";
            SendMessage.Payload payload = new SendMessage.Payload(action, "");
            new SendMessage(mContext, payload).execute();
        }
    }
}
