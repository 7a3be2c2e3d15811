package nl.branorio.checkforhotmail.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmQuery;
import nl.branorio.checkforhotmail.application.AmosApplication;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.model.vo.ComposingBodyVO;
import nl.branorio.checkforhotmail.data.model.vo.MessageVO;
import nl.branorio.checkforhotmail.data.model.vo.SingleValueExtendedPropertyItemVO;
import nl.branorio.checkforhotmail.data.model.vo.SyncUpdateVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GDraftResponse;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.db.DataUtils;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.offline.action.ComposeAction;
import nl.branorio.checkforhotmail.offline.action.FolderMoveRequest;
import nl.branorio.checkforhotmail.offline.action.PendingMoveOperation;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.ContentBytesUtils;
import nl.branorio.checkforhotmail.util.MailHelper;
import rx.Observable;

/**
 * Sends the changes made offline: the queued moves (PendingMoveOperation) and the queued message
 * actions (ComposeAction: read and flag changes, messages to send, drafts to save, replies and
 * forwards). A sent action leaves the queue. One that the server refuses as bad or unknown (400,
 * 404) is dropped; any other failure leaves it queued for the next sync.
 */
public class ActionSyncHelper {

    private static final String TAG = "ActionSyncHelper";

    private ActionSyncHelper() {
    }

    /**
     * The actions of the given ids, each a message id or a transaction id.
     */
    public static void syncActions(Context context, List<String> ids) {
        String[] keys = ids.toArray(new String[0]);
        Realm realm = Realm.getDefaultInstance();
        List<Move> moves = Move.from(realm, realm.where(PendingMoveOperation.class)
                .beginGroup().in("messageId", keys).or().in("transactionId", keys).endGroup());
        List<Compose> composes = Compose.from(realm, realm.where(ComposeAction.class)
                .beginGroup().in("messageId", keys).or().in("mainFolderId", keys).endGroup());
        realm.close();
        send(context, moves, composes);
    }

    /**
     * The actions queued under one transaction (a move of several messages, a send with undo).
     * The screens follow the stored changes through the Realm's change listeners, so nothing is
     * broadcast here, in the background or not.
     */
    public static void syncTransaction(Context context, String transactionId, boolean isBackground) {
        Realm realm = Realm.getDefaultInstance();
        List<Move> moves = Move.from(realm, realm.where(PendingMoveOperation.class).equalTo("transactionId", transactionId));
        List<Compose> composes = Compose.from(realm, realm.where(ComposeAction.class).equalTo("mainFolderId", transactionId));
        realm.close();
        send(context, moves, composes);
    }

    /**
     * Every action of an account; of every account when accountId is null.
     */
    public static void syncAccountActions(Context context, String accountId) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<PendingMoveOperation> moveQuery = realm.where(PendingMoveOperation.class);
        RealmQuery<ComposeAction> composeQuery = realm.where(ComposeAction.class);
        if (accountId != null) {
            moveQuery.equalTo("accountId", accountId);
            composeQuery.equalTo("accountId", accountId);
        }
        List<Move> moves = Move.from(realm, moveQuery);
        List<Compose> composes = Compose.from(realm, composeQuery);
        realm.close();
        send(context, moves, composes);
    }

    /**
     * One action after the other: the moves first, then the message actions.
     */
    private static void send(Context context, List<Move> moves, List<Compose> composes) {
        Log.i(TAG, "send " + moves.size() + " moves, " + composes.size() + " message actions");
        if (moves.isEmpty() && composes.isEmpty()) {
            return;
        }
        MailDataSource repository = AmosApplication.getRepository(context);
        Observable.from(moves)
                .concatMap(move -> sendMove(repository, move))
                .concatWith(Observable.from(composes).concatMap(compose -> sendCompose(repository, compose)))
                .toList()
                .subscribe(sent -> Log.i(TAG, "sent " + sent),
                        t -> Log.e(TAG, "send " + t.getMessage(), t));
    }

    // ----- moves -----

    private static Observable<String> sendMove(MailDataSource repository, Move move) {
        AccountItem account = AccountUtil.getAccount(move.accountId);
        if (account == null) {
            removeMove(move.messageId);
            return Observable.just(move.messageId);
        }
        FolderMoveRequest request;
        if (account.accountType == AccountType.GMAIL) {
            // The label lists before and after; the server adds and removes the difference.
            request = new FolderMoveRequest(move.messageId, ContentBytesUtils.toThreadId(move.conversationId),
                    labelIds(account, move.toFolderId), labelIds(account, move.fromFolderId));
        } else {
            request = new FolderMoveRequest(move.messageId, null, move.toFolderId, "");
        }
        return MailHelper.requestWithToken(token -> repository.moveToFolder(token, request), account, repository)
                .map(result -> {
                    // Outlook gives the moved message a new id: the stored copy takes it.
                    if (result instanceof MessageVO && move.item != null) {
                        repository.updateMessageId(move.item, (MessageVO) result);
                    }
                    removeMove(move.messageId);
                    return move.messageId;
                })
                .onErrorResumeNext(t -> onActionError(t, move.messageId, () -> removeMove(move.messageId)));
    }

    private static String labelIds(AccountItem account, String folderIds) {
        List<String> folders = new ArrayList<>();
        if (!TextUtils.isEmpty(folderIds)) {
            folders.addAll(Arrays.asList(folderIds.split(",")));
        }
        return TextUtils.join(",", ContentBytesUtils.mapLabelIds(account.getId(), folders));
    }

    private static void removeMove(String messageId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(PendingMoveOperation.class).equalTo("messageId", messageId).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    // ----- message actions -----

    private static Observable<String> sendCompose(MailDataSource repository, Compose compose) {
        AccountItem account = AccountUtil.getAccount(compose.accountId);
        if (account == null) {
            removeCompose(compose.messageId, false);
            return Observable.just(compose.messageId);
        }
        if (compose.read == null && compose.flagged == null && (compose.mode == null || compose.item == null)) {
            // Nothing left to send (the message itself is gone).
            removeCompose(compose.messageId, false);
            return Observable.just(compose.messageId);
        }
        Observable<?> request;
        if (compose.mode != null && compose.item != null) {
            request = MailHelper.requestWithToken(token -> composeRequest(repository, token, compose), account, repository);
        } else {
            request = MailHelper.requestWithToken(token -> repository.updateSyncMessage(token, compose.messageId, syncUpdate(compose)),
                    account, repository);
        }
        return request
                .last()
                .map(result -> {
                    // A sent message leaves the outbox; a saved draft stays.
                    removeCompose(compose.messageId, compose.mode != null && compose.mode != ComposeAction.ComposeMode.UPDATE
                            && !(compose.item != null && compose.item.isDraft));
                    return compose.messageId;
                })
                .onErrorResumeNext(t -> onActionError(t, compose.messageId, () -> removeCompose(compose.messageId, false)));
    }

    /**
     * Read is sent as the text the action holds; the flag as the flag property.
     */
    private static SyncUpdateVO syncUpdate(Compose compose) {
        SyncUpdateVO update = new SyncUpdateVO();
        update.isRead = compose.read;
        if (compose.flagged != null) {
            update.singleValueExtendedProperties = new ArrayList<>();
            update.singleValueExtendedProperties.add(
                    SingleValueExtendedPropertyItemVO.getFlagProperty(Boolean.parseBoolean(compose.flagged)));
        }
        return update;
    }

    /**
     * COMPOSE sends the message, or saves it when it is a draft; UPDATE saves the draft (a new one
     * while its id is still local).
     * A reply or forward is sent as a Gmail message in its thread, or on Outlook made as a reply
     * or forward draft of the original, filled in, and sent. Kept as a draft, it is saved, not sent;
     * a COMPOSE of a draft already on the server sends that draft (on Gmail, one kept under its draft id
     * through drafts/send, else as a mail, then the draft is deleted).
     */
    private static Observable<?> composeRequest(MailDataSource repository, TokenItem token, Compose compose) {
        ComposingBodyVO body = ComposingBodyVO.create(token, compose.item, compose.mode);
        switch (compose.mode) {
            case COMPOSE:
                if (!compose.item.isDraft) {
                    if (DataUtils.isLocalId(compose.messageId)) {
                        return repository.sendMessage(token, body);
                    }
                    if (token.getAccountType() == AccountType.GMAIL && compose.messageId.startsWith("r")) {
                        // A Gmail draft the app saved, kept under its draft id: the draft itself is sent, and leaves Drafts.
                        body.message.id = compose.messageId;
                        return repository.sendMessage(token, body);
                    }
                    if (token.getAccountType() == AccountType.GMAIL) {
                        // A Gmail draft already on the server: sent as a mail, and the draft leaves Drafts.
                        return repository.sendMessage(token, body)
                                .last()
                                .concatMap(sent -> repository.deleteMessage(token, compose.messageId));
                    }
                    // A draft already in the server's Drafts, sent: filled in and sent from there, once.
                    return repository.updateMessage(token, compose.messageId, body.message)
                            .last()
                            .concatMap(updated -> repository.sendDraft(token, compose.messageId));
                }
                // A new mail kept as a draft (the composer records it as COMPOSE): saved, not sent.
            case UPDATE:
                return saveDraft(repository, token, compose, body);
            default:
                if (token.getAccountType() == AccountType.GMAIL || TextUtils.isEmpty(compose.referenceMessageId)) {
                    return compose.item.isDraft ? saveDraft(repository, token, compose, body) : repository.sendMessage(token, body);
                }
                Observable<MessageVO> draft;
                if (compose.mode == ComposeAction.ComposeMode.REPLY) {
                    draft = repository.createReply(token, compose.referenceMessageId);
                } else if (compose.mode == ComposeAction.ComposeMode.REPLY_ALL) {
                    draft = repository.createReplyAll(token, compose.referenceMessageId);
                } else {
                    draft = repository.createForward(token, compose.referenceMessageId);
                }
                if (compose.item.isDraft) {
                    // A reply or forward kept as a draft: made, filled in and left in the server's Drafts.
                    return draft.concatMap(created -> repository.updateMessage(token, created.id, body.message)
                            .last()
                            .doOnNext(updated -> repository.updateMessageId(compose.item, created)));
                }
                return draft.concatMap(created -> repository.updateMessage(token, created.id, body.message)
                        .last()
                        .concatMap(updated -> repository.sendDraft(token, created.id)));
        }
    }

    /** A draft saved: a new one while its id is still local (then known by the server's id), else updated. */
    private static Observable<?> saveDraft(MailDataSource repository, TokenItem token, Compose compose, ComposingBodyVO body) {
        if (DataUtils.isLocalId(compose.messageId)) {
            return repository.saveDraft(token, body.message)
                    .doOnNext(saved -> {
                        if (saved instanceof MessageVO) {
                            repository.updateMessageId(compose.item, (MessageVO) saved);
                        } else if (saved instanceof GDraftResponse) {
                            // Gmail answers the draft: kept under its id (which drafts/{id} takes), in its message's thread.
                            MessageVO draft = new MessageVO();
                            draft.id = ((GDraftResponse) saved).id;
                            draft.parentFolderId = compose.item.parentFolderId;
                            draft.conversationId = ContentBytesUtils.toConversationId(((GDraftResponse) saved).message.threadId);
                            repository.updateMessageId(compose.item, draft);
                        }
                    });
        }
        return repository.updateMessage(token, compose.messageId, body.message);
    }

    /**
     * The action row goes; with deleteMessage, the local copy of the sent message too.
     */
    private static void removeCompose(String messageId, boolean deleteMessage) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(ComposeAction.class).equalTo("messageId", messageId).findAll().deleteAllFromRealm();
        if (deleteMessage) {
            MessageEntity message = realm.where(MessageEntity.class).equalTo("id", messageId).findFirst();
            if (message != null) {
                message.deleteLocal();
            }
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 400 and 404 mean the server will never take the action: it leaves the queue. Other
     * failures (offline, 5xx, a refused token) leave it for the next sync. Either way the other
     * actions go on.
     */
    private static Observable<String> onActionError(Throwable t, String id, Runnable drop) {
        Log.e(TAG, "action " + id + " " + t.getMessage(), t);
        if (t instanceof retrofit2.HttpException) {
            int code = ((retrofit2.HttpException) t).code();
            if (code == 400 || code == 404) {
                drop.run();
            }
        }
        return Observable.empty();
    }

    // ----- plain copies, usable after the Realm is closed -----

    private static final class Move {
        String accountId;
        String messageId;
        String fromFolderId;
        String toFolderId;
        String conversationId;
        MessageItem item;

        static List<Move> from(Realm realm, RealmQuery<PendingMoveOperation> query) {
            List<Move> moves = new ArrayList<>();
            for (PendingMoveOperation operation : query.findAll()) {
                Move move = new Move();
                move.accountId = operation.getAccountId();
                move.messageId = operation.getMessageId();
                move.fromFolderId = operation.getFromFolderId();
                move.toFolderId = operation.getToFolderId();
                MessageEntity message = realm.where(MessageEntity.class)
                        .equalTo("id", move.messageId).findFirst();
                if (message != null) {
                    move.conversationId = message.getConversationId();
                    move.item = new MessageItem(message, true);
                }
                moves.add(move);
            }
            return moves;
        }
    }

    private static final class Compose {
        String accountId;
        String messageId;
        String read;
        String flagged;
        ComposeAction.ComposeMode mode;
        String referenceMessageId;
        MessageItem item;

        static List<Compose> from(Realm realm, RealmQuery<ComposeAction> query) {
            List<Compose> composes = new ArrayList<>();
            for (ComposeAction action : query.findAll()) {
                Compose compose = new Compose();
                compose.accountId = action.getAccountId();
                compose.messageId = action.getMessageId();
                compose.read = action.getRead();
                compose.flagged = action.getFlagged();
                compose.mode = action.getMode();
                compose.referenceMessageId = action.getReferenceMessageId();
                MessageEntity message = realm.where(MessageEntity.class)
                        .equalTo("id", compose.messageId).findFirst();
                if (message != null) {
                    compose.item = new MessageItem(message);
                }
                composes.add(compose);
            }
            return composes;
        }
    }
}
