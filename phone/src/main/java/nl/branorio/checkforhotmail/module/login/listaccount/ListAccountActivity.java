/*
 * Shows the accounts saved in the stored profile as a list and moves on to Home when the continue
 * button is pressed. onCreate builds the list and its adapter, wires the button to the presenter,
 * then calls presenter.start, which answers at once through showAccounts. The continue click goes
 * to presenter.onContinueClicked, which calls back openHome. onCreate relies on presenter having
 * been set by injectDependencies before it runs.
 */
package nl.branorio.checkforhotmail.module.login.listaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.ListAccountLoginAdapter;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.mvp.BaseActivity;

/**
 * Shown after the first sign-in: the signed-in accounts, and a button that goes on to Home.
 */
public class ListAccountActivity extends BaseActivity<ListAccountPresenter>
        implements ListAccountContract.View<ListAccountPresenter> {

    private ListAccountLoginAdapter adapter;

    /**
     * Opens this screen from any activity with a plain intent: no flags and no extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ListAccountActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_account);
        RecyclerView rvAccounts = (RecyclerView) findViewById(R.id.rvAccounts);
        rvAccounts.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must be set on the list before presenter.start below, because start calls
        // showAccounts straight away and fills this adapter.
        adapter = new ListAccountLoginAdapter();
        rvAccounts.setAdapter(adapter);
        findViewById(R.id.btnContinue).setOnClickListener(v -> presenter.onContinueClicked());
        presenter.start();
    }

    @Override
    protected void injectDependencies() {
        // Each call builds a new component whose module holds this activity as the view, so inject
        // sets a new presenter bound to this screen.
        ListAccountComponent.builder().appComponent(getAppComponent())
                .listAccountModule(new ListAccountModule(this))
                .build()
                .inject(this);
    }

    @Override
    public void showAccounts(List<AccountItem> accounts) {
        // Clearing first makes a repeated call replace the list rather than add the same accounts
        // twice.
        adapter.clear();
        adapter.addAllItems(accounts);
    }

    @Override
    public void openHome() {
        start(HomeActivity.class, true);
    }
}
