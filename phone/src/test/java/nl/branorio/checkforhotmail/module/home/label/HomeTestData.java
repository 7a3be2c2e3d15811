package nl.branorio.checkforhotmail.module.home.label;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.db.message.RecipientRecord;
import nl.branorio.checkforhotmail.util.AccountUtil;

/**
 * One signed-in Outlook account, as sign-in stores it, and the messages a sync stores for it.
 */
final class HomeTestData {

    static final String ACCOUNT = "alice";
    static final String INBOX = "AQMkFolder-inbox";
    static final String TRASH = "AQMkFolder-deleted";
    static final String SENT = "AQMkFolder-sent";

    private HomeTestData() {
    }

    static AccountItem account() {
        AccountItem account = new AccountItem(ACCOUNT, "alice.moreau@outlook.example", "Alice Moreau");
        account.accountType = AccountType.OUTLOOK;
        List<FolderItem> folders = new ArrayList<>();
        folders.add(new FolderItem(INBOX, "Inbox", OutlookFolder.Inbox.name, OutlookFolder.Inbox));
        folders.add(new FolderItem(SENT, "Sent Items", OutlookFolder.Sent.name, OutlookFolder.Sent));
        folders.add(new FolderItem(TRASH, "Deleted Items", OutlookFolder.Trash.name, OutlookFolder.Trash));
        account.setFoldersList(folders);
        AccountUtil.save(account);
        AccountUtil.setCurrentAccount(ACCOUNT);
        return account;
    }

    static void message(String id, String conversation, String folder, int minutesAgo,
                        boolean read, boolean flagged, boolean attachments) {
        MessageEntity entity = new MessageEntity();
        entity.setId(id);
        entity.setConversationId(conversation);
        entity.setAccountId(ACCOUNT);
        entity.setSubject("Subject " + id);
        entity.setBodyPreview("Preview " + id);
        entity.setSender(new RecipientRecord(ACCOUNT, "Bob " + id, "bob@example.org"));
        entity.setFolderId(folder);
        entity.setReceivedTime((int) (System.currentTimeMillis() / 1000) - minutesAgo * 60);
        entity.setRead(read);
        entity.setFlagged(flagged);
        entity.setHasAttachments(attachments);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(entity);
        realm.commitTransaction();
        realm.close();
    }

    static void clear() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(MessageEntity.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    static String folderOf(String id) {
        Realm realm = Realm.getDefaultInstance();
        MessageEntity entity = realm.where(MessageEntity.class).equalTo("id", id).findFirst();
        String folder = entity == null ? null : entity.getFolderId();
        realm.close();
        return folder;
    }
}
