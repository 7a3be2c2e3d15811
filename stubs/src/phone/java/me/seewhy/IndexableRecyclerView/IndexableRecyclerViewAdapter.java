// Stand-in for the IndexableRecyclerView module's contact adapter (not served here; it takes the
// app's own ContactItem, so it is compiled with the phone app). Contacts are sorted by name and
// grouped under a header per first letter ("#" for names that do not start with one); the
// sections feed the list's index bar. A tap on a contact goes to the listener.
package me.seewhy.IndexableRecyclerView;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.data.model.item.ContactItem;

public class IndexableRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

    /** The control id sent to the listener for a tap on a contact. */
    public static final int ACTION_CLICK = 0;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTACT = 1;

    private final Context context;
    private final OnEventControl<ContactItem> listener;
    private final List<ContactItem> contacts = new ArrayList<>();
    /** One entry per row: a section name (String) or a ContactItem. */
    private final List<Object> rows = new ArrayList<>();
    private final List<String> sections = new ArrayList<>();
    private final List<Integer> sectionRows = new ArrayList<>();

    public IndexableRecyclerViewAdapter(Context context, List<ContactItem> contacts, OnEventControl<ContactItem> listener) {
        this.context = context;
        this.listener = listener;
        setContacts(contacts);
    }

    /**
     * Takes the new contacts in place when they are the same contacts as now (same count, and
     * each isTheSame as the one in its place), and returns true. Otherwise changes nothing and
     * returns false: the caller then builds a new adapter.
     */
    public boolean a(List<ContactItem> newContacts) {
        List<ContactItem> sorted = sorted(newContacts);
        if (sorted.size() != contacts.size()) {
            return false;
        }
        for (int i = 0; i < sorted.size(); i++) {
            if (!sorted.get(i).isTheSame(contacts.get(i))) {
                return false;
            }
        }
        setContacts(sorted);
        notifyDataSetChanged();
        return true;
    }

    private void setContacts(List<ContactItem> newContacts) {
        contacts.clear();
        contacts.addAll(sorted(newContacts));
        rows.clear();
        sections.clear();
        sectionRows.clear();
        for (ContactItem contact : contacts) {
            String section = sectionOf(contact);
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(section)) {
                sections.add(section);
                sectionRows.add(rows.size());
                rows.add(section);
            }
            rows.add(contact);
        }
    }

    private static String name(ContactItem contact) {
        return contact.displayName == null ? "" : contact.displayName.trim();
    }

    private static String sectionOf(ContactItem contact) {
        String name = name(contact);
        if (!name.isEmpty() && Character.isLetter(name.charAt(0))) {
            return name.substring(0, 1).toUpperCase();
        }
        return "#";
    }

    /** Letters in order, "#" last; by name, ignoring case, within a section. */
    private static List<ContactItem> sorted(List<ContactItem> list) {
        List<ContactItem> copy = new ArrayList<>();
        if (list != null) {
            copy.addAll(list);
        }
        Collections.sort(copy, (x, y) -> {
            String sx = sectionOf(x);
            String sy = sectionOf(y);
            if (!sx.equals(sy)) {
                if (sx.equals("#")) return 1;
                if (sy.equals("#")) return -1;
                return sx.compareTo(sy);
            }
            return name(x).compareToIgnoreCase(name(y));
        });
        return copy;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionRows.isEmpty()) {
            return 0;
        }
        return sectionRows.get(Math.max(0, Math.min(sectionIndex, sectionRows.size() - 1)));
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        for (int i = 0; i < sectionRows.size() && sectionRows.get(i) <= position; i++) {
            section = i;
        }
        return section;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof String ? TYPE_HEADER : TYPE_CONTACT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int pad = dp(16);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        row.addView(title);
        if (viewType == TYPE_HEADER) {
            row.setPadding(pad, dp(8), pad, dp(4));
            title.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            row.setPadding(pad, dp(10), pad * 2, dp(10));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            TextView subtitle = new TextView(context);
            row.addView(subtitle);
        }
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout row = (LinearLayout) holder.itemView;
        Object item = rows.get(position);
        if (item instanceof String) {
            ((TextView) row.getChildAt(0)).setText((String) item);
            return;
        }
        ContactItem contact = (ContactItem) item;
        ((TextView) row.getChildAt(0)).setText(name(contact));
        String email = contact.emailAddresses == null || contact.emailAddresses.isEmpty()
                ? "" : contact.emailAddresses.get(0).address;
        TextView subtitle = (TextView) row.getChildAt(1);
        subtitle.setText(email);
        subtitle.setVisibility(email == null || email.isEmpty() ? View.GONE : View.VISIBLE);
        row.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) {
                listener.onEventControl(ACTION_CLICK, (ContactItem) rows.get(at), v, at);
            }
        });
    }

    private int dp(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
