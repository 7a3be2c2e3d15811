/*
 * An ODataCollection of StorageVO items that also captures the @odata.deltaLink and
 * @odata.nextLink values sent with the page.
 */
package nl.branorio.checkforhotmail.data.model.vo.drive;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.api.response.ODataCollection;

public class OneDriveStorageVO extends ODataCollection<StorageVO>{

    @SerializedName("@odata.deltaLink")
    public String deltaLink;

    @SerializedName("@odata.nextLink")
    public String nextLink;
}
