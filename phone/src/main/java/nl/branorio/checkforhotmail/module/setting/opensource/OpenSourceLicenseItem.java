package nl.branorio.checkforhotmail.module.setting.opensource;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;

/**
 * One row of the licence list: a library and the licence it is published under.
 */
public class OpenSourceLicenseItem extends BaseItem {

    private final String title;
    private final String license;

    public OpenSourceLicenseItem(String title, String license) {
        this.title = title;
        this.license = license;
    }

    public String getTitle() {
        return title;
    }

    public String getLicense() {
        return license;
    }
}
