package nl.branorio.checkforhotmail.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A list answer of the mail services. Outlook, Graph and OneDrive put the items under "value";
 * Gmail uses "messages" (message lists, threads) and "history" (history lists). The paging links
 * are declared by the subclasses.
 */
public class ODataCollection<T> {

    @SerializedName(value = "value", alternate = {"messages", "history"})
    public List<T> values;
}
