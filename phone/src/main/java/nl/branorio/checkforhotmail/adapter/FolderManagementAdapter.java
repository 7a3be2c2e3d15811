/*
 * Lists folders in a RecyclerView, one row per FolderItem showing its display name. A row click is
 * reported to the listener as event 2002 or 2001, matching the holder's actionRow. Any other
 * actionRow, or a missing listener, makes the click do nothing.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;

public class FolderManagementAdapter extends BaseRecyclerViewAdapter<FolderItem, BaseRecyclerHolder<FolderItem>> {


    @Override
    protected BaseRecyclerHolder getViewHolder(View itemView) {
        // Delegates to createViewHolder so a subclass can substitute its own holder type.
        return createViewHolder(itemView);
    }

    @Override
    protected int itemLayout() {
        return R.layout.item_mail_folder;
    }

    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    static class ViewHolder extends BaseRecyclerHolder<FolderItem> {

        @BindView(R.id.tv_name)
        TextView tvName;


        ViewHolder(final View itemView) {
            super(itemView);
        }

        @OnClick(R.id.ll_view)
        public void OnClick(View view) {
            // The code sent always equals actionRow. For example, actionRow 2001 skips this branch
            // and calls onEventControl(2001, data, view, position) in the next one.
            if (listener != null && actionRow == 2002) {
                listener.onEventControl(2002, data, view, position);
            } else if (listener != null && actionRow == 2001) {
                listener.onEventControl(2001, data, view, position);
            }
        }

        @Override
        public void bindData(FolderItem data, int position) {
            super.bindData(data, position);
            // Only displayName is shown; no other folder field is bound to the row.
            tvName.setText(data.displayName);
        }

    }
}
