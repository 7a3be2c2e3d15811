/*
 * Builds the welcome pager's pages as plain views rather than fragments. instantiateItem inflates
 * a page, fills its picture, title and description from the page's resource ids, and adds it to
 * the container; destroyItem takes it out again. The view itself is the key for its page, which
 * isViewFromObject checks by identity.
 */
package nl.branorio.checkforhotmail.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.module.login.onboarding.OnBoardingPage;

/**
 * The welcome pager: one view per page with its picture, title and description.
 */
public class OnBoardingPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<OnBoardingPage> pages;

    public OnBoardingPagerAdapter(Context context, List<OnBoardingPage> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        OnBoardingPage page = pages.get(position);
        // Inflated with attachToRoot false so the view can be filled first and added once below,
        // while the parent still supplies its layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_onboarding_page, container, false);
        ((ImageView) view.findViewById(R.id.imgPage)).setImageResource(page.getImageRes());
        ((TextView) view.findViewById(R.id.txtPageTitle)).setText(page.getTitleRes());
        ((TextView) view.findViewById(R.id.txtPageDesc)).setText(page.getDescRes());
        // PagerAdapter leaves adding the view to this method.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
