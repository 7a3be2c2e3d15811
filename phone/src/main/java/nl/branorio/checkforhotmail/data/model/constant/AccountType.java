/*
 * Maps stored account-type strings to one of three account kinds; get falls back to OUTLOOK for
 * null or unknown input.
 */
package nl.branorio.checkforhotmail.data.model.constant;

public enum  AccountType {
    OUTLOOK("outlook"),
    ONEDRIVE("onedrive"),
    GMAIL("gmail");

    public String value;

    AccountType(String value) {
        this.value = value;
    }

    public static AccountType get(String value){
        AccountType result = OUTLOOK;
        if(value!=null){
            for(AccountType type : AccountType.values()){
                // Exact, case-sensitive match, so "Gmail" yields OUTLOOK.
                if(type.value.equals(value)){
                    result = type;
                    break;
                }
            }
        }
        return result;
    }
}
