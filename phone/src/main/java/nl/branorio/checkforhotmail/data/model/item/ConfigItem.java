package nl.branorio.checkforhotmail.data.model.item;

import nl.branorio.checkforhotmail.common.model.base.BaseItem2;
import nl.branorio.checkforhotmail.data.model.vo.ConfigVO;

/**
 * Holds the app version read from the config value object.
 */
public class ConfigItem extends BaseItem2 {

    private String versionApp;

    public ConfigItem(ConfigVO entity) {
        this.versionApp = entity.getVersionApp();
    }

    public String getVersionApp() {
        return versionApp;
    }

    public void setVersionApp(String versionApp) {
        this.versionApp = versionApp;
    }
}
