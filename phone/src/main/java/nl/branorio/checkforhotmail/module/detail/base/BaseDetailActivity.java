package nl.branorio.checkforhotmail.module.detail.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.module.detail.conversation.ConversationFragment;
import nl.branorio.checkforhotmail.module.detail.view.ConversationView;
import nl.branorio.checkforhotmail.mvp.BasePresenter;

/**
 * Base of the mail detail screen: a ViewPager with one ConversationFragment per conversation of
 * the folder. Subclasses set viewMode and folderType from their arguments, call setupViewPager
 * after setContentView, and hand each loaded page of conversations to loadConversations.
 */
public abstract class BaseDetailActivity<P extends BasePresenter> extends ConversationView<P> {

    protected int viewMode;
    protected int folderType;
    protected ViewPager viewPager;
    protected ConversationPagerAdapter pagerAdapter;

    protected void setupViewPager() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isHomeEnabled());
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new ConversationPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateUi();
            }
        });
    }

    /**
     * Redraws the menu, whose previous/next items depend on the current page.
     */
    protected void updateUi() {
        supportInvalidateOptionsMenu();
    }

    /**
     * A first page replaces the conversations, a further page (more) is appended. The page shown
     * is currentPosition when it is in range, else the conversation with the given id, else the
     * current one.
     */
    protected void loadConversations(boolean more, String id, List<ConversationItem> conversations, int currentPosition) {
        if (!more) {
            pagerAdapter.conversations.clear();
        }
        pagerAdapter.conversations.addAll(conversations);
        pagerAdapter.notifyDataSetChanged();

        int position = currentPosition;
        if (position < 0 || position >= pagerAdapter.getCount()) {
            position = -1;
            for (int i = 0; i < pagerAdapter.conversations.size(); i++) {
                if (id != null && id.equals(pagerAdapter.conversations.get(i).id)) {
                    position = i;
                    break;
                }
            }
        }
        if (position >= 0) {
            viewPager.setCurrentItem(position, false);
        }
        updateUi();
    }

    /** The view mode the pages are shown in. */
    @Override
    public int getViewMode() {
        return viewMode;
    }

    protected boolean isHomeEnabled() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One ConversationFragment per conversation, given the position, the count and the ids it
     * loads the conversation with.
     */
    protected class ConversationPagerAdapter extends FragmentStatePagerAdapter {

        final List<ConversationItem> conversations = new ArrayList<>();

        ConversationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ConversationItem conversation = conversations.get(position);
            ConversationFragment fragment = new ConversationFragment();
            // Each page carries the conversation's menu (delete, flag, move, ...).
            fragment.setHasOptionsMenu(true);
            fragment.putArguments(position, getCount(), conversation.accountId,
                    conversation.folder != null ? conversation.folder.id : null, folderType,
                    conversation.id, conversation.messageId, viewMode, false);
            return fragment;
        }

        @Override
        public int getCount() {
            return conversations.size();
        }
    }
}
