/*
 * Lets the user reorder an account's folders by drag and drop, add folders through an input
 * dialog, and toggle a unified inbox checkbox. The screen is started for a result with an account
 * id and a has-unified-inbox flag. setupRecyclerView asks the presenter to load folders, and the
 * presenter answers through showFolders, setUnifiedInboxState and showFolderAdded. finish() saves
 * the adapter's folder order and the checkbox state, and the resultSaved flag lets onDestroy save
 * only when finish() has not already done so.
 */
package nl.branorio.checkforhotmail.module.customize;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import java.util.List;

import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.data.model.item.ActionResultItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.util.ThemeUtils;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;

public class CustomizeViewActivity extends BaseActivity<CustomizeViewPresenter> implements ActionCallback<Object, ActionResultItem>, CustomizeViewContract.CustomizeView<CustomizeViewPresenter> {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rvFolder)
    RecyclerView rvFolder;
    @BindView(R.id.unifiedInboxLayout)
    View unifiedInboxLayout;
    @BindView(R.id.cbShowUnifiedInbox)
    CheckBox cbShowUnifiedInbox;
    private RecyclerViewDragDropManager dragDropManager;
    private boolean resultSaved;
    private CustomizeViewAdapter folderAdapter;

    /**
     * The extras are read back in setupRecyclerView, and requestCode comes back to the caller's
     * onActivityResult.
     */
    public static void start(Activity context, String accountId, boolean hasUnifiedInbox, int requestCode) {
        Intent intent = new Intent(context, CustomizeViewActivity.class);
        intent.putExtra("extra_account_id", accountId);
        intent.putExtra("extra_has_unified_inbox", hasUnifiedInbox);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_view);
        Log.i("FolderManagement", presenter == null ? "null" : "presenter initial");
        setupRecyclerView();
    }

    /**
     * Cleared on every resume, so only a finish() after the latest resume counts as saved.
     * Otherwise onDestroy saves.
     */
    @Override
    protected void onResume() {
        resultSaved = false;
        super.onResume();
    }

    @Override
    protected void injectDependencies() {
        CustomizeViewComponent.builder().appComponent(getAppComponent())
                .customizeViewModule(new CustomizeViewModule(this)).build().inject(this);
    }

    /**
     * The list gets the drag manager's wrapped adapter, not folderAdapter itself. The layout
     * manager, adapter and animator are set before attachRecyclerView, and the folders are
     * requested last. A missing account id arrives as null, and a missing flag arrives as false.
     */
    private void setupRecyclerView() {
        setupActionBar();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        dragDropManager = new RecyclerViewDragDropManager();
        folderAdapter = new CustomizeViewAdapter();
        // Only watches touches. It returns the default result and consumes nothing, so the drag
        // manager and rows still get every event.
        RecyclerView.SimpleOnItemTouchListener onItemTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                onRecyclerTouch(rv, e);
                return super.onInterceptTouchEvent(rv, e);
            }
        };
        rvFolder.addOnItemTouchListener(onItemTouchListener);
        RecyclerView.Adapter wrappedAdapter = dragDropManager.createWrappedAdapter(folderAdapter);
        DraggableItemAnimator itemAnimator = new DraggableItemAnimator();
        rvFolder.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                updateItemBackgrounds(rv, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        rvFolder.setLayoutManager(layoutManager);
        rvFolder.setAdapter(wrappedAdapter);
        rvFolder.setItemAnimator(itemAnimator);
        dragDropManager.attachRecyclerView(rvFolder);
        Intent intent = getIntent();
        String accountId = intent.getStringExtra("extra_account_id");
        boolean hasUnifiedInbox = intent.getBooleanExtra("extra_has_unified_inbox", false);
        presenter.loadFolders(accountId, hasUnifiedInbox);
    }

    private void updateItemBackgrounds(RecyclerView rv, int newState) {
        // While dragging or settling, every visible row gets the window background color. This is
        // skipped when dragDropManager.isDragging() returns true.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            if (dragDropManager.isDragging()) return;
            int count = rv.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = rv.getChildAt(i);
                // Each row must contain a view with id rootView, because findViewById returning
                // null would throw here.
                childView.findViewById(R.id.rootView).setBackgroundColor(ThemeUtils.getAttrColor(this, R.attr.backgroundWindow));
            }
        }
    }

    /**
     * When the finger lifts, the row under it gets the normal item background back, undoing the
     * window color applied during scrolling. Other actions and touches outside any row change
     * nothing.
     */
    private void onRecyclerTouch(RecyclerView rv, MotionEvent e) {
        if (rv == null) {
            return;
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
                View v = rv.findChildViewUnder(e.getX(), e.getY());
                if (v != null) {
                    View root = v.findViewById(R.id.rootView);
                    if (root != null) {
                        root.setBackgroundResource(R.color.bg_item_normal_state);
                    }
                }
                break;
        }
    }

    @Override
    protected void setupActionBar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_navigation);
        }
    }

    /**
     * The adapter's current order is saved along with the checkbox. RESULT_OK is set only when
     * saveFolders returns true, so otherwise the caller sees the default cancelled result.
     * resultSaved is set whatever the outcome, so onDestroy does not save a second time.
     */
    @Override
    public void finish() {
        List<FolderItem> folders = folderAdapter.getItems();
        if (presenter.saveFolders(folders, cbShowUnifiedInbox.isChecked())) {
            setResult(Activity.RESULT_OK);
        }
        resultSaved = true;
        super.finish();
    }

    /**
     * Covers a destroy that no finish() preceded, such as a configuration change. The folders are
     * still saved, but no result is set.
     */
    @Override
    protected void onDestroy() {
        if (!resultSaved) {
            List<FolderItem> folders = folderAdapter.getItems();
            presenter.saveFolders(folders, cbShowUnifiedInbox.isChecked());
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_customize_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home goes through onBackPressed, which finishes the activity and so saves the folders.
     * Add-folder opens an input dialog with request code 2000, whose answer arrives in onAction or
     * onCancel.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            case R.id.actionAddFolder:
                AnalyticsUtils.showInputDialog(this, 2000, null, null, this);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;

    }

    @Override
    public void showFolders(List<FolderItem> folders) {
        folderAdapter.setItems(folders);
    }

    /**
     * The folder is appended after the last item. With five folders, it is inserted at index 5.
     */
    @Override
    public void showFolderAdded(FolderItem folder) {
        folderAdapter.addItem(folderAdapter.getItemCount(), folder);
    }

    /**
     * The checkbox is set even when the layout is hidden, and finish() saves its state either way.
     */
    @Override
    public void setUnifiedInboxState(boolean canShow, boolean isChecked) {
        unifiedInboxLayout.setVisibility(canShow ? View.VISIBLE : View.GONE);
        cbShowUnifiedInbox.setChecked(isChecked);
    }

    /**
     * The request code is not checked, so any dialog that reports to this callback adds a folder
     * named by String.valueOf(result.result). The dialog is dismissed after the presenter call.
     */
    @Override
    public void onAction(int requestCode, ActionResultItem result, Object extra, Dialog dialog) {
        presenter.addFolder(String.valueOf(result.result));
        dialog.dismiss();
    }

    @Override
    public void onCancel(int requestCode, ActionResultItem result, Object extra, Dialog dialog) {
        dialog.dismiss();
    }
}
