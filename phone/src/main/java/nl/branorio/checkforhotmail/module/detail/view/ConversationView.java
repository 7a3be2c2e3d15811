package nl.branorio.checkforhotmail.module.detail.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.module.detail.conversation.ConversationFragment;
import nl.branorio.checkforhotmail.module.detail.listener.MessageUpdateListener;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.service.DownloadService;
import nl.branorio.checkforhotmail.util.FileUtils;

/**
 * The activity that hosts the conversation pages (the fragments' "activity"). It shows their
 * progress and messages, tells them about changed messages, and takes them back to the list or
 * to another folder. While it is started it listens to DownloadService: a downloaded attachment
 * is shown on its page and, when asked, opened in a viewer.
 */
public abstract class ConversationView<P extends BasePresenter> extends BaseActivity<P> {

    /** Progress while a conversation loads, and while the list opens another folder. */
    public static final int PROGRESS_LOADING = 20101;
    public static final int PROGRESS_OPEN_FOLDER = 20102;

    private final List<MessageUpdateListener> messageUpdateListeners = new ArrayList<>();
    private boolean reloadRequired;
    private DownloadService downloadService;
    private final ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A host that binds no local service (a test host) hands no binder.
            if (binder instanceof DownloadService.LocalBinder) {
                downloadService = ((DownloadService.LocalBinder) binder).getService();
                downloadService.setListener(task -> runOnUiThread(() -> onDownloaded(task)));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, DownloadService.class), downloadConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        if (downloadService != null) {
            downloadService.setListener(null);
            downloadService = null;
        }
        unbindService(downloadConnection);
        super.onStop();
    }

    /** The page of the attachment's conversation shows the file; the file opens when asked. */
    void onDownloaded(DownloadService.DownloadTask task) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConversationFragment && fragment.getArguments() != null
                    && TextUtils.equals(task.getConversationId(), fragment.getArguments().getString("arg_conversation_id"))) {
                ((ConversationFragment) fragment).updateAttachment(task.getPosition(), task.getAttachment());
            }
        }
        if (task.isOpenAfterDownload() && task.getAttachment().downloadedFile != null) {
            try {
                startActivity(FileUtils.createOpenIntent(this, task.getAttachment().downloadedFile, task.getAttachment().contentType));
            } catch (ActivityNotFoundException e) {
                showToast(e.getMessage());
            }
        }
    }

    /** The view mode the pages show their messages in (900 a folder, 901 all folders, ...). */
    public abstract int getViewMode();

    /**
     * A page's conversation left the folder (actionId, under transactionId) or changed: the screen
     * returns the ids to the list.
     */
    public abstract void onActionCompleted(int actionId, String transactionId, List<String> conversationIds, List<String> readConversationIds);

    public void showProgress(int type) {
        if (type == PROGRESS_OPEN_FOLDER) {
            showProcessingProgress(false);
        } else {
            showLoadingProgress(false);
        }
    }

    /** The list opens the folder given (the folder id alone when the rest is 0 and null). */
    public void openFolder(int action, int folderType, String accountId, String folderId) {
        Intent data = new Intent();
        data.putExtra("result_content_undo", action);
        data.putExtra("extra_folder_type", folderType);
        data.putExtra("extra_account_id", accountId);
        data.putExtra("extra_folder_id", folderId);
        setResult(Activity.RESULT_OK, data);
        hideProgress();
        finish();
    }

    public void registerMessageUpdateListener(MessageUpdateListener listener) {
        if (!messageUpdateListeners.contains(listener)) {
            messageUpdateListeners.add(listener);
        }
    }

    public void unregisterMessageUpdateListener(MessageUpdateListener listener) {
        messageUpdateListeners.remove(listener);
    }

    /** Tells every page shown about a changed message or conversation (5002: new flags). */
    public void notifyMessageUpdate(int action, BaseItem item) {
        for (MessageUpdateListener listener : new ArrayList<>(messageUpdateListeners)) {
            listener.onItemAction(action, item);
        }
    }

    /** A page asks for an action on the whole conversation: the list it returns to does it. */
    public void onMessageAction(int action) {
        Intent data = new Intent();
        data.putExtra("result_content_undo", action);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /** A reply or forward was sent from a page: the list reads its folder again. */
    public void onMessageComposed() {
        setResult(Activity.RESULT_OK);
    }

    public void showMessage(String title, String message) {
        showAlert(title, message);
    }

    public boolean isReloadRequired() {
        return reloadRequired;
    }

    public void setReloadRequired(boolean reloadRequired) {
        this.reloadRequired = reloadRequired;
    }
}
