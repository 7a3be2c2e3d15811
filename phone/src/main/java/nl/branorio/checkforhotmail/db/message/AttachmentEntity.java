package nl.branorio.checkforhotmail.db.message;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import nl.branorio.checkforhotmail.db.DataUtils;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.model.vo.AttachmentItemVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.NameValueVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.PayloadVO;
import nl.branorio.checkforhotmail.util.UriUtils;

/**
 * A stored attachment of a message or event. contentBytes holds the base64 content.
 */
public class AttachmentEntity extends RealmObject {

    @PrimaryKey
    private String id;

    private String name;

    private String contentType;

    private long size;

    private boolean isInline;

    private String contentId;

    private String contentBytes;

    private String dataType;

    public AttachmentEntity() {
    }

    public AttachmentEntity(AttachmentItem item) {
        this.id = item.id;
        this.name = item.name;
        this.contentType = item.contentType;
        this.size = item.size;
        this.isInline = item.isInline;
        this.contentId = item.contentId;
        this.contentBytes = item.contentBytes;
        this.dataType = item.dataType;
    }

    public AttachmentEntity(AttachmentItemVO vo) {
        this.id = vo.id;
        this.name = vo.name;
        this.contentType = vo.contentType;
        this.size = vo.size;
        this.isInline = vo.isInline;
        this.contentId = vo.contentId;
        this.contentBytes = vo.contentBytes;
        this.dataType = vo.dataType;
    }

    /**
     * A Gmail message part that is a file. Its content is fetched later by the attachment id; the
     * content id comes from the part's "Content-ID" header, without its angle brackets.
     */
    public AttachmentEntity(PayloadVO payload, boolean inline) {
        this.name = payload.filename;
        this.contentType = payload.mimeType;
        this.isInline = inline;
        this.dataType = OutlookField.Attachment.TYPE_FILE;
        if (payload.body != null) {
            this.id = payload.body.attachmentId;
            this.size = payload.body.size;
            this.contentBytes = payload.body.data;
        }
        if (payload.headers != null) {
            for (NameValueVO header : payload.headers) {
                if ("Content-ID".equalsIgnoreCase(header.name) && header.value != null) {
                    this.contentId = header.value.replace("<", "").replace(">", "");
                }
            }
        }
    }

    /**
     * An inline image of a message being composed, saved at the given file url. Its content is
     * read from that file; it has a local id until the server stores it.
     */
    public AttachmentEntity(String contentId, String contentType, String url) {
        this.id = DataUtils.generateId();
        this.contentId = contentId;
        this.contentType = contentType;
        this.isInline = true;
        this.dataType = OutlookField.Attachment.TYPE_FILE;
        File file = new File(Uri.parse(url).getPath());
        this.name = file.getName();
        this.size = file.length();
        byte[] content = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < content.length) {
                int count = in.read(content, read, content.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            this.contentBytes = Base64.encodeToString(content, 0, read, Base64.NO_WRAP);
        } catch (IOException e) {
            Log.e("AttachmentEntity", "Cannot read " + url, e);
        }
    }

    /**
     * An attachment of a message being composed. A quoted one (no uri) keeps the id of the
     * original's attachment and its content; a new file, copied to a file url in contentBytes,
     * gets a local id and its content read from that file.
     */
    public AttachmentEntity(UriUtils.ResourceInfo info) {
        this.id = info.uri == null && !DataUtils.isEmpty(info.id) ? info.id : DataUtils.generateId();
        this.name = info.name;
        this.contentType = info.mimeType;
        this.size = info.size;
        this.dataType = OutlookField.Attachment.TYPE_FILE;
        this.contentBytes = info.contentBytes;
        if (info.contentBytes != null && info.contentBytes.startsWith("file://")) {
            File file = new File(Uri.parse(info.contentBytes).getPath());
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int count = in.read(buffer); count >= 0; count = in.read(buffer)) {
                    out.write(buffer, 0, count);
                }
                this.contentBytes = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            } catch (IOException e) {
                Log.e("AttachmentEntity", "Cannot read " + info.contentBytes, e);
                this.contentBytes = null;
            }
        }
    }

    /**
     * Null gives an empty list.
     */
    public static RealmList<AttachmentEntity> fromItems(List<AttachmentItem> items) {
        RealmList<AttachmentEntity> result = new RealmList<>();
        if (items != null) {
            for (AttachmentItem item : items) {
                result.add(new AttachmentEntity(item));
            }
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isInline() {
        return isInline;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentBytes() {
        return contentBytes;
    }

    public String getDataType() {
        return dataType;
    }
}
