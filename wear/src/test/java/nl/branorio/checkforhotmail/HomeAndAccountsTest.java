/*
 * Opens mails from the home menu when several accounts exist, picks one in the chooser and checks
 * that the choice opens its inbox and is remembered.
 */
package nl.branorio.checkforhotmail;

import static nl.branorio.checkforhotmail.WatchHost.click;
import static nl.branorio.checkforhotmail.WatchHost.clickDebounced;
import static nl.branorio.checkforhotmail.WatchHost.clickRow;
import static nl.branorio.checkforhotmail.WatchHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.module.account.ChooseAccountActivity;
import nl.branorio.checkforhotmail.module.email.list.ListMailActivity;
import nl.branorio.checkforhotmail.module.home.HomeWearActivity;

/** The home menu, then the account chooser, on the accounts the phone wrote. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndAccountsTest {

    /**
     * Each test starts from the same seeded phone data.
     */
    @Before
    public void seed() {
        WatchHost.seed();
    }

    @Test
    public void mailsWithSeveralAccountsAsksForOneAndRemembersIt() {
        HomeWearActivity home = Robolectric.buildActivity(HomeWearActivity.class).setup().get();
        clickDebounced(home, R.id.ll_mails);

        ChooseAccountActivity chooser = next(home, ChooseAccountActivity.class);
        RecyclerView list = (RecyclerView) chooser.findViewById(R.id.rv_data);
        // The chooser lists the three seeded accounts.
        assertEquals(3, list.getAdapter().getItemCount());
        // Selecting a row does not navigate by itself; the choose button confirms it.
        clickRow(list, 0);
        click(chooser.findViewById(R.id.tv_choose));

        ListMailActivity inbox = next(chooser, ListMailActivity.class);
        assertEquals("acc-outlook", inbox.getIntent().getStringExtra(ListMailActivity.EXTRA_ACCOUNT_ID));
        // The chooser closes once the inbox opens.
        assertTrue(chooser.isFinishing());
        // The chosen id is stored under the key MailTest sets directly to skip this chooser.
        assertEquals("acc-outlook", PreferenceUtils.getString("last_email_account_id", ""));
    }
}
