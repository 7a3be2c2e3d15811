package nl.branorio.checkforhotmail.module.composing;

/**
 * One feedback subject of the feedback list: an icon and a title.
 */
public class FeedbackItem {
    private final int iconRes;
    private final String title;

    public FeedbackItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
