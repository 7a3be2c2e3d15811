/*
 * Lists contact sources as filter rows. Each AccountListItem shows an email, or the local-contacts
 * label for view type 2, next to a checkbox. bind casts the holder and the item and passes them to
 * bindItem, which sets the checkbox, dims disabled rows and attaches a row click handler. A row
 * click flips the stored filter flag in AccountUtil for that account or for the local key, shows
 * the new value in the checkbox, and then tells the FilterListener the row position.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.common.adapter.BaseListAdapter;
import nl.branorio.checkforhotmail.module.setting.AccountListItem;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.ThemeUtils;

public class ListContactsFilterAdapter extends BaseListAdapter {

    /**
     * Stays null until setListener is called; clicks before then still toggle the filter but
     * notify no one.
     */
    private FilterListener listener = null;

    public ListContactsFilterAdapter(List items, int layoutId) {
        super(items, layoutId);
    }

    @Override
    protected BaseListViewHolder createViewHolder(View view) {
        return newViewHolder(view);
    }

    protected ViewHolder newViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void bind(BaseListViewHolder holder, Object item, int position) {
        bindItem((ViewHolder) holder, (AccountListItem) item, position);
    }

    protected void bindItem(ViewHolder holder, AccountListItem item, int position) {
        // On bind the checkbox shows item.isSelected(); after a click it shows the AccountUtil
        // flag that was just written.
        holder.cb.setChecked(item.isSelected());
        switch (item.getAccount().viewType) {
            case 2:
                holder.txtEmail.setText(R.string.local_contact);
                break;
            default:
                holder.txtEmail.setText(item.getAccount().getEmail());
                break;
        }

        int colorBlackWhite = ThemeUtils.getThemeColor(holder.llFilter.getContext(), R.attr.black_white);
        // Both branches set the same text colour. They differ in whether the row is enabled and in
        // alpha, and the checkbox is dimmed to 0.3 only when the theme mode is 1.
        if (item.isEnabled()) {
            holder.llFilter.setEnabled(true);
            holder.txtEmail.setTextColor(colorBlackWhite);
            holder.txtEmail.setAlpha(1.0F);
            holder.cb.setAlpha(1.0F);
        } else {
            holder.llFilter.setEnabled(false);
            holder.txtEmail.setTextColor(colorBlackWhite);
            holder.txtEmail.setAlpha(0.3F);
            if (ThemeUtils.getThemeMode() == 1) {
                holder.cb.setAlpha(0.3F);
            } else {
                holder.cb.setAlpha(1.0F);
            }
        }

        // position is captured at bind time and passed to the listener unchanged.
        holder.llFilter.setOnClickListener(view -> onFilterClick(item, holder, position, view));
    }

    final void onFilterClick(AccountListItem item, ViewHolder holder, int position, View view) {
        boolean isFilterEnabled;
        // Type 1 uses the account id as the key and type 2 the fixed key local_id. For any other
        // type nothing is stored, but the listener below is still called.
        switch (item.getAccount().viewType) {
            case 1:
                isFilterEnabled = AccountUtil.isFilterEnabled(item.getAccount().getId());
                AccountUtil.setFilterEnabled(item.getAccount().getId(), !isFilterEnabled);
                holder.cb.setChecked(!isFilterEnabled);
                break;
            case 2:
                isFilterEnabled = AccountUtil.isFilterEnabled("local_id");
                AccountUtil.setFilterEnabled("local_id", !isFilterEnabled);
                holder.cb.setChecked(!isFilterEnabled);
                break;
            default:
                break;
        }

        if (listener != null) {
            listener.onFilterChanged(position);
        }
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends BaseListViewHolder<AccountListItem> {
        @BindView(R.id.txtEmail)
        TextView txtEmail;

        @BindView(R.id.cbEmail)
        CheckBox cb;

        @BindView(R.id.llFilter)
        LinearLayout llFilter;

        public ViewHolder(View view) {
            super(view);
        }
    }

    public interface FilterListener {
        void onFilterChanged(int newPosition);
    }
}
