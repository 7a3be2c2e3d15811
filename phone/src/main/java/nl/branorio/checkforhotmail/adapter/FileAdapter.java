/*
 * Lists attachment items in a RecyclerView with one row kind. Each row shows the file name, the
 * formatted size, the received date and an icon chosen from the content type. Clicking a row sends
 * event 4001 with the bound item, view and position to the listener, but only when the holder's
 * actionRow is 4001.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.FileUtils;

public class FileAdapter extends BaseRecyclerViewAdapter<AttachmentItem, BaseRecyclerHolder<AttachmentItem>> {


    @Override
    protected BaseRecyclerHolder getViewHolder(View itemView) {
        // Delegates to createViewHolder, so a subclass can supply its own holder by overriding
        // that one method.
        return createViewHolder(itemView);
    }

    @Override
    protected int itemLayout() {
        return R.layout.item_file;
    }

    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    static class ViewHolder extends BaseRecyclerHolder<AttachmentItem> {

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

        @OnClick(R.id.ll_view)
        public void OnClick(View view) {
            // A click does nothing unless a listener is set and actionRow is 4001; the same code
            // is then passed on as the event id.
            if (listener != null && actionRow == 4001) {
                listener.onEventControl(4001, data, view, position);
            }
        }

        @Override
        public void bindData(AttachmentItem data, int position) {
            super.bindData(data, position);
            tvName.setText(data.name);
            tvSize.setText(FileUtils.formatSize(data.size));
            tvDate.setText(DateUtils2.formatDate(context, data.receivedDate, true));

            // The icon resource is picked by FileUtils from the attachment's MIME content type.
            int idIcon = FileUtils.getIconRes(data.contentType);
            ivFile.setImageResource(idIcon);

        }
    }
}
