/*
 * Holds the app version read from "version_app", which defaults to "1.2" until it is set.
 * @Expose(serialize = false) means a Gson instance that requires @Expose reads this field but
 * never writes it.
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigVO {
    @Expose(serialize = false)
    @SerializedName("version_app")
    private String versionApp = "1.2";

    public String getVersionApp() {
        return versionApp;
    }

    public void setVersionApp(String versionApp) {
        this.versionApp = versionApp;
    }
}
