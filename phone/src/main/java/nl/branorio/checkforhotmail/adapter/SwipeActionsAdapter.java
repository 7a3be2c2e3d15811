/*
 * Shows a list of SwipeAction choices with radio-style selection. Each row shows the action's icon
 * and title, plus a checked or unchecked radio image taken from the item's selected flag. Tapping
 * a row clears every item's flag, sets the tapped one and asks the adapter to redraw all rows, so
 * the radio images follow the flags.
 */
package nl.branorio.checkforhotmail.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.module.setting.swipeactions.SwipeAction;

public class SwipeActionsAdapter extends BaseRecyclerViewAdapter<SwipeAction, BaseRecyclerHolder<SwipeAction>> {

    @Override
    protected BaseRecyclerHolder getViewHolder(View view) {
        return createViewHolder(view);
    }

    @Override
    protected int itemLayout() {
        return R.layout.item_swipe_action;
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        vh.bind(this, items, position);
    }

    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    static class ViewHolder extends BaseRecyclerHolder<SwipeAction> {
        @BindView(R.id.txtTitleSwipe)
        TextView txtTitleSwipe;

        @BindView(R.id.iconSwipe)
        ImageView iconSwipe;

        @BindView(R.id.cbSwipe)
        ImageView cbSelectSwipe;

        @BindView(R.id.itemSwipe)
        RelativeLayout itemSwipe;

        ViewHolder(View view) {
            super(view);
        }

        public void bind(final BaseRecyclerViewAdapter adapter, final List<SwipeAction> items, int position) {
            super.bindData(items.get(position), position);

            // Every row view is set from the item on each bind, so a recycled row never keeps
            // another item's icon, title or radio state.
            iconSwipe.setImageResource(items.get(position).getIconRes());
            txtTitleSwipe.setText(items.get(position).getTitle());
            cbSelectSwipe.setImageResource(items.get(position).isSelected() ? R.drawable.ic_radio_check : R.drawable.ic_radio);

            // The listener captures this bind's list and position. onItemSelected triggers a full
            // rebind, so every row's captured position is refreshed after each selection.
            itemSwipe.setOnClickListener(view -> onItemSelected(items, position, adapter, view));
        }

        static void onItemSelected(List<SwipeAction> items, int position, BaseRecyclerViewAdapter adapter, View view) {
            // Clearing all flags first keeps the selection exclusive: with A, B and C where A is
            // selected, tapping C leaves only C selected.
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSelected(false);
            }

            SwipeAction swipe = items.get(position);
            swipe.setSelected(true);
            // A full refresh is used because the previously selected row may be anywhere in the
            // list.
            adapter.notifyDataSetChanged();
        }
    }
}
