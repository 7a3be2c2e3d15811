/*
 * Shows one mail conversation as a list of messages under a subject header, and turns menu picks,
 * row events, buttons and dialog results into presenter calls. putArguments stores the ids and
 * modes; onViewReady reads them back and hands them to presenter.initialize. Messages then arrive
 * through showMessages, which builds the adapter once and later merges new lists into the
 * adapter's own list. Expanded states and the scroll offset are saved in the instance bundle and
 * applied when messages are shown. Dialogs opened here report back through onAction and onCancel,
 * keyed by the same numeric action codes that opened them.
 */
package nl.branorio.checkforhotmail.module.detail.conversation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.custom.CustomSnackbar;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ActionResultItem;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.item.FolderMessageItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.module.composing.ComposingActivity;
import nl.branorio.checkforhotmail.module.detail.listener.MessageUpdateListener;
import nl.branorio.checkforhotmail.module.detail.view.ConversationView;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.PermissionUtils;
import nl.branorio.checkforhotmail.util.ThemeUtils;
import nl.branorio.checkforhotmail.util.NetworkUtils;

public class ConversationFragment extends
		MvpFragment<ConversationView, ConversationPresenter> implements
		OnEventControl, ActionCallback<Object, ActionResultItem>, MailConversationAdapter.RecipientClickListener, ConversationContract.Listener<ConversationPresenter>, MessageUpdateListener {

	/**
	 * Bound by ButterKnife from the layout that getLayoutId names.
	 */
	@BindView(R.id.rvEmail) RecyclerView rvEmail;
	@BindView(R.id.txtSubject) TextView txtSubject;
	@BindView(R.id.rootView) ViewGroup rootView;
	private MailConversationAdapter adapter;
	/**
	 * Read only from the arguments in onCreate. When true, the menu is hidden, handleMessageAction
	 * goes to the activity, and the per-message move counts include only messages in the current
	 * folder.
	 */
	private boolean tabletOpen;
	private String accountId;
	private String folderId;
	private int folderType;
	/**
	 * Holds the vertical scroll offset in pixels saved in onSaveInstanceState, not an index;
	 * scrollToSavedPosition scrolls by this amount. It stays -1 unless a saved state had the key.
	 */
	private int childPosition = -1;
	private int viewMode;
	/**
	 * Per-index expanded flags from a saved state; while null, showMessages expands only the first
	 * message.
	 */
	private boolean[] expandStates = null;

	@Override
	protected void injectDependencies() {
		// Builds the screen's component with this fragment passed into ConversationModule, then
		// injects this fragment's fields.
		ConversationComponent.builder()
				.appComponent(getAppComponent())
				.conversationModule(new ConversationModule(this))
				.build()
				.inject(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Arguments are reread only on a fresh create or when the activity asks for a reload.
			// On a plain recreation tabletOpen keeps its default of false, and menu visibility is
			// left as it is.
			if (activity.isReloadRequired() || savedInstanceState == null) {
				tabletOpen = getArguments().getBoolean("arg_tablet_open", false);
				// The pager gives the menu to the page shown only (its user-visible hint).
				setMenuVisibility(!tabletOpen && getUserVisibleHint());
				// Clears the flag so that later onCreate calls skip the reload branch until the
				// activity sets it again.
				if (activity.isReloadRequired()) {
					activity.setReloadRequired(false);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves each message's isExpanded by adapter index, so showMessages can restore them by
		// index after recreation.
		if (adapter != null) {
			boolean[] booleanArray = new boolean[adapter.getItemCount()];
			for (int i = 0; i < adapter.getItems().size(); i++) {
				MessageItem item = (MessageItem) adapter.getItemAt(i);
				booleanArray[i] = item.isExpanded;
			}
			outState.putBooleanArray("key_expands", booleanArray);
		}

		rvEmail.getChildAdapterPosition(rvEmail.findChildViewUnder(0.0F, rvEmail.computeVerticalScrollExtent()));
		// Stores the pixel scroll offset; scrollToSavedPosition later scrolls by this amount once
		// the list has been laid out again.
		outState.putInt("key_child_position", rvEmail.computeVerticalScrollOffset());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Only records the saved values. They take effect when showMessages and refreshSubject
		// run.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("key_expands")) {
				expandStates = savedInstanceState.getBooleanArray("key_expands");
			}
			if (savedInstanceState.containsKey("key_child_position")) {
				childPosition = savedInstanceState.getInt("key_child_position");
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_conversation, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Before the first showMessages there is no message list, so the menu stays as inflated.
		if (adapter == null) {
			super.onPrepareOptionsMenu(menu);
			return;
		}
		List<MessageItem> messages = adapter.getItems();
		// Flag
		MenuItem flagItem = menu.findItem(R.id.actionFlag);
		// The flag title and icon come from the presenter's view of all messages in the
		// conversation.
		boolean isFlagged = presenter.isFlagged(messages);
		flagItem.setTitle(isFlagged ? R.string.menu_unflag : R.string.menu_flag);
		flagItem.setIcon(isFlagged ? R.drawable.ic_unflag_blue : R.drawable.ic_flag_blue);
		// Mute
		MenuItem muteItem = menu.findItem(R.id.actionMute);
		boolean isMuted = presenter.isMuted();
		muteItem.setTitle(isMuted ? R.string.menu_unmute_notification
								  : R.string.menu_mute_notification);
		Drawable unMuteDrawable
				= ThemeUtils.getDrawableFromAttr(getContext(), R.attr.ic_un_mute);
		muteItem.setIcon(isMuted ? unMuteDrawable
								 : AnalyticsUtils.getDrawable(R.drawable.ic_mute_notification_blue));
		// Move is hidden when the presenter reports moving as either restricted or unavailable.
		boolean isGrouping = presenter.isMoveRestricted() || presenter.isMoveUnavailable();
		// Move
		menu.findItem(R.id.actionMove).setVisible(!isGrouping);
		// Archive
		boolean showArchive;
		AccountItem accountItem = presenter.getAccount();
		// folderType holds an OutlookFolder ordinal. Gmail shows Archive only in the Inbox; every
		// other account type shows it everywhere except the Archive folder.
		switch (accountItem.accountType) {
			case GMAIL:
				showArchive = folderType == OutlookFolder.Inbox.ordinal();
				break;
			default:
				showArchive = folderType != OutlookFolder.Archive.ordinal();
				break;
		}
		menu.findItem(R.id.actionArchive).setVisible(showArchive);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without an adapter there are no messages to act on, so every item falls through to the
		// default handling.
		if (adapter == null) {
			return super.onOptionsItemSelected(item);
		}
		switch (item.getItemId()) {
			case R.id.actionFlag:
				flagMessages();
				return true;
			case R.id.actionMute:
				presenter.toggleMute();
				return true;
			case R.id.actionUnread:
				markAsUnread();
				return true;
			case R.id.actionScheduled: {
				// Check if scheduled folder exists or not
				AccountItem accountItem = AccountUtil.getAccount(accountId);
				if (accountItem.getScheduledFolder() == null) {
					moveMessages(20002, adapter.getItems());
				} else {
					presenter.schedule();
				}
				return true;
			}
			case R.id.actionMove:
				presenter.moveConversation(folderId);
				return true;
			case R.id.actionArchive: {
				AccountItem accountItem = AccountUtil.getAccount(accountId);
				// Only Outlook accounts that lack an archive folder go to the folder-missing
				// dialog. Gmail archives with the literal "ARCHIVE" destination; the other types
				// use their archive folder id.
				if (accountItem.getArchiveFolder() == null && accountItem.accountType == AccountType.OUTLOOK) {
					moveMessages(20004, adapter.getItems());
				} else {
					switch (accountItem.accountType) {
						case GMAIL:
							handleMessageAction(20004, "ARCHIVE");
							break;
						default:
							handleMessageAction(20004, presenter.getAccount().getArchiveFolder().id);
							break;
					}
				}
				return true;
			}
			case R.id.actionSpam:
				handleMessageAction(20005, presenter.getAccount().getSpamFolder().id);
				return true;
			case R.id.actionDelete:
				presenter.deleteConversation();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Flag and unread act on the whole conversation, not only on one message.
	 */
	public void flagMessages() {
		List<MessageItem> messageItems = adapter.getItems();
		presenter.toggleFlag(messageItems);
	}

	public void markAsUnread() {
		List<MessageItem> messageItems = adapter.getItems();
		presenter.markAsUnread(messageItems);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mail_conversation;
	}

	/**
	 * Must be called before the fragment is attached, because onCreate and onViewReady read these
	 * exact keys back. isWideMode becomes tabletOpen.
	 */
	public void putArguments(int position, int count, String accountId,
							 String folderId, int folderType, String conversationId,
							 String messageId, int viewMode, boolean isWideMode) {
		Bundle args = new Bundle();
		args.putInt("arg_position", position);
		args.putInt("arg_count", count);
		args.putString("arg_account_id", accountId);
		args.putString("arg_folder_id", folderId);
		args.putInt("arg_folder_type", folderType);
		args.putString("arg_conversation_id", conversationId);
		args.putString("arg_message_id", messageId);
		args.putInt("arg_view_mode", viewMode);
		args.putBoolean("arg_tablet_open", isWideMode);
		setArguments(args);
	}

	@Override
	public void onViewReady(View view) {
		// Unlike onCreate, this assumes the arguments are present, which means putArguments must
		// have been called.
		Bundle args = getArguments();

		int position = args.getInt("arg_position");
		int count = args.getInt("arg_count");
		accountId = args.getString("arg_account_id");
		String conversationId = args.getString("arg_conversation_id");
		String messageId = args.getString("arg_message_id");
		folderId = args.getString("arg_folder_id");
		folderType = args.getInt("arg_folder_type");
		viewMode = args.getInt("arg_view_mode");

		// Passes every argument to the presenter in this order. The ids stay in fields for later
		// menu and action handling.
		presenter.initialize(position, count, accountId, folderId, folderType, conversationId, messageId, viewMode);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * index is an adapter position. A null item is skipped; otherwise the new inline attachments
	 * are stored and the row is rebound.
	 */
	@Override
	public void setInlineAttachments(int index, List<AttachmentItem>
			inlineAttachments) {
		MessageItem messageItem = (MessageItem) adapter.getItemAt(index);
		if (messageItem != null) {
			messageItem.inlineAttachments = inlineAttachments;
			adapter.notifyItemChanged(index);
		}
	}

	/**
	 * Update attachment of message item in adapter
	 *
	 * @param index      Index of message items
	 * @param attachment Attachment to update
	 */
	public void updateAttachment(int index, AttachmentItem attachment) {
		// An empty or null list ends the update. A non-empty list must contain index.
		List<MessageItem> messageItems = adapter.getItems();
		if (messageItems == null || messageItems.isEmpty()) {
			return;
		}
		MessageItem messageItem = messageItems.get(index);
		if (messageItem != null && messageItem.attachments != null) {
			// Every attachment with a matching id takes the download flag and file. The payload in
			// notifyItemChanged lets the adapter see which attachment changed.
			for (AttachmentItem mailAttachmentItem : messageItem.attachments) {
				if (mailAttachmentItem.id.equals(attachment.id)) {
					mailAttachmentItem.isDownloading = attachment.isDownloading;
					mailAttachmentItem.downloadedFile = attachment.downloadedFile;
				}
			}
			adapter.notifyItemChanged(index, attachment);
		}
	}

	public String getFolderName() {
		return presenter.getFolderName();
	}

	/**
	 * Shows a "sending" snackbar with an undo action. When the snackbar is
	 * dismissed with event 2 or 4, the id is handed to SyncDataService.
	 *
	 * @param conversationId Id passed to the undo action and to SyncDataService.
	 */
	@Override
	public void showSendingUndo(String conversationId) {
		// The Observable emits one value per snackbar dismissal. Only events 2 and 4 queue the
		// conversation id for sync; other events are dropped, and errors are only logged. The undo
		// button calls presenter.cancelSending instead.
		presenter.addSubscription(
				rx.Observable.<Integer>create(subscriber -> showUndoSnackbar(conversationId, subscriber))
						.filter(event -> event == 2 || event == 4)
						.subscribe(event -> SyncDataService.queueActionsSync(getContext(), Arrays.asList(conversationId)),
								error -> Log.e("Undo", "Error " + error.getMessage())));
	}

	private void showUndoSnackbar(String conversationId, rx.Subscriber subscriber) {
		// 5000 is the duration given to CustomSnackbar.make.
		CustomSnackbar snackbar = CustomSnackbar.make(rootView, 5000);
		snackbar.setText(getContext().getString(R.string.sending_email));
		snackbar.setAction(getContext().getString(R.string.text_undo).toUpperCase(),
				view -> presenter.cancelSending(conversationId))
				.setCallback(new CustomSnackbar.Callback() {
					@Override
					public void onDismissed(CustomSnackbar dismissedSnackbar, int event) {
						// onCompleted is never called, so the stream only ever carries the
						// dismissal event.
						subscriber.onNext(event);
					}
				}).show();
	}

	@Override
	public void showLoading() {
		activity.showProgress(ConversationView.PROGRESS_LOADING);
	}

	@Override
	public void showMessages(List<MessageItem> messageItems) {
		// Saved states are applied by index up to the shorter length. With 3 saved flags and 5
		// messages, messages 0 to 2 take the saved flags and 3 to 4 keep their own. Without saved
		// states the list must be non-empty, because item 0 is expanded.
		if (expandStates != null) {
			for (int i = 0; i < Math.min(messageItems.size(), expandStates.length); i++) {
				MessageItem item = messageItems.get(i);
				item.isExpanded = expandStates[i];
			}
		} else {
			messageItems.get(0).isExpanded = true;
		}
		// The first delivery creates the adapter and layout manager, sets the subject and
		// registers this fragment for message updates. Later deliveries only merge and do not
		// touch the subject.
		if (adapter == null) {
			adapter = new MailConversationAdapter(messageItems,
												  activity,
												  activity.getViewMode(),
												  folderType,
												  this);
			adapter.setRecipientClickListener(this);
			adapter.setListener(this);
			rvEmail.setLayoutManager(new LinearLayoutManager(activity));
			rvEmail.setAdapter(adapter);
			updateSubject(messageItems);
			activity.registerMessageUpdateListener(this);
		} else {
			// Merges in place so the adapter keeps its list instance. Each new item at a shared
			// index takes the old item's expanded state, web scale and web height, then replaces
			// it.
			List<MessageItem> oldMessageItems = adapter.getItems();
			int oldLength = oldMessageItems.size();
			int newSize = messageItems.size();
			int minLength = Math.min(oldLength, newSize);
			for (int i = 0; i < minLength; i++) {
				MessageItem oldItem = oldMessageItems.get(i);
				MessageItem newItem = messageItems.get(i);
				newItem.isExpanded = oldItem.isExpanded;
				newItem.webScalePercent = oldItem.webScalePercent;
				newItem.webHeight = oldItem.webHeight;
				oldMessageItems.set(i, newItem);
			}
			// The tail is trimmed or appended. With old 4 and new 2, indices 2 and 3 are cleared;
			// with old 2 and new 5, new items 2 to 4 are appended.
			if (oldLength > newSize) {
				oldMessageItems.subList(newSize, oldLength).clear();
			} else if (newSize > oldLength) {
				oldMessageItems.addAll(messageItems.subList(oldLength, newSize));
			}
			// The notifications match the merge. Old 4 and new 2 gives changed(0,2) then
			// removed(2,2); old 2 and new 5 gives changed(0,2) then inserted(2,3).
			if (oldLength == newSize) {
				adapter.notifyItemRangeChanged(0, oldLength);
			} else if (oldLength > newSize) {
				adapter.notifyItemRangeChanged(0, newSize);
				adapter.notifyItemRangeRemoved(newSize, oldLength - newSize);
			} else {
				adapter.notifyItemRangeChanged(0, oldLength);
				adapter.notifyItemRangeInserted(oldLength, newSize - oldLength);
			}
		}
	}

	private void updateSubject(List<MessageItem> messageItems) {
		// The header uses the last message's subject, or the no-subject string when it is empty.
		// The list must not be empty.
		MessageItem lastMessageItem = messageItems.get(messageItems.size() - 1);
		String subject = "";
		if (!TextUtils.isEmpty(lastMessageItem.subject)) {
			subject = lastMessageItem.subject;
		} else {
			subject = getString(R.string.text_no_subject);
		}

		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(subject);

		if (presenter.isFlagged(messageItems)) {
			// Set flag drawable
			spannableStringBuilder.append(" -");
			spannableStringBuilder.setSpan(new ImageSpan(activity, R.drawable.ic_flag_large_with_padding, ImageSpan.ALIGN_BASELINE),
					spannableStringBuilder.length() - 1,
					spannableStringBuilder.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}

		if (presenter.isMuted()) {
			// Set mute drawable
			spannableStringBuilder.append(" -");
			spannableStringBuilder.setSpan(new ImageSpan(activity, R.drawable.ic_mute_large_with_padding, ImageSpan.ALIGN_BASELINE),
					spannableStringBuilder.length() - 1,
					spannableStringBuilder.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}

		txtSubject.setText(spannableStringBuilder);
	}

	@Override
	public void refreshSubject(List<MessageItem> messageItems) {
		// A null argument means the current adapter list. The scroll is posted so it runs after
		// the pending layout pass.
		if (messageItems == null) {
			messageItems = adapter.getItems();
		}
		rvEmail.post(() -> scrollToSavedPosition());
		updateSubject(messageItems);
	}

	final void scrollToSavedPosition() {
		if (rvEmail != null) {
			// scrollBy is relative to the current position, so it restores the saved offset only
			// when starting from the top.
			rvEmail.scrollBy(0, childPosition);
		}
	}

	@Override
	public void startComposing(ComposingActivity.ComposeType type, String id, String accountId) {
		// Request code 5001 is the one onActivityResult checks for a compose result.
		ComposingActivity.startWithMessage(this,
										   accountId,
										   id,
										   type,
										   5001);
	}

	@Override
	public void onEventControl(int type, final BaseItem baseItem, View view, final int position) {
		MessageItem messageItem;
		switch (type) {
			case 1:
				presenter.onMessageClick((MessageItem) baseItem, position);
				break;
			case 3:
				activity.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE",
						   new PermissionUtils.PermissionGrantedCallback() {
							   @Override
							   public void onGranted() {
								   List<MessageItem> messageItems = adapter.getItems();
								   MessageItem messageItem = (MessageItem) baseItem;

								   // position here is the attachment's index inside the message.
								   // The adapter index of the message comes from indexOf, and -1
								   // means the message is gone, so nothing is downloaded.
								   int index = messageItems.indexOf(messageItem);
								   if (index != -1) {
									   AttachmentItem attachment = messageItem.attachments.get
											   (position);
									   presenter.downloadAttachment(index, messageItem.id, attachment);
								   }
							   }
						   });
				break;
			case 4:
				activity.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE",
						   new PermissionUtils.PermissionGrantedCallback() {
							   @Override
							   public void onGranted() {
								   int index = adapter.getItems().indexOf((MessageItem) baseItem);
								   if (index != -1) {
									   presenter.downloadAllAttachments(index, (MessageItem) baseItem);
								   }
							   }
						   });
				break;
			case 5: {
				// Move count: all messages by default. In tablet mode, when the target is in the
				// current folder, only messages whose parentFolderId contains folderId are
				// counted; with 4 messages and 3 of them in the folder, childCount is 3.
				int childCount = adapter.getItemCount();
				MessageItem targetMessage = (MessageItem) baseItem;
				if (tabletOpen && targetMessage.parentFolderId.contains(folderId)) {
					childCount = 0;
					for (MessageItem item : adapter.getItems()) {
						if (item.parentFolderId.contains(folderId)) {
							++childCount;
						}
					}
				}
				String trashFolderId = presenter.getAccount().getTrashFolder().id;
				// Messages already in the trash get a placeholder destination
				String destinationId = TextUtils.equals(trashFolderId, folderId)
						? "you_can_not_see_it_any_more" : trashFolderId;
				presenter.moveMessage(20006, position, childCount, targetMessage, destinationId);
				break;
			}
			case 6:
				presenter.compose(ComposingActivity.ComposeType.REPLY, (MessageItem) baseItem);
				break;
			case 7:
				presenter.compose(ComposingActivity.ComposeType.REPLY_ALL, (MessageItem) baseItem);
				break;
			case 8:
				presenter.compose(ComposingActivity.ComposeType.FORWARD, (MessageItem) baseItem);
				break;
			case 9: {
				AccountItem accountItem = AccountUtil.getAccount(accountId);
				String destinationId;
				// Archiving one message follows the same rules as the Archive menu item. Outlook
				// accounts without an archive folder get the folder-missing dialog for just this
				// message; otherwise the count is computed as for delete.
				if (accountItem.getArchiveFolder() == null && accountItem.accountType == AccountType.OUTLOOK) {
					List<MessageItem> messageItems = new ArrayList<>();
					messageItems.add((MessageItem) baseItem);
					moveMessages(20004, messageItems);
				} else {
					int childCount = adapter.getItemCount();
					MessageItem targetMessage = (MessageItem) baseItem;
					if (tabletOpen && targetMessage.parentFolderId.contains(folderId)) {
						childCount = 0;
						for (MessageItem item : adapter.getItems()) {
							if (item.parentFolderId.contains(folderId)) {
								++childCount;
							}
						}
					}
					switch (accountItem.accountType) {
						case GMAIL:
							destinationId = "ARCHIVE";
							break;
						default:
							destinationId = presenter.getAccount().getArchiveFolder().id;
							break;
					}
					presenter.moveMessage(20004, position, childCount, targetMessage, destinationId);
				}
				break;
			}
			case 10: {
				messageItem = (MessageItem) baseItem;
				List<MessageItem> messages = adapter.getItems();
				presenter.respondToInvitation(messageItem, messages);
				break;
			}
			case 11: {
				messageItem = (MessageItem) baseItem;
				// Availability is fetched only while the list is null, so repeated events do not
				// refetch. The window runs from the start of the event's first day to the end of
				// its last day, in seconds cast to int.
				if (messageItem.listEventAvailability == null) {
					List<AccountItem> accountItems = AccountUtil.getInstance().getAccounts();
					List<String> accounts = new ArrayList<>();
					for (AccountItem accountItem : accountItems) {
						accounts.add(accountItem.getEmail());
					}
					int startTime = (int) DateUtils2.getStartOfDay(messageItem.event.start.getTimeInSecond());
					int endTime = (int) DateUtils2.getEndOfDay(messageItem.event.end.getTimeInSecond());
					presenter.checkAvailability(position, accounts, startTime, endTime, messageItem.event.id);
				}
				break;
			}
			case 13: {
				List<MessageItem> messageItems = adapter.getItems();
				presenter.removeCancelledEvent(messageItems, (EventItem) baseItem);
				break;
			}
			// Codes 10000 to 10003 take a preset time from getScheduleTime(type). 10004 opens a
			// picker whose result comes back through onAction, and 10005 passes 0. The last
			// argument tells the presenter whether the current folder is Scheduled.
			case 10000:
			case 10001:
			case 10002:
			case 10003:
				presenter.scheduleMessages((FolderMessageItem) baseItem,
						AnalyticsUtils.getScheduleTime(type).getTimeInMillis(),
						OutlookFolder.Scheduled.ordinal() == folderType);
				break;
			case 10004:
				AnalyticsUtils.showDateTimePicker(activity, baseItem, this);
				break;
			case 10005:
				presenter.scheduleMessages((FolderMessageItem) baseItem,
						0L,
						OutlookFolder.Scheduled.ordinal() == folderType);
				break;
		}
	}

	@Override
	public void onDismissRequested() {
		activity.onBackPressed();
	}

	@Override
	public void navigateToFolder(int action, int folderType, String accountId, String
			folderId) {
		activity.showProgress(ConversationView.PROGRESS_OPEN_FOLDER);
		activity.openFolder(action, folderType, accountId, folderId);
	}

	@Override
	public void updateMessage(final int position, final MessageItem newMessageItem) {
		// The scroll is posted so it runs after the adapter change has been laid out.
		adapter.updateItem(position, newMessageItem);
		// Scroll to the updated message
		rvEmail.post(() -> scrollToPosition(position));
	}

	private void scrollToPosition(int position) {
		rvEmail.scrollToPosition(position);
	}

	/**
	 * Simple display toast with a message
	 *
	 * @param message Message to display
	 */
	@Override
	public void showToast(String message) {
		activity.showToast(message);
	}

	@Override
	public void removeMessage(int position) {
		adapter.removeItem(position);
	}

	@Override
	public void handleMessageAction(int action, String destinationId) {
		List<MessageItem> messageItems;
		// In tablet mode only the action code goes to the activity and destinationId is not used.
		// Otherwise the presenter applies the action to every message with a time of 0.
		if (tabletOpen) {
			activity.onMessageAction(action);
		} else {
			messageItems = adapter.getItems();
			presenter.performAction(action, messageItems, destinationId, 0L);
		}
	}

	/**
	 * Expand the message at the given adapter position.
	 *
	 * @param adapterPosition Adapter position of the header which was clicked.
	 */
	@Override
	public void expandMessage(int adapterPosition) {
		List<MessageItem> messageItems = adapter.getItems();
		presenter.expandMessage(adapterPosition, messageItems);
	}

	@Override
	public void unregisterListener() {
		activity.unregisterMessageUpdateListener(this);
	}

	@OnClick({R.id.btnReply, R.id.btnReplyAll, R.id.btnForward}) public void onReply(View
																							  view) {
		if (adapter != null) {
			// The bottom buttons always act on the first message in the list.
			MessageItem messageItem = (MessageItem) adapter.getItemAt(0);
			switch (view.getId()) {
				case R.id.btnReply:
					presenter.compose(ComposingActivity.ComposeType.REPLY, messageItem);
					break;
				case R.id.btnReplyAll:
					presenter.compose(ComposingActivity.ComposeType.REPLY_ALL, messageItem);
					break;
				case R.id.btnForward:
					presenter.compose(ComposingActivity.ComposeType.FORWARD, messageItem);
					break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 5001:
				// Only a successful compose is forwarded, first to the presenter and then to the
				// activity. Any other request code goes to the default handling.
				if (resultCode == Activity.RESULT_OK) {
					presenter.onComposeResult(data);
					activity.onMessageComposed();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void chooseFolder(String action, AccountItem accountItem) {
		// The chooser's pick comes back through onAction as 20003, with the message list as its
		// data.
		AnalyticsUtils.showChooseFolderDialog(activity,
						 20003,
						 accountItem,
						 adapter.getItems(),
						 action,
						 this);
	}

	@Override
	public void onAction(int action, ActionResultItem result, Object data, Dialog
			dialog) {
		// Whatever the action, the dialog is dismissed after handling. For 10004 the result is
		// turned into a string and parsed as a long time value.
		switch (action) {
			case 20002:
			case 20004:
				handleActionResult(action, result, data);
				break;
			case 20003:
				FolderItem folderItem = (FolderItem) result.result;
				List<MessageItem> messageItems = (List<MessageItem>) data;
				presenter.performAction(action, messageItems, folderItem.id, 0L);
				break;
			case 10004:
				FolderMessageItem folderMessageItem = (FolderMessageItem) data;
				presenter.scheduleMessages(folderMessageItem,
						Long.valueOf(String.valueOf(result.result)),
						OutlookFolder.Scheduled.ordinal() == folderType);
				break;
		}
		dialog.dismiss();
	}

	private void handleActionResult(int action, ActionResultItem result, Object data) {
		FolderItem folderItem;
		String destinationFolderId = null;
		// result.action selects the dialog outcome. 2000 moves to an existing folder id and 2004
		// opens the folder chooser under the same action. 2005 offers to create a folder, but only
		// while online. 2006 moves to the folder just created.
		switch (result.action) {
			case 2000:
				destinationFolderId = String.valueOf(result.result);
				presenter.moveToFolder(action, destinationFolderId, (FolderMessageItem) data);
				break;
			case 2004:
				AnalyticsUtils.showChooseFolderDialog(activity,
						action,
						AccountUtil.getAccount(accountId),
						data,
						null,
						this);
				break;
			case 2005:
				if (NetworkUtils.isConnected()) {
					String folderName = null;
					// For 20002, the create dialog is prefilled with the scheduled folder name
					// only when the account has no folder with that display name.
					if (action == 20002) {
						AccountItem accountItem = presenter.getAccount();
						if (accountItem.getFolderByDisplayName(getString(R.string.menu_scheduled)) == null) {
							folderName = getString(R.string.menu_scheduled);
						}
					}
					AnalyticsUtils.showCreateFolderDialog(activity,
							action,
							data,
							folderName,
							this);
				} else {
					showMessage(R.string.error_feature_available_internet);
				}
				break;
			case 2006:
				folderItem = (FolderItem) result.result;
				presenter.moveToNewFolder(action, folderItem, (FolderMessageItem) data);
				break;
		}
	}

	@Override
	public void onCancel(int action, ActionResultItem result, Object data, Dialog
			dialog) {
		// Cancelling only closes the dialog; no presenter call is made.
		dialog.dismiss();
	}

	@Override
	public void showScheduleDialog() {
		AnalyticsUtils.showScheduleDialog(activity,
						 new FolderMessageItem(adapter.getItems(), null, null),
						 this,
						 OutlookFolder.Scheduled.ordinal() == folderType);
	}

	public void moveMessages(int action, List<MessageItem> messageItems) {
		// The dialog's answer comes back through onAction and handleActionResult under the same
		// action code.
		AnalyticsUtils.showFolderMissingDialog(activity,
						 action,
						 new FolderMessageItem(messageItems, null, null),
						 this);
	}

	@Override
	public void showMessage(String title, String message) {
		activity.showMessage(title, message);
	}

	@Override
	public void setEventAvailability(List<EventItem> events, int position) {
		// The same null-check and row rebind as setInlineAttachments, for availability results.
		MessageItem messageItem = (MessageItem) adapter.getItemAt(position);
		if (messageItem != null) {
			messageItem.listEventAvailability = events;
			adapter.notifyItemChanged(position);
		}
	}

	@Override
	public void openFolder(String folderId) {
		// Only the folder id is passed; action, type and account are given as 0, 0 and null.
		activity.openFolder(0, 0, null, folderId);
	}

	@Override
	public void showSendResponseOptions(DialogInterface.OnClickListener clickListener) {
		showSendResponseDialog(activity, clickListener);
	}

	@Override
	public void showResponseInput(rx.functions.Action1<String> onInputConfirmed) {
		showResponseInputDialog(activity, onInputConfirmed);
	}

	@Override
	public void onItemAction(final int action, final BaseItem baseItem2) {
		switch (action) {
			case 5002:
				// Copies isFlagged from the updated conversation onto matching messages by id.
				// Each new message is removed after its first match, so duplicates pair up one to
				// one. Rows are not rebound; only the subject icons are refreshed.
				ConversationItem newItem = (ConversationItem) baseItem2;
				List<MessageItem> conversationMessages = adapter.getItems();
				List<MessageItem> newMessages = new ArrayList<>(newItem.messages);
				outer:
				for (MessageItem oldMessage : conversationMessages) {
					for (int i = 0; i < newMessages.size(); i++) {
						MessageItem newMessage = newMessages.get(i);
						if (TextUtils.equals(newMessage.id, oldMessage.id)) {
							oldMessage.isFlagged = newMessage.isFlagged;
							newMessages.remove(i);
							continue outer;
						}
					}
				}
				updateSubject(adapter.getItems());
				break;
			default:
				super.onItemAction(action, baseItem2);
				break;
		}
	}

	@Override
	public void onRecipientClick(RecipientItem recipientItem) {
		AccountItem item = presenter.getAccount();
		// Without an account, a null account id is passed to the composer.
		String accountId = item != null ? item.getId() : null;
		ComposingActivity.startWithRecipient(activity, accountId, recipientItem);
	}

	public static void showSendResponseDialog(Context context, DialogInterface.OnClickListener clickListener) {
		// One listener handles all three buttons and tells them apart by the button argument. The
		// dialog cannot be cancelled, so the listener always receives a choice.
		new AlertDialog.Builder(context).setMessage(R.string.text_send_response_to_owner)
										.setPositiveButton(R.string.text_send_now, clickListener)
										.setNegativeButton(R.string.text_do_not_send, clickListener)
										.setNeutralButton(R.string.text_edit_response, clickListener)
										.setCancelable(false)
										.show();
	}

	public static void showResponseInputDialog(Context context, rx.functions.Action1<String> onConfirmed) {
		EditText edtResponse;

		View dialogView = View.inflate(context, R.layout.popup_input_response, null);
		edtResponse = ButterKnife.findById(dialogView, R.id.et_content);

		AlertDialog alertDialog = new AlertDialog.Builder(context).setView(dialogView)
																  .setCancelable(false)
																  .create();

		ButterKnife.findById(dialogView, R.id.tv_ok)
				.setOnClickListener(view -> onResponseConfirmed(edtResponse, onConfirmed, alertDialog, view));

		ButterKnife.findById(dialogView, R.id.tv_cancel)
				.setOnClickListener(view -> onResponseCancelled(onConfirmed, alertDialog, view));

		alertDialog.show();
	}

	private static void onResponseConfirmed(EditText edtResponse, rx.functions.Action1<String> onConfirmed, AlertDialog alertDialog, View view) {
		// The text is trimmed and blank text is reported as null, the same value Cancel sends, so
		// callers cannot tell the two apart.
		String responseText = edtResponse.getText().toString().trim();
		onConfirmed.call(responseText.isEmpty() ? null : responseText);
		alertDialog.dismiss();
	}

	private static void onResponseCancelled(rx.functions.Action1<String> onConfirmed, AlertDialog alertDialog, View view) {
		onConfirmed.call(null);
		alertDialog.dismiss();
	}
}
