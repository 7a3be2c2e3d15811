/*
 * Turns the detail screen's actions into messages for the handheld. A tap either opens a child
 * screen directly, or first looks up the account and its archive or schedule folder in the
 * background to choose between the action screen and a folder-mapping prompt. Confirmed outcomes
 * go out as SendMessage payloads that carry an action name and either the message id or a JSON
 * body. For mark read, delete, archive and snooze, the payload's requestId is also saved in
 * preferences. setData must be called before any other method.
 */
package nl.branorio.checkforhotmail.module.email.detail;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import nl.branorio.checkforhotmail.base.BasePresenter;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.AccountItem;
import nl.branorio.checkforhotmail.data.EmailItem;
import nl.branorio.checkforhotmail.utils.GetAccountsAction;
import nl.branorio.checkforhotmail.utils.GetArchiveFolderIdAction;
import nl.branorio.checkforhotmail.utils.GetScheduleFolderIdAction;
import nl.branorio.checkforhotmail.utils.SendMessage;

public class MailDetailPresenter extends BasePresenter<MailDetailContract.View> implements MailDetailContract.Action {
    /**
     * Set by setData. Later methods read mData.id, so they need setData to have run first.
     */
    private EmailItem mData;
    
    private String mAccountId;
    
    public MailDetailPresenter(@NonNull MailDetailContract.View presenterView) {
        super(presenterView);
    }
    
    @Override
    public void setData(String accountId, EmailItem mData) {
        this.mAccountId = accountId;
        this.mData = mData;
        // Opening an unread email marks it read. The markRead result is recorded at once, so the
        // caller is told even if the user just backs out, and the request goes to the handheld.
        // For message id "42", the requestId is saved under the key "markRead-42".
        if (mData.isUnread) {
            String action = "markRead";
            mPresenterView.close(action, mData.id);
            SendMessage.Payload payload = new SendMessage.Payload(action, mData.id);
            PreferenceUtils.saveString(action + "-" + mData.id, payload.requestId);
            new SendMessage(mContext, payload).execute();
        }
    }
    
    @Override
    public void invokeActionReply() {
        mPresenterView.openQuickReplyForResult(mData);
    }
    
    @Override
    public void invokeActionReplyAll() {
        mPresenterView.openQuickReplyAllForResult(mData);
    }
    
    @Override
    public void invokeActionDelete() {
        mPresenterView.openDeleteForResult();
    }
    
    @Override
    public void invokeActionArchive() {
        // With no account id the archive folder cannot be looked up, so the screen just closes.
        if (mAccountId == null) {
            mPresenterView.close();
        } else {
            new GetAccountsAction(mContext) {
                
                @Override
                protected void onResult(List<AccountItem> data) {
                    // Only the account whose id matches is used; if none matches, nothing happens.
                    // Accounts that are not "outlook" go straight to the archive confirmation,
                    // while outlook accounts first need a mapped archive folder.
                    for (AccountItem item : data) {
                        if (item.getId().equals(mAccountId)) {
                            if (!item.getType().equals("outlook")) {
                                mPresenterView.openArchiveForResult();
                            } else {
                                GetArchiveFolderIdAction getArchiveFolderIdAction = new GetArchiveFolderIdAction(MailDetailPresenter.this.mContext, mAccountId) {
                                    
                                    @Override
                                    protected void onResult(String data) {
                                        // A non-empty folder id leads to the confirmation. A null
                                        // or empty id leads to a prompt that offers to open the
                                        // handheld settings.
                                        if (!TextUtils.isEmpty(data)) {
                                            mPresenterView.openArchiveForResult();
                                        } else {
                                            mPresenterView.openConfirm(MailDetailActivity.RC_ACTION_CONFIRM_ARCHIVE, mAccountId);
                                        }
                                    }
                                };
                                getArchiveFolderIdAction.execute();
                            }
                            break;
                        }
                    }
                }
                
            }.execute();
        }
    }
    
    @Override
    public void invokeActionSnooze() {
        if (mAccountId == null) {
            mPresenterView.close();
        } else {
            // Unlike archive, snooze checks the schedule folder for every account type.
            GetScheduleFolderIdAction getScheduleFolderIdAction = new GetScheduleFolderIdAction(mContext, mAccountId) {
                @Override
                protected void onResult(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        mPresenterView.openSnoozeForResult();
                    } else {
                        mPresenterView.openConfirm(MailDetailActivity.RC_ACTION_CONFIRM_SCHEDULE, mAccountId);
                    }
                }
            };
            getScheduleFolderIdAction.execute();
        }
    }
    
    @Override
    public void invokeActionOpenOnPhone() {
        // No confirmation and no screen result: the request is only sent with the message id.
        SendMessage.Payload payload = new SendMessage.Payload("actionOpenEmailOnPhone", mData.id);
        new SendMessage(mContext, payload).execute();
    }
    
    @Override
    public void handleActionReply(Intent data, boolean isReplyAll) {
        String action = "replyMessage";
        
        // Produces a body such as
        // {"id":"42","accountId":"a1","isReplyAll":false,"replyContent":"Thanks"}. A reply does
        // not close the screen or save a requestId.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", mData.id);
        jsonObject.addProperty("accountId", mAccountId);
        jsonObject.addProperty("isReplyAll", isReplyAll);
        jsonObject.addProperty("replyContent", data.getStringExtra("extra_data_reply"));
        
        Gson gson = new Gson();
        SendMessage.Payload payload = new SendMessage.Payload(action, gson.toJson(jsonObject));
        new SendMessage(mContext, payload).execute();
    }
    
    @Override
    public void handleActionDelete() {
        String action = "deleteMessage";
        // closeNow comes first, so the caller gets the result and the screen finishes. The request
        // then goes out, with its requestId saved under "deleteMessage-<id>".
        mPresenterView.closeNow(action, mData.id);
        
        SendMessage.Payload payload = new SendMessage.Payload(action, mData.id);
        PreferenceUtils.saveString(action + "-" + mData.id, payload.requestId);
        new SendMessage(mContext, payload).execute();
    }
    
    @Override
    public void handleActionArchive() {
        String action = "archiveMessage";
        mPresenterView.closeNow(action, mData.id);
        
        SendMessage.Payload payload = new SendMessage.Payload(action, mData.id);
        PreferenceUtils.saveString(action + "-" + mData.id, payload.requestId);
        new SendMessage(mContext, payload).execute();
    }
    
    @Override
    public void handleActionSnooze(Intent data) {
        String action = "snoozeMessage";
        mPresenterView.closeNow(action, mData.id);
        
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("messageId", mData.id);
        // The snooze time comes from the returned intent and is 0 if the extra is missing.
        jsonObject.addProperty("timeSchedule", data.getLongExtra("extra_data_snooze", 0L));
        
        Gson gson = new Gson();
        SendMessage.Payload payload = new SendMessage.Payload(action, gson.toJson(jsonObject));
        PreferenceUtils.saveString(action + "-" + mData.id, payload.requestId);
        new SendMessage(mContext, payload).execute();
    }
    
    @Override
    public void handleActionOpenSettingInHandheld() {
        String action = "openAccountSetting";
        // Sends the account id so the handheld opens that account's settings. Nothing is saved.
        SendMessage.Payload payload = new SendMessage.Payload(action, mAccountId);
        new SendMessage(mContext, payload).execute();
    }
}
