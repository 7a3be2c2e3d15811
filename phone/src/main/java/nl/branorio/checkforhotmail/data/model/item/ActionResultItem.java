package nl.branorio.checkforhotmail.data.model.item;

/**
 * What a dialog hands to its ActionCallback: which choice was made and the value chosen.
 */
public class ActionResultItem {

    public int action;
    public Object result;

    public ActionResultItem(int action, Object result) {
        this.action = action;
        this.result = result;
    }

    public Object getResult() {
        return result;
    }
}
