/*
 * Lets the user choose which account or accounts an email widget shows, and stores the ids for
 * that widget id in WidgetAccountStore. It runs both when a widget is placed and when the widget's
 * setup or filter button sends customInfo 1111; the result starts as RESULT_CANCELED and becomes
 * RESULT_OK only on a completed placement. Without a profile it hands off to onboarding, with no
 * stored ids it saves the first account at once, and otherwise it lists the accounts as rows whose
 * checked ones are written when the save action is tapped.
 */
package nl.branorio.checkforhotmail.module.widget.email;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.adapter.ConfigWidgetEmailAdapter;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ProfileItem;
import nl.branorio.checkforhotmail.module.login.onboarding.OnBoardingActivity;
import nl.branorio.checkforhotmail.module.setting.AccountListItem;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.WidgetAccountStore;

public class WidgetEmailConfigActivity extends AppCompatActivity implements OnEventControl {

    /**
     * Stays invalid when the launch intent lacks a widget id, which makes onCreate finish at once.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * True when opened from an existing widget's button rather than during placement; decides how
     * saveAndFinish ends.
     */
    private boolean customInfoSet = false;
    private ConfigWidgetEmailAdapter adapter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_activity_config);
        this.overridePendingTransition(R.anim.widget_in, R.anim.widget_out);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.rv_data);

        setupToolbar();

        // Cancel the widget placement unless the configuration completes
        setResult(RESULT_CANCELED);

        // Find the widget id from the intent.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (extras.containsKey("customInfo")) {
                // Matches the marker the widget provider puts in its configuration intent.
                if (extras.getInt("customInfo") == 1111) {
                    customInfoSet = true;
                }
            }
        }

        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        final ProfileItem user = AccountUtil.getProfile();
        // Without a profile the user is sent to onboarding with the widget id, and placement is
        // still reported as OK, so the widget stays and shows its setup row.
        if (user == null) {

            final Intent intent = new Intent(WidgetEmailConfigActivity.this, OnBoardingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_from_widget", true);
            intent.putExtra("extra_widget_id", appWidgetId);
            WidgetEmailConfigActivity.this.startActivity(intent);

            final Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();

        } else {

            final List<AccountItem> accountItems = user.getAccounts();
            final ArrayList<String> savedAccountIds = WidgetAccountStore.getAccountIds(appWidgetId);

            if (savedAccountIds.isEmpty()) {
                // A widget with no stored ids gets the profile's first account, and the screen
                // closes without showing the list.
                savedAccountIds.add(accountItems.get(0).getId());
                saveAndFinish(savedAccountIds);

            } else {
                final List<AccountListItem> localAccounts = new ArrayList<>();
                for (int i = 0; i < accountItems.size(); i++) {
                    final AccountItem accountItem = accountItems.get(i);
                    boolean added = false;
                    // A row starts checked when its account id appears anywhere in the stored ids.
                    for (final String savedAccountId : savedAccountIds) {
                        if (accountItem.getId().equals(savedAccountId)) {
                            localAccounts.add(new AccountListItem(true, accountItem));
                            added = true;
                            break;
                        }
                    }
                    if (!added) {
                        localAccounts.add(new AccountListItem(false, accountItem));
                    }
                }

                // The all-accounts row is offered only when there are at least two accounts, and
                // it starts checked only if the first stored id is the unified-inbox marker.
                if (localAccounts.size() > 1) {
                    final boolean selected = savedAccountIds.get(0).equals("unified_inbox_id");
                    final AccountListItem unifiedAccountItem =
                            new AccountListItem(selected,
                                    new AccountItem("unified_inbox_id", getString(R.string.text_all_accounts), getString(R.string.text_all_accounts)));
                    localAccounts.add(unifiedAccountItem);
                }

                adapter = new ConfigWidgetEmailAdapter();
                adapter.addAllItems(localAccounts);
                adapter.setListener(this);

                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this activity together with the activities below it of the same affinity,
        // keeping whatever result was set: RESULT_CANCELED unless a save set OK.
        finishAffinity();
    }

    protected void setupToolbar() {
        // Posting defers the icon and title until after setSupportActionBar and the flags below
        // have been applied.
        toolbar.post(this::setupToolbarTitle);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    final void setupToolbarTitle() {
        toolbar.setNavigationIcon(R.drawable.ic_close_navigation);
        toolbar.setTitle(getString(R.string.widget_config_email));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_widget_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean processed;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                processed = true;
                break;

            case R.id.actionSave:
                final List<AccountListItem> accountListItems = adapter.getItems();
                final ArrayList<String> accountIds = new ArrayList<>();

                // Every checked row contributes its id, so the unified-inbox marker is saved like
                // any account id.
                for (final AccountListItem accountListItem : accountListItems) {
                    if (accountListItem.isSelected()) {
                        accountIds.add(accountListItem.getAccount().getId());
                    }
                }

                // With nothing checked, a non-cancelable dialog asks for at least one account and
                // the screen stays open.
                if (accountIds.isEmpty()) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.message_at_least_account_email)
                            .setPositiveButton(R.string.text_ok_got_it, WidgetEmailConfigActivity::onCancelClick)
                            .setCancelable(false)
                            .show();
                    processed = false;
                } else {
                    saveAndFinish(accountIds);
                    processed = true;
                }
                break;

            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    static void onCancelClick(final DialogInterface dialogInterface, final int i) {
        dialogInterface.cancel();
    }

    private void saveAndFinish(final ArrayList<String> accountIds) {
        // save the configured accounts
        WidgetAccountStore.saveAccountIds(appWidgetId, accountIds);

        // From a widget button there is no placement result to return, so all widgets are
        // refreshed and the task's activities are closed; during placement the id is returned with
        // RESULT_OK so the host keeps the widget.
        if (customInfoSet) {
            WidgetAccountStore.refreshWidgets(this);
            finishAffinity();

        } else {
            // return that the widget is configured!
            final Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    }

    @Override
    public void onEventControl(final int clickType, final BaseItem item, final View view, final int position) {
        switch (clickType) {
            // This click type makes the rows single-choice: every row is cleared, then only the
            // tapped one is checked and the list redrawn, so a save after a tap yields exactly one
            // id.
            case 12345:
                for (int j = 0; j < adapter.getItemCount(); j++) {
                    ((AccountListItem) adapter.getItemAt(j)).setSelected(false);
                }
                final AccountListItem accountListItem = (AccountListItem) adapter.getItemAt(position);
                accountListItem.setSelected(true);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1010:
                final ArrayList<String> savedAccountIds = new ArrayList<>();
                // Only returned data carrying an account id is saved, as the sole id, and it
                // finishes the screen; otherwise the result is ignored.
                if (data != null && data.hasExtra("result_extra_account_id")) {
                    savedAccountIds.add(data.getStringExtra("result_extra_account_id"));
                    saveAndFinish(savedAccountIds);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
