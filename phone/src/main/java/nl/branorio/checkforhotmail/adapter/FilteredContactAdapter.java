/*
 * Backs an auto-complete list of recipients. The ArrayAdapter shows its own working copy of the
 * contacts, while RecipientFilter keeps a separate snapshot and, for typed text, keeps the
 * recipients whose address or name contains it, ignoring case. publishResults replaces the shown
 * items with those matches. Both notify overrides first re-copy contacts into the filter, so a
 * caller who edits that list must call one of them for filtering to see the change.
 */
package nl.branorio.checkforhotmail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.RecipientItem;

public class FilteredContactAdapter extends ArrayAdapter<RecipientItem> {

    /**
     * The caller's list is held by reference as the master data. The superclass gets a copy, so
     * clear and addAll during filtering never shrink contacts.
     */
    private List<RecipientItem> contacts;
    private Filter filter;

    public FilteredContactAdapter(Context context, List<RecipientItem> items) {
        super(context, R.layout.item_complete_email, new ArrayList<RecipientItem>(items));
        contacts = items;
    }

    /**
     * Goes through getFilter, so the filter is created here if this is its first use.
     */
    private void updateFilterItems() {
        ((RecipientFilter) getFilter()).setItems(contacts);
    }

    @Override
    public void notifyDataSetChanged() {
        updateFilterItems();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        updateFilterItems();
        super.notifyDataSetInvalidated();
    }

    @Override
    public Filter getFilter() {
        // Created lazily on first request with a snapshot of contacts; every later call returns
        // this same instance.
        if (filter == null) {
            filter = new RecipientFilter(contacts);
        }

        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows carry their holder in the tag set by the ViewHolder constructor, so only
        // new rows are inflated and bound.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_complete_email, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }

    /**
     * Both sides are lowercased and compared with contains, so prefix "Bo" matches "bo" anywhere
     * in the text, not only at the start. The name is tested only when the address is null or did
     * not match.
     */
    protected boolean matches(RecipientItem recipientItem, String prefix) {
        boolean matched = false;
        String name;
        String text = prefix.toLowerCase();
        if (recipientItem.address != null) {
            name = recipientItem.address.toLowerCase();
            matched = name.contains(text);
        }
        if (!matched && recipientItem.name != null) {
            name = recipientItem.name.toLowerCase();
            matched = name.contains(text);
        }
        return matched;
    }

    protected class ViewHolder {
        @BindView(R.id.text1)
        TextView txtName;
        @BindView(com.alphamailapps.connectmailforoutlook.R.id.text2)
        TextView txtEmail;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            view.setTag(this);
        }

        public void bind(RecipientItem item) {
            // The name comes from getName() while the email reads the address field directly.
            txtName.setText(item.getName());
            txtEmail.setText(item.address);
        }
    }

    private class RecipientFilter extends Filter {

        private ArrayList<RecipientItem> items;

        public RecipientFilter(List<RecipientItem> original) {
            setItems(original);
        }

        public void setItems(List<RecipientItem> items) {
            // Replaces items with a fresh copy under the filter's lock, so later changes to the
            // caller's list do not alter the snapshot being filtered.
            synchronized (this) {
                this.items = new ArrayList<>(items);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty constraint yields the whole snapshot unchanged.
            if (constraint != null && constraint.length() > 0) {
                String prefix = constraint.toString();

                final ArrayList<RecipientItem> matchValues = new ArrayList<>();
                // Matches are collected in snapshot order, so suggestions keep the order of
                // contacts.
                for(RecipientItem item : items) {
                    if (matches(item, prefix)) {
                        matchValues.add(item);
                    }
                }
                results.count = matchValues.size();
                results.values = matchValues;
            } else {
                results.values = items;
                results.count = items.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // clear empties only the adapter's display copy. With no matches the list stays empty,
            // and observers are told the data is invalidated rather than changed.
            clear();
            if (results.count > 0) {
                addAll((Collection<? extends RecipientItem>) results.values);
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
