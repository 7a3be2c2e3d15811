/*
 * Holds one push notification entry that Gson fills from the JSON keys Id, DataType, ChangeType,
 * emailAddress and historyId. It is also a Parcelable, so it can be passed between components in
 * an intent or bundle. writeToParcel and the Parcel constructor must keep the same field order.
 */
package nl.branorio.checkforhotmail.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationModel implements Parcelable {
    @Expose @SerializedName("Id")
    public String id;
    @Expose @SerializedName("DataType")
    public String dataType;
    @Expose @SerializedName("ChangeType")
    public String changeType;

    @Expose @SerializedName("emailAddress")
    public String emailAddress;
    @Expose @SerializedName("historyId")
    public String historyId;

    /**
     * True when emailAddress is neither null nor empty; SNSReceiver skips entries without an
     * address when it picks the accounts to sync.
     */
    public boolean hasEmailAddress() {
        return !TextUtils.isEmpty(this.emailAddress);
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; changing one side without
     * the other shifts values into the wrong fields.
     */
    protected NotificationModel(Parcel in) {
        this.id = in.readString();
        this.dataType = in.readString();
        this.changeType = in.readString();
        this.emailAddress = in.readString();
        this.historyId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.dataType);
        dest.writeString(this.changeType);
        dest.writeString(this.emailAddress);
        dest.writeString(this.historyId);
    }

    public static final Parcelable.Creator<NotificationModel> CREATOR = new Parcelable.Creator<NotificationModel>() {
        @Override
        public NotificationModel createFromParcel(Parcel source) {
            return new NotificationModel(source);
        }

        @Override
        public NotificationModel[] newArray(int size) {
            return new NotificationModel[size];
        }
    };
}
