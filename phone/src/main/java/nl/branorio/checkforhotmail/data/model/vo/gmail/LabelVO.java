/*
 * Label record parsed by Gson, holding message and thread counts. getDisplayName picks displayName
 * over name and, for labels whose type is "system", rewrites the underscore-separated name as
 * capitalised words.
 */
package nl.branorio.checkforhotmail.data.model.vo.gmail;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class LabelVO {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public String type;

    @SerializedName("labelListVisibility")
    public String labelListVisibility;

    @SerializedName("messageListVisibility")
    public String messageListVisibility;

    @SerializedName("messagesTotal")
    public int messagesTotal;

    @SerializedName("messagesUnread")
    public int messagesUnread;

    @SerializedName("threadsTotal")
    public int threadsTotal;

    @SerializedName("threadsUnread")
    public int threadsUnread;

    /**
     * Has no SerializedName, so Gson matches it by its field name. When it is non-null,
     * getDisplayName uses it in place of name.
     */
    public String displayName;

    public boolean isSystemFolder() {
        return "system".equals(type);
    }

    /**
     * Needs a non-null, non-empty input, because charAt(0) throws otherwise. For example, "SENT"
     * becomes "Sent".
     */
    private static String formatName(String input) {
        return String.valueOf(input.charAt(0)).toUpperCase() + input.substring(1).toLowerCase();
    }

    public String getDisplayName() {
        String result = displayName == null ? name : displayName;
        if (result != null && isSystemFolder()) {
            // Example: the system label CATEGORY_SOCIAL splits into CATEGORY and SOCIAL, each is
            // formatted, and they join as "Category Social". Non-system labels are returned
            // unchanged.
            String[] splitName = result.split("_");
            for (int i = 0; i < splitName.length; i++) {
                splitName[i] = formatName(splitName[i]);
            }
            result = TextUtils.join(" ", splitName);
        }
        return result;
    }
}
