/*
 * Files tab of the contact screen: lists attachments for the contact's email addresses.
 * onViewReady builds a FileAdapter and has the presenter load files for those addresses. Results
 * come back through showFiles, showProgress and showEmptyState. A tap on a row's action returns
 * through onEventControl, and the presenter is asked to open that attachment.
 */
package nl.branorio.checkforhotmail.module.contact.detail.file;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.FileAdapter;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.module.contact.detail.ContactDetailActivity;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.PermissionUtils;

public class ContactFileFragment extends MvpFragment<ContactDetailActivity, ContactFilePresenter> implements OnEventControl,
        ContactFileContract.ContactFileView<ContactFilePresenter>, PermissionUtils.FileActionListener {

    @BindView(R.id.rv_contact_file)
    RecyclerView rvContactFile;
    @BindView(R.id.progressBarLayout)
    RelativeLayout progressBarLayout;
    @BindView(R.id.rl_empty)
    RelativeLayout rlEmpty;

    protected FileAdapter adapter;
    protected LinearLayoutManager layoutManager;

    public static ContactFileFragment newInstance(Bundle args) {
        ContactFileFragment fragment = new ContactFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void injectDependencies() {
        ContactFileComponent.builder().appComponent(getAppComponent()).contactFileModule(new ContactFileModule(this)).build().inject(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_file;
    }

    @Override
    public void onViewReady(View view) {
        Log.i(getLogTag(), presenter == null ? "null" : "presenter initial");
        setupRecyclerView();
    }

    protected void setupRecyclerView() {
        adapter = new FileAdapter();
        // 4001 is also the click type handled in onEventControl to open an attachment.
        adapter.setActionRow(4001);
        adapter.setListener(this);

        layoutManager = new LinearLayoutManager(activity);
        rvContactFile.setLayoutManager(layoutManager);
        rvContactFile.setHasFixedSize(true);
        rvContactFile.setAdapter(adapter);

        // Requested last, after the adapter is attached, because showFiles writes into it.
        presenter.loadFiles(AnalyticsUtils.getAddresses(activity.getContactItem().emailAddresses));
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before the view reference is dropped, and super.onDestroyView() runs last.
        if (rvContactFile != null) {
            rvContactFile.setAdapter(null);
            rvContactFile = null;
        }
        // Adapter and layout manager are dropped as well, since setupRecyclerView creates new ones
        // when the view is rebuilt.
        adapter = null;
        layoutManager = null;
        super.onDestroyView();
    }

    @Override
    public void onEventControl(int clickType, BaseItem item, View view, int adapterPosition) {
        switch (clickType) {
            case 4001:
                // The item is cast to AttachmentItem, so only attachment rows may report this
                // click type.
                presenter.openAttachment((AttachmentItem) item);
                break;
        }
    }

    @Override
    public void showFiles(List<AttachmentItem> attachmentItems) {
        // Results go straight to the adapter; empty state and progress are changed only through
        // their own methods.
        adapter.addAllItems(attachmentItems);
    }

    @Override
    public void showProgress(boolean visible) {
        progressBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEmptyState(boolean visible) {
        rlEmpty.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The empty view and the list are never shown together, and the progress layout is hidden
        // either way.
        rvContactFile.setVisibility(visible ? View.GONE : View.VISIBLE);
        showProgress(false);
    }
}
