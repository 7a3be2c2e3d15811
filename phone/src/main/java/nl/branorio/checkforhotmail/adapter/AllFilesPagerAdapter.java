package nl.branorio.checkforhotmail.adapter;

import android.support.v4.app.FragmentManager;

/**
 * The pages of the all-files screen (attachments or OneDrive, and the offline files).
 */
public class AllFilesPagerAdapter extends FileFragmentPagerAdapter {

    public AllFilesPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
