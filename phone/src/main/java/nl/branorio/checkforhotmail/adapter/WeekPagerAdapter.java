/*
 * Feeds the week view's pager one WeekFragment per seven days of the day list, giving each page
 * only its index as argument.
 */
package nl.branorio.checkforhotmail.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import nl.branorio.checkforhotmail.module.event.eventview.model.DayItem;
import nl.branorio.checkforhotmail.module.event.eventview.week.viewpager.WeekFragment;

/**
 * One page per seven days of the week view; a page reads its days from its parent.
 */
public class WeekPagerAdapter extends FragmentStatePagerAdapter {

    private final List<DayItem> days;

    public WeekPagerAdapter(FragmentManager fragmentManager, List<DayItem> days) {
        super(fragmentManager);
        this.days = days;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Page index, from which the page finds its week.
        args.putInt("position_fragment", position);
        return WeekFragment.newInstance(args);
    }

    @Override
    public int getCount() {
        // Integer division leaves out a short last week: 20 days give 2 pages, and days 14 to 19
        // get none.
        return days.size() / 7;
    }
}
