/*
 * Wraps the app version string taken from a config value object, so it can be read and replaced
 * through a getter and setter.
 */
package nl.branorio.checkforhotmail.data.model.item;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.data.model.vo.ConfigVO;

/**
 * Holds the app version read from the config value object.
 */
public class ConfigItem extends BaseItem {

    private String versionApp;

    public ConfigItem(ConfigVO entity) {
        // The entity must be non-null. Only the version is copied from it.
        this.versionApp = entity.getVersionApp();
    }

    public String getVersionApp() {
        return versionApp;
    }

    public void setVersionApp(String versionApp) {
        this.versionApp = versionApp;
    }
}
