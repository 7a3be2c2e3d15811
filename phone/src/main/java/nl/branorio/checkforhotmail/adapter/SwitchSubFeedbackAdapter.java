/*
 * Supplies FeedbackItem rows to a list widget, each showing the item's icon and title. getView
 * reuses a recycled row when one is passed in and reads its holder back from the row's tag. The
 * holder constructor stores itself as that tag, which makes recycling work.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.module.composing.FeedbackItem;

public class SwitchSubFeedbackAdapter extends BaseAdapter {
    private List<FeedbackItem> items;

    public SwitchSubFeedbackAdapter(List<FeedbackItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and
        // given a holder.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_subject_feedback, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item is looked up on every call, so a reused row always shows the data for the
        // requested position.
        FeedbackItem item = items.get(position);
        holder.bind(position, items.size(), item);
        return convertView;
    }

    static class ViewHolder {

        @BindView(R.id.iconSubFeedback)
        ImageView iconSubFeedback;
        @BindView(R.id.txtSubFeedback)
        TextView txtSubFeedback;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            view.setTag(this);
        }

        public void bind(int position, int size, FeedbackItem item) {
            iconSubFeedback.setImageResource(item.getIconRes());
            txtSubFeedback.setText(item.getTitle());
        }
    }
}
