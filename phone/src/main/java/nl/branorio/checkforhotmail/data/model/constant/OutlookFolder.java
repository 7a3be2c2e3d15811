/*
 * Enumerates mail folders, pairing an API id (null for folders without one) with a lowercase name
 * used for lookups. Lookup by name returns Custom, or ordinal -1, when the name is empty or
 * unmatched. getType(int) turns such an ordinal back into a folder.
 */
package nl.branorio.checkforhotmail.data.model.constant;

import android.text.TextUtils;

public enum OutlookFolder {
    Inbox("Inbox", "inbox"),
    Draft("Drafts", "drafts"),
    Trash("DeletedItems", "deleteditems"),
    Sent("SentItems", "sentitems"),
    Outbox("Outbox", "outbox"),
    Spam("JunkEmail", "junkemail"),
    Archive(null, "archive"),
    Scheduled(null, "scheduled"),
    Category("Category", "category"),
    Custom(null, null);
    /**
     * Folder's name in api
     */
    public String id;
    public String name;

    /**
     * True for Archive, Scheduled and Custom, the three constants with a null id.
     */
    public boolean isSystemFolder(){
        return this.id == null;
    }
    OutlookFolder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static OutlookFolder getType(String name) {
        OutlookFolder result = Custom;
        if(!TextUtils.isEmpty(name)){
            for( OutlookFolder type : values()){
                if(TextUtils.equals(type.name, name)){
                    result = type;
                    break;
                }
            }
        }
        return result;
    }

    public static int getOrdinal(String name) {
        int result = -1;
        if(!TextUtils.isEmpty(name)){
            OutlookFolder[] folders = values();
            // The loop index equals ordinal(), so getType(getOrdinal(n)) returns the same folder
            // as getType(n).
            for(int i = 0; i < folders.length; i++){
                if(TextUtils.equals(folders[i].name, name)){
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    public static OutlookFolder getType(int ordinal) {
        // Ordinals depend on declaration order; values outside -1 to 9 throw
        // ArrayIndexOutOfBoundsException.
        return ordinal == -1 ? Custom : values()[ordinal];
    }
}
