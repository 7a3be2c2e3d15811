package nl.branorio.checkforhotmail.module.home.label;

/**
 * The archive: a folder list in which archiving (31003) is turned off, on both swipe sides.
 */
public class ArchiveFragment extends FolderFragment {

    @Override
    protected boolean isArchiveFolder() {
        return true;
    }
}
