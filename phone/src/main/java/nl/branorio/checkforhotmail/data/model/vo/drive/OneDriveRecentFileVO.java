/*
 * Fixes ODataCollection's element type to RecentFileVO so Gson knows what each entry holds.
 */
package nl.branorio.checkforhotmail.data.model.vo.drive;

import nl.branorio.checkforhotmail.api.response.ODataCollection;

public class OneDriveRecentFileVO extends ODataCollection<RecentFileVO>{
}
