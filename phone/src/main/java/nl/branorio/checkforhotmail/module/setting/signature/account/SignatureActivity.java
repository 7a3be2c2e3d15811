/*
 * Lets the user edit the signature of one account and returns it to the screen that opened it.
 * start passes the account id and onCreate hands it to the presenter. The loaded account arrives
 * through showAccount, which shows the email as the subtitle and puts the signature, or a default
 * text, in the edit box. Save sends the trimmed text to the presenter, and onSignatureSaved
 * reports any non-null signature back under "result_new_signature" with RESULT_OK before
 * finishing.
 */
package nl.branorio.checkforhotmail.module.setting.signature.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.mvp.BaseActivity;

public class SignatureActivity extends BaseActivity<SignaturePresenter>
        implements SignatureContract.SignatureView<SignaturePresenter> {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(com.alphamailapps.connectmailforoutlook.R.id.text)
    EditText text;

    /**
     * The caller gets the outcome in its onActivityResult under requestCode; the id is stored as
     * "extra_account_id", the same key onCreate reads back.
     */
    public static void start(BaseActivity activity, String accountId, int requestCode) {
        Intent intent = new Intent(activity, SignatureActivity.class);
        intent.putExtra("extra_account_id", accountId);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public boolean
    onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                presenter.onBackClicked();
                retValue = true;
                break;

            case R.id.actionSave:
                // Trimming drops leading and trailing spaces and blank lines, so an all-blank
                // entry reaches the presenter as an empty string rather than null.
                final String signature = text.getText().toString().trim();
                presenter.saveSignature(signature);
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_signature, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_signature);

        // Null if the activity was started without this extra; it goes to the presenter unchanged.
        final String accountId = getIntent().getStringExtra("extra_account_id");

        // The toolbar must become the action bar before setupActionBar, because
        // getSupportActionBar is null until then.
        setSupportActionBar(toolbar);
        setupActionBar();
        // Set after up navigation is enabled so the close icon replaces the default up arrow.
        toolbar.setNavigationIcon(R.drawable.ic_close_white);

        presenter.loadAccount(accountId);
    }

    @Override
    protected void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void injectDependencies() {
        SignatureComponent.builder().
                appComponent(getAppComponent()).
                signatureModule(new SignatureModule(this)).
                build().
                inject(this);
    }

    @Override
    public void onSignatureSaved(final String signature) {
        // With a null signature no result is set, so the caller receives the default
        // RESULT_CANCELED.
        if (signature != null) {
            Intent data = new Intent();
            data.putExtra("result_new_signature", signature);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void showAccount(final AccountItem account) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(account.getEmail());
        }

        // A null signature means none is stored, so the default text is shown and saving without
        // edits stores that text.
        if (account.signature == null) {
            text.setText(R.string.default_signature);
        } else {
            text.setText(account.signature);
        }
        // Moves the cursor to the end so typing appends; for a 25-character signature the
        // selection is placed at 25.
        int length = text.getText().length();
        text.setSelection(length);
    }
}
