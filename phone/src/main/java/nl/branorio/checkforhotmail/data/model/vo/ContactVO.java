/*
 * Gson maps a contact from JSON, including the lowercase "id" and "reason" keys that mark a change
 * entry. It provides a combined phone list and a cleaned-up changed id.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ContactVO {
    @SerializedName("Id")
    public String id;
    @SerializedName("ParentFolderId")
    public String parentFolderId;
    @SerializedName("DisplayName")
    public String displayName;
    @SerializedName("BusinessPhones")
    public List<String> businessPhones;
    @SerializedName("HomePhones")
    public List<String> homePhones;
    @SerializedName("MobilePhone1")
    public String mobilePhone1;
    @SerializedName("EmailAddresses")
    public List<EmailAddressVO> emailAddresses;
    @SerializedName("LastModifiedDateTime")
    public String lastModifiedDateTime;

    /**
     * These fields are filled from lowercase "id" and "reason" keys, separately from the
     * capitalized Id, so normal contacts and change entries can share this class.
     */
    @SerializedName("id")
    public String changedId;
    @SerializedName("reason")
    public String reason;

    /**
     * The order is home phones, then the mobile number (only when it is non-empty), then business
     * phones.
     */
    public List<String> phones() {
        List<String> phones = new ArrayList<>();
        phones.addAll(homePhones);
        if (!TextUtils.isEmpty(mobilePhone1)) {
            phones.add(mobilePhone1);
        }
        phones.addAll(businessPhones);
        return phones;
    }

    /**
     * Returns true only when a changed id exists and the reason is exactly "deleted". Any other
     * reason gives false.
     */
    public boolean isChangeItem() {
        return !TextUtils.isEmpty(changedId) && !TextUtils.isEmpty(reason) && reason.equals("deleted");
    }

    // Strips the Contacts('...') wrapper from the changed id
    public String getChangedId() {
        // replaceAll removes every "Contacts('" and "')" occurrence. For example, "Contacts('A1')"
        // becomes "A1". Ids without the prefix are returned unchanged.
        if (TextUtils.isEmpty(changedId)) {
            return changedId;
        }
        if (changedId.startsWith("Contacts('")) {
            return changedId.replaceAll("Contacts\\('|'\\)", "");
        }
        return changedId;
    }
}
