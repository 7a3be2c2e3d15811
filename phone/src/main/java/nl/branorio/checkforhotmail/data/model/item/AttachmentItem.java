/*
 * Turns attachment data from one of three sources into a single mutable model: the server value
 * object, the stored entity, or a file-list entry. The first two pass their bytes through
 * ContentBytesUtils.convert. The model then serves three uses: the file list through the FileEntry
 * getters, the message view through isImage and getAsBase64, and transfer between components
 * through writeToParcel and the Parcel constructor, which must keep the same field order. update
 * refreshes the bytes after a later fetch. compareTo orders by receivedDate, which only the
 * four-argument constructor fills.
 */
package nl.branorio.checkforhotmail.data.model.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.db.message.AttachmentEntity;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.vo.AttachmentItemVO;
import nl.branorio.checkforhotmail.module.file.all.FileItemSource;
import nl.branorio.checkforhotmail.util.ContentBytesUtils;

/**
 * Attachment model that can be passed in a Parcel and sorted by received date.
 */
public class AttachmentItem extends BaseItem implements Parcelable, Comparable<AttachmentItem>,
        FileItemSource.FileEntry {

    /**
     * Set to TYPE_FILE for file-list entries; the other constructors copy it from their source.
     */
    public String           dataType;
    public String           id;
    public String           name;
    public String           contentType;
    public long             size;
    public boolean          isInline;
    public String           contentId;
    /**
     * getAsBase64 places this text straight after a base64 data-URI prefix.
     */
    public String           contentBytes;
    public boolean          isDownloading;
    /**
     * Written with writeSerializable, which works because File is Serializable. It may be null
     * until setDownloadedFile is called.
     */
    public File             downloadedFile;
    /**
     * No constructor sets this, so it is filled only by direct assignment or by reading a parcel.
     */
    public String           sender;
    /**
     * These three fields are not written to the parcel, so a parceled copy has null ids and a
     * receivedDate of 0.
     */
    public transient String messageId;
    public transient String accountId;
    public transient int    receivedDate;

    /**
     * A prefix match, so any image subtype, such as image/jpeg, counts. A null type is not an
     * image.
     */
    public boolean isImage() {
        return contentType != null && contentType.startsWith("image");
    }

    /**
     * The prefix always declares PNG, whatever contentType says.
     */
    public String getAsBase64() {
        return "data:image/png;base64," + contentBytes;
    }

    public AttachmentItem(AttachmentItemVO attachmentVO) {
        this.dataType = attachmentVO.dataType;
        this.id = attachmentVO.id;
        this.name = attachmentVO.name;
        this.contentType = attachmentVO.contentType;
        this.size = attachmentVO.size;
        this.isInline = attachmentVO.isInline;
        this.contentId = attachmentVO.contentId;
        // The raw bytes from the server are passed through ContentBytesUtils.convert before they
        // are kept.
        this.contentBytes = ContentBytesUtils.convert(attachmentVO.contentBytes);
    }

    public AttachmentItem(AttachmentEntity realm) {
        this.dataType = realm.getDataType();
        this.id = realm.getId();
        this.name = realm.getName();
        this.contentType = realm.getContentType();
        this.size = realm.getSize();
        this.isInline = realm.isInline();
        this.contentId = realm.getContentId();
        this.contentBytes = ContentBytesUtils.convert(realm.getContentBytes());
    }

    /**
     * Built from a file-list entry. The bytes are copied without conversion, isInline is false and
     * contentId is null.
     */
    public AttachmentItem(ViewAllFilesItem viewAllFilesItem) {
        this.dataType = OutlookField.Attachment.TYPE_FILE;
        this.id = viewAllFilesItem.id;
        this.name = viewAllFilesItem.name;
        this.contentType = viewAllFilesItem.contentType;
        this.size = viewAllFilesItem.size;
        this.contentBytes = viewAllFilesItem.contentBytes;
    }

    /**
     * The only constructor that sets messageId, accountId and receivedDate.
     */
    public AttachmentItem(AttachmentEntity realm, String messageId, String accountId, int receiveAt) {
        // this(realm) copies the entity fields first. The three transient fields are added
        // afterwards.
        this(realm);
        this.receivedDate = receiveAt;
        this.messageId = messageId;
        this.accountId = accountId;
    }

    /**
     * A null list gives an empty list, and the source order is kept.
     */
    public static List<AttachmentItem> from(List<AttachmentEntity> attachments) {
        List<AttachmentItem> list = new ArrayList<>();
        if (attachments != null  ) {
            for (AttachmentEntity attachment : attachments) {
                list.add(new AttachmentItem(attachment));
            }
        }
        return list;

    }

    /**
     * A null content type also counts as an item attachment.
     */
    public boolean isItemAttachment() {
        return contentType == null || OutlookField.Attachment.TYPE_ITEM.equals(contentType);
    }

    /**
     * Larger receivedDate sorts first, so the newest attachment comes first.
     */
    @Override
    public int compareTo(AttachmentItem another) {

        // Example: with dates 5 and 9, compare(9, 5) is positive for the item dated 5, so the item
        // dated 9 sorts ahead. Integer.compare also avoids the overflow that subtracting the two
        // values could cause.
        return Integer.compare(another.receivedDate, receivedDate);
    }

    public static List<AttachmentItem> fromVO(List<AttachmentItemVO> items) {
        List<AttachmentItem> list = new ArrayList<>();
        if (items != null) {
            for (AttachmentItemVO vo : items) {
                list.add(new AttachmentItem(vo));
            }
        }
        return list;
    }

    public AttachmentItem update(AttachmentItemVO attachmentVO) {
        // An existing contentId is kept. contentBytes is always replaced.
        this.contentId = this.contentId == null && attachmentVO != null ? attachmentVO.contentId : this.contentId;
        // A null attachmentVO throws NullPointerException here, so callers must pass a non-null
        // value object.
        this.contentBytes = ContentBytesUtils.convert(attachmentVO.contentBytes);
        return this;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public File getDownloadedFile() {
        return downloadedFile;
    }

    public void setDownloadedFile(File file) { downloadedFile = file; }

    public String getContentBytes() {
        return contentBytes;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dataType);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.contentType);
        dest.writeLong(this.size);
        // Booleans travel as a byte, 1 or 0. The Parcel constructor reads any non-zero byte as
        // true.
        dest.writeByte(this.isInline ? (byte) 1 : (byte) 0);
        dest.writeString(this.contentId);
        dest.writeString(this.contentBytes);
        dest.writeByte(this.isDownloading ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.downloadedFile);
        dest.writeString(this.sender);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected AttachmentItem(Parcel in) {
        this.dataType = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.contentType = in.readString();
        this.size = in.readLong();
        this.isInline = in.readByte() != 0;
        this.contentId = in.readString();
        this.contentBytes = in.readString();
        this.isDownloading = in.readByte() != 0;
        this.downloadedFile = (File) in.readSerializable();
        this.sender = in.readString();
    }

    /**
     * Android looks up this public static field to rebuild AttachmentItem objects from a Parcel.
     */
    public static final Creator<AttachmentItem> CREATOR = new Creator<AttachmentItem>() {
        @Override
        public AttachmentItem createFromParcel(Parcel source) {
            return new AttachmentItem(source);
        }

        @Override
        public AttachmentItem[] newArray(int size) {
            return new AttachmentItem[size];
        }
    };
}
