package nl.branorio.checkforhotmail.module.home;

import io.realm.RealmQuery;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.GmailField;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.db.message.MessageEntity;

/**
 * The folder conditions of the message lists, added to a query in place. Each method also returns
 * the query, for chaining.
 */
public class HomeQueryHelper {

    /**
     * The folder id a message gets when it no longer belongs to any folder the user can see.
     */
    private static final String HIDDEN_FOLDER_ID = "you_can_not_see_it_any_more";

    /**
     * Messages of the given folder. For Gmail the label rules apply (a category is in the inbox,
     * and Draft, Trash, Spam and Outbox are left out unless asked for); for other accounts the
     * caller's folder id condition is the whole rule.
     */
    public static RealmQuery<MessageEntity> filterFolder(RealmQuery<MessageEntity> query, AccountItem accountItem,
                                                         String folderId, int folderType) {
        if (accountItem != null && accountItem.accountType == AccountType.GMAIL) {
            GmailField.Label.labelCondition(query, folderId, folderType);
        }
        return query;
    }

    /**
     * Messages that are in some folder, and not in the hidden one.
     */
    public static RealmQuery<MessageEntity> filterVisible(RealmQuery<MessageEntity> query) {
        query.isNotEmpty("folderId")
                .beginGroup()
                .not()
                .contains("folderId", HIDDEN_FOLDER_ID)
                .endGroup();
        return query;
    }

    /**
     * Leaves out the messages of the given folders (the Trash, Spam, Draft and Outbox folders of
     * the accounts).
     */
    public static RealmQuery<MessageEntity> applyConversationFilter(RealmQuery<MessageEntity> query,
                                                                    List<FolderItem> folders) {
        for (FolderItem folder : folders) {
            if (folder.id != null && !folder.id.isEmpty()) {
                query.not().contains("folderId", folder.id);
            }
        }
        return query;
    }

    /**
     * The all-mail view: visible messages (of the account, when one is given) that are not in
     * Trash, Spam, Draft or Outbox; folderType is the folder the view stands for (Archive).
     */
    public static RealmQuery<MessageEntity> applyAllFolderFilter(RealmQuery<MessageEntity> query, AccountItem accountItem,
                                                                 String folderId, int folderType) {
        if (accountItem != null) {
            query.equalTo("accountId", accountItem.getId());
        }
        filterVisible(query);
        for (FolderItem folder : FolderItem.getFolderFilterConversation()) {
            if (folder.type != folderType && folder.id != null && !folder.id.isEmpty()) {
                query.not().contains("folderId", folder.id);
            }
        }
        return query;
    }
}
