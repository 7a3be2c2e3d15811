/*
 * Shows a two-level calendar list. Rows with children are group headers that expand and collapse,
 * and rows without children are selectable calendars shown with a checkbox, or a radio button in
 * single-choice mode. The flat entries list is edited in place: expanding inserts a group's
 * children right after it, collapsing removes them, and DiffUtil turns each change into row
 * updates. Selection lives in each CalendarEntry.selected and, for single choice, in
 * selectedEntry. setSingleChoice, hideColors and selectCalendar only set state read during binding
 * and notify nothing, so call them before rows are bound.
 */
package nl.branorio.checkforhotmail.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.CalendarItem;
import nl.branorio.checkforhotmail.util.EventColors;

public class CalendarSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is used without copying, so rows inserted or removed by expanding and
     * collapsing also change the caller's list.
     */
    private final List<CalendarEntry> entries;
    private boolean singleChoice;
    private boolean showColors = true;
    /**
     * Read only in single-choice mode, where rows are compared with it by id during bind.
     */
    private CalendarEntry selectedEntry;

    public CalendarSelectorAdapter(List<CalendarEntry> entries) {
        this.entries = entries;
    }

    /**
     * Walks the groups and, when a child's id matches, makes it selectedEntry and inserts that
     * group's children after it. Example: [A(a1,a2), B(b1)] with id b1 marks A collapsed, selects
     * b1 and yields [A, B, b1]. The inserted leaf rows are visited next but skipped. Nothing is
     * notified.
     */
    public void selectCalendar(String calendarId) {
        for (int i = 0; i < entries.size(); i++) {
            CalendarEntry parentEntry = entries.get(i);
            if (parentEntry.getChildCount() > 0) {
                for (CalendarEntry entry : parentEntry.children) {
                    if (entry.id.equals(calendarId)) {
                        this.selectedEntry = entry;
                        parentEntry.expanded = true;
                        entries.addAll(i + 1, parentEntry.children);
                        break;
                    } else {
                        parentEntry.expanded = false;
                    }
                }
            }
        }
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    public CalendarEntry getSelectedEntry() {
        return selectedEntry;
    }

    /**
     * viewType 0 inflates the group layout and holder; any other value inflates the calendar
     * layout and holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        boolean isGroup = viewType == 0;
        View view = LayoutInflater.from(context).inflate(isGroup ? R.layout.item_calendar : R.layout.item_calendar_sub, parent, false);
        return isGroup ? new CalendarSelectorGroupHolder(view) : new CalendarSelectorHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a group exactly when it has children, so an entry whose children list is null
        // or empty is shown as a selectable calendar.
        CalendarEntry entry = getEntry(position);
        return entry.getChildCount() > 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CalendarEntry entry = getEntry(position);
        // Dispatch goes by holder class. Groups bind without a position because they look up their
        // own index.
        if (holder instanceof CalendarSelectorHolder) {
            CalendarSelectorHolder calendarSelectorHolder = (CalendarSelectorHolder) holder;
            calendarSelectorHolder.bind(entry, position);
        } else if (holder instanceof CalendarSelectorGroupHolder) {
            CalendarSelectorGroupHolder calendarSelectorGroupHolder = (CalendarSelectorGroupHolder) holder;
            calendarSelectorGroupHolder.bind(entry);
        }
    }

    private CalendarEntry getEntry(int position) {
        return entries.get(position);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * Matches by id, so a copy of the selected entry also counts as selected. Returns false when
     * nothing is selected.
     */
    private boolean isSelected(String id) {
        return selectedEntry != null && selectedEntry.id.equals(id);
    }

    /**
     * Affects only rows bound after the call; rows already on screen are not refreshed.
     */
    public void hideColors() {
        showColors = false;
    }

    public class CalendarSelectorHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        @BindView(R.id.checkButton)
        CheckBox checkbox;
        @BindView(R.id.rbButton)
        RadioButton rbButton;
        @BindView(com.alphamailapps.connectmailforoutlook.R.id.text)
        TextView text;
        @BindView(R.id.imgColor)
        ImageView imageColor;
        /**
         * The entry last bound to this row; the checked listener updates it.
         */
        private CalendarEntry entry;


        public CalendarSelectorHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(CalendarEntry entry, int position) {
            this.entry = entry;
            text.setText(entry.name);
            if (showColors) {
                imageColor.setVisibility(View.VISIBLE);
                // Default calendars take their color from the name and others from the id. Entries
                // built from an id and a name are always marked default by their constructor.
                int color = entry.defaultCalendar ? EventColors.getColorResource(entry.name) : EventColors.getColorResource(entry.id);
                imageColor.setImageResource(color);
            } else {
                imageColor.setVisibility(View.GONE);
            }

            // In single-choice mode, selected is recomputed from selectedEntry, overriding the
            // stored flag. Only rows whose id matches show a checked radio button.
            if (singleChoice) {
                entry.selected = isSelected(entry.id);
                rbButton.setVisibility(View.VISIBLE);
                checkbox.setVisibility(View.GONE);
            } else {
                rbButton.setVisibility(View.GONE);
                checkbox.setVisibility(View.VISIBLE);
            }

            // The listener is removed around setChecked, so restoring a recycled row's state does
            // not run onCheckedChanged and alter the selection.
            checkbox.setOnCheckedChangeListener(null);
            checkbox.setChecked(entry.selected);
            checkbox.setOnCheckedChangeListener(this);

            // Both buttons are kept in the same state, although only one is visible.
            rbButton.setOnCheckedChangeListener(null);
            rbButton.setChecked(entry.selected);
            rbButton.setOnCheckedChangeListener(this);
        }


        /**
         * In multi-choice mode only the entry's flag changes. In single choice, checking a row
         * makes it selectedEntry and rebinds the previous selection's row, whose bind then
         * unchecks it. Example: with b1 selected, checking a2 sets selectedEntry to a2 and
         * notifies the row whose id is b1.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            entry.selected = isChecked;
            if (singleChoice) {
                if (isChecked || selectedEntry == null || !selectedEntry.id.equals(entry.id)) {
                    CalendarEntry previous = selectedEntry;
                    selectedEntry = entry;
                    // refresh the previously selected row so its radio button gets unchecked
                    if (previous != null) {
                        // Only leaf rows are searched, stopping at the first id match. A previous
                        // selection inside a collapsed group has no row, so nothing is notified.
                        for (int i = 0; i < entries.size(); i++) {
                            CalendarEntry entry = entries.get(i);
                            if (entry.getChildCount() == 0 && previous.id.equals(entry.id)) {
                                notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                } else {
                    // the current selection cannot be cleared in single-choice mode
                    buttonView.setChecked(true);
                }
            }
        }
    }

    public class CalendarSelectorGroupHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.line)
        View line;

        @BindView(com.alphamailapps.connectmailforoutlook.R.id.text)
        TextView text;

        @BindView(R.id.imgArrow)
        ImageView imgArrow;

        private CalendarEntry entry;

        public CalendarSelectorGroupHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(CalendarEntry entry) {
            this.entry = entry;
            // The divider is hidden only on the first row. indexOf uses CalendarEntry.equals, so
            // it finds the first entry with the same id.
            int position = entries.indexOf(entry);
            line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            text.setText(entry.name);
            updateArrow();
        }

        @OnClick(R.id.rootView)
        public void toggle() {
            // Clicking a group that has no children does nothing.
            if (entry.getChildCount() > 0) {
                entry.expanded = !entry.expanded;
                updateArrow();

                // A snapshot of the list before the change, which DiffUtil compares against the
                // edited list.
                final List<CalendarEntry> previousEntries = new ArrayList<>(entries);
                if (entry.expanded) {
                    int index = entries.indexOf(entry);
                    // The children go directly after the group. Example: [A, B], where A holds a1
                    // and a2, becomes [A, a1, a2, B].
                    entries.addAll(index + 1, entry.children);
                } else {
                    // Rows are matched to children through CalendarEntry.equals, that is by id,
                    // not by reference.
                    entries.removeAll(entry.children);
                }
                DiffUtil.calculateDiff(new DiffUtil.Callback() {

                    @Override
                    public int getOldListSize() {
                        return previousEntries.size();
                    }

                    @Override
                    public int getNewListSize() {
                        return entries.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldPosition, int newPosition) {
                        // Compared by reference, because expanding and collapsing reuse the same
                        // objects. Distinct objects with equal ids count as different rows.
                        return previousEntries.get(oldPosition) == entries.get(newPosition);
                    }

                    @Override
                    public boolean areContentsTheSame(int oldPosition, int newPosition) {
                        // The same reference test, so any row that stays is treated as unchanged
                        // and only inserted or removed rows are dispatched.
                        return previousEntries.get(oldPosition) == entries.get(newPosition);
                    }
                }).dispatchUpdatesTo(CalendarSelectorAdapter.this);

            }
        }

        /**
         * The arrow points up while the group is expanded and down while it is collapsed.
         */
        private void updateArrow() {
            imgArrow.setImageResource(entry.expanded ? R.drawable.ic_arrow_up_grey_c7 : R.drawable.ic_arrow_down_grey_c7);
        }
    }

    /**
     * One calendar or one group of calendars. expanded and selected are view state stored on the
     * entry itself and shared by every row that shows it.
     */
    public static class CalendarEntry {
        public String id;
        public String accountId;
        public String name;
        public boolean defaultCalendar;
        public boolean selected;
        public List<CalendarEntry> children;
        public boolean expanded;

        public CalendarEntry(String accountId, CalendarItem item, boolean selected) {
            this.id = item.id;
            this.accountId = accountId;
            this.name = item.name;
            this.selected = selected;
            this.defaultCalendar = item.isDefaultCalendar;
        }

        /**
         * Entries built this way are always default calendars, so their color comes from the name.
         */
        public CalendarEntry(String accountId, String id, String name, boolean selected) {
            this.id = id;
            this.name = name;
            this.accountId = accountId;
            this.selected = selected;
            this.defaultCalendar = true;
        }

        /**
         * The group constructor delegates with selected false, so the group is also marked as a
         * default calendar.
         */
        public CalendarEntry(String accountId, String id, String name, List<CalendarEntry> children) {
            this(accountId, id, name, false);
            this.children = children;
        }

        public int getChildCount() {
            return children == null ? 0 : children.size();
        }

        /**
         * A deep copy: children are copied recursively, and a null children list becomes an empty
         * one, which getChildCount still reports as 0.
         */
        public CalendarEntry(CalendarEntry entry) {
            this.id = entry.id;
            this.accountId = entry.accountId;
            this.name = entry.name;
            this.expanded = entry.expanded;
            this.selected = entry.selected;
            this.defaultCalendar = entry.defaultCalendar;
            children = new ArrayList<>();
            if (entry.children != null) {
                for (CalendarEntry entryItem : entry.children) {
                    children.add(entryItem.copy());
                }
            }
        }

        public CalendarEntry copy() {
            return new CalendarEntry(this);
        }

        @Override
        public boolean equals(Object obj) {
            // Equality is by id only, which indexOf and removeAll in the group holder rely on.
            // This entry's id must be non-null.
            return obj == this ? true : !(obj instanceof CalendarEntry) ? false : id.equals(((CalendarEntry) obj).id);
        }

        /**
         * Returns a deep copy through copy() and does not call Object.clone.
         */
        @Override
        public Object clone() {
            return copy();
        }
    }
}
