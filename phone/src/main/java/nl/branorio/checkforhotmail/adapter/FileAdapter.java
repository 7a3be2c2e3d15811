package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.base.ui.adapter.BaseRecyclerAdapter;
import nl.branorio.checkforhotmail.base.ui.adapter.BaseViewHolder;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.FileUtils;

/**
 * Recycler adapter for attachment rows using item_file. Clicks reach the listener only in action
 * mode 4001.
 */
public class FileAdapter extends BaseRecyclerAdapter {


    @Override
    protected BaseViewHolder createItemHolder(View itemView) {
        return createViewHolder(itemView);
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.item_file;
    }

    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    static class ViewHolder extends BaseViewHolder<AttachmentItem> {

        @BindView(R.id.iv_file)
        ImageView ivFile;

        @BindView(R.id.tv_name)
        TextView tvName;

        @BindView(R.id.tv_size)
        TextView tvSize;

        @BindView(R.id.tv_date)
        TextView tvDate;


        ViewHolder(final View itemView) {
            super(itemView);
        }

        /**
         * The tap does nothing unless a listener is set and the holder's action is 4001. The same
         * code is passed back with the position and item.
         */
        @OnClick(R.id.ll_view)
        public void OnClick(View view) {
            if (listener != null && action == 4001) {
                listener.onItemAction(4001, position, view, data);
            }
        }

        @Override
        public void bind(AttachmentItem data, int position) {
            super.bind(data, position);
            tvName.setText(data.name);
            tvSize.setText(FileUtils.formatSize(data.size));
            tvDate.setText(DateUtils2.formatDate(context, data.receivedDate, true));

            // The icon is chosen from the attachment's content type, not from its name.
            int idIcon = FileUtils.getIconRes(data.contentType);
            ivFile.setImageResource(idIcon);

        }
    }
}
