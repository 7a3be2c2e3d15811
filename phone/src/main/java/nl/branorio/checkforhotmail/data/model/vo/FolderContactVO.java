/*
 * Holds one page of contacts from the inherited collection, plus the next-page and delta links
 * Gson reads from "@odata.nextLink" and "@odata.deltaLink".
 */
package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.api.response.ODataCollection;

public class FolderContactVO extends ODataCollection<ContactVO> {
    @SerializedName("@odata.nextLink")
    public String nextLink;
    @SerializedName("@odata.deltaLink")
    public String deltaLink;
}
