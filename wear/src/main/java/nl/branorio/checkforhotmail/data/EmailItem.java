/*
 * Data holder for one email list item, with public fields and a body getter that falls back to the
 * preview text.
 */
package nl.branorio.checkforhotmail.data;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;

public class EmailItem extends BaseItem {
    public String id;
    public String accountId;
    public String sender;
    public String receiver;
    public String subject;
    public String body;
    public String bodyPreview;
    public boolean isUnread;
    public int receivedTime;
    public int attachmentsCount;

    /**
     * Returns bodyPreview only when body is null; an empty body string is returned as it is.
     */
    public String getBody() {
        return body != null ? body : bodyPreview;
    }
}
