/*
 * Lists the user's quick reply texts in a RecyclerView and lets the user add, edit and delete
 * them, handing the whole list to the presenter after each change. The toolbar add action and the
 * row edit event both open showEditDialog with a request code (11001 or 11002) and a row. That
 * dialog's OK button passes the code, the row and the trimmed text back to onResult through
 * ResultCallback, which here is this activity itself. onResult then changes the adapter and saves.
 * Deletes skip the dialog and save at once from onEventControl. quickReplyAdapter is the shared
 * state that every save reads, so it must exist before setItems or any save runs.
 */
package nl.branorio.checkforhotmail.module.setting.quickreply;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.common.callback.ResultCallback;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.QuickReplyAdapter;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.data.model.item.QuickReplyItem;
import nl.branorio.checkforhotmail.mvp.BaseActivity;

/**
 * Description:
 * Activity to show quick reply settings
 * </p>
 */
public class QuickReplyActivity extends BaseActivity<QuickReplyPresenter>
        implements ResultCallback<Integer, Integer, String>, 
        OnEventControl, QuickReplyContract.View<QuickReplyPresenter> {

    /**
     * Filled by QuickReplyActivity_ViewBinding, whose unbind sets both fields back to null.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.rv_data) RecyclerView rvData;

    /**
     * Created in onCreate before presenter.start(); its current items are exactly what each
     * saveItems call receives.
     */
    private QuickReplyAdapter quickReplyAdapter;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an Activity, such as
     * an application context.
     */
    public static void start(final Context context) {
        final Intent intent = new Intent(context, QuickReplyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Stays true for the two ids handled here; any other id takes the superclass's answer.
        boolean handle = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Position -1 marks that no row is involved; showEditDialog reads the position only
            // for code 11002.
            case R.id.actionAdd:
                // 11001: add a new quick reply
                showEditDialog(11001, this, -1, this);
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }

        return handle;
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_quick_reply, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_config_quick_reply);

        setupActionBar();

        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size, so
        // it can skip measuring itself again on insert or remove.
        rvData.setLayoutManager(new LinearLayoutManager(this));
        rvData.setHasFixedSize(true);
        quickReplyAdapter = new QuickReplyAdapter();
        quickReplyAdapter.setListener(this);
        rvData.setAdapter(quickReplyAdapter);

        // Runs last, after the adapter is attached, so setItems has an adapter to fill.
        presenter.start();
    }

    @Override
    protected void setupActionBar() {
        setSupportActionBar(toolbar);

        super.setupActionBar();

        toolbar.setNavigationIcon(R.drawable.ic_close_navigation);
        // Posted to the toolbar's message queue, so the title is set after this setup has returned
        // rather than during it.
        toolbar.post(this::setToolbarTitle);
    }

    final void setToolbarTitle() {
        toolbar.setTitle(R.string.text_quick_reply_config);
    }

    @Override
    protected void injectDependencies() {
        QuickReplyComponent.builder()
                .appComponent(getAppComponent())
                .quickReplyModule(new QuickReplyModule(this))
                .build()
                .inject(this);
    }

    @Override
    public void onEventControl(final int type, final BaseItem item, final View itemView, final int position) {
        switch (type) {
            case 2101:
                // delete the item and save the remaining list
                quickReplyAdapter.removeItem(position);

                // The list is saved right after removal with no confirmation step, so the deleted
                // text is gone from the saved list too.
                presenter.saveItems(quickReplyAdapter.getItems());

                break;
            case 2102:
                // 11002: edit an existing quick reply
                showEditDialog(11002, this, position, this);
                break;
            default:
                break;
        }
    }

    @Override
    public void setItems(final List<QuickReplyItem> items) {
        quickReplyAdapter.addAllItems(items);
    }

    /**
     * Builds a dialog around one text field, prefilled with the row's current text only for 11002.
     * OK reports (type, position, trimmed text) to callback and closes the dialog, while Cancel
     * only closes it. For example, editing row 2 whose text is "Hi" shows "Hi", and OK after
     * typing "  Thanks " reports (11002, 2, "Thanks").
     */
    public void showEditDialog(final int type, final Context context, final int position, ResultCallback<Integer, Integer, String> callback) {
        View viewDialog = View.inflate(context, R.layout.popup_quick_reply, null);
        EditText etContent = ButterKnife.findById(viewDialog, R.id.et_content);

        // Only an edit reads a row, so the -1 passed for an add never reaches getItemAt.
        if (type == 11002) {
            QuickReplyItem quickReplyItem = (QuickReplyItem) quickReplyAdapter.getItemAt(position);
            etContent.setText(quickReplyItem.getData());
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(viewDialog)
                .setCancelable(false)
                .create();

        // The lambda captures type and position when the dialog opens, so OK reports the row
        // chosen at that time.
        ButterKnife.findById(viewDialog, R.id.tv_ok).setOnClickListener(v -> onOkClicked(etContent, callback, type, position, dialog, v));
        ButterKnife.findById(viewDialog, R.id.tv_cancel).setOnClickListener(v -> onCancelClicked(dialog, v));

        dialog.show();
    }

    /**
     * Static, so it reaches the activity only through callback, and the callback gets its result
     * before the dialog is dismissed.
     */
    static void onOkClicked(EditText etContent, ResultCallback callback, int type, int position, AlertDialog dialog, View view) {
        String content = etContent.getText().toString().trim();
        callback.onResult(type, position, content);
        dialog.dismiss();
    }

    private static void onCancelClicked(AlertDialog dialog, View view) {
        // Nothing is reported or saved, so the list stays as it was.
        dialog.dismiss();
    }


    /**
     * type is the request type, position the row, and text the trimmed text. An add appends
     * at the end, and an edit changes the item in place. The full list is saved for every type,
     * known or not.
     */
    @Override
    public void onResult(Integer type, Integer position, String text) {
        if (type == 11001) {
            // Index getItemCount() places the new item after the last one; with 3 items it goes in
            // at index 3.
            quickReplyAdapter.addItem(quickReplyAdapter.getItemCount(), new QuickReplyItem(text));
        } else if (type == 11002) {
            // Changes the text of the item object the adapter already holds, so only
            // notifyItemChanged is needed to redraw that one row.
            QuickReplyItem quickReplyItem = (QuickReplyItem) quickReplyAdapter.getItemAt(position);
            quickReplyItem.setData(text);
            quickReplyAdapter.notifyItemChanged(position);
        }

        presenter.saveItems(quickReplyAdapter.getItems());
    }
}
