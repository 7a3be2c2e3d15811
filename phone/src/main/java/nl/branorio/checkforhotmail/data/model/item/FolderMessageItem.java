/*
 * Tracks which conversations the user has selected in a folder list, in two modes: explicit
 * selection, where conversations holds the picks, and select-all, where isSelectedAll is set,
 * total is the folder count and removed holds the unticked ones. observerData starts a bulk action
 * and sets isProgressing, after which add, remove, addAll, updateAll and
 * selectedConversation4SelectAll change nothing until clear resets it. getConversations turns the
 * selection into LabelActions.ConversationArg entries for that action.
 */
package nl.branorio.checkforhotmail.data.model.item;

import com.google.gson.annotations.Expose;

import rx.Observable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.module.home.label.LabelActions;
import nl.branorio.checkforhotmail.util.AccountUtil;

public class FolderMessageItem extends BaseItem {
    public FolderItem folder;
    public int total;
    public boolean isMute;
    boolean isProgressing = false;  // while set, the selection is not changed
    public boolean isSelectedAll;
    public boolean isFlagged;
    public boolean isUnread;

    public List<ConversationItem> conversations = new ArrayList<>();
    public List<ConversationItem> removed = new ArrayList<>();
    @Expose
    public String nextLink;
    @Expose
    public String deltaLink;

    /**
     * Groups messages into conversations in first-seen order through the LinkedHashMap; the key
     * chosen depends on the key_show_related_email preference, read with a default of true.
     */
    public FolderMessageItem(List<MessageItem> items, String nextLink, String deltaLink) {
        this();

        Map<String, List<MessageItem>> mapItems = new LinkedHashMap<>();
        for (MessageItem item : items) {
            List<MessageItem> messages = mapItems.get(item.conversationId);
            if (messages == null) {
                messages = new ArrayList<>();
                mapItems.put(PreferenceUtils.getBoolean("key_show_related_email", true) ? item.conversationId : item.id, messages);
            }
            messages.add(item);
        }
        for (List<MessageItem> value : mapItems.values()) {
            conversations.add(new ConversationItem("", value));
        }

        this.nextLink = nextLink;
        this.deltaLink = deltaLink;
    }

    public FolderMessageItem() {

    }

    public FolderMessageItem(ConversationItem item) {
        this();
        conversations.add(item);
    }

    /**
     * In select-all mode the count is derived: total 50 with 3 removed gives 47; otherwise it is
     * the number of explicit picks.
     */
    public int getCount() {
        return isSelectedAll ? total - removed.size() : conversations.size();
    }

    public void addAll(List<ConversationItem> list) {
        if (!isProgressing) {
            removed.removeAll(list);
            for (ConversationItem conversation : list) {
                if (!isSelectedItem(conversation)) {
                    conversations.add(conversation);
                }
            }
        }
    }

    /**
     * Matches by equals; an equal but different instance already in the list is replaced by the
     * new one, so the list holds the latest object.
     */
    private boolean isSelectedItem(ConversationItem conversation) {
        int index = conversations.indexOf(conversation);
        if (index == -1) {
            return false;
        } else {
            ConversationItem existItem = conversations.get(index);
            if (existItem != conversation) {
                conversations.set(index, conversation);
            }
            return true;
        }
    }

    /**
     * Re-adding a conversation takes it off removed, so getCount and getConversations treat it as
     * selected again.
     */
    public void add(ConversationItem conversation) {
        if (!isProgressing && !isSelectedItem(conversation)) {
            removed.remove(conversation);
            conversations.add(conversation);
        }
    }

    public void remove(ConversationItem conversation) {
        if (!isProgressing && conversations.contains(conversation)) {
            conversations.remove(conversation);
            removed.add(conversation);
        }
    }

    public void clear() {
        for (ConversationItem conversation : conversations) {
            conversation.isSelect = false;
        }
        isProgressing = false;
        isSelectedAll = false;
        conversations.clear();
        removed.clear();
    }

    /**
     * A zero count also clears the whole selection, including select-all mode.
     */
    public boolean isEmpty() {
        boolean isEmpty = (getCount() == 0);
        if (isEmpty) {
            clear();
        }
        return isEmpty;
    }

    /**
     * Promotes to select-all when every conversation of a non-empty folder was picked one by one,
     * e.g. total 20 with 20 selected.
     */
    public boolean isAllSelected() {
        if (isSelectedAll && removed.isEmpty()) {
            return true;
        }
        if (total != 0 && getCount() == total) {
            isSelectedAll = true;
            return true;
        }
        return false;
    }

    /**
     * getConversations runs and isProgressing is set at once, but the mapping runs on
     * subscription; each arg without a folderId gets its account's folder looked up by id, or by
     * displayName when folderItem.id is null, plus a fresh ConversationItem for its id.
     */
    public Observable<LabelActions.ConversationArg> observerData(FolderItem folderItem, List<LabelActions.ConversationArg> conversations) {
        List<LabelActions.ConversationArg> observerItems = getConversations(false, conversations);
        isProgressing = true;
        return Observable.from(observerItems).map(conversation -> {
            if (conversation.folderId == null) {
                AccountItem accountItem = AccountUtil.getAccount(conversation.accountId);
                FolderItem model;
                if (folderItem.id != null) {
                    model = accountItem.getFolderById(folderItem.id);
                } else {
                    model = accountItem.getFolderByName(folderItem.displayName);
                }
                conversation.folderId = model != null ? model.id : null;
                conversation.conversation = new ConversationItem(conversation.conversationId);
            }
            return conversation;
        });
    }

    /**
     * With isAll false the explicit picks come first, each with its own folder id. In select-all
     * mode each entry of allConversations is added unless its id is already picked or removed; ids
     * are joined as ",a,b," and searched as ",id," so an id that is part of another id does not
     * match.
     */
    public List<LabelActions.ConversationArg> getConversations(boolean isAll, List<LabelActions.ConversationArg> allConversations) {
        List<LabelActions.ConversationArg> conversationArgs = new ArrayList<>();
        if (!isAll) {
            for (ConversationItem conversation : conversations) {
                LabelActions.ConversationArg arg = new LabelActions.ConversationArg(conversation.id, conversation.accountId);
                arg.folderId = conversation.folder.id;
                arg.conversation = conversation;
                conversationArgs.add(arg);
            }
        }
        if (isSelectedAll && allConversations != null && !allConversations.isEmpty()) {
            String filter = ",";
            for (ConversationItem removeItem : removed) {
                filter += removeItem.id + ",";
            }
            for (ConversationItem item : conversations) {
                filter += item.id + ",";
            }

            for (LabelActions.ConversationArg conversation : allConversations) {
                if (!filter.contains("," + conversation.conversationId + ",")) {
                    conversationArgs.add(conversation);
                }
            }
        }
        return conversationArgs;
    }

    /**
     * Used while binding rows: returns whether a row shows as selected and records it in
     * conversations when select-all covers it; unticked rows stay unselected.
     */
    public boolean selectedConversation4SelectAll(ConversationItem conversation) {
        if (isProgressing || removed.contains(conversation)) {
            return false;
        }
        boolean isSelect = conversations.contains(conversation) || isSelectedAll;
        if (isSelect) add(conversation);
        return isSelect;
    }

    /**
     * Stays in select-all and returns true while some conversations are unticked; otherwise flips
     * the mode.
     */
    public boolean toggleSelectAll() {
        if (this.isSelectedAll && !removed.isEmpty()) {
            return this.isSelectedAll;
        }
        this.isSelectedAll = !this.isSelectedAll;
        return this.isSelectedAll;
    }

    public void selectConversation(ConversationItem conversation) {
        if (conversation.isSelect) {
            add(conversation);
        } else {
            remove(conversation);
        }
    }

    /**
     * Ignored during a bulk action so the count and folder stay those the action started with.
     */
    public void updateAll(int total, FolderItem folder) {
        if (isProgressing) return;
        this.total = total;
        this.folder = folder;
    }
}
