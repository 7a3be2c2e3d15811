/*
 * Turns the shared folder-list base into the list of an ordinary folder. Selection and both swipe
 * sides are on, and delete depends on the folder passed in the arguments. The presenter arrives
 * through setPresenter, and its paging, filter and sort state is saved with the fragment's.
 * Progress, network, toast and alert callbacks go unchanged to the host activity.
 */
package nl.branorio.checkforhotmail.module.home.label;

import android.os.Bundle;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;

/**
 * The list of an account's folder: it syncs, selects, swipes and deletes, except that Trash
 * allows no delete (its conversations are already deleted). The messages and alerts of its
 * presenter are shown by the host.
 */
public class FolderFragment extends FolderMessageFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_folder_message;
    }

    /** The folder in the arguments, or null when the host gave none. */
    protected FolderItem getFolder() {
        Bundle args = getArguments();
        // The key must match the one the host stores the folder under. A bundle without that key
        // also yields null.
        return args == null ? null : (FolderItem) args.getParcelable("arg_folder");
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected boolean isSelectable() {
        return true;
    }

    @Override
    protected boolean isDeleteAllowed() {
        FolderItem folder = getFolder();
        // Folder types are compared as OutlookFolder ordinals. A folder whose type equals
        // Trash.ordinal() refuses delete, and so does a missing folder until arguments arrive.
        return folder != null && folder.type != OutlookFolder.Trash.ordinal();
    }

    @Override
    protected boolean canSwipeLeft() {
        return true;
    }

    @Override
    protected boolean canSwipeRight() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The base state is saved first. The null check covers a save made before injection has
        // set a presenter.
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.saveState(outState);
        }
    }

    @Override
    public void setPresenter(FolderMessagePresenter presenter) {
        // Only this list's own presenter field is set here, not the MvpFragment one that
        // FolderMessageComponent.inject also fills.
        this.presenter = presenter;
    }

    @Override
    public void showProcessingProgress(boolean isCancellable) {
        activity.showProcessingProgress(isCancellable);
    }

    @Override
    public void showLoadingProgress(boolean isCancellable) {
        activity.showLoadingProgress(isCancellable);
    }

    @Override
    public void showProgress(int message, boolean isCancellable) {
        activity.showProgress(message, isCancellable);
    }

    @Override
    public void hideProgress() {
        activity.hideProgress();
    }

    @Override
    public void onNetworkStateChanged(boolean offline) {
        activity.onNetworkStateChanged(offline);
    }

    @Override
    public void showToast(String message) {
        activity.showToast(message);
    }

    @Override
    public void showToast(int message) {
        activity.showToast(message);
    }

    @Override
    public void showAlert(int message) {
        activity.showAlert(message);
    }

    @Override
    public void showAlert(String message) {
        activity.showAlert(message);
    }
}
