/*
 * Holds mutable mail search criteria behind getters and setters that store each value exactly as
 * given, with no checks and no derived state.
 */
package nl.branorio.checkforhotmail.data.model.item;

import java.io.Serializable;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;

/**
 * Search criteria for mail. Defaults: match ALL fields, no received or attachment filter, no
 * folder, empty content and account id, and the first page (no next link).
 */
public class FilterSearchItem extends BaseItem implements Serializable {
    /**
     * The field the search content is matched against.
     */
    public enum FILTER_SEARCH {ALL, FROM, TO, SUBJECT};

    private FILTER_SEARCH filterSearch = FILTER_SEARCH.ALL;
    private boolean isMessageReceive = false;
    private boolean hasAttachment = false;
    private FolderItem folder = null;
    /**
     * Starts as an empty string rather than null, so a reader can call string methods on it until
     * a setter replaces it.
     */
    private String content = "";
    private String accountId="";
    private String nextLink = null;


    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public FolderItem getFolder() {
        return folder;
    }
    public void setFolder(FolderItem folder) {
        this.folder = folder;
    }

    public FILTER_SEARCH getFilterSearch() {
        return filterSearch;
    }

    public void setFilterSearch(FILTER_SEARCH filterSearch) {
        this.filterSearch = filterSearch;
    }

    public boolean isMessageReceive() {
        return isMessageReceive;
    }

    public void setMessageReceive(boolean messageReceive) {
        isMessageReceive = messageReceive;
    }

    public String getContent() {
        return content;
    }

    /**
     * Stores null as given, so after setContent(null) getContent returns null instead of the empty
     * default.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getNextLink() {
        return nextLink;
    }

    /**
     * A non-null value replaces the first-page default; no other setter resets it, so changing the
     * criteria keeps the old link until it is set again.
     */
    public void setNextLink(String nextLink) {
        this.nextLink = nextLink;
    }
}
