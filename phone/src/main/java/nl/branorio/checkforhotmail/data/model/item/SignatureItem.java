/*
 * Stores an email address with its signature text. The constructor keeps the signature in
 * URI-encoded form, and getSignature decodes it on the way out.
 */
package nl.branorio.checkforhotmail.data.model.item;

import android.net.Uri;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;

public class SignatureItem extends BaseItem implements Serializable {

    @Expose
    private String email;

    @Expose
    private String signature;

    public SignatureItem(String email, String signature) {
        this.email = email;
        // The signature is kept percent-encoded through Uri.encode, so the field holds the encoded
        // text, not the raw signature.
        this.signature = Uri.encode(signature);
    }

    @Override
    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSignature() {
        return Uri.decode(this.signature);
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
