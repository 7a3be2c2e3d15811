/*
 * Asks the presenter for the next page whenever the last visible row comes within
 * Constant.getIndexLoadMore() rows of the list's end and no load-more is already running.
 */
package nl.branorio.checkforhotmail.module.home.label;

import android.support.v7.widget.RecyclerView;

import nl.branorio.checkforhotmail.utils.constants.Constant;

class FolderMessageScrollListener extends RecyclerView.OnScrollListener {
    final FolderMessageFragment fragment;

    FolderMessageScrollListener(FolderMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int firstVisibleItem = this.fragment.layoutManager.findFirstVisibleItemPosition();
        int totalItemCount = this.fragment.layoutManager.getItemCount();
        // With first visible 40, 8 visible children, 50 items and a threshold of 2, 48 >= 48
        // starts a load; the call is posted so it runs after the scroll callback returns.
        if (firstVisibleItem + this.fragment.layoutManager.getChildCount() >= totalItemCount - Constant.getIndexLoadMore() &&
                !this.fragment.presenter.isLoadingMore()) {
            this.fragment.rvFolderMessage.post(this::loadNextPage);
        }

    }

    final void loadNextPage() {
        this.fragment.presenter.loadNextPage();
    }
}
