/*
 * Feeds the day view's pager one DayFragment per entry of the day list, passing each page its
 * day's time in seconds and its own index as fragment arguments.
 */
package nl.branorio.checkforhotmail.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import nl.branorio.checkforhotmail.module.event.eventview.day.viewpager.DayFragment;
import nl.branorio.checkforhotmail.module.event.eventview.model.DayItem;

/**
 * One page per day of the day view.
 */
public class DayPagerAdapter extends FragmentStatePagerAdapter {

    private final List<DayItem> days;

    public DayPagerAdapter(FragmentManager fragmentManager, List<DayItem> days) {
        super(fragmentManager);
        this.days = days;
    }

    @Override
    public Fragment getItem(int position) {
        // A new Bundle on each call, because the state adapter may ask again for a page it dropped
        // earlier, and each page needs its own arguments.
        Bundle args = new Bundle();
        args.putInt("extras_time", days.get(position).getTimeInSeconds());
        args.putInt("extras_position", position);
        return DayFragment.newInstance(args);
    }

    @Override
    public int getCount() {
        return days.size();
    }
}
