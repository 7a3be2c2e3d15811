/*
 * Shows mail folders as an indented, flattened tree with one radio button per folder. setFolders
 * builds, sorts and flattens the tree, strips folders chosen earlier, and can put an all-folders
 * entry first. Each holder takes the action code and listener that are current when it is
 * inflated, so setAction and setListener must be called before rows are created. A checked change
 * flips the item's isSelected and reports event 20003 to the listener.
 */
package nl.branorio.checkforhotmail.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.ThemeUtils;

public class MailFolderAdapter extends com.h.a.a.b_2 {

    private OnEventControl listener;

    /**
     * Copied into each new holder. The holder's click handler toggles the radio button only when
     * this equals 20003.
     */
    private int action;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItem((BaseRecyclerHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void setListener(OnEventControl listener) {
        this.listener = listener;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public BaseRecyclerHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_folder, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.setActionRow(action);
        holder.setListener(listener);
        return holder;
    }

    public void onBindItem(BaseRecyclerHolder holder, int position) {
        holder.bindData((MultipleLevelAdapter.MultipleLevelItem) getItem(position), position);
    }

    public void setFolders(List<FolderItem> folders, List<FolderItem> lastFolders, boolean getAll) {
        List<MultipleLevelAdapter.MultipleLevelItem> tree = MultipleLevelAdapter.buildFolderTree(folders);
        AnalyticsUtils.sortFolders(tree);

        List<MultipleLevelAdapter.MultipleLevelItem> list = MultipleLevelAdapter.flatten(tree);
        // Runs before the all-folders entry is added, so that entry is never pruned. The call
        // removes the entries it matches from lastFolders.
        pruneSelected(list, lastFolders);
        if (getAll) {
            MultipleLevelAdapter.MultipleLevelItem folderAll = new MultipleLevelAdapter.MultipleLevelItem();
            folderAll.displayName = EventColors.getResourceString(R.string.text_all_folder);
            // Index 0 keeps the all-folders entry above every real folder; its id is left unset.
            list.add(0, folderAll);
        }
        setItems(list);
    }

    // Drops matched folders without children and marks matched parents as loaded.
    public void pruneSelected(List<MultipleLevelAdapter.MultipleLevelItem> items, List<FolderItem> lastFolders) {
        // The index advances only when nothing was removed, because remove shifts the next item
        // into slot i. Example: items A (no children), B (has children), C, with lastFolders [A,
        // B]. A is dropped and lastFolders becomes [B]. B, now at index 0, is marked loaded,
        // lastFolders empties, and the loop ends before C is checked. If lastFolders starts empty,
        // only the first item is examined.
        for (int i = 0; i < items.size(); ) {
            MultipleLevelAdapter.MultipleLevelItem item = items.get(i);
            boolean removed = false;
            for (int j = 0; j < lastFolders.size(); j++) {
                if (TextUtils.equals(item.id, lastFolders.get(j).id)) {
                    if (item.getChildren().size() == 0) {
                        items.remove(item);
                        removed = true;
                    } else {
                        item.setLoaded(true);
                    }
                    lastFolders.remove(j);
                    break;
                }
            }
            if (!removed) {
                i++;
            }
            if (lastFolders.size() == 0) {
                break;
            }
        }
    }

    public static class ViewHolder extends BaseRecyclerHolder<MultipleLevelAdapter.MultipleLevelItem> {

        private final int indentDp = 30;

        @BindView(R.id.tv_name)
        TextView tvName;

        @BindView(R.id.cb_select_folder)
        RadioButton cbSelectFolder;

        @BindView(R.id.vi_separator)
        View viSeparator;

        public ViewHolder(View view) {
            super(view);
        }

        public void setIndent(int indent) {
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) cbSelectFolder.getLayoutParams();
            rp.setMargins(indent, 0, 0, 0);
            cbSelectFolder.setLayoutParams(rp);
        }

        @Override
        public void bindData(MultipleLevelAdapter.MultipleLevelItem item, int position) {
            super.bindData(item, position);
            tvName.setText(item.displayName);
            // Loaded folders, which are the matched parents from pruneSelected, get gray text and
            // a disabled radio button.
            if (item.isLoaded()) {
                tvName.setTextColor(AnalyticsUtils.getColor(android.R.color.darker_gray));
            } else {
                tvName.setTextColor(ThemeUtils.getThemeColor(context, R.attr.black_white));
            }
            if (item.getDepth() == 0) {
                setIndent(0);
            } else {
                // Depth 2 gives twice the value c_2.a returns for indentDp, while depth 0 gets no
                // margin.
                setIndent(com.h.a.a.c_2.a(context, indentDp) * item.getDepth());
            }
            // Detaching the listener first keeps setChecked on a recycled row from firing the
            // previous item's handler.
            cbSelectFolder.setOnCheckedChangeListener(null);
            cbSelectFolder.setChecked(item.isSelected);
            cbSelectFolder.setEnabled(!item.isLoaded());
            cbSelectFolder.setOnCheckedChangeListener(
                    (button, isChecked) -> onCheckedChanged(item, position, button, isChecked));
        }

        private void onCheckedChanged(MultipleLevelAdapter.MultipleLevelItem item, int position,
                CompoundButton cdChoose, boolean isSelected) {
            item.isSelected = !item.isSelected;

            if (listener != null) {
                listener.onEventControl(20003, item, itemView, position);
            }
        }

        @OnClick(R.id.ll_view)
        public void OnClick(View view) {
            // Clicks on a loaded folder, or clicks made before a listener is set, do nothing.
            if (listener == null || data.isLoaded()) {
                return;
            }
            switch (actionRow) {
                case 20003:
                    // Toggling the radio button fires the checked-change handler, which flips the
                    // item and notifies the listener. A row click therefore ends the same way as a
                    // direct tap on the button.
                    cbSelectFolder.setChecked(!cbSelectFolder.isChecked());
                    break;
                default:
                    break;
            }
        }
    }

}
