package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.base.ui.adapter.BaseRecyclerAdapter;
import nl.branorio.checkforhotmail.base.ui.adapter.BaseViewHolder;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;

/**
 * Recycler adapter that lists mail folders by display name, using item_mail_folder rows.
 */
public class FolderManagementAdapter extends BaseRecyclerAdapter {


    @Override
    protected BaseViewHolder createItemHolder(View itemView) {
        return createViewHolder(itemView);
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.item_mail_folder;
    }

    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    static class ViewHolder extends BaseViewHolder<FolderItem> {

        @BindView(R.id.tv_name)
        TextView tvName;


        ViewHolder(final View itemView) {
            super(itemView);
        }

        /**
         * Clicks are forwarded only in action modes 2002 and 2001, passing the same code back. Any
         * other mode, or a missing listener, ignores the tap.
         */
        @OnClick(R.id.ll_view)
        public void OnClick(View view) {
            if (listener != null && action == 2002) {
                listener.onItemAction(2002, position, view, data);
            } else if (listener != null && action == 2001) {
                listener.onItemAction(2001, position, view, data);
            }
        }

        @Override
        public void bind(FolderItem data, int position) {
            super.bind(data, position);
            tvName.setText(data.displayName);
        }

    }
}
