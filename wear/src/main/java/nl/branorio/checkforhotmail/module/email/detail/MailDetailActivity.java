/*
 * Shows one email on a watch screen and passes each action tap to the presenter, which picks a
 * reply, confirm or snooze screen to open. Those screens report back through onActivityResult,
 * which hands their outcome to the presenter's handle methods. The caller learns what happened
 * from a result intent that carries an action name and a message id. The presenter is created in
 * onCreate before setData, because setData and every tap call into it.
 */
package nl.branorio.checkforhotmail.module.email.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import nl.branorio.checkforhotmail.R;
import nl.branorio.checkforhotmail.base.BaseActivity;
import nl.branorio.checkforhotmail.data.EmailItem;
import nl.branorio.checkforhotmail.module.email.detail.action.confirm.ConfirmActivity;
import nl.branorio.checkforhotmail.module.email.detail.action.reply.QuickReplyActivity;
import nl.branorio.checkforhotmail.module.email.detail.action.snooze.SnoozeActivity;
import nl.branorio.checkforhotmail.utils.DateUtils;

public class MailDetailActivity extends BaseActivity<MailDetailPresenter> implements MailDetailContract.View<MailDetailPresenter> {
    /**
     * Extra key under which openActivity stores the account id.
     */
    public static final String EXTRA_ACCOUNT_ID = "extra_account_id";
    
    /**
     * Public so the presenter can pass it to openConfirm. It shares one switch in onActivityResult
     * with the private codes below, so every code here must stay distinct.
     */
    public static final int RC_ACTION_CONFIRM_ARCHIVE = 20006;
    
    public static final int RC_ACTION_CONFIRM_SCHEDULE = 20007;
    
    public static final String EXTRA_DATA_EMAIL = "extra_data_email";
    
    /**
     * Result extras written by close(action, messageId) for the screen that opened this one.
     */
    public static final String RESULT_MESSAGE_ID = "result_message_id";
    
    public static final String RESULT_ACTION = "result_action";
    
    /**
     * Request codes for the child screens, each matched in onActivityResult.
     */
    private static final int RC_QUICK_REPLY = 20001;
    
    private static final int RC_QUICK_REPLY_ALL = 20002;
    
    private static final int RC_DELETE = 20003;
    
    private static final int RC_ARCHIVE = 20004;
    
    private static final int RC_SNOOZE = 20005;
    
    @BindView(R.id.tv_title)
    TextView tvTitle;
    
    @BindView(R.id.tv_sub_title)
    TextView tvSubTitle;
    
    @BindView(R.id.tv_subject)
    TextView tvSubject;
    
    @BindView(R.id.tv_time)
    TextView tvTime;
    
    @BindView(R.id.tv_attachment)
    TextView tvAttachment;
    
    @BindView(R.id.iv_attachment)
    View ivAttachment;
    
    @BindView(R.id.tv_content)
    TextView tvContent;
    
    /**
     * Action button area whose height initialView stretches.
     */
    @BindView(R.id.ll_action)
    View llAction;
    
    /**
     * Packs the account id and the email into a bundle and asks the host to start this screen with
     * requestCode, so a result comes back to the host. The EmailItem travels through
     * putSerializable.
     */
    public static void openActivity(BaseActivity host, String accountId, EmailItem data, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_ACCOUNT_ID, accountId);
        bundle.putSerializable(MailDetailActivity.EXTRA_DATA_EMAIL, data);
        host.goNextScreen(MailDetailActivity.class, bundle, requestCode);
    }
    
    /**
     * A single handler serves all six action rows and only forwards to the presenter, which
     * decides what to open. An id that is not listed is ignored.
     */
    @OnClick({R.id.ll_reply, R.id.ll_delete, R.id.ll_archive, R.id.ll_snooze, R.id.ll_open_phone, R.id.ll_reply_all})
    public void onClickActionOnMailDetail(View viewAction) {
        switch (viewAction.getId()) {
            case R.id.ll_reply:
                mPresenterAction.invokeActionReply();
                break;
            
            case R.id.ll_reply_all:
                mPresenterAction.invokeActionReplyAll();
                break;
            
            case R.id.ll_delete:
                mPresenterAction.invokeActionDelete();
                break;
            
            case R.id.ll_archive:
                mPresenterAction.invokeActionArchive();
                break;
            
            case R.id.ll_snooze:
                mPresenterAction.invokeActionSnooze();
                break;
            
            case R.id.ll_open_phone:
                mPresenterAction.invokeActionOpenOnPhone();
                break;
            
            default:
                break;
                
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenterAction = new MailDetailPresenter(this);
        setContentView(R.layout.activity_mail_detail);
        Bundle dataExtras = getIntent().getExtras();
        // Without the email extra nothing is bound and the layout keeps its default text. When the
        // key is present, it must hold a non-null EmailItem, because its accountId is read right
        // away.
        if (dataExtras != null && dataExtras.containsKey(EXTRA_DATA_EMAIL)) {
            EmailItem data = (EmailItem) dataExtras.getSerializable(EXTRA_DATA_EMAIL);
            String accountId = data.accountId;
            // Runs before the view is filled, and for an unread email it already records a
            // markRead result.
            mPresenterAction.setData(accountId, data);
            initialView(data, savedInstanceState);
        }
    }
    
    private void initialView(EmailItem data, Bundle savedInstanceState) {
        // Action area is made taller than the screen so it can be scrolled into view below the content
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llAction.getLayoutParams();
        // For example, a display 320 pixels tall gives a height of 480. The cast drops any
        // fraction.
        params.height = (int) (this.getResources().getDisplayMetrics().heightPixels * 1.5);
        llAction.setLayoutParams(params);
        
        tvTitle.setText(data.sender);
        // A null or empty subject shows a placeholder string instead.
        String subject = TextUtils.isEmpty(data.subject) ? this.getString(R.string.text_no_subject) : data.subject;
        tvSubject.setText(subject);
        String receiver = this.getString(R.string.to_receiver, data.receiver);
        tvSubTitle.setText(receiver);
        String time = DateUtils.getFormattedDate(this, data.receivedTime, false);
        tvTime.setText(time);
        // A count of 0 hides both the icon and the number. Any other count shows both; for
        // example, 3 shows the text "3".
        int attachmentVisibility = data.attachmentsCount == 0 ? View.GONE : View.VISIBLE;
        tvAttachment.setVisibility(attachmentVisibility);
        ivAttachment.setVisibility(attachmentVisibility);
        tvAttachment.setText(String.valueOf(data.attachmentsCount));
        String body = data.getBody();
        tvContent.setText(body);
    }
    
    @Override
    public void openQuickReplyForResult(EmailItem mData) {
        // Reply and reply-all open the same reply screen. Only the request code differs, and
        // onActivityResult turns it back into the isReplyAll flag.
        QuickReplyActivity.openActivity(this, mData, RC_QUICK_REPLY);
    }
    
    @Override
    public void openQuickReplyAllForResult(EmailItem mData) {
        QuickReplyActivity.openActivity(this, mData, RC_QUICK_REPLY_ALL);
    }
    
    @Override
    public void openDeleteForResult() {
        // Delete and archive both use the generic confirm screen with different text. An OK result
        // triggers the matching handle call.
        ConfirmActivity.openActivity(this, this.getString(R.string.text_confirm_delete_email), RC_DELETE);
    }
    
    @Override
    public void openArchiveForResult() {
        ConfirmActivity
                .openActivity(this, this.getString(R.string.text_confirm_archive_email), RC_ARCHIVE);
    }
    
    @Override
    public void openSnoozeForResult() {
        SnoozeActivity.openActivity(this, RC_SNOOZE);
    }
    
    @Override
    public void close(String action, String messageId) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_ACTION, action);
        intent.putExtra(RESULT_MESSAGE_ID, messageId);
        setResult(Activity.RESULT_OK, intent);
    }
    
    @Override
    public void closeNow(String action, String id) {
        // Sets the result and then finishes at once.
        close(action, id);
        finish();
    }
    
    @Override
    public void close() {
        // Finishes without setting a result here. Any result recorded earlier by close(action,
        // messageId) is still returned.
        finish();
    }
    
    @Override
    public void openConfirm(int action, String accountId) {
        // Builds the title by putting the archive or snooze label into the folder-mapping
        // template. It opens the confirm screen with the same code, so both answers reach the
        // shared case in onActivityResult. Other codes do nothing.
        switch (action) {
            case RC_ACTION_CONFIRM_ARCHIVE:
                String titleArchive = String.format(this.getString(R.string.text_title_mapping_folder), this
                        .getString(R.string.text_archive));
                ConfirmActivity
                        .openActivity(this, titleArchive, RC_ACTION_CONFIRM_ARCHIVE);
                break;
            case RC_ACTION_CONFIRM_SCHEDULE:
                String titleSchedule = String.format(this.getString(R.string.text_title_mapping_folder), this
                        .getString(R.string.text_snooze));
                ConfirmActivity
                        .openActivity(this, titleSchedule, RC_ACTION_CONFIRM_SCHEDULE);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each child result counts only when it is RESULT_OK; a cancel does nothing. Reply and
        // snooze pass the returned intent on, because the presenter reads the reply text or the
        // snooze time from it.
        switch (requestCode) {
            case RC_QUICK_REPLY_ALL:
                if (resultCode == Activity.RESULT_OK) {
                    mPresenterAction.handleActionReply(data, true);
                }
                break;
            case RC_QUICK_REPLY:
                if (resultCode == Activity.RESULT_OK) {
                    mPresenterAction.handleActionReply(data, false);
                }
                break;
            case RC_DELETE:
                if (resultCode == Activity.RESULT_OK) {
                    mPresenterAction.handleActionDelete();
                }
                break;
            case RC_ARCHIVE:
                if (resultCode == Activity.RESULT_OK) {
                    mPresenterAction.handleActionArchive();
                }
                break;
            case RC_SNOOZE:
                if (resultCode == Activity.RESULT_OK) {
                    mPresenterAction.handleActionSnooze(data);
                }
                break;
            // Both confirm codes lead to the same step, asking the handheld to open the account
            // settings.
            case RC_ACTION_CONFIRM_SCHEDULE:
            case RC_ACTION_CONFIRM_ARCHIVE:
                if (resultCode == Activity.RESULT_OK) {
                    mPresenterAction.handleActionOpenSettingInHandheld();
                }
                // falls through to the default handler
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    
}
