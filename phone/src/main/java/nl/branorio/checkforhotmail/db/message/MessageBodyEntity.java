package nl.branorio.checkforhotmail.db.message;

import io.realm.RealmObject;

/**
 * Body of a stored message or event: its content type (html or text) and content.
 */
public class MessageBodyEntity extends RealmObject {

    private String contentType;

    private String content;

    public MessageBodyEntity() {
    }

    public MessageBodyEntity(String contentType, String content) {
        this.contentType = contentType;
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
