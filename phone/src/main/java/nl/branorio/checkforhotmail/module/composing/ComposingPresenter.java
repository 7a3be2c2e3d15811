/*
 * Runs the mail compose screen. It fills the editor from a stored message according to the compose
 * mode, and it keeps the attachment list with per-image JPEG size estimates. On send or close it
 * builds a MessageEntity and writes it to Realm together with a ComposeAction for later sync.
 * setAccount must run first, because loading, sending and discarding all read currentAccount.
 * loadMessage or restoreState then sets message and mode. Attachments go through addAttachments
 * and measureImages before refreshView reports totals. sendMessage runs an Rx chain that hops
 * between background and UI schedulers and ends by closing the composer.
 */
package nl.branorio.checkforhotmail.module.composing;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alphamailapps.connectmailforoutlook.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmList;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.model.vo.AttachmentItemVO;
import nl.branorio.checkforhotmail.data.model.vo.ForwardEventVO;
import nl.branorio.checkforhotmail.data.model.vo.RecipientVO;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.db.DataUtils;
import nl.branorio.checkforhotmail.db.message.AttachmentEntity;
import nl.branorio.checkforhotmail.db.message.MessageBodyEntity;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.db.message.RecipientRecord;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.offline.action.ComposeAction;
import nl.branorio.checkforhotmail.offline.action.PendingMoveOperation;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.ContactsReader;
import nl.branorio.checkforhotmail.util.ContentBytesUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.FileUtils;
import nl.branorio.checkforhotmail.util.HtmlUtils;
import nl.branorio.checkforhotmail.util.MailHelper;
import nl.branorio.checkforhotmail.util.PermissionUtils;
import nl.branorio.checkforhotmail.util.ThemeUtils;
import nl.branorio.checkforhotmail.util.UriUtils;
import nl.branorio.checkforhotmail.util.NetworkUtils;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * Compose mail presenter
 */

public class ComposingPresenter extends BasePresenter<ComposingContract.ComposingView> {

    /**
     * Feedback modes compared with mvpView.getFeedbackMode(). With FEEDBACK_MODE_CHOOSE_CATEGORY
     * the body starts as defaultText, the To list comes from the view's feedback recipients, and
     * the subject must hold a category. With FEEDBACK_MODE_CHOOSE_SCHEDULE the schedule HTML for
     * startTime and endTime is appended to the body.
     */
    public static final int FEEDBACK_MODE_CHOOSE_CATEGORY = 9000;
    public static final int FEEDBACK_MODE_CHOOSE_SCHEDULE = 9001;
    /**
     * Written only by setTimeRange, which rejects startTime > endTime. sendMessage reads both
     * fields in schedule feedback mode; until setTimeRange succeeds they keep the int default 0.
     */
    protected int endTime;
    protected int startTime;

    /**
     * checkSizeLimit applies both limits to the original sizes, not to compressed estimates:
     * 20,971,520 bytes for the whole list and 10,485,760 bytes for any single new file.
     */
    private static final int MAX_ATTACHMENTS_SIZE = 20 * 1024 * 1024;
    private static final int MAX_PER_ATTACHMENT_SIZE = 10 * 1024 * 1024;

    /**
     * Compression level n, from 1 to 3, uses compressQualities[n - 1], so level 2 encodes at
     * quality 70. Level 0 means the original bytes.
     */
    private static final int[] compressQualities = {90, 70, 50};

    /**
     * Set by openForwardInvitation and restoreState, and read by requestForwardEvent as the event
     * to forward.
     */
    private String forwardEventId;
    /**
     * Starts true. updateSignature recomputes it from whether the signature is non-empty, except
     * on the first load. enable/disableSignature set it directly.
     */
    private boolean includeSignature = true;
    private OutlookField.Message.Importance importance = OutlookField.Message.Importance.Normal;
    /**
     * Read only in dispatchSend. When true, the view is asked for the quoted HTML, which is merged
     * into the body before the message is stored.
     */
    private boolean includeQuotedText = false;
    private AccountItem currentAccount;
    private List<AccountItem> accounts;
    private MessageItem message;
    /**
     * Chosen by loadMessage, openForwardInvitation or restoreState. A loaded draft is always
     * forced back to COMPOSE.
     */
    private ComposingActivity.ComposeType mode = ComposingActivity.ComposeType.COMPOSE;
    /**
     * Set before a file pick. When set, onSendSuccess also asks SyncDataService to sync the new
     * message at once.
     */
    private boolean filePickPending = false;
    /**
     * 0 sends images unchanged; 1 to 3 pick a quality from compressQualities. The compress dialog
     * writes the chosen row position here.
     */
    private int compressLevel = 0;
    /**
     * Target file for a camera capture. Its path survives saveState, so onCameraCaptured can still
     * attach it after the screen is recreated.
     */
    private File mediaFile;

    /**
     * Fixed once in the constructor. It seeds the body in category feedback mode and is compared
     * by isDefaultText.
     */
    private final String defaultText;

    /**
     * HTML of the quoted part as last prepared. It is kept so saveState can store it and
     * restoreState can show it again.
     */
    private String quotedText;

    /**
     * Current attachments in the order added, including quoted ones from the loaded message.
     * addAttachments keeps names unique against this list.
     */
    private List<UriUtils.ResourceInfo> attachments = new ArrayList<>();
    /**
     * Holds one entry per measured image: compression level to byte size. Level 0 is the original
     * size. A negative value means compressing at that level was not smaller, and its absolute
     * value is the original size.
     */
    private Map<UriUtils.ResourceInfo, Map<Integer, Long>> compressedSizes = new HashMap<>();
    /**
     * Maps a DownloadManager id to the id of the view showing that download. While it is
     * non-empty, onSendClick and onCloseRequested refuse to proceed. Keys are matched against
     * ResourceInfo.lastModified.
     */
    private HashMap<Long, Integer> downloadQueue = new HashMap<>();

    public ComposingPresenter(MailDataSource dataSource, ComposingContract.ComposingView mvpView, SchedulerProvider schedulers) {
        super(mvpView, schedulers, dataSource);
        // defaultText is read once here and never changes for this presenter.
        defaultText = AnalyticsUtils.getDefaultText(context);
    }

    private boolean isAutoBccEnabled() {
        // Reads the preference "key_enable_auto_bcc", defaulting to false. Every self-bcc step
        // (ensureSelfRecipient, syncSelfRecipient) is off unless it is true.
        return PreferenceUtils.getBoolean("key_enable_auto_bcc", false);
    }

    private RecipientItem createSelfRecipient(boolean readRecipient) {
        // readRecipient true labels the entry with the account's display name; false uses the
        // localized "me" string. Either way the address is the account email. isMe lets
        // ensureSelfRecipient and syncSelfRecipient find the entry later even after the account
        // changes.
        String name = readRecipient ? currentAccount.getName() : context.getString(R.string.me);
        String address = currentAccount.getEmail();
        RecipientItem recipient = new RecipientItem(name, address);
        recipient.isMe = true;
        return recipient;
    }

    private void persistMessage(MessageEntity messageEntity) {
        // Runs on the background scheduler, so it opens its own Realm instance there and closes it
        // after the single transaction. That transaction holds both the message and its compose
        // action.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(messageEntity);

        // With no loaded message the mail is new: a fresh COMPOSE action with no reference message
        // is stored.
        if (message == null) {
            ComposeAction action = new ComposeAction(messageEntity.getAccountId(), messageEntity.getId());
            action.setMode(ComposeAction.ComposeMode.COMPOSE);
            realm.copyToRealmOrUpdate(action);
        } else {
            ComposeAction.ComposeMode composeMode = ComposeAction.ComposeMode.COMPOSE;
            switch (mode) {
                case COMPOSE:
                    // Reopened message: saving it again as a draft records UPDATE, while sending
                    // it records COMPOSE. For example, closing an edited draft gives isDraft true
                    // and therefore UPDATE.
                    composeMode = messageEntity.isDraft() ? ComposeAction.ComposeMode.UPDATE : ComposeAction.ComposeMode.COMPOSE;
                    upsertActionRecord(realm, messageEntity, composeMode);
                    break;
                case REPLY:
                    composeMode = ComposeAction.ComposeMode.REPLY;
                    upsertActionRecord(realm, messageEntity, composeMode);
                    break;
                case REPLY_ALL:
                    composeMode = ComposeAction.ComposeMode.REPLY_ALL;
                    upsertActionRecord(realm, messageEntity, composeMode);
                    break;
                case FORWARD:
                    composeMode = ComposeAction.ComposeMode.FORWARD;
                    upsertActionRecord(realm, messageEntity, composeMode);
                    break;

            }
        }

        // Message and action become visible to other Realm readers together on commit. The sync
        // service then finds a message and its action as a pair.
        realm.commitTransaction();
        realm.close();
    }

    public static void syncMessage(Context context, String messageId) {
        // Offline, nothing is queued here. The stored ComposeAction waits for a later sync.
        if (NetworkUtils.isConnected()) {
            SyncDataService.queueActionsSync(context, Arrays.asList(messageId));
        }
    }

    /**
     * Undo of a send: the message stays a draft, in Drafts, and its queued action becomes that of
     * a new mail kept as a draft, which the next sync saves to the server's Drafts and does not send.
     */
    public static void keepAsDraft(String messageId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        MessageEntity messageEntity = realm.where(MessageEntity.class).equalTo("id", messageId).findFirst();
        ComposeAction action = realm.where(ComposeAction.class).equalTo("messageId", messageId).findFirst();
        // If either the message or its compose action is missing, the transaction commits with
        // nothing changed.
        if (messageEntity != null && action != null) {
            // As sendMessage files a draft: in the account's Drafts, or the folder id built for it.
            String accountId = messageEntity.getAccountId();
            FolderItem folder = AccountUtil.getAccount(accountId).getFolderByName(OutlookFolder.Draft.name);
            messageEntity.setDraft(true);
            messageEntity.setFolderId(folder == null ? ContentBytesUtils.buildFolderId(accountId, "DRAFT") : folder.id);
            messageEntity.setFolderName(folder == null ? OutlookFolder.Draft.name : folder.wellKnownName);
            action.setMode(ComposeAction.ComposeMode.COMPOSE);
        }
        realm.commitTransaction();
        realm.close();
    }

    public static void showSendStatus(Context context, boolean isDraft) {
        // Connectivity is checked at call time only to choose the toast text. Drafts get no toast
        // at all.
        boolean sendNow = NetworkUtils.isConnected();
        if (!isDraft) {
            Toast.makeText(context, sendNow ? R.string.sending_email : R.string.queued_for_later, Toast.LENGTH_SHORT).show();
        }
    }

    private void upsertActionRecord(Realm realm, MessageEntity messageEntity, ComposeAction.ComposeMode composeMode) {
        // Looked up by messageId, so saving the same message twice updates one action instead of
        // adding a second.
        ComposeAction action = realm.where(ComposeAction.class).equalTo("messageId", messageEntity.getId()).findFirst();
        if (action == null) {
            action = new ComposeAction(messageEntity.getAccountId(), messageEntity.getId());
        }
        // Only called from the branch of persistMessage where message is set. The reference is
        // therefore the loaded message: the original for reply or forward, the draft itself for
        // COMPOSE.
        action.setReferenceMessageId(message == null ? null : message.id);
        action.setMode(composeMode);
        realm.copyToRealmOrUpdate(action);
    }

    public void onSendClick() {
        // Sending waits until every queued remote download has finished and left downloadQueue.
        if (downloadQueue.isEmpty()) {
            sendMessage(false);
        } else {
            mvpView.showMessage(R.string.text_wait_complete_download);
        }
    }

    /*
     * 파일첨부부분에서 사용되는 함수들
     *
     */

    public void addAttachmentUris(List<Uri> uris) {
        // The context is captured here, before any scheduler switch.
        final Context context = mvpView.getContext();
        // subscribeOn puts the emission on the background scheduler, but observeOn moves the map,
        // filter and addAttachments call onto the UI scheduler. URIs that resolve to null are
        // dropped without a message; the rest go to addAttachments as one batch.
        rx.Observable.from(uris).subscribeOn(schedulers.background())
                .observeOn(schedulers.ui())
                .map(uri -> resolveResource(context, uri))
                .filter(ComposingPresenter::isResourceValid)
                .toList()
                .subscribe(this::enqueueAttachments);

    }

    private static UriUtils.ResourceInfo resolveResource(Context context, Uri uri) {
        return UriUtils.getResourceInfo(context, uri);
    }

    private static Boolean isResourceValid(UriUtils.ResourceInfo resourceInfo) {
        return resourceInfo != null;
    }

    private void enqueueAttachments(List<UriUtils.ResourceInfo> infos) {
        addAttachments(infos);
    }

    /**
     * Returns -1 when any new file is over the per-file limit; this check wins even if the total
     * would also be too big. Returns 0 when existing plus new sizes exceed the total limit, and 1
     * otherwise. Example: 15 MiB already attached plus a new 6 MiB file gives 21 MiB, so 0; a new
     * 11 MiB file gives -1. A file of exactly 10 MiB passes.
     */
    private int checkSizeLimit(List<UriUtils.ResourceInfo> infos) {
        long total = 0;
        for (UriUtils.ResourceInfo existing : attachments) {
            total += existing.size;
        }
        for (UriUtils.ResourceInfo info : infos) {
            if (info.size > MAX_PER_ATTACHMENT_SIZE) {
                return -1;
            }
            total += info.size;
        }
        return total > MAX_ATTACHMENTS_SIZE ? 0 : 1;
    }

    private void refreshView() {
        // totalImages counts only measured images, not every attachment, and non-image sizes are
        // not added to totalFileSize.
        int totalImages = compressedSizes.size();
        long totalFileSize = 0;
        for (Map<Integer, Long> sizes : compressedSizes.values()) {
            // Uses the size at the chosen level, or level 0 if that level was not measured;
            // Math.abs turns a "not smaller" marker back into the original size. Example: original
            // 3,000,000, level 1 at 800,000 and level 2 at -3,000,000 contribute 800,000 at level
            // 1 and 3,000,000 at level 2.
            Long size = sizes.containsKey(compressLevel) ? sizes.get(compressLevel) : sizes.get(0);
            totalFileSize += Math.abs(size);
        }
        mvpView.showAttachments(attachments, totalImages, compressLevel, totalFileSize);
    }

    private void measureImages(List<UriUtils.ResourceInfo> infos) {
        // Decoding and test compression run on the background scheduler, and the results are
        // applied on the UI scheduler. The subscription is registered through addSubscription.
        ContentResolver contentResolver = context.getContentResolver();
        addSubscription(rx.Observable.from(infos)
                .observeOn(schedulers.background())
                .filter(ComposingPresenter::isMeasurableImage)
                .map(info -> measureCompressedSizes(contentResolver, info))
                .toList()
                .observeOn(schedulers.ui())
                .subscribe(this::applyCompressedSizes));
    }

    private static Boolean isMeasurableImage(UriUtils.ResourceInfo info) {
        // Only images whose lastModified is -1 are measured. An attachment still downloading
        // carries its download id there and is skipped; onDownloadComplete sets -1 once the file
        // arrives.
        return info.isImage() && info.lastModified == -1L;
    }

    private static AbstractMap.SimpleEntry<UriUtils.ResourceInfo, Map<Integer, Long>> measureCompressedSizes(ContentResolver contentResolver, UriUtils.ResourceInfo info) {
        // Level 0 always holds the original size, even if opening the stream fails and nothing
        // else is measured.
        Map<Integer, Long> sizes = new HashMap<>();
        sizes.put(0, info.size);
        try {
            InputStream inputStream = contentResolver.openInputStream(info.uri);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                long originalFileSize = info.size;
                // When the data cannot be decoded as a bitmap, every level reports the original
                // size as a positive value.
                if (bitmap == null) {
                    sizes.put(1, originalFileSize);
                    sizes.put(2, originalFileSize);
                    sizes.put(3, originalFileSize);
                } else {
                    // Each quality is encoded in memory only, to measure it. Example: an original
                    // of 2,000,000 bytes that encodes to 2,100,000 at quality 90 stores -2,000,000
                    // for level 1. If it encodes to 900,000 at quality 70, level 2 stores 900,000.
                    for (int i = 0; i < compressQualities.length; i++) {
                        int quality = compressQualities[i];
                        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                        int compressedSize = baos.size();
                        sizes.put(i + 1, compressedSize < originalFileSize ? compressedSize : -originalFileSize);
                    }

                    // The full-size decoded bitmap is released once all three measurements are
                    // done.
                    bitmap.recycle();
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new AbstractMap.SimpleEntry<>(info, sizes);
    }

    private void applyCompressedSizes(List<AbstractMap.SimpleEntry<UriUtils.ResourceInfo, Map<Integer, Long>>> entries) {
        for (AbstractMap.SimpleEntry<UriUtils.ResourceInfo, Map<Integer, Long>> entry : entries) {
            UriUtils.ResourceInfo downloaded = entry.getKey();
            // Matching is by URI string, so results for an attachment removed while measuring are
            // not stored. Entries without a URI are skipped.
            if (downloaded.uri == null) continue;
            for (UriUtils.ResourceInfo existing : attachments) {
                if (existing.uri == null) continue;
                if (downloaded.uri.toString().equals(existing.uri.toString())) {
                    // The measured info object is the key, so a later compressedSizes.get or
                    // remove with the same attachment object finds it.
                    compressedSizes.put(downloaded, entry.getValue());
                    break;
                }
            }
        }
        refreshView();
    }

    public void addAttachment(Uri uri) {
        // Used for a single URI, such as the camera capture. Unlike addAttachmentUris, an entry
        // that resolves but has no content is reported as an error.
        UriUtils.ResourceInfo info = UriUtils.getResourceInfo(mvpView.getContext(), uri);
        if (info == null || !info.hasContent()) {
            mvpView.showMessage(R.string.error_failure_on_add_attachment);
        } else {
            addAttachments(Arrays.asList(info));
        }
    }

    private void addAttachments(List<UriUtils.ResourceInfo> infos) {
        List<UriUtils.ResourceInfo> newInfos = new ArrayList<>();
        // Names are checked only against attachments already in the list. Two entries with the
        // same name inside one batch both pass this step.
        for (UriUtils.ResourceInfo newInfo : infos) {
            boolean found = false;
            for (UriUtils.ResourceInfo existingInfo : attachments) {
                if (newInfo.name.equals(existingInfo.name)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                newInfos.add(newInfo);
            }
        }
        // The size check covers only the entries that survived the name check. If it fails, none
        // of the batch is added and the message names which limit was hit.
        int ret = checkSizeLimit(newInfos);
        if (ret != 1) {
            int warningResId = ret == 0 ? R.string.message_exceed_limit_size : R.string.message_exceed_limit_file_size;
            mvpView.showMessage(warningResId);
        } else {
            // New attachments are listed at once with their plain sizes; measureImages later fills
            // in compressed sizes and refreshes again.
            attachments.addAll(newInfos);
            measureImages(newInfos);
            refreshView();
        }
    }

    public void removeAttachment(UriUtils.ResourceInfo info) {
        // Removal uses list equality, while the download queue is keyed by lastModified. Removing
        // an attachment that is still downloading therefore no longer blocks sending.
        attachments.remove(info);
        downloadQueue.remove(info.lastModified);
        compressedSizes.remove(info);
        refreshView();
    }

    public void confirmDiscard() {
        // With no typed content and no attachments there is nothing to save, so the draft is
        // discarded without asking.
        if (!hasUnsavedChanges()) {
            discardDraft();
        } else {
            boolean isForwardInvitation = isForwardInvitation();
            // For a forwarded invitation the dialog offers only OK or Cancel, and OK closes
            // without saving. Otherwise OK saves a draft through onCloseRequested, Discard
            // deletes, and Cancel only dismisses.
            int message = isForwardInvitation ? R.string.confirm_discard_forward_event : R.string.save_draft_confirm;

            AlertDialog.Builder builder;
            // Theme mode 0 selects the light dialog style; any other value selects the night
            // style.
            if (ThemeUtils.getThemeMode() == 0) {
                builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
            } else {
                builder = new AlertDialog.Builder(context, R.style.AlertDialogNightCustom);
            }
            builder.setMessage(message)
                    .setPositiveButton(R.string.text_ok, (dialog, which) -> handleDiscardConfirm(isForwardInvitation, dialog, which))
                    .setNegativeButton(R.string.text_cancel, null);
            if (!isForwardInvitation) {
                builder.setNeutralButton(R.string.text_discard, this::onDiscardClick);
            }
            AlertDialog dg = builder.show();
            // The buttons exist only after show(), which is why setAllCaps runs after it.
            dg.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
            dg.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
            dg.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);
        }
    }

    private void handleDiscardConfirm(boolean isForwardInvitation, DialogInterface dialog, int which) {
        if (isForwardInvitation) {
            // Reached only when isForwardInvitation is true, so the third argument to
            // closeComposer is always false here.
            mvpView.closeComposer(null, null, !isForwardInvitation);
        } else {
            onCloseRequested();
        }
    }

    private void onDiscardClick(DialogInterface dialog, int which) {
        discardDraft();
    }

    /**
     * Drops null entries and entries whose address equals email exactly, but keeps the last self
     * entry when nothing else is left. Examples: [me, a] gives [a]; [me] stays [me]. Null or empty
     * input gives a new empty list. A non-null entry with a null address fails on equals.
     */
    private List<RecipientItem> removeSelfRecipients(List<RecipientItem> recipients, String email) {
        if (recipients == null || recipients.isEmpty()) {
            recipients = new ArrayList<>();
        } else {
            List<RecipientItem> simplifiedRecipients = new ArrayList<>();
            RecipientItem me = null;
            for (RecipientItem recipient : recipients) {
                if (recipient != null) {
                    if (recipient.address.equals(email)) {
                        me = recipient;
                    } else {
                        simplifiedRecipients.add(recipient);
                    }
                }
            }
            if (simplifiedRecipients.isEmpty() && me != null) {
                simplifiedRecipients.add(me);
            }
            recipients = simplifiedRecipients;
        }
        return recipients;
    }

    public void openForwardInvitation(String eventId, String subject) {
        // The account is locked and the mode set before the subject, so the forward prefix is
        // shown. message stays null in this mode.
        mvpView.lockAccount();
        mvpView.prepareForwardInvitation();
        this.mode = ComposingActivity.ComposeType.FORWARD_INVITATION;
        this.forwardEventId = eventId;
        setForwardSubject(subject);
        mvpView.showForwardInvitation();
    }

    public void loadMessage(String messageId, ComposingActivity.ComposeType mode) {
        // Without a message id the composer starts empty. Only category feedback mode pre-fills
        // the body and opens the category picker.
        if (messageId == null) {
            if (mvpView.getFeedbackMode() == FEEDBACK_MODE_CHOOSE_CATEGORY) {
                mvpView.setBodyText(defaultText);
                mvpView.showCategoryPicker();
            }
            return;
        }

        Realm realm = Realm.getDefaultInstance();
        MessageEntity messageEntity = realm.where(MessageEntity.class).equalTo("id", messageId).findFirst();
        // An unknown id leaves mode and message unchanged, so the screen stays a new compose.
        if (messageEntity == null) {
            realm.close();
            return;
        }

        mvpView.lockAccount();
        this.mode = mode;

        // The MessageItem is built before the Realm instance is closed, so later reads do not
        // depend on that instance.
        message = new MessageItem(messageEntity);
        realm.close();
        if (mvpView.getFeedbackMode() == FEEDBACK_MODE_CHOOSE_SCHEDULE) {
            mvpView.showSchedule(message);
        }

        loadInlineAttachments();

        // currentAccount must already be set through setAccount, or this line fails.
        String myEmail = currentAccount.getEmail();
        // True when the user sent the original message. A reply then goes to its To list instead
        // of back to the user.
        boolean selfInvolved = message.isSender(myEmail);

        if (message.isDraft) {
            this.mode = ComposingActivity.ComposeType.COMPOSE;
        }

        switch (this.mode) {
            case COMPOSE:
                importance = message.getImportance();
                mvpView.setImportance(importance);
                mvpView.setToRecipients(message.toRecipients);
                // The result is not used here. Called with false, the method always scans the
                // list, marks any self entry and relabels it with the "me" string before the lists
                // are shown.
                ensureSelfRecipient(message.bccRecipients, false);
                mvpView.setCcBccRecipients(message.ccRecipients, message.bccRecipients);
                mvpView.setSubject(message.subject);
                String body = message.body != null ? message.body.content : null;
                if (message.body != null && body != null) {
                    // A body containing "<meta" or "base64" is shown as sanitized, normalized
                    // quoted HTML with its inline attachments. Any other body goes into the editor
                    // as plain body text.
                    boolean replaceContent = (body.contains("<meta")) || (body.contains("base64"));
                    if (replaceContent) {
                        quotedText = HtmlUtils.sanitizeHtml(body);
                        quotedText = HtmlUtils.normalizeHtml(quotedText);
                        List<AttachmentItem> attachments = message.inlineAttachments;
                        mvpView.setQuotedText(quotedText, attachments);
                    } else {
                        mvpView.setBodyText(body);
                    }
                }
                // The draft's own attachments join the list, and its quoted part stays visible
                // with no toggle.
                addQuotedAttachments();
                mvpView.showQuotedText(true);
                mvpView.setQuoteToggleVisible(false);
                mvpView.focusBody();
                break;
            case REPLY:
                // Own message: reply to its original To list minus the user, or the user alone if
                // nobody else was there. Otherwise reply to the sender, or to replyTo when the
                // sender has no address. If neither is available the To list is left unset.
                if (selfInvolved) {
                    mvpView.setToRecipients(removeSelfRecipients(message.toRecipients, myEmail));
                } else {
                    if (message.sender.address != null) {
                        mvpView.setToRecipients(Arrays.asList(message.sender));
                    } else if (message.replyTo != null) {
                        mvpView.setToRecipients(message.replyTo);
                    }
                }
                setReplySubject(message.subject);
                setReplyBody(message);
                mvpView.showQuotedText(true);
                mvpView.setQuoteToggleVisible(true);
                mvpView.focusBody();
                break;
            case REPLY_ALL:
                List<RecipientItem> toRecipients;
                List<RecipientItem> ccRecipients;
                if (selfInvolved) {
                    toRecipients = removeSelfRecipients(message.toRecipients, myEmail);
                    ccRecipients = removeSelfRecipients(message.ccRecipients, myEmail);
                } else {
                    // Reply-all from someone else: sender (or replyTo) plus the original To list,
                    // with the user removed. Example: a sent to [me, b] with cc [c] gives To [a,
                    // b] and Cc [c].
                    List<RecipientItem> newRecipients = new ArrayList<>();
                    if (message.sender.address != null) {
                        newRecipients.add(message.sender);
                    } else if (message.replyTo != null) {
                        newRecipients.addAll(message.replyTo);
                    }
                    newRecipients.addAll(message.toRecipients);
                    toRecipients = removeSelfRecipients(newRecipients, myEmail);
                    ccRecipients = removeSelfRecipients(message.ccRecipients, myEmail);
                }
                applyReplyAllRecipients(toRecipients, ccRecipients, myEmail);
                setReplySubject(message.subject);
                setReplyBody(message);
                mvpView.showQuotedText(true);
                mvpView.setQuoteToggleVisible(true);
                mvpView.focusBody();
                break;
            case FORWARD:
                // Forwarding leaves the recipients empty and moves focus there. The original
                // attachments are carried over into the list.
                setForwardBody(message);
                setForwardSubject(message.subject);
                addQuotedAttachments();
                mvpView.showQuotedText(true);
                mvpView.setQuoteToggleVisible(false);
                mvpView.focusRecipients();
                break;
        }
    }

    private void applyReplyAllRecipients(List<RecipientItem> toRecipients, List<RecipientItem> ccRecipients, String myEmail) {
        // When both lists were reduced to the user alone, removeSelfRecipients kept the user in
        // each. Cc is then cleared so only To holds the address.
        if (toRecipients.size() == 1 && ccRecipients.size() == 1 &&
                toRecipients.get(0).address.equals(myEmail) && ccRecipients.get(0).address.equals(myEmail)) {
            ccRecipients.clear();
        }
        mvpView.setToRecipients(toRecipients);
        mvpView.setCcBccRecipients(ccRecipients, null);
    }

    private void loadInlineAttachments() {
        // Inline attachments are fetched only when the loaded message has some. The results are
        // stored in Realm and passed to the view by saveAttachments.
        if (message != null && message.hasInlineAttachments()) {
            addSubscription(fetchAttachments(message.id, message.inlineAttachments)
                    .subscribe(this::saveAttachments, ComposingPresenter::logAttachmentError));
        }
    }

    private void saveAttachments(List<AttachmentItem> attachmentItems) {
        // Runs on whatever scheduler the fetch delivers on, using its own Realm instance. Empty or
        // null results skip both the write and the view callback.
        if (attachmentItems != null && !attachmentItems.isEmpty()) {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.executeTransaction(r -> saveAttachmentRecords(attachmentItems, r));
            } finally {
                realm.close();
            }
            mvpView.onAttachmentsLoaded(attachmentItems);
        }
    }

    private static void saveAttachmentRecords(List<AttachmentItem> attachmentItems, Realm realm) {
        realm.copyToRealmOrUpdate(AttachmentEntity.fromItems(attachmentItems));
    }

    private static void logAttachmentError(Throwable e) {
        Log.e("Attachment", "Error " + e.getMessage(), e);
    }

    public rx.Observable<List<AttachmentItem>> fetchAttachments(final String messageId, List<AttachmentItem> attachments) {
        // flatMap merges the per-item results, so the list order can differ from the input order.
        // Any single failure fails the whole list, and logAttachmentError only logs it.
        return rx.Observable.from(attachments)
                .flatMap((AttachmentItem attachmentItem) -> fetchAttachment(messageId, attachmentItem))
                .toList();
    }

    private rx.Observable fetchAttachment(final String messageId, AttachmentItem attachmentItem) {
        return fetchAttachmentContent(attachmentItem, messageId);
    }

    private rx.Observable<AttachmentItem> fetchAttachmentContent(AttachmentItem attachmentItem, final String messageId) {
        // An item that already carries content is emitted as is, with no request.
        if (!TextUtils.isEmpty(attachmentItem.contentBytes)) {
            return rx.Observable.just(attachmentItem);
        }

        // Otherwise the content is requested with the account's token. The response is merged into
        // the same AttachmentItem through update.
        return MailHelper.requestWithToken(token -> fetchAttachmentWithToken(messageId, attachmentItem, token), currentAccount, dataSource)
                .compose(transformer())
                .map(vo -> mergeAttachment(attachmentItem, vo));
    }

    private rx.Observable<AttachmentItemVO> fetchAttachmentWithToken(final String messageId, final AttachmentItem attachmentItem, TokenItem token) {
        return dataSource.getAttachment(token, messageId, attachmentItem.id);
    }

    private static AttachmentItem mergeAttachment(AttachmentItem ai, AttachmentItemVO att) {
        return ai.update(att);
    }

    public void addQuotedAttachments() {
        // Each attachment of the loaded message becomes a list entry with a thumbnail. These skip
        // the name and size checks and are not measured, so they never enter compressedSizes.
        // message must be set before this call.
        if (message.attachments != null) {
            for (AttachmentItem attachment : message.attachments) {
                Bitmap thumbnail = decodeThumbnail(attachment.contentBytes);
                UriUtils.ResourceInfo info = new UriUtils.ResourceInfo(attachment, thumbnail);
                attachments.add(info);
            }
            refreshView();
        }
    }

    // Content is either a file:// path or inline base64 data.
    private Bitmap decodeThumbnail(String contentBytes) {
        // Empty or null content, or a file path that no longer exists, gives a null thumbnail.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(contentBytes)) {
            if (!contentBytes.startsWith("file://")) {
                bitmap = FileUtils.decodeBase64Bitmap(contentBytes);
            } else {
                File file = new File(contentBytes.substring("file://".length()));
                if (file.exists()) {
                    bitmap = FileUtils.decodeBitmap(file);
                }
            }
        }
        return bitmap;
    }

    /*
     * 메쎄지 보내기부분에서 사용되는 함수들
     */

    private void sendMessage(boolean isDraft) {
        // Both sending and saving a draft run here; isDraft is true only when onCloseRequested
        // saves. The recipient lists are read from the view each time.
        List<RecipientItem> toRecipients = mvpView.getToRecipients();
        List<RecipientItem> ccRecipients = mvpView.getCcRecipients();
        List<RecipientItem> bccRecipients = mvpView.getBccRecipients();
        boolean isCategoryFeedback = (mvpView.getFeedbackMode() == FEEDBACK_MODE_CHOOSE_CATEGORY);
        // In category feedback mode the To list is replaced by the view's feedback recipients,
        // whatever was typed.
        if (isCategoryFeedback) {
            toRecipients = mvpView.getFeedbackRecipients();
        }

        //If recipients are empty, toast error only when it is not draft.
        if (isDraft || !toRecipients.isEmpty() || !ccRecipients.isEmpty() || !bccRecipients.isEmpty()) {
            // A forwarded invitation skips validation and local storage; the else branch below
            // posts it to the server directly.
            if (!isForwardInvitation()) {
                //Check validation of email address.
                List<RecipientItem> recipients = new ArrayList<>();
                recipients.addAll(toRecipients);
                recipients.addAll(ccRecipients);
                recipients.addAll(bccRecipients);
                // One invalid address stops the whole action, drafts included, and nothing is
                // stored.
                boolean allValid = true;
                for (RecipientItem recipient : recipients) {
                    if (!recipient.isValid()) {
                        allValid = false;
                        break;
                    }
                }
                if (!allValid) {
                    mvpView.showMessage(R.string.error_recipient_invalid);
                    return;
                }
                // Called with true: when auto bcc is on and no self entry exists, the user is
                // appended to bcc under the account name. Example: bcc [x] becomes [x, user]. If a
                // self entry already exists it is relabelled with the account name instead.
                boolean showsSelf = ensureSelfRecipient(bccRecipients, true);
                if (showsSelf) {
                    bccRecipients.add(createSelfRecipient(true));
                }
                String subject = mvpView.getSubjectText();
                // Category feedback needs the category as subject; when it is missing the picker
                // reopens and nothing is saved. Only a real send gets the feedback prefix format;
                // a draft keeps the bare category.
                if (isCategoryFeedback) {
                    if (TextUtils.isEmpty(subject)) {
                        mvpView.showMessage(R.string.feedback_choose_a_category);
                        mvpView.showCategoryPicker();
                        return;
                    } else if (!isDraft) {
                        subject = context.getString(R.string.prefix_feedback_subject, subject);
                    }
                }
                MessageEntity messageEntity = new MessageEntity();
                // A new message, or any reply or forward, gets a fresh id. Only a reopened message
                // in COMPOSE mode reuses its id, so persistMessage writes over that same message.
                // A brand-new conversation uses the new message id as its conversation id.
                if (message == null || mode != ComposingActivity.ComposeType.COMPOSE) {
                    messageEntity.setId(DataUtils.generateId());
                    messageEntity.setConversationId(message == null ? messageEntity.getId() : message.conversationId);
                } else {
                    messageEntity.setId(message.id);
                    messageEntity.setConversationId(message.conversationId);
                }
                String accountId = currentAccount.getId();
                messageEntity.setAccountId(accountId);
                messageEntity.setFromName(currentAccount.getName());
                messageEntity.setFrom(new RecipientRecord(accountId, messageEntity.getFromName(), currentAccount.getEmail()));
                messageEntity.setDraft(isDraft);
                // Created and modified times are both set to now, including when a reopened draft
                // is saved again.
                messageEntity.setCreatedTime(DateUtils2.now());
                messageEntity.setModifiedTime(DateUtils2.now());
                // Drafts go to Drafts and sends to Outbox until sync. If the account does not list
                // that folder, a folder id is built from the account id and "DRAFT" or "OUTBOX".
                final String folderName = isDraft ? OutlookFolder.Draft.name : OutlookFolder.Outbox.name;
                FolderItem folder = currentAccount.getFolderByName(folderName);
                if (folder == null) {
                    String folderId = ContentBytesUtils.buildFolderId(accountId, isDraft ? "DRAFT" : "OUTBOX");
                    messageEntity.setFolderId(folderId);
                    messageEntity.setFolderName(isDraft ? OutlookFolder.Draft.name : OutlookFolder.Outbox.name);
                } else {
                    messageEntity.setFolderId(folder.id);
                    messageEntity.setFolderName(folder.wellKnownName);
                }
                // Reply and forward prefixes are added here, so the subject the view shows never
                // carries the prefix itself.
                setSubjectPrefixed(subject, messageEntity);

                messageEntity.setLocalDraft(isDraft);
                messageEntity.setImportance(importance.name());

                //Save content to mail entity
                com.onegravity.rteditor.api.format.RTText editor = mvpView.getEditor(com.onegravity.rteditor.api.format.RTFormat.HTML);
                // The editor returns HTML here. In schedule feedback mode the schedule block for
                // startTime to endTime is appended to it.
                String content = editor.getText().toString();
                if (mvpView.getFeedbackMode() == FEEDBACK_MODE_CHOOSE_SCHEDULE) {
                    content += HtmlUtils.buildScheduleHtml(context, startTime, endTime);
                }
                MessageBodyEntity body = new MessageBodyEntity(OutlookField.Message.Body.TYPE_HTML, content);
                messageEntity.setBody(body);
                messageEntity.setToRecipients(RecipientRecord.from(accountId, toRecipients));
                messageEntity.setCcRecipients(RecipientRecord.from(accountId, ccRecipients));
                messageEntity.setBccRecipients(RecipientRecord.from(accountId, bccRecipients));

                // The content resolver is taken on the UI thread, before the chain moves
                // attachment copying to the background.
                final ContentResolver contentResolver = mvpView.getContext().getContentResolver();

                mvpView.showProgress(R.string.text_processing, false);
                mvpView.setSending(true);

                // quotedMessageId is the loaded message's id, used to qualify the ids of quoted
                // attachments.
                String quotedMessageId = message == null ? null : message.id;
                rx.Observable.from(attachments)
                        .observeOn(schedulers.background())
                        .map(info -> downloadAttachmentForMessage(contentResolver, quotedMessageId, messageEntity, info))
                        .filter(ComposingPresenter::isDownloaded)
                        .toList()
                        .map(attachmentEntities -> applyEditorContent(messageEntity, editor, attachmentEntities))
                        .observeOn(schedulers.ui())
                        .flatMap((MessageEntity entity) -> prepareSend(isDraft, entity))
                        .map(this::truncatePreview)
                        .observeOn(schedulers.background())
                        .doOnNext(this::persistMessage)
                        .observeOn(schedulers.ui())
                        .subscribe(result -> onSendSuccess(isDraft, messageEntity, result), this::onError, this::hideSendLoading);

            } else {
                mvpView.setSending(true);
                mvpView.showProgress(R.string.text_processing, false);
                com.onegravity.rteditor.api.format.RTText edtText = mvpView.getEditor(com.onegravity.rteditor.api.format.RTFormat.PLAIN_TEXT);
                // The plain-text editor content is trimmed first.
                String comment = edtText.getText().toString().trim();
                // A non-empty comment is joined to the signature with " \n ", so "See below"
                // becomes "See below \n " followed by the signature. An empty comment becomes the
                // signature alone.
                if (includeSignature) {
                    String spacer = comment.isEmpty() ? "" : " \n ";
                    comment += spacer + currentAccount.signature;
                }
                // Only the To list is sent with a forwarded invitation.
                ForwardEventVO vo = new ForwardEventVO(comment, RecipientVO.from(toRecipients));
                addSubscription(MailHelper.requestWithToken(token -> requestForwardEvent(vo, token), currentAccount, dataSource)
                        .compose(transformer())
                        .subscribe(result -> finishCompose(isDraft, result), this::onError, this::hideLoading));
            }
        } else {
            // Reached only for a real send with To, Cc and Bcc all empty; a draft may have no
            // recipients.
            mvpView.showMessage(R.string.warn_need_at_least_1_recipient);
        }
    }

    private rx.Observable<Object> requestForwardEvent(final ForwardEventVO vo, TokenItem token) {
        // Posts the comment and recipients for the event id kept in forwardEventId.
        return dataSource.forwardEvent(token, forwardEventId, vo);
    }

    private void finishCompose(boolean saveAsDraft, Object o) {
        // The server result is not used; the composer simply closes.
        mvpView.closeComposer(null, null, saveAsDraft);
    }

    final void hideLoading() {
        mvpView.setSending(false);
    }

    private AttachmentEntity downloadAttachmentForMessage(ContentResolver contentResolver, String quotedMessageId, MessageEntity messageEntity, UriUtils.ResourceInfo resourceInfo) {
        // Adapts the Rx map step: quoted ids are qualified with the loaded message id, and local
        // files are written under the new message's id.
        return downloadAttachment(contentResolver, quotedMessageId, messageEntity.getId(), resourceInfo);
    }

    /**
     * A ResourceInfo without uri is a quoted attachment. Its attachmentId is prefixed with quotedMessageId
     * and "|" when both are non-empty and it is not prefixed yet, e.g. quotedMessageId "m1" and attachmentId
     * "a7" give "m1|a7", and no
     * file is written. Others are copied to the message's attachment file, and fileUrl and size
     * then describe that copy.
     */
    private AttachmentEntity downloadAttachment(ContentResolver contentResolver, String quotedMessageId, String messageId, UriUtils.ResourceInfo resourceInfo) {
        AttachmentEntity rs = null;
        // Logged at error level on every call, not only on failure.
        Log.e("Download", resourceInfo.toString());
        if (resourceInfo.uri == null) {
            if (!DataUtils.isEmpty(resourceInfo.id) && !DataUtils.isEmpty(quotedMessageId) && !resourceInfo.id.startsWith(quotedMessageId + "|")) {
                resourceInfo.id = quotedMessageId + "|" + resourceInfo.id;
            }
            Log.e("Download", "Saved " + resourceInfo);
            rs = new AttachmentEntity(resourceInfo);
        } else {
            // The file is named after the attachment; addAttachments does not let a new file take
            // a name already in the list.
            File file = FileUtils.getAttachmentFile(context, messageId, resourceInfo.name);
            try (InputStream is = contentResolver.openInputStream(resourceInfo.uri);
                 OutputStream os = new FileOutputStream(file)) {
                if (!resourceInfo.isImage()) {
                    FileUtils.copy(is, os);
                } else {
                    // An image is decoded and re-encoded only when a compression level is chosen
                    // or the image needs rotating; otherwise its bytes are copied unchanged.
                    int rotate = FileUtils.getRotation(context, resourceInfo.uri);
                    if (compressLevel != 0 || rotate != 0) {
                        Bitmap result = BitmapFactory.decodeStream(is);
                        if (result != null) {
                            if (rotate != 0) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(rotate);
                                Bitmap rotated = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                                // createBitmap can hand back the source bitmap itself, so the
                                // source is recycled only when a new one was made.
                                if (rotated != result) {
                                    result.recycle();
                                }
                                result = rotated;
                            }
                            Map<Integer, Long> sizes = compressedSizes.get(resourceInfo);
                            // A missing measurement counts as -1. The chosen quality is used only
                            // when the measured size at that level is positive, meaning smaller
                            // than the original; otherwise it re-encodes at quality 100. Example:
                            // level 3 measured at 400,000 uses quality 50; measured at -2,000,000
                            // it uses 100.
                            Long newSize = sizes != null && sizes.containsKey(compressLevel) ? sizes.get(compressLevel) : Long.valueOf(-1L);
                            int quality = compressLevel != 0 && newSize > 0 ? compressQualities[compressLevel - 1] : 100;
                            result.compress(Bitmap.CompressFormat.JPEG, quality, os);
                        } else {
                            Log.e("Download", resourceInfo.toString() + " DECODE FAIL");
                            // An undecodable image returns null, so isDownloaded drops it and the
                            // message is stored without it.
                            return null;
                        }
                    } else {
                        FileUtils.copy(is, os);
                    }
                }
                // The list entry itself is updated to point at the copy, with the written size, so
                // later reads of this attachment see the copy.
                resourceInfo.contentBytes = "file://" + file.getAbsolutePath();
                resourceInfo.size = file.length();
                Log.e("Download", resourceInfo.toString() + " OK " + FileUtils.formatSize(resourceInfo.size));
                rs = new AttachmentEntity(resourceInfo);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Download", resourceInfo.toString() + " FAIL");
            }
        }
        return rs;
    }

    private static Boolean isDownloaded(AttachmentEntity downloadedAttachment) {
        return downloadedAttachment != null;
    }

    private MessageEntity applyEditorContent(MessageEntity messageEntity, com.onegravity.rteditor.api.format.RTText editor, List attachmentEntities) {
        // The attachments that survived become the message's list. Inline editor images are
        // embedded only when the editor is the HTML variant.
        messageEntity.setAttachments(DataUtils.toRealmList(attachmentEntities));
        if (editor instanceof com.onegravity.rteditor.api.format.RTHtml) {
            embedInlineImages(messageEntity, (com.onegravity.rteditor.api.format.RTHtml) editor);
        }
        return messageEntity;
    }

    private rx.Observable<MessageEntity> prepareSend(boolean isDraft, MessageEntity messageEntity) {
        // Wraps buildSendObservable so flatMap can take a method reference with its arguments in
        // this order.
        return buildSendObservable(messageEntity, isDraft);
    }

    private void onSendSuccess(boolean isDraft, MessageEntity messageEntity, MessageEntity result) {
        // messageEntity and result are the same entity passed down the chain, so either holds the
        // final id and folder.
        showSendStatus(context, isDraft);

        // After a file pick the new message is synced right away, if the device is online.
        if (filePickPending) {
            syncMessage(context, messageEntity.getId());
        }
        mvpView.closeComposer(messageEntity.getId(), messageEntity.getFolderId(), messageEntity.isDraft());
    }

    final void hideSendLoading() {
        mvpView.setSending(false);
    }

    private void embedInlineImages(MessageEntity entity, final com.onegravity.rteditor.api.format.RTHtml editor) {
        // Each editor image has its local path in the body replaced by "cid:" plus the image file
        // name. The file is copied into the message's attachment file named after that cid, and
        // added as an inline attachment with type "image/" plus its extension. Example: a file
        // named pic.png with extension png becomes src "cid:pic.png" and type "image/png".
        final List<com.onegravity.rteditor.api.media.RTImage> images = editor.getImages();
        if (images != null && !images.isEmpty()) {
            // The inline list is created on first use, so adding images works on a fresh entity.
            if (entity.getInlineAttachments() == null) {
                entity.setInlineAttachments(new RealmList<AttachmentEntity>());
            }
            for (com.onegravity.rteditor.api.media.RTImage image : images) {
                String oldImgSrc = image.getFilePath(null);
                String cid = image.getFileName();
                entity.getBody().setContent(entity.getBody().getContent().replace(oldImgSrc, "cid:" + cid));
                String contentType = "image/" + image.getFileExtension();
                File file = FileUtils.getAttachmentFile(context, entity.getId(), cid);
                try (InputStream is = new FileInputStream(new File(oldImgSrc));
                     OutputStream os = new FileOutputStream(file)) {
                    FileUtils.copy(is, os);
                    String url = "file://" + file.getAbsolutePath();
                    AttachmentEntity attachment = new AttachmentEntity(cid, contentType, url);
                    entity.getInlineAttachments().add(attachment);
                } catch (IOException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage(), e);
                }
            }
        }
    }

    private rx.Observable<MessageEntity> buildSendObservable(MessageEntity messageEntity, boolean isDraft) {
        // The entity is emitted only when dispatchSend calls onNext, either at once or later from
        // the view's quoted-HTML callback.
        return rx.Observable.create(subscriber -> dispatchSend(isDraft, messageEntity, subscriber));
    }

    private void dispatchSend(boolean isDraft, MessageEntity messageEntity, rx.Subscriber subscriber) {
        // With quoted text included, merging waits for the view to return the quoted HTML.
        if (includeQuotedText) {
            mvpView.requestQuotedHtml(o -> dispatchSendWithSignature(isDraft, messageEntity, subscriber, o));
        } else {
            // Without a quote, the signature is merged only for a real send; a saved draft keeps
            // the body without it.
            if (includeSignature && !isDraft) { //Add signature
                messageEntity.getBody().setContent(HtmlUtils.mergeBody(null, messageEntity.getBody().getContent(), currentAccount.signature));
            }
            subscriber.onNext(messageEntity);
        }
    }

    private void dispatchSendWithSignature(boolean isDraft, MessageEntity messageEntity, rx.Subscriber subscriber, Object o) {
        // The callback delivers an Object, which is taken as the quoted HTML string and passed
        // through ThemeUtils.adjustHtml with false.
        final String quotedHtml = (String) o;
        String quoteText = ThemeUtils.adjustHtml(quotedHtml, false);
        // Drafts get no signature here either; mergeBody receives null for it.
        String signature = (includeSignature && !isDraft) ? currentAccount.signature : null;
        messageEntity.getBody().setContent(HtmlUtils.mergeBody(quoteText, messageEntity.getBody().getContent(), signature));
        // Only for this one account type are the loaded message's inline attachments copied onto
        // the outgoing message. message must be set on this path.
        if (currentAccount.accountType == AccountType.GMAIL) {
            if (messageEntity.getInlineAttachments() == null) {
                messageEntity.setInlineAttachments(new RealmList<AttachmentEntity>());
            }
            List<AttachmentEntity> attachments = AttachmentEntity.fromItems(message.inlineAttachments);
            messageEntity.getInlineAttachments().addAll(attachments);
        }
        subscriber.onNext(messageEntity);
    }

    private MessageEntity truncatePreview(MessageEntity e) {
        // The preview is taken from the final body, after quote and signature are merged. Tags are
        // stripped and the text is cut to its first 150 characters: 400 characters of text keep
        // 150. If nothing remains after stripping, the preview is left unset.
        if (e.getBody() != null && !TextUtils.isEmpty(e.getBody().getContent())) {
            String preview = HtmlUtils.stripTags(e.getBody().getContent());
            if (!preview.isEmpty()) {
                if (preview.length() > 150) {
                    preview = preview.substring(0, 150);
                }
                e.setPreview(preview);
            }
        }
        return e;
    }

    // Returns true when the self recipient still has to be added to the given bcc list.
    public boolean ensureSelfRecipient(List<RecipientItem> bcc, boolean empty) {
        // Returns false when the list is null or auto bcc is off. With bcc empty, cc/bcc shown and
        // empty true, it returns true without scanning. Otherwise the first self match, by isMe or
        // address, is marked and relabelled: the account name when empty is true, the "me" string
        // otherwise. The result is true only if no match exists. Example: addSelfRecipient with
        // bcc [] scans nothing and returns true.
        if (bcc == null || !isAutoBccEnabled()) {
            return false;
        }
        if (!bcc.isEmpty() || !mvpView.isCcBccShown() || !empty) {
            String myAddress = currentAccount.getEmail();
            boolean selfExists = false;
            for (RecipientItem recipient : bcc) {
                if (recipient.isMe || recipient.address.equals(myAddress)) {
                    selfExists = true;
                    recipient.isMe = true;
                    recipient.name = empty ? currentAccount.getName() : context.getString(R.string.me);
                    break;
                }
            }
            return !selfExists;
        }
        return true;
    }

    private void setSubjectPrefixed(String subject, MessageEntity messageEntity) {
        // subject must not be null here. In reply modes the reply prefix and a space are added
        // unless the subject already starts with it. If the prefix were "Re:", "Hello" becomes
        // "Re: Hello", and "Re: Hello" stays as it is. Forward works the same way with its prefix;
        // every other mode stores the subject unchanged.
        switch (mode) {
            case REPLY:
            case REPLY_ALL:
                if (subject.startsWith(context.getString(R.string.reply_email_prefix))) {
                    messageEntity.setSubject(subject);
                } else {
                    messageEntity.setSubject(context.getString(R.string.reply_email_prefix) + " " + subject);
                }
                break;
            case FORWARD:
                if (subject.startsWith(context.getString(R.string.forward_email_prefix))) {
                    messageEntity.setSubject(subject);
                } else {
                    messageEntity.setSubject(context.getString(R.string.forward_email_prefix) + " " + subject);
                }
                break;
            default:
                messageEntity.setSubject(subject);
                break;
        }
    }

    /**
     * Row of the compress dialog. It is an inner class so the dialog's anonymous adapter can
     * create it.
     */
    public class ViewHolder extends BaseRecyclerHolder<CompressOption> {

        @BindView(R.id.option)
        public TextView option;

        @BindView(R.id.size)
        public TextView size;

        @BindView(com.alphamailapps.connectmailforoutlook.R.id.radio)
        public ImageView radio;

        public ViewHolder(View view) {
            super(view);
        }

        /**
         * Shows the option label and its total size, and sets the checked radio icon only on the
         * selected row.
         */
        public void bindOption(CompressOption option, int position, boolean selected) {
            super.bindData(option, position);
            this.option.setText(option.label);
            this.size.setText(FileUtils.formatSize(option.size));
            this.radio.setImageResource(selected ? R.drawable.ic_radio_check : R.drawable.ic_radio);
        }
    }

    /**
     * One row of the compress dialog: a level, its label and the summed size of all measured
     * images at that level. compareTo orders rows by level for Collections.sort.
     */
    public static class CompressOption extends BaseItem implements Comparable {
        public int level;
        public String label;
        public long size;

        public CompressOption(int level, String label, long size) {
            this.level = level;
            this.label = label;
            this.size = size;
        }

        public int compareByLevel(CompressOption other) {
            return Integer.compare(this.level, other.level);
        }

        @Override
        public int compareTo(Object o1) {
            // Only CompressOption can be compared; any other type fails with ClassCastException on
            // the cast.
            return compareByLevel((CompressOption) o1);
        }
    }

    private List<CompressOption> buildCompressOptions() {
        // Sizes are summed per level across all measured images, taking absolute values so "not
        // smaller" markers count as the original size. Zero values are skipped. Example: image A
        // {3,000,000, 1,200,000, 800,000, 500,000} and image B {1,000,000, -1,000,000, 600,000,
        // 400,000} give totals 4,000,000, 2,200,000, 1,400,000 and 900,000.
        Map<Integer, Long> sizeMap = new HashMap<>();
        for (Map<Integer, Long> sizes : compressedSizes.values()) {
            for (Map.Entry<Integer, Long> entry : sizes.entrySet()) {
                Long sizeValue = entry.getValue();
                if (sizeValue == 0) {
                    continue;
                }
                Long size = Math.abs(sizeValue);
                int level = entry.getKey();
                Long totalSize = sizeMap.get(level);
                if (totalSize == null) {
                    totalSize = size;
                } else {
                    totalSize += size;
                }
                sizeMap.put(level, totalSize);
            }
        }
        String[] labels = context.getResources().getStringArray(R.array.composing_compress_levels);
        List<CompressOption> options = new ArrayList<>();
        for (Map.Entry<Integer, Long> entry : sizeMap.entrySet()) {
            int level = entry.getKey();
            // The level indexes the label array, so composing_compress_levels needs an entry for
            // each level from 0 to 3.
            String label = labels[level];
            long size = Math.abs(entry.getValue());
            options.add(new CompressOption(level, label, size));
        }
        // Sorted by level, so the row position equals the level whenever all four levels are
        // present. If every image failed to open, only level 0 appears.
        Collections.sort(options);
        return options;
    }

    public void showCompressOptions() {
        // Without a measured image there is nothing to compare, and no dialog opens.
        if (!compressedSizes.isEmpty()) {
            View content = View.inflate(context, R.layout.popup_compress_options, null);
            RecyclerView listView = ButterKnife.findById(content, R.id.listView);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(content);
            final List<CompressOption> options = buildCompressOptions();
            // A one-element array so the row click handler and the Compress button share the same
            // selection. With compressLevel 0 the highlight starts on row 1, so pressing Compress
            // without a tap selects level 1.
            final int[] selected = {compressLevel == 0 ? 1 : compressLevel};
            BaseRecyclerViewAdapter adapter = new BaseRecyclerViewAdapter<CompressOption, BaseRecyclerHolder<CompressOption>>(options) {
                @Override
                protected int itemLayout() {
                    return R.layout.item_compress_options;
                }

                @Override
                protected ViewHolder getViewHolder(View view) {
                    return createViewHolder(view);
                }

                protected ViewHolder createViewHolder(View view) {
                    return new ViewHolder(view);
                }

                @Override
                protected void bindDefaultViewHolder(BaseRecyclerHolder holder, int position) {
                    bindItem((ViewHolder) holder, position);
                }

                protected void bindItem(ViewHolder holder, int position) {
                    CompressOption option = (CompressOption) getItemAt(position);
                    // A row is drawn as selected when its position equals the shared selection.
                    holder.bindOption(option, position, selected[0] == position);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                    super.onBindViewHolder(holder, position);

                    if (holder.itemView != null) {
                        // A tap only moves the highlight and redraws every row, so a single radio
                        // stays checked. Nothing is applied until Compress.
                        holder.itemView.setOnClickListener(v -> selectCompressLevel(selected, position, v));
                    }
                }

                private void selectCompressLevel(int[] selected, int position, View view) {
                    selected[0] = position;
                    notifyDataSetChanged();
                }
            };
            listView.setLayoutManager(new LinearLayoutManager(context));
            listView.setAdapter(adapter);

            final AlertDialog dg = builder.create();
            // Cancel dismisses and keeps the previous compressLevel.
            content.findViewById(R.id.btnCancel).setOnClickListener(v -> dismissDialog(dg, v));
            content.findViewById(R.id.btnCompress).setOnClickListener(v -> applyCompressOption(selected, dg, v));
            dg.show();
        }
    }

    private static void dismissDialog(AlertDialog dg, View v) {
        dg.dismiss();
    }

    private void applyCompressOption(int[] selected, AlertDialog dg, View v) {
        // Stores the row position as compressLevel and refreshes the shown total. The level is
        // applied to files only at send time, in downloadAttachment.
        compressLevel = selected[0];
        refreshView();
        dg.dismiss();
    }

    public void openSignatureSettings() {
        String accountId = currentAccount.getId();
        // Opens the view's signature settings for the current account; the new signature returns
        // through onSignatureResult.
        mvpView.openSignatureSettings(accountId);
    }

    /**
     * Only an existing message opened in COMPOSE mode is removed; every other case just closes. A
     * local-only message is deleted. Otherwise, when the account has a Trash folder, a pending move
     * to Trash is created or retargeted with a new notifyId, and the local folder changes at once.
     */
    public void discardDraft() {
        if (message == null || mode != ComposingActivity.ComposeType.COMPOSE || mode == ComposingActivity.ComposeType.FORWARD_INVITATION) {
            mvpView.closeComposer(null, null, false);
        } else {
            Realm realm = Realm.getDefaultInstance();
            // The message is looked up again in Realm; if it is gone, the composer just closes.
            MessageEntity messageEntity = realm.where(MessageEntity.class).equalTo("id", message.id).findFirst();
            if (messageEntity == null) {
                realm.close();
                mvpView.closeComposer(null, null, false);
            } else {
                FolderItem trashFolder = currentAccount.getFolderByName(OutlookFolder.Trash.name);
                // notifyId tags this change so SyncDataService can pick up the queued move.
                String notifyId = UUID.randomUUID().toString();
                // A server message with no Trash folder known for the account is left untouched,
                // and the composer just closes.
                if (trashFolder == null && !messageEntity.isLocalOnly()) {
                    realm.close();
                    mvpView.closeComposer(null, null, false);
                    return;
                }

                realm.beginTransaction();
                if (messageEntity.isLocalOnly()) {
                    messageEntity.deleteLocal();
                } else {
                    // An existing pending move for this message is retargeted to Trash with the
                    // new notifyId, so the message keeps one move record.
                    PendingMoveOperation moveOperation = realm.where(PendingMoveOperation.class).equalTo("messageId", messageEntity.getId()).findFirst();
                    if (moveOperation == null) {
                        moveOperation = new PendingMoveOperation(messageEntity.getAccountId(), messageEntity.getId(), notifyId, messageEntity.getFolderId(), trashFolder.id);
                    } else {
                        moveOperation.update(notifyId, trashFolder.id);
                    }
                    realm.copyToRealmOrUpdate(moveOperation);
                    // The local folder changes inside the same transaction, so the message appears
                    // in Trash before the server move is synced.
                    messageEntity.setFolderId(trashFolder.id);
                    messageEntity.setFolderName(trashFolder.wellKnownName);
                }

                realm.commitTransaction();
                realm.close();
                // Sync is queued after commit, including when a local-only message was only
                // deleted.
                SyncDataService.queueTransactionActions(context, notifyId);
                mvpView.closeWithConversation(message.conversationId);
            }
        }
    }

    private boolean hasUnsavedChanges() {
        // Quoted attachments count too, so a forward with attachments is treated as changed even
        // if nothing was typed.
        return mvpView.hasContent() || !attachments.isEmpty();
    }

    public void onCloseRequested() {
        // A loaded message, or any content, is saved as a draft when the screen closes; otherwise
        // discardDraft just closes because message is null. Saving can still stop on an invalid
        // recipient, leaving the screen open.
        if (message != null || hasUnsavedChanges()) {
            if (downloadQueue.isEmpty()) {
                sendMessage(true);
            } else {
                mvpView.showMessage(R.string.text_wait_complete_download);
            }
        } else {
            discardDraft();
        }
    }

    public void onSignatureResult(Intent result) {
        // The new signature replaces the one held in currentAccount. updateSignature(false) then
        // includes it exactly when it is non-empty.
        if (result != null && result.hasExtra("result_new_signature")) {
            currentAccount.signature = result.getStringExtra("result_new_signature");
            updateSignature(false);
        }
    }

    public void toggleQuotedText() {
        // Flips whether dispatchSend merges the quoted HTML, and shows or hides it to match.
        includeQuotedText = !includeQuotedText;
        mvpView.showQuotedText(includeQuotedText);
    }

    public void showCategoryPicker() {
        mvpView.showCategoryPicker();
    }

    public void showAccountPicker(View anchor) {
        // The account can change only with two or more accounts and no loaded message; loadMessage
        // locks the account as well.
        if (accounts == null || accounts.size() < 2 || message != null) {
            return;
        }
        mvpView.showAccountPicker(anchor, accounts);
    }

    public void markFileSelectPending() {
        // Also set by requestPickFile. onSendSuccess then syncs the message at once.
        filePickPending = true;
    }

    public boolean isDefaultText(String text) {
        // Compares exactly with the text fixed in the constructor; a null text returns false.
        return defaultText.equals(text);
    }

    public void showImportancePicker() {
        // The picker starts on the current value and reports the choice through setImportance.
        mvpView.showImportancePicker(importance, this::setImportance);
    }

    private void setImportance(Object importance) {
        // The picker callback delivers an Object, which is cast to the importance enum.
        this.importance = (OutlookField.Message.Importance) importance;
        mvpView.setImportance(this.importance);
    }

    public void disableSignature() {
        includeSignature = false;
    }

    public void enableSignature() {
        includeSignature = true;
    }

    private void setReplySubject(String subject) {
        // The prefix is cut from the shown subject and displayed separately; setSubjectPrefixed
        // adds it back on send. Only the prefix length is removed: with prefix "Re:", "Re: Hi"
        // shows as " Hi". A null subject passes through as null.
        String prefix = context.getString(R.string.reply_email_prefix);
        String filtered = subject != null && subject.startsWith(prefix) ? subject.substring(prefix.length()) : subject;
        mvpView.setSubject(filtered);
        mvpView.setSubjectPrefix(prefix);
    }

    private void setForwardSubject(String subject) {
        // Same rule as setReplySubject, with the forward prefix.
        String prefix = context.getString(R.string.forward_email_prefix);
        String filtered = subject != null && subject.startsWith(prefix) ? subject.substring(prefix.length()) : subject;
        mvpView.setSubject(filtered);
        mvpView.setSubjectPrefix(prefix);
    }

    /*
     *
     * 상태회복과 설정부분에서 필요한 함수들
     *
     */

    public void saveState(Bundle outState, int feedbackMode) {
        // Before setAccount has run there is nothing to save.
        if (currentAccount == null) {
            return;
        }
        outState.putInt("key_feedback_mode", feedbackMode);
        outState.putString("key_account_id", currentAccount.getId());
        if (message != null) {
            outState.putString("key_message_id", message.id);
        }
        outState.putString("key_event_id", forwardEventId);
        // The mode is saved by ordinal and restored with values()[index], so the enum's order must
        // not change between save and restore.
        outState.putInt("key_type", mode.ordinal());
        if (mediaFile != null) {
            outState.putString("key_media_path", mediaFile.getAbsolutePath());
        }
        if (!attachments.isEmpty()) {
            // Attachments are written as a parcelable ArrayList copy of the list.
            outState.putParcelableArrayList("key_attachments", new ArrayList<>(attachments));
        }
        outState.putBoolean("key_include_signature", includeSignature);
        outState.putString("key_important", importance.name());
        outState.putBoolean("key_include_quoted_text", includeQuotedText);
        outState.putInt("key_compress_level", compressLevel);
        outState.putBoolean("key_show_cc_bcc", mvpView.isCcBccShown());
        outState.putString("key_quoted_text", quotedText);

        // The queue is stored as a Serializable HashMap so pending download ids survive
        // recreation.
        outState.putSerializable("key_download_queue", downloadQueue);
    }

    public void restoreState(Bundle savedInstanceState) {
        // -1 means no saved mode, and the current mode is kept.
        int typeIndex = savedInstanceState.getInt("key_type", -1);
        if (typeIndex != -1) {
            mode = ComposingActivity.ComposeType.values()[typeIndex];
        }
        setSubjectPrefix(mode);

        // A forwarded invitation restores only its event id and its fixed UI; the other saved keys
        // are not read.
        if (mode == ComposingActivity.ComposeType.FORWARD_INVITATION) {
            forwardEventId = savedInstanceState.getString("key_event_id");
            mvpView.lockAccount();
            mvpView.showForwardInvitation();
            mvpView.hideCcBccButton();
            String prefix = context.getString(R.string.forward_email_prefix);
            mvpView.setSubjectPrefix(prefix);
        } else {
            // loadMessageById also assigns the message field as a side effect.
            message = loadMessageById(savedInstanceState.getString("key_message_id"));
            if (message != null) {
                mvpView.lockAccount();
            }

            String mediaPath = savedInstanceState.getString("key_media_path");
            if (mediaPath != null) {
                mediaFile = new File(mediaPath);
            }

            List<UriUtils.ResourceInfo> recoveredAttachments = savedInstanceState.getParcelableArrayList("key_attachments");
            if (recoveredAttachments != null && !recoveredAttachments.isEmpty()) {
                // Restored attachments are appended to the list rather than replacing it. Their
                // compressed sizes are measured again in the background.
                attachments.addAll(recoveredAttachments);
                List<UriUtils.ResourceInfo> pendingAttachments = new ArrayList<>();
                // Only image attachments are re-measured; measureImages also skips those still
                // waiting on a download.
                for (UriUtils.ResourceInfo info : attachments) {
                    if (!info.isImage()) {
                        continue;
                    }
                    pendingAttachments.add(info);
                }
                measureImages(pendingAttachments);
                refreshView();
            }

            String importanceValue = savedInstanceState.getString("key_important");
            // A missing value falls back to Normal; a present one must match an enum name for
            // valueOf.
            importance = importanceValue == null ? OutlookField.Message.Importance.Normal : OutlookField.Message.Importance.valueOf(importanceValue);
            mvpView.setImportance(importance);

            includeQuotedText = savedInstanceState.getBoolean("key_include_quoted_text");
            includeSignature = savedInstanceState.getBoolean("key_include_signature");
            // compressLevel is restored at once, but compressedSizes refills only when
            // measureImages finishes. Until then refreshView uses level 0 sizes.
            compressLevel = savedInstanceState.getInt("key_compress_level");

            if (savedInstanceState.getBoolean("key_show_cc_bcc")) {
                mvpView.showCcBcc();
            }
            if (!includeSignature) {
                mvpView.hideSignature();
            }

            quotedText = savedInstanceState.getString("key_quoted_text");
            // Quoted text is shown again only when a message was restored; it is sanitized and
            // normalized again first.
            if (message != null && !TextUtils.isEmpty(quotedText)) {
                quotedText = HtmlUtils.sanitizeHtml(quotedText);
                quotedText = HtmlUtils.normalizeHtml(quotedText);
                mvpView.setQuotedText(quotedText, message.inlineAttachments);
            }

            // Compose and forward always show their quoted part with no toggle; replies follow the
            // saved includeQuotedText.
            switch (mode) {
                case COMPOSE:
                case FORWARD:
                    mvpView.showQuotedText(true);
                    mvpView.setQuoteToggleVisible(false);
                    break;
                default:
                    mvpView.showQuotedText(includeQuotedText);
                    mvpView.setQuoteToggleVisible(true);
                    break;
            }

            if (savedInstanceState.getInt("key_feedback_mode") == FEEDBACK_MODE_CHOOSE_CATEGORY) {
                mvpView.showNewMessageLayout();
            }

            // The saved queue replaces the current one; a missing key gives an empty map.
            downloadQueue = (HashMap<Long, Integer>) savedInstanceState.get("key_download_queue");
            if (downloadQueue == null) {
                downloadQueue = new HashMap<>();
            }
        }
    }

    private void setSubjectPrefix(ComposingActivity.ComposeType mode) {
        // COMPOSE sets no prefix.
        switch (mode) {
            case REPLY:
            case REPLY_ALL:
                mvpView.setSubjectPrefix(context.getString(R.string.reply_email_prefix));
                break;
            case FORWARD_INVITATION:
            case FORWARD:
                mvpView.setSubjectPrefix(context.getString(R.string.forward_email_prefix));
                break;
        }
    }

    private MessageItem loadMessageById(String messageId) {
        // A null id returns null without touching the message field.
        if (messageId == null) {
            return null;
        }

        Realm realm = Realm.getDefaultInstance();
        MessageEntity messageEntity = realm.where(MessageEntity.class).equalTo("id", messageId).findFirst();
        // When the id is not found, the field is left as it was and that value is returned; on a
        // fresh presenter this is null.
        if (messageEntity != null) {
            message = new MessageItem(messageEntity);
        }
        realm.close();
        return message;
    }

    public void loadTimeEvents(List<String> mails, int startTime, int endTime, String comment, final TextView summaryView, ProgressBar loadingBar) {
        mvpView.setLoading(loadingBar, true);
        // Needs a loaded message with an event, since its event id is sent with the addresses and
        // time range. The result list goes to showTimeEvents.
        addSubscription(applySchedulers(dataSource.getTimeEvents(mails, true, startTime, endTime, message.event.id))
                .subscribe(suggestions -> showTimeEvents(loadingBar, summaryView, (List) suggestions), this::onError));
    }

    private void showTimeEvents(ProgressBar loadingBar, TextView summaryView, List suggestions) {
        // Logs the number of suggestions, then stops the loading bar and hands the list to the
        // view.
        Log.e("Result", "" + suggestions.size());
        mvpView.setLoading(loadingBar, false);
        mvpView.showTimeEvents(suggestions, summaryView);
    }

    private void onError(Throwable e) {
        // Errors go to the shared handleError.
        handleError(e);
    }

    public boolean setTimeRange(int startTime, int endTime) {
        // Equal start and end times are accepted. If start is later than end, the fields stay
        // unchanged and false is returned: 11 to 10 fails, 10 to 10 passes.
        if (startTime > endTime) {
            mvpView.showMessage(R.string.error_event_time_invalid);
            return false;
        }
        this.startTime = startTime;
        this.endTime = endTime;
        mvpView.setTimeRange(this.startTime, this.endTime);
        return true;
    }

    public void showStartTimePicker() {
        mvpView.showStartTimePicker(message);
    }

    public void showEndTimePicker() {
        mvpView.showEndTimePicker(message);
    }

    public void addSelfRecipient() {
        // Adds the user to bcc under the "me" label, only when auto bcc is on and no self entry is
        // present yet.
        if (ensureSelfRecipient(mvpView.getBccRecipients(), false)) {
            mvpView.setCcBccRecipients(null, Arrays.asList(createSelfRecipient(false)));
        }
    }

    public void requestPickImage(final int source) {
        // The picker opens only after read-storage permission is granted.
        mvpView.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionUtils.PermissionGrantedCallback() {
            @Override
            public void onGranted() {
                mvpView.pickImage(source);
            }
        });

    }

    private File createImageFile() {
        // The name starts with "JPEG_", the local timestamp in yyyyMMdd_HHmmss form and "_".
        // createTempFile adds a unique part and ".jpg" in the app's "Capture" folder. On
        // IOException the result is null.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir("Capture");
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    public void requestCameraCapture() {
        mvpView.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtils.PermissionGrantedCallback() {
            @Override
            public void onGranted() {
                // The file is created only after permission is granted. It is kept in mediaFile so
                // onCameraCaptured and saveState can find it.
                mediaFile = createImageFile();
                mvpView.capturePhoto(mediaFile);

            }
        });
    }

    public void onCameraCaptured() {
        // With no capture file there is nothing to attach.
        if (mediaFile != null) {
            addAttachment(Uri.fromFile(mediaFile));
        }
    }

    public void setAccount(String accountId, boolean isFirstLoad) {
        // The account list is reloaded from the profile each time. With fewer than two accounts
        // the picker is locked.
        accounts = AccountUtil.getProfile().getAccounts();
        if (accounts.size() < 2) {
            mvpView.lockAccount();
        }
        // An id not in the list falls back to the first account, so the list must be non-empty;
        // hasAccounts checks this.
        int index = indexOfAccount(accountId, accounts);
        currentAccount = accounts.get(index);
        mvpView.setAccounts(index, accounts);
        // isFirstLoad keeps includeSignature as it is; later calls recompute it from the
        // signature.
        updateSignature(isFirstLoad);
    }

    public boolean hasAccounts() {
        // Returns false, after telling the view, when there is no profile or it has no accounts.
        boolean ret = true;
        ProfileItem profile = AccountUtil.getProfile();
        if (profile == null) {
            mvpView.onNoAccount();
            ret = false;
        } else {
            List<AccountItem> accounts = profile.getAccounts();
            if (accounts == null || accounts.isEmpty()) {
                mvpView.onNoAccount();
                ret = false;
            }
        }
        return ret;

    }

    public void updateSignature(boolean isFirstLoad) {
        // On the first load the default or restored flag is kept. After that, an empty signature
        // turns inclusion off and a non-empty one turns it on.
        if (!isFirstLoad) {
            includeSignature = !TextUtils.isEmpty(currentAccount.signature);
        }
        mvpView.setSignature(currentAccount.signature, includeSignature);
    }

    private int indexOfAccount(String accountId, List<AccountItem> accounts) {
        // TextUtils.equals also matches two null ids. With no match the first index, 0, is
        // returned.
        for (int i = 0, n = accounts.size(); i < n; i++) {
            if (TextUtils.equals(accounts.get(i).getId(), accountId)) {
                return i;
            }
        }
        return 0;
    }

    public void setCurrentAccount(AccountItem currentAccount) {
        // Switching account relabels the self bcc entry to the new identity. The signature is
        // redrawn only while inclusion is on; includeSignature itself is not recomputed.
        this.currentAccount = currentAccount;
        Log.i("TAG", "setCurrentAccount: " + this.currentAccount.getEmail());
        syncSelfRecipient();
        if (includeSignature) {
            mvpView.setSignature(currentAccount.signature, includeSignature);
        }
    }

    private void syncSelfRecipient() {
        // Acts only while cc/bcc is shown and auto bcc is on. Every entry marked isMe takes the
        // new account's name and email.
        if (mvpView.isCcBccShown() && isAutoBccEnabled()) {
            List<RecipientItem> bccRecipients = mvpView.getBccRecipients();
            if (bccRecipients != null && !bccRecipients.isEmpty()) {
                for (RecipientItem bccRecipient : bccRecipients) {
                    if (bccRecipient.isMe) {
                        bccRecipient.name = currentAccount.getName();
                        bccRecipient.address = currentAccount.getEmail();
                    }
                }
            }
        }
    }

    public AccountItem getCurrentAccount() {
        return currentAccount;
    }

    public void loadRecipientSuggestions() {
        // Contacts are read on the calling thread and passed straight to the view.
        List<RecipientItem> contacts = ContactsReader.readContacts();
        mvpView.setContacts(contacts);
    }

    private void setForwardBody(MessageItem message) {
        // The forward quote, header and body, is built by HtmlUtils and normalized, but not
        // sanitized as reply quotes are.
        String quoteText = HtmlUtils.buildForwardQuote(context, message);
        quotedText = HtmlUtils.normalizeHtml(quoteText);
        mvpView.setQuotedText(quotedText, message.inlineAttachments);
    }

    public void setReplyBody(MessageItem replyMessage) {
        MessageItem.Body messageBody = replyMessage.body;
        // An empty body clears the quoted part, both here and in the view.
        if (messageBody == null || TextUtils.isEmpty(messageBody.content)) {
            quotedText = null;
            mvpView.setQuotedText(null, null);
        } else {
            // The date and sender come from the presenter's message, while the body comes from
            // replyMessage; loadMessage passes the same object for both. The body is wrapped with
            // the header, then sanitized and normalized.
            String dateStr = DateUtils2.format(message.receivedDateTime, DateUtils2.getDisplayPattern());
            RecipientItem sender = message.sender;
            String from = sender == null ? "" : HtmlUtils.formatAddress(sender.name, sender.address);
            String quoteHeader = context.getString(R.string.text_quoted_text_header, dateStr, from);
            quotedText = replyMessage.body != null ? replyMessage.body.content : "";
            quotedText = HtmlUtils.quoteHtml(quotedText, quoteHeader);
            quotedText = HtmlUtils.sanitizeHtml(quotedText);
            quotedText = HtmlUtils.normalizeHtml(quotedText);
            mvpView.setQuotedText(quotedText, replyMessage.inlineAttachments);
        }
    }

    public void requestPickFile(final Intent intent) {
        // Marked before asking for permission, so the flag is set even if access is denied. A
        // denial finishes the screen with code -1.
        markFileSelectPending();
        mvpView.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                mvpView.handleAttachmentIntent(intent);
            }

            @Override
            public void onDenied() {
                mvpView.finishWithCode(-1);
            }
        });
    }

    public void onAttachmentIntent(Intent data) {
        if (data == null) {
            mvpView.showMessage(R.string.error_failure_on_add_attachment);
        } else {
            UriUtils.ResourceInfo info = data.getParcelableExtra("extra_onedrive_item");
            // Rejected when there is no item, or when it has a URI whose text is empty. An item
            // with no URI at all passes.
            if (info == null || info.uri != null && TextUtils.isEmpty(info.uri.toString())) {
                mvpView.showMessage(R.string.error_failure_on_add_attachment);
            } else {
                // A folder is opened for browsing instead of being attached.
                if (info.isFolder) {
                    openAttachment(info);
                } else {
                    addAttachmentInfo(info);
                }
            }
        }
    }

    public void openAttachment(UriUtils.ResourceInfo info) {
        // Needs a non-null URI, since its text is passed as the remote item's address.
        mvpView.openRemoteItem(info.name, info.uri.toString());
    }

    public void addAttachmentInfo(UriUtils.ResourceInfo info) {
        // Goes through the same name and size checks as any other new attachment.
        addAttachments(Arrays.asList(info));
    }

    /**
     * The finished attachment gets the downloaded URI and leaves the queue. Its downloadId is
     * reset to -1 so measureImages measures it, along with every other image attachment whose
     * downloadId is -1.
     */
    public void onDownloadComplete(long id) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // A null URI leaves everything as it is, and the id stays in downloadQueue.
        Uri fileUri = downloadManager.getUriForDownloadedFile(id);
        if (fileUri != null) {
            for (UriUtils.ResourceInfo attachment : attachments) {
                // Attachments waiting on a download carry its id in lastModified, which is how the
                // finished one is found.
                if (attachment.lastModified == id) {
                    attachment.uri = fileUri;
                    // The view registered for this download is hidden using the view id stored in
                    // the queue.
                    mvpView.hideViewById(downloadQueue.get(id));
                    downloadQueue.remove(id);
                    attachment.lastModified = -1L;
                    // Every attachment is passed, so any image with lastModified -1 is measured
                    // again, not only the finished one.
                    measureImages(attachments);
                    refreshView();
                    break;
                }
            }
        }
    }

    public HashMap<Long, Integer> getDownloadQueue() {
        // Returns the map itself, not a copy; the view can add entries that later block sending
        // until they are cleared.
        return downloadQueue;
    }

    public boolean isForwardInvitation() {
        // True only after openForwardInvitation, or after a restore that saved that mode.
        return mode == ComposingActivity.ComposeType.FORWARD_INVITATION;
    }

    public void setQuotedText(String quoteText) {
        // Only replaces the kept text; the view is not updated.
        this.quotedText = quoteText;
    }

    public String getQuotedText() {
        // The last quoted HTML prepared or set, or null if there is none.
        return quotedText;
    }
}
