/*
 * Binds the load-more footer row's three views into a FooterViewHolder and sends taps on its
 * clickable layout to loadMoreMessages. unbind undoes every assignment and detaches the click
 * listener.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class FolderMessageAdapter$FooterViewHolder_ViewBinding<T extends FolderMessageAdapter.FooterViewHolder> implements Unbinder {
    protected T target;
    private View clickableView;

    public FolderMessageAdapter$FooterViewHolder_ViewBinding(final T target, View source) {
        this.target = target;

        target.pbLoadMore = Utils.findRequiredViewAsType(source, R.id.pb_load_more, "field 'pbLoadMore'", ProgressBar.class);
        target.tvLoadMore = Utils.findRequiredViewAsType(source, R.id.tv_load_more, "field 'tvLoadMore'", TextView.class);
        // The clickable layout is looked up once as a plain view and kept for unbind, then cast
        // for the field. The description string names both uses, so a missing view reports each of
        // them.
        clickableView = Utils.findRequiredView(source, R.id.rl_load_more, "field 'rlLoadMore' and method 'loadMoreMessages'");
        target.rlLoadMore = Utils.castView(clickableView, R.id.rl_load_more, "field 'rlLoadMore'", RelativeLayout.class);
        // DebouncingOnClickListener drops rapid repeat taps before they reach loadMoreMessages.
        clickableView.setOnClickListener(new DebouncingOnClickListener(){

            public void doClick(View clickedView) {
                target.loadMoreMessages(clickedView);
            }
        });
    }

    public void unbind() {
        // target is set to null at the end of unbind, so a second call fails here instead of
        // touching fields that were already cleared.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.pbLoadMore = null;
        target.tvLoadMore = null;
        target.rlLoadMore = null;
        // The listener captures target, so detaching it stops the view from keeping the holder
        // reachable.
        clickableView.setOnClickListener(null);
        clickableView = null;

        target = null;
    }
}
