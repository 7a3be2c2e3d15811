/*
 * Lists folders, each with a visibility checkbox and a drag handle for reordering. setItems
 * replaces the base adapter's items list, and onMoveItem reorders it as the drag library reports
 * moves. A drag may start only when the touch lands on the row's btnDrag. Each drag start and
 * finish rebinds every row, so bindData can choose the background that matches the holder's
 * drag-state flags. Ticking a row writes straight into that folder's isHidden.
 */
package nl.branorio.checkforhotmail.module.customize;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;

import com.alphamailapps.connectmailforoutlook.R;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;

import java.util.List;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.util.ThemeUtils;

public class CustomizeViewAdapter extends BaseRecyclerViewAdapter<FolderItem, CustomizeViewAdapter.ViewHolder> implements DraggableItemAdapter<CustomizeViewAdapter.ViewHolder> {

    /**
     * Stable ids come from itemId, so each item needs an itemId no other item shares.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).itemId;
    }

    public CustomizeViewAdapter() {
        // Set in the constructor because RecyclerView refuses this change once the adapter has
        // observers.
        setHasStableIds(true);
    }

    public boolean isPointInView(View view, int pX, int pY) {
        // Translation is rounded by adding 0.5 and truncating (2.6 px becomes 3), so the bounds
        // follow where the view is drawn rather than its layout position; points on an edge count
        // as inside.
        int translateX = (int) (ViewCompat.getTranslationX(view) + 0.5f);
        int translateY = (int) (ViewCompat.getTranslationY(view) + 0.5f);
        int left = view.getLeft() + translateX;
        int right = view.getRight() + translateX;
        int top = view.getTop() + translateY;
        int bottom = view.getBottom() + translateY;

        return pX >= left && pX <= right && pY >= top && pY <= bottom;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition)
            return;

        // Removing first and then inserting lands the item exactly at toPosition: moving index 0
        // of [A,B,C,D] to 2 gives [B,C,D], then [B,C,A,D].
        FolderItem fromItem = items.remove(fromPosition);
        items.add(toPosition, fromItem);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
        View itemView = holder.rootView;
        View dragView = holder.btnDrag;

        int translateX = (int) (ViewCompat.getTranslationX(itemView) + 0.5f);
        int translateY = (int) (ViewCompat.getTranslationY(itemView) + 0.5f);
        // Shifts the touch point so it is relative to the row's drawn top-left, the frame
        // btnDrag's bounds are compared in; a row drawn at top 300 touched at y 320 gives
        // relativeY 20.
        int relativeX = x - (itemView.getLeft() + translateX);
        int relativeY = y - (itemView.getTop() + translateY);
        boolean canDrag = isPointInView(dragView, relativeX, relativeY);
        if (canDrag && holder.rootView != null) {
            // Highlight the row when its drag handle is touched.
            int dragColor = ThemeUtils.getThemeColor(holder.rootView.getContext(), R.attr.bg_item_dragging_active_state);
            holder.rootView.setBackgroundColor(dragColor);
        }
        return canDrag;
    }

    @Override
    public boolean onCheckCanDrop(int fromPosition, int toPosition) {
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int i) {
        return null;
    }

    @Override
    public void onItemDragStarted(int i) {
        // Rebinding every row lets bindData apply the background for the new drag-state flags;
        // onItemDragFinished does the same to restore them.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int i, int i1, boolean b) {
        notifyDataSetChanged();
    }

    @Override
    protected int itemLayout() {
        return R.layout.item_customize_view;
    }

    /**
     * Copies the given elements into the held list rather than keeping pItems, then redraws every
     * row.
     */
    public void setItems(List<FolderItem> pItems) {
        items.clear();
        items.addAll(pItems);
        notifyDataSetChanged();
    }

    @Override
    protected ViewHolder getViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends BaseRecyclerHolder<FolderItem> implements DraggableItemViewHolder {
        /**
         * Setting this empty array on a drawable drops states such as pressed or focused.
         */
        private static final int[] EMPTY_STATE = new int[0];
        @BindView(R.id.rootView)
        public FrameLayout rootView;
        @BindView(R.id.btnDrag)
        public View btnDrag;
        @BindView(R.id.txtName)
        public TextView txtName;
        @BindView(R.id.cbSelect)
        CheckBox cbSelect;
        private int dragStateFlags;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void resetDrawableState(Drawable drawable) {
            if (drawable == null)
                return;

            drawable.setState(EMPTY_STATE);
        }

        @OnCheckedChanged(R.id.cbSelect)
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The box shows the inverse of isHidden, so ticking writes false and unticking writes
            // true, only on the in-memory item.
            data.isHidden = !isChecked;

        }

        @Override
        public void bindData(FolderItem pItem, int pPosition) {
            super.bindData(pItem, pPosition);

            txtName.setText(pItem.displayName);
            // If this changes the box, the listener fires and stores !isChecked into data, which
            // is the same value as pItem.isHidden.
            cbSelect.setChecked(!pItem.isHidden);

            int dragState = getDragStateFlags();
            // drag state has been updated
            if ((dragState & 0x80000000) != 0) {
                int bgResource;
                // item is actively dragged
                if ((dragState & 2) != 0) {
                    int theme = ThemeUtils.getThemeMode();
                    // Theme mode 0 takes the day drawable; any other mode takes the night one.
                    bgResource = (theme == 0) ? R.drawable.bg_item_dragging_active_state : R.drawable.bg_item_dragging_active_state_night;
                    // clear the foreground drawable state of the dragging item.
                    resetDrawableState(rootView.getForeground());
                } else if ((dragState & 1) != 0) {
                    bgResource = R.drawable.bg_item_dragging_state;
                } else {
                    // With no drag bits set, the normal background replaces any highlight colour
                    // set in onCheckCanStartDrag.
                    bgResource = R.drawable.bg_item_normal_state;
                }
                rootView.setBackgroundResource(bgResource);
            }

        }

        @Override
        public void setDragStateFlags(int dragStateFlags) {
            // The library's drag-state flags are stored in dragStateFlags and returned unchanged by
            // getDragStateFlags.
            this.dragStateFlags = dragStateFlags;
        }

        @Override
        public int getDragStateFlags() {
            return dragStateFlags;
        }
    }
}
