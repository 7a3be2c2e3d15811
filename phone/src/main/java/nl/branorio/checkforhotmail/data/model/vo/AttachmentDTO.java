/*
 * Groups regular and inline attachment entities in two separate Realm lists, both empty at first,
 * plus a hasAttachments flag that starts false.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import io.realm.RealmList;

import nl.branorio.checkforhotmail.db.message.AttachmentEntity;

public class AttachmentDTO {
    public RealmList<AttachmentEntity> attachments = new RealmList<>();
    public RealmList<AttachmentEntity> inlineAttachments = new RealmList<>();
    public boolean hasAttachments = false;
}
