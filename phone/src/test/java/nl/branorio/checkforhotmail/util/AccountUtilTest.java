/*
 * Checks AccountUtil's stored accounts: saving, lookup by id or by email, replacing by id, the
 * current account, and what removing one leaves behind. The Before method inits and clears
 * PreferenceUtils so each test starts with no profile, as the first assertion checks.
 */
package nl.branorio.checkforhotmail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountUtilTest {

    @Before
    public void setUp() {
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        PreferenceUtils.clear();
    }

    /**
     * The display name is derived from the id, so "o1" gives "Name o1"; only id, email and type
     * vary between accounts.
     */
    private static AccountItem account(String id, String email, AccountType type) {
        AccountItem account = new AccountItem(id, email, "Name " + id);
        account.accountType = type;
        return account;
    }

    @Test
    public void twoAccountsAreStoredAndReadBack() {
        assertNull(AccountUtil.getProfile());
        AccountUtil.save(account("o1", "ann@outlook.example", AccountType.OUTLOOK));
        AccountUtil.save(account("g1", "bob@gmail.example", AccountType.GMAIL));

        ProfileItem profile = AccountUtil.getProfile();
        assertEquals(2, profile.getAccounts().size());
        assertEquals("bob@gmail.example", AccountUtil.getAccount("g1").getEmail());
        assertEquals(AccountType.GMAIL, AccountUtil.findAccount("g1").accountType);
        assertEquals("o1", AccountUtil.getAccountByEmail("ANN@outlook.example").getId());
        // The first account saved stays current after a second one is added.
        assertEquals("o1", AccountUtil.getCurrentAccountId());

        // saving an account again replaces it by id
        AccountUtil.save(account("o1", "ann@new.example", AccountType.OUTLOOK));
        // Still two after saving "o1" a second time, so the save replaced the entry instead of
        // adding one.
        assertEquals(2, AccountUtil.getInstance().getAccounts().size());
        assertEquals("ann@new.example", AccountUtil.getAccountItem("o1").getEmail());
    }

    @Test
    public void removingTheCurrentAccountSelectsTheOtherAndDropsItsSettings() {
        AccountUtil.save(account("o1", "ann@outlook.example", AccountType.OUTLOOK));
        AccountUtil.save(account("g1", "bob@gmail.example", AccountType.GMAIL));
        AccountUtil.setNotifyEnabled("o1", false);
        AccountUtil.setAccountDate("o1", 1494417600);
        // The sync time reads back as the same seconds value that setAccountDate stored.
        assertEquals(1494417600, AccountUtil.getAccountSyncTime("o1"));

        AccountUtil.removeAccount("o1");
        assertNull(AccountUtil.getAccount("o1"));
        assertEquals("g1", AccountUtil.getCurrentAccountId());
        // After removal the notify setting of "o1" reads true again, so its stored false went with
        // the account.
        assertEquals(true, AccountUtil.isNotifyEnabled("o1"));

        AccountUtil.removeAccount("g1");
        // With no accounts left there is no current account info.
        assertNull(AccountUtil.getAccountInfo());
    }
}
