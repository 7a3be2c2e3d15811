/*
 * Value object whose id, email and source flags are fixed at construction, while the two checked
 * flags are its only mutable state.
 */
package nl.branorio.checkforhotmail.module.file.model;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;

/**
 * One account of the recent-files filter: which of its sources (mail attachments, OneDrive) it has
 * and which of them are shown.
 */
public class AccountFile extends BaseItem {
    private final String accountId;
    private final String email;
    private final boolean attachment;
    private final boolean onedrive;
    /**
     * Both sources start checked, so a new entry shows everything until a setter clears one; a
     * checked flag is kept even when the account lacks that source.
     */
    private boolean attachmentChecked = true;
    private boolean onedriveChecked = true;

    public AccountFile(String accountId, String email, boolean attachment, boolean onedrive) {
        this.accountId = accountId;
        this.email = email;
        this.attachment = attachment;
        this.onedrive = onedrive;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Gives the email passed to the constructor in place of BaseItem's.
     */
    @Override
    public String getEmail() {
        return email;
    }

    public boolean hasAttachment() {
        return attachment;
    }

    public boolean hasOnedrive() {
        return onedrive;
    }

    public boolean isAttachmentChecked() {
        return attachmentChecked;
    }

    public void setAttachmentChecked(boolean attachmentChecked) {
        this.attachmentChecked = attachmentChecked;
    }

    public boolean isOnedriveChecked() {
        return onedriveChecked;
    }

    public void setOnedriveChecked(boolean onedriveChecked) {
        this.onedriveChecked = onedriveChecked;
    }
}
