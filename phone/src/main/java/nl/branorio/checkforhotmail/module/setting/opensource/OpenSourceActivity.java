/*
 * Shows the open-source license list. onCreate sets up the toolbar, then fills a RecyclerView with
 * the licenses the presenter returns. The up arrow goes straight to the default back handling.
 */
package nl.branorio.checkforhotmail.module.setting.opensource;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.adapter.OpenSourceLicenseAdapter;
import nl.branorio.checkforhotmail.mvp.BaseActivity;

public class OpenSourceActivity extends BaseActivity<OpenSourcePresenter> implements OpenSourceContract.OpenSourceView<OpenSourcePresenter> {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rvListOpenSource)
    RecyclerView rvListOpenSource;

    public static void start(BaseActivity activity){
        activity.start(OpenSourceActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opensource);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_navigation);
            //noinspection ConstantConditions
            getSupportActionBar().setTitle(R.string.open_source);
        }
        populateLicenses();

    }

    private void populateLicenses() {
        // The adapter is filled before it is attached, so the list has every license on its first
        // layout. setHasFixedSize tells RecyclerView that item changes do not alter its own size.
        OpenSourceLicenseAdapter adapter = new OpenSourceLicenseAdapter();
        adapter.addAllItems(presenter.getLicenses());
        rvListOpenSource.setLayoutManager(new LinearLayoutManager(this));
        rvListOpenSource.setHasFixedSize(true);
        rvListOpenSource.setAdapter(adapter);
    }

    @Override
    protected void injectDependencies() {
        OpenSourceComponent.builder().appComponent(getAppComponent()).openSourceModule(new OpenSourceModule(this)).build().inject(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calls super.onBackPressed directly, with no presenter step, and returns true so
                // the up press counts as handled.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
