/*
 * Draws and handles row swipes for FolderMessageFragment through ItemTouchHelper. At swipe start
 * it adapts the fragment's shared icon and label fields to the row's read and flag state; while
 * drawing it paints that side's color, icon and label, and a finished swipe sends the
 * preference-chosen action to the presenter. The first time a swipe passes 320 px on a side, a
 * dialog asks the user to confirm the action. A chain of RecyclerView touch listeners follows the
 * release and the next tap, then restores the list. Whether each side's hint has been answered is
 * stored under key_first_time_swipe_left and key_first_time_swipe_right.
 */
package nl.branorio.checkforhotmail.module.home.label;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.adapter.FolderMessageAdapter;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.module.setting.swipeactions.SwipeActionsSettingActivity;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.EventColors;

class FolderMessageSwipeCallback extends ItemTouchHelper.SimpleCallback {
    /**
     * Copies of the first-time preference flags, reloaded at each swipe start and set to true in
     * memory as soon as a hint opens.
     */
    private boolean firstSwipeLeft;
    private boolean firstSwipeRight;
    /**
     * Kept so the hint's OK button can finish the swipe on the same holder later.
     */
    private RecyclerView.ViewHolder swipedHolder;
    private int swipedPosition;
    /**
     * Becomes LEFT_VISIBLE or RIGHT_VISIBLE when a swipe is released past 320 px and goes back to
     * GONE in resetSwipe.
     */
    private FolderMessageFragment.SwipeVisibility swipeVisibility;
    /**
     * True after the touch that followed a swipe ended with up or cancel.
     */
    private boolean swipeInProgress;
    /**
     * True while the last drawn offset was to the right, which tells convertToAbsoluteDirection
     * which side's hint to check.
     */
    private boolean swipeRightActive;
    final FolderMessageFragment fragment;

    FolderMessageSwipeCallback(FolderMessageFragment fragment, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.firstSwipeLeft = false;
        this.firstSwipeRight = false;
        this.swipeVisibility = FolderMessageFragment.SwipeVisibility.GONE;
        this.swipeInProgress = false;
        this.swipeRightActive = false;
        this.fragment = fragment;
    }

    public ConversationItem getItemAt(RecyclerView.ViewHolder holder) {
        // Returns null for any holder that is not a message row, and every caller then skips the
        // row.
        return holder instanceof FolderMessageAdapter.ViewHolder ? ((FolderMessageAdapter.ViewHolder) holder).getData() : null;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // May be -1 when the holder has no adapter position; onSwiped then only redraws the
            // list.
            this.swipedPosition = viewHolder.getAdapterPosition();
            this.swipedHolder = viewHolder;
            ConversationItem item = this.getItemAt(viewHolder);
            // Icons and labels are picked for this row before any drawing, so the first frame
            // already shows the right flag or read action.
            this.setSwipeIconsFlagged(item);
            this.setSwipeIcons(item);
            this.firstSwipeLeft = PreferenceUtils.getBoolean("key_first_time_swipe_left", false);
            this.firstSwipeRight = PreferenceUtils.getBoolean("key_first_time_swipe_right", false);
            this.swipeRightActive = false;
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    private void setSwipeIcons(ConversationItem item) {
        if (item != null) {
            // The read action is recognised by its color: an unread row offers mark read, a read
            // row offers mark unread.
            if (this.fragment.swipeLeftColor == AnalyticsUtils.getColor(R.color.swipe_read)) {
                if (item.isUnread) {
                    this.fragment.swipeLeftIconRes = R.drawable.ic_read_mail;
                    this.fragment.swipeLeftLabel = EventColors.getString(R.string.text_mark_read);
                } else {
                    this.fragment.swipeLeftIconRes = R.drawable.ic_unread_white;
                    this.fragment.swipeLeftLabel = EventColors.getString(R.string.text_mark_unread);
                }
            }

            if (this.fragment.swipeRightColor == AnalyticsUtils.getColor(R.color.swipe_read)) {
                if (item.isUnread) {
                    this.fragment.swipeRightIconRes = R.drawable.ic_read_mail;
                    this.fragment.swipeRightLabel = EventColors.getString(R.string.text_mark_read);
                } else {
                    this.fragment.swipeRightIconRes = R.drawable.ic_unread_white;
                    this.fragment.swipeRightLabel = EventColors.getString(R.string.text_mark_unread);
                }
            }
        }

    }

    private void setSwipeIconsFlagged(ConversationItem item) {
        if (item != null) {
            // The flag action is recognised by its color, and the icon and label follow the row's
            // current flag state.
            if (this.fragment.swipeLeftColor == AnalyticsUtils.getColor(R.color.swipe_flag)) {
                if (item.isFlagged) {
                    this.fragment.swipeLeftIconRes = R.drawable.ic_unflag;
                    this.fragment.swipeLeftLabel = EventColors.getString(R.string.menu_unflag);
                } else {
                    this.fragment.swipeLeftIconRes = R.drawable.ic_flag_swipe;
                    this.fragment.swipeLeftLabel = EventColors.getString(R.string.menu_flag);
                }
            }

            if (this.fragment.swipeRightColor == AnalyticsUtils.getColor(R.color.swipe_flag)) {
                if (item.isFlagged) {
                    this.fragment.swipeRightIconRes = R.drawable.ic_unflag;
                    this.fragment.swipeRightLabel = EventColors.getString(R.string.menu_unflag);
                } else {
                    this.fragment.swipeRightIconRes = R.drawable.ic_flag_swipe;
                    this.fragment.swipeRightLabel = EventColors.getString(R.string.menu_flag);
                }
            }
        }

    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only the directions chosen by loadSwipeSettings are allowed, and dragging is never
        // allowed.
        return makeMovementFlags(0, this.fragment.swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Rows cannot be reordered.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Without a valid position or row data nothing is performed and the list is redrawn, which
        // puts the row back in place.
        if (this.swipedPosition == -1) {
            this.fragment.messageAdapter.notifyDataSetChanged();
        } else {
            ConversationItem item = this.getItemAt(viewHolder);
            if (item == null) {
                this.fragment.messageAdapter.notifyDataSetChanged();
            } else if (direction == ItemTouchHelper.LEFT) {
                // The action is read from the preference again here, with the same defaults as
                // loadSwipeSettings.
                this.fragment.presenter.performSwipeAction(PreferenceUtils.getInt("key_swipe_left_action", OutlookField.SwipeAction.ARCHIVE), item);
            } else if (direction == ItemTouchHelper.RIGHT) {
                this.fragment.presenter.performSwipeAction(PreferenceUtils.getInt("key_swipe_right_action", OutlookField.SwipeAction.DELETE), item);
            }
        }

    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        ConversationItem item = this.getItemAt(viewHolder);
        if (item != null) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;
                // Sizes follow the row height: a 100 px row gives a margin of 20 px and an icon 30
                // px high, drawn 20 px below the top, with the label baseline 20 px above the
                // bottom.
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                float width = height / 5.0F;
                float iconSize = width * 3.0F / 2.0F;
                // The first touch listener is attached only while no panel is recorded as visible.
                if (this.swipeVisibility == FolderMessageFragment.SwipeVisibility.GONE) {
                    this.attachTouchListener(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }

                if (dX > 0.0F) {
                    this.swipeRightActive = true;
                    this.fragment.swipePaint.setColor(this.fragment.swipeRightColor);
                    // The background runs from the row's left edge to dX.
                    RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                    canvas.drawRect(background, this.fragment.swipePaint);
                    Bitmap icon = BitmapFactory.decodeResource(this.fragment.getResources(), this.fragment.swipeRightIconRes);
                    float scale = iconSize / (float) icon.getHeight();
                    // The icon is centred 4 margins behind the moving edge: with a 20 px margin
                    // and dX 200 its centre sits at left + 120.
                    RectF iconDest = new RectF((float) itemView.getLeft() - 4.0F * width + dX - (float) icon.getWidth() * scale / 2.0F, width + (float) itemView.getTop(), (float) itemView.getLeft() - 4.0F * width + dX + (float) icon.getWidth() * scale / 2.0F, width + (float) itemView.getTop() + scale * (float) icon.getHeight());
                    canvas.drawBitmap(icon, null, iconDest, this.fragment.swipePaint);
                    Paint textPaint = new Paint();
                    textPaint.setColor(AnalyticsUtils.getColor(android.R.color.white));
                    textPaint.setTextSize(this.fragment.swipeTextSize);
                    float yPos = (float) itemView.getBottom() - width;
                    float xPos = iconDest.centerX() - textPaint.measureText(this.fragment.swipeRightLabel) / 2.0F;
                    canvas.drawText(this.fragment.swipeRightLabel, xPos, yPos, textPaint);
                    // The in-memory flag is set before the dialog opens, so later frames of the
                    // same swipe do not open a second one.
                    if (dX > 320.0F && !this.firstSwipeRight) {
                        this.firstSwipeRight = true;
                        this.showFirstSwipeHint(false, canvas, recyclerView, viewHolder, 0.0F, dY, actionState, isCurrentlyActive);
                    }
                } else if (dX < 0.0F) {
                    this.swipeRightActive = false;
                    this.fragment.swipePaint.setColor(this.fragment.swipeLeftColor);
                    // The background runs from the row's right edge minus the offset to the right
                    // edge.
                    RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                    canvas.drawRect(background, this.fragment.swipePaint);
                    Bitmap icon = BitmapFactory.decodeResource(this.fragment.getResources(), this.fragment.swipeLeftIconRes);
                    float scale = iconSize / (float) icon.getHeight();
                    RectF iconDest = new RectF((float) itemView.getRight() + 4.0F * width + dX - (float) icon.getWidth() * scale / 2.0F, width + (float) itemView.getTop(), (float) itemView.getRight() + 4.0F * width + dX + (float) icon.getWidth() * scale / 2.0F, width + (float) itemView.getTop() + scale * (float) icon.getHeight());
                    canvas.drawBitmap(icon, null, iconDest, this.fragment.swipePaint);
                    Paint textPaint = new Paint();
                    textPaint.setColor(AnalyticsUtils.getColor(android.R.color.white));
                    textPaint.setTextSize(this.fragment.swipeTextSize);
                    float yPos = (float) itemView.getBottom() - width;
                    float xPos = iconDest.centerX() - textPaint.measureText(this.fragment.swipeLeftLabel) / 2.0F;
                    canvas.drawText(this.fragment.swipeLeftLabel, xPos, yPos, textPaint);
                    if (dX < -320.0F && !this.firstSwipeLeft) {
                        this.firstSwipeLeft = true;
                        this.showFirstSwipeHint(true, canvas, recyclerView, viewHolder, 0.0F, dY, actionState, isCurrentlyActive);
                    }
                }
            }

            // Rows without data are not drawn at all, not even by the base class.
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /** Holds the swipe back while the first-swipe hint for that side has not been answered yet. */
    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        if (this.swipeInProgress && (this.swipeRightActive && !PreferenceUtils.getBoolean("key_first_time_swipe_right", false) || !this.swipeRightActive && !PreferenceUtils.getBoolean("key_first_time_swipe_left", false))) {
            // swipeInProgress stays true only while a side panel is recorded as visible.
            this.swipeInProgress = this.swipeVisibility != FolderMessageFragment.SwipeVisibility.GONE;
            return 1;
        } else {
            return super.convertToAbsoluteDirection(flags, layoutDirection);
        }
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void attachTouchListener(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener((touched, event) -> onTouchSwipe(dX, canvas, recyclerView, viewHolder, dY, actionState, isCurrentlyActive, touched, event));
    }

    private boolean onTouchSwipe(float dX, Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dY, int actionState, boolean isCurrentlyActive, View touched, MotionEvent event) {
        // Becomes true only when the touch ends with up or cancel.
        this.swipeInProgress = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
        if (this.swipeInProgress) {
            // A release past 320 px to the left records RIGHT_VISIBLE and one past 320 px to the
            // right records LEFT_VISIBLE; shorter releases record nothing.
            if (dX < -320.0F) {
                this.swipeVisibility = FolderMessageFragment.SwipeVisibility.RIGHT_VISIBLE;
            } else if (dX > 320.0F) {
                this.swipeVisibility = FolderMessageFragment.SwipeVisibility.LEFT_VISIBLE;
            }

            if (this.swipeVisibility != FolderMessageFragment.SwipeVisibility.GONE) {
                this.attachReleaseListener(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                // Row clicks are turned off while the panel is shown, so the next tap does not
                // open a conversation.
                this.setChildrenClickable(recyclerView, false);
            }
        }

        // Returning false lets the RecyclerView handle the event as usual.
        return false;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void attachReleaseListener(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener((touched, event) -> onTouchDown(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive, touched, event));
    }

    private boolean onTouchDown(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive, View touched, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The next touch down replaces this listener with one that waits for the matching up.
            this.attachDownListener(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        return false;
    }

    private static boolean ignoreTouch(View touched, MotionEvent event) {
        return false;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void attachDownListener(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener((touched, event) -> onTouchUp(canvas, recyclerView, viewHolder, dY, actionState, isCurrentlyActive, touched, event));
    }

    private boolean onTouchUp(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dY, int actionState, boolean isCurrentlyActive, View touched, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // On that up the row is drawn back at offset 0 and all swipe state is reset.
            super.onChildDraw(canvas, recyclerView, viewHolder, 0.0F, dY, actionState, isCurrentlyActive);
            this.resetSwipe(recyclerView);
        }

        return false;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void resetSwipe(RecyclerView recyclerView) {
        // Replaces the listener chain with one that passes every event through, turns row clicks
        // back on and clears the swipe state.
        recyclerView.setOnTouchListener(FolderMessageSwipeCallback::ignoreTouch);
        this.setChildrenClickable(recyclerView, true);
        this.swipeInProgress = false;
        this.swipeVisibility = FolderMessageFragment.SwipeVisibility.GONE;
    }

    private void setChildrenClickable(RecyclerView recyclerView, boolean clickable) {
        // Only the rows currently attached to the RecyclerView are changed.
        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            recyclerView.getChildAt(i).setClickable(clickable);
        }

    }

    private boolean showFirstSwipeHint(boolean isLeftSwipe, Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        Dialog dialog = AnalyticsUtils.createDialog(this.fragment.activity, R.layout.popup_first_swipe);
        // Returns true without showing anything when no dialog can be created.
        if (dialog == null) {
            return true;
        } else {
            ImageView ivIcon = (ImageView) dialog.findViewById(R.id.iv_icon);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
            View btnOk = dialog.findViewById(R.id.bt_ok);
            View btnCancel = dialog.findViewById(R.id.bt_cancel);
            // A left swipe shows the archive hint, a right swipe the delete hint.
            ivIcon.setImageResource(isLeftSwipe ? R.drawable.ic_archive_first : R.drawable.ic_garbage);
            tvTitle.setText(isLeftSwipe ? R.string.text_explore_swipe_archive : R.string.text_explore_swipe_delete);
            btnOk.setOnClickListener(clicked -> onHintOkClicked(isLeftSwipe, recyclerView, dialog, clicked));
            btnCancel.setOnClickListener(clicked -> onHintCancelClicked(canvas, recyclerView, viewHolder, dY, actionState, isCurrentlyActive, dialog, clicked));
            // Dismissing the dialog in any way saves that side's hint as answered, so it does not
            // appear again.
            dialog.setOnDismissListener(dismissed -> markHintShown(isLeftSwipe, dismissed));
            dialog.setCancelable(false);
            dialog.show();
            return false;
        }
    }

    private void onHintOkClicked(boolean isLeftSwipe, RecyclerView recyclerView, Dialog dialog, View clicked) {
        // OK performs the swipe on the holder recorded at swipe start, in the direction the hint
        // was shown for.
        this.onSwiped(this.swipedHolder, isLeftSwipe ? ItemTouchHelper.LEFT : ItemTouchHelper.RIGHT);
        this.resetSwipe(recyclerView);
        dialog.dismiss();
    }

    private void onHintCancelClicked(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dY, int actionState, boolean isCurrentlyActive, Dialog dialog, View clicked) {
        // Cancel draws the row back at offset 0, resets the swipe and offers to open the swipe
        // settings screen.
        super.onChildDraw(canvas, recyclerView, viewHolder, 0.0F, dY, actionState, isCurrentlyActive);
        this.resetSwipe(recyclerView);
        this.fragment.activity.showAlert(EventColors.getString(R.string.no_action_swipe_first), "", this::onSettingsClicked, EventColors.getString(R.string.text_yes_open_swipe_setting), FolderMessageSwipeCallback::dismissDialog, EventColors.getString(R.string.text_no), false);
        dialog.dismiss();
    }

    private void onSettingsClicked(DialogInterface dialog, int which) {
        SwipeActionsSettingActivity.start(this.fragment.activity);
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void markHintShown(boolean isLeftSwipe, DialogInterface dialog) {
        // The left hint saves key_first_time_swipe_left and the right hint
        // key_first_time_swipe_right, the keys read at each swipe start.
        PreferenceUtils.saveBoolean(isLeftSwipe ? "key_first_time_swipe_left" : "key_first_time_swipe_right", true);
    }
}
