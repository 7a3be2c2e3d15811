package nl.branorio.checkforhotmail.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.module.setting.AccountListItem;

/**
 * The accounts to switch to, one row each (layoutRes, a TextView). A row whose account has view
 * type 2 is a divider between two accounts and cannot be picked. The selected account is shown in
 * bold; with showEmail each row shows the address under the name.
 */
public class AccountSwitchAdapter extends ArrayAdapter<AccountListItem> {

    private final int layoutRes;
    private final boolean showEmail;

    public AccountSwitchAdapter(Context context, int layoutRes, List<AccountListItem> items, boolean showEmail) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.showEmail = showEmail;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).getAccount().viewType != 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false));
        AccountListItem item = getItem(position);
        AccountItem account = item.getAccount();
        if (account.viewType == 2) {
            view.setText("");
            view.setTypeface(Typeface.DEFAULT);
            return view;
        }
        view.setText(showEmail ? account.getName() + "\n" + account.getEmail() : account.getName());
        view.setTypeface(item.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return view;
    }
}
