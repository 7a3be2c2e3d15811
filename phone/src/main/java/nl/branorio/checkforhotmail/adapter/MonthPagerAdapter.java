package nl.branorio.checkforhotmail.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import nl.branorio.checkforhotmail.module.event.eventview.month.viewpager.MonthFragment;

/**
 * One page per month of the month view; a page reads its month from its parent. The page at
 * index, when given, also gets monthValue (the day whose popup it opens once loaded).
 */
public class MonthPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Integer> months;
    private final int monthValue;
    private final int index;

    public MonthPagerAdapter(FragmentManager fragmentManager, List<Integer> months) {
        this(fragmentManager, months, -1, -1);
    }

    public MonthPagerAdapter(FragmentManager fragmentManager, List<Integer> months, int monthValue, int index) {
        super(fragmentManager);
        this.months = months;
        this.monthValue = monthValue;
        this.index = index;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("position_fragment", position);
        if (position == index) {
            args.putInt("extra_time_month_view", monthValue);
        }
        return MonthFragment.newInstance(args);
    }

    @Override
    public int getCount() {
        return months.size();
    }
}
