/*
 * Displays one mail conversation as a RecyclerView list in which each message row collapses to a
 * one-line summary or expands to show its sender, its recipients, an HTML or plain-text body, an
 * attachment grid and, for meeting messages, an event card with response buttons and an
 * availability list. The adapter owns a bitmap cache shared by all rows and a recipient-click
 * listener; each ViewHolder reads and writes state on its bound MessageItem (isExpanded, event,
 * webScalePercent, webHeight), so that state survives when the row is rebound. bindData fills
 * every section in a fixed order, and partial rebinds carrying an AttachmentItem payload redraw
 * only the attachments. User actions are reported through invokeAction with numeric codes,
 * sometimes with the message, the event or an attachment index.
 */
package nl.branorio.checkforhotmail.module.detail.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.custom.AutoFixWebView;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField.Event.ResponseType;
import nl.branorio.checkforhotmail.data.model.constant.OutlookFolder;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.model.item.AttendeeItem;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.data.model.item.StatusItem;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.FileUtils;
import nl.branorio.checkforhotmail.util.HtmlUtils;
import nl.branorio.checkforhotmail.util.LinkUtils;
import nl.branorio.checkforhotmail.util.ThemeUtils;

/**
 * Message rows use the single layout item_conversation_email, and their holders are built through
 * createViewHolder.
 */
public class MailConversationAdapter extends BaseRecyclerViewAdapter<MessageItem, BaseRecyclerHolder<MessageItem>>
{
	private int viewMode;
	/**
	 * Ordinal of the OutlookFolder being shown; showMenu compares it with the Inbox and Archive
	 * ordinals to decide whether the archive entry is offered.
	 */
	private int folderType;
	/**
	 * Used to get the layout inflater and the user's date format when a row is bound.
	 */
	private Activity activity;
	/**
	 * May be null; createRecipientSpan checks it when a recipient link is tapped, so clicks are
	 * then ignored.
	 */
	private RecipientClickListener recipientClickListener;
	private boolean isEnabled = true;
	public interface RecipientClickListener
	{
		void onRecipientClick(RecipientItem recipient);
	}

	/**
	 * One cache for every row of this adapter, keyed by attachment id; with the default size rule
	 * of LruCache it keeps at most 10 bitmaps and drops the least recently used one first.
	 */
	private LruCache<String, Bitmap> bitmapCache = new LruCache<>(10);

	public MailConversationAdapter(List<MessageItem> emailList, Activity activity, int viewMode,
			int folderType, RecipientClickListener recipientClickListener)
	{
		super(emailList);
		this.activity = activity;
		this.viewMode = viewMode;
		this.folderType = folderType;
		this.recipientClickListener = recipientClickListener;
	}

	/**
	 * Replaces the listener read by every recipient link at click time, so links already drawn use
	 * the new listener without a rebind.
	 */
	public void setRecipientClickListener(RecipientClickListener recipientClickListener)
	{
		this.recipientClickListener = recipientClickListener;
	}

	/**
	 * Casts the generic holder to this adapter's ViewHolder so that the attachment-only overload
	 * below is chosen.
	 */
	@Override
	protected void bindPartialHolder(BaseRecyclerHolder holder, int position, Object item)
	{
		bindPartialHolder((ViewHolder) holder, position, item);
	}

	@Override
	protected int itemLayout()
	{
		return R.layout.item_conversation_email;
	}

	/**
	 * Delegates to createViewHolder, so the holder type is decided in a single place.
	 */
	@Override
	protected BaseRecyclerHolder getViewHolder(View view)
	{
		return createViewHolder(view);
	}

	protected ViewHolder createViewHolder(View convertView)
	{
		return new ViewHolder(convertView);
	}

	/**
	 * An AttachmentItem payload rebuilds only the attachment grid of an already bound row and
	 * leaves the body, the recipients and the event card as they are; any other payload falls
	 * through to the base class.
	 */
	protected void bindPartialHolder(ViewHolder holder, int position, Object item)
	{
		if(item instanceof AttachmentItem)
		{
			holder.updateAttachments();
		}
		else
			super.bindPartialHolder(holder, position, item);
	}
	/**
	 * Binds one MessageItem to its row and handles the row's clicks, its popup menu, and WebView
	 * scale changes, which it stores on the message.
	 */
	class ViewHolder extends BaseRecyclerHolder<MessageItem> implements PopupMenu.OnMenuItemClickListener, AutoFixWebView.ScaleListener
	{
		@BindView(R.id.llParentConversationEmail) LinearLayout llParentConversationEmail;
		@BindView(R.id.mainLayout) View mainLayout;
		@BindView(R.id.expandLayout) View expandLayout;
		@BindView(R.id.attachmentLayout) LinearLayout attachmentLayout;
		@BindView(R.id.attachmentCountLayout) LinearLayout attachmentCountLayout;
		@BindView(R.id.txtViewMoreFiles) TextView txtViewMoreFiles;
		@BindView(R.id.txtAttachmentCount) TextView txtAttachmentCount;
		@BindView(R.id.iconFrom) TextView iconFrom;
		@BindView(R.id.txtFrom) TextView txtFrom;
		@BindView(R.id.txtTo) TextView txtTo;
		@BindView(R.id.llFromLayout) LinearLayout llFromLayout;
		@BindView(R.id.txtNameFrom) TextView txtNameFrom;
		@BindView(R.id.txtTypeFrom) TextView txtTypeFrom;
		@BindView(R.id.txtTypeDate) TextView txtTypeDate;
		@BindView(R.id.llToLayout) LinearLayout llToLayout;
		@BindView(R.id.llCcLayout) LinearLayout llCcLayout;
		@BindView(R.id.llBccLayout) LinearLayout llBccLayout;
		@BindView(R.id.txtDate) TextView txtDate;
		@BindView(R.id.viewDraft) View viewDraft;
		@BindView(R.id.txtTime) TextView txtTime;
		@BindView(R.id.wbContent) AutoFixWebView wbContent;
		@BindView(R.id.txtContent) TextView txtContent;
		@BindView(R.id.imgAttachment) View imgAttachment;
		@BindView(R.id.txtDateTop) TextView txtDateTop;
		@BindView(R.id.btnReply) ImageView btnReply;
		@BindView(R.id.btnMenu) ImageView btnMenu;
		@BindView(R.id.llDetails) LinearLayout llDetails;
		@BindView(R.id.txtShowDetail) TextView txtShowDetail;
		@BindView(R.id.deleteEventLayout) View deleteEventLayout;
		@BindView(R.id.actionEventLayout) View actionEventLayout;
		@BindView(R.id.eventLayout) View eventLayout;
		@BindView(R.id.tv_subject_review) TextView tvSubjectReview;
		@BindView(R.id.txtStartDate) TextView txtStartDate;
		@BindView(R.id.txtStartTime) TextView txtStartTime;
		@BindView(R.id.txtEndDate) TextView txtEndDate;
		@BindView(R.id.txtEndTime) TextView txtEndTime;
		@BindView(R.id.attendeesEventLayout) View attendeesEventLayout;
		@BindView(R.id.txtEventAttendees) TextView txtAttendees;
		@BindView(R.id.imgEventAccept) ImageView imgEventAccept;
		@BindView(R.id.txtEventAccept) TextView txtEventAccept;
		@BindView(R.id.imgEventDecline) ImageView imgEventDecline;
		@BindView(R.id.txtEventDecline) TextView txtEventDecline;
		@BindView(R.id.imgEventTentative) ImageView imgEventTentative;
		@BindView(R.id.txtEventTentative) TextView txtEventTentative;
		@BindView(R.id.lnAvailability) public LinearLayout lnAvailability;
		@BindViews({R.id.sepEventLayout, R.id.actionEventLayout}) List<View> actionEventViews;

		/**
		 * False while an HTML body has not been loaded into the WebView yet; expand() reads it to
		 * decide whether to load the body after opening the row.
		 */
		private boolean isBodyLoaded = false;
		/**
		 * Computed in bindData before updateExpandState and updateAttachments run, because both
		 * read it to show the paper-clip icon or the grid.
		 */
		private boolean hasAttachments = false;
		/**
		 * Created on the first tap of the menu button and kept for the life of the holder.
		 */
		private PopupMenu popupMenu;
		/**
		 * Flat list of attachment cells in attachment order, so that index i matches
		 * data.attachments index i when cells past the sixth are hidden or shown.
		 */
		private List<View> attachmentViews = null;
		/**
		 * Applies the given visibility value to each view in actionEventViews, which are the
		 * separator and the action layout.
		 */
		private final ButterKnife.Setter<View, Integer> visibilitySetter = (view, value, index) -> view.setVisibility(value);

		public ViewHolder(View view)
		{
			super(view);
			attachmentViews = new ArrayList<>();
			// The WebView background takes the theme's popupBackground attribute color so that it
			// blends with the row before and after content loads.
			wbContent.setBackgroundColor(ThemeUtils.getAttrColor(context, R.attr.popupBackground));
		}

		@OnClick(R.id.btnMenu)
		public void showMenu(View view)
		{
			// The menu is built once per holder and then reused, while the archive entry's visibility
			// is set from the currently bound message each time the menu is opened.
			if(popupMenu == null)
			{
				popupMenu = new PopupMenu(context, view);
				popupMenu.setOnMenuItemClickListener(this);
				popupMenu.getMenuInflater().inflate(R.menu.menu_conversation_item, popupMenu.getMenu());
				AnalyticsUtils.showMenuIcons(popupMenu);
			}

				// The archive entry is recomputed on every opening because the holder and its menu
				// are reused for other messages; for example, a Gmail message in an Inbox folder
				// whose parentFolderId lacks "INBOX" hides the entry.
				boolean shouldShowArchiveOpt = true;
				final AccountItem account = AccountUtil.getAccount(this.data.accountId);
				switch(account.accountType)
				{
					case GMAIL:
						shouldShowArchiveOpt = (folderType == OutlookFolder.Inbox.ordinal()) &&
												this.data.parentFolderId.contains("INBOX");
						break;
					default:
						shouldShowArchiveOpt = folderType != OutlookFolder.Archive.ordinal();
						break;
				}
				// Assumes menu_conversation_item contains actionArchive; findItem returns null
				// otherwise.
				popupMenu.getMenu().findItem(R.id.actionArchive).setVisible(shouldShowArchiveOpt);
			popupMenu.show();
		}

		/**
		 * Asks for confirmation first; Cancel passes a null listener, which just dismisses the
		 * dialog.
		 */
		@OnClick(R.id.txtDeleteEvent)
		public void deleteEvent()
		{
			new AlertDialog.Builder(context)
				.setMessage(R.string.msg_confirm_delete_event)
				.setPositiveButton(R.string.text_delete, (dialog, which) -> onDeleteEventConfirmed(dialog, which))
				.setNegativeButton(R.string.text_cancel, null)
				.show();
		}

		/**
		 * Reports action 13 with the event before clearing it, so the receiver still gets the
		 * event object; the event section is then redrawn from the message with no event.
		 */
		private void onDeleteEventConfirmed(DialogInterface dialog, int which)
		{
			invokeAction(13, this.data.event);
			this.data.event = null;
			updateEventSection();
		}

		@OnClick(R.id.acceptEventLayout)
		public void acceptEvent()
		{
			respondToEvent(OutlookField.Event.ResponseType.Accepted);
		}

		@OnClick(R.id.declineEventLayout)
		public void declineEvent()
		{
			respondToEvent(ResponseType.Declined);
		}

		@OnClick(R.id.tentativeEventLayout)
		public void tentativeEvent()
		{
			respondToEvent(ResponseType.TentativelyAccepted);
		}


		/**
		 * Shows or hides the separator and the action row together.
		 */
		public void setActionEventsVisibility(int visibility)
		{
			ButterKnife.apply(actionEventViews, this.visibilitySetter, visibility);
		}

		/**
		 * Does nothing without an event or when the chosen response equals the current one; for
		 * example, tapping Accept on an event already marked Accepted sends no action and redraws
		 * nothing. ResponseType.valueOf needs the stored response to be an exact constant name,
		 * otherwise it throws IllegalArgumentException.
		 */
		private void respondToEvent(ResponseType responseType)
		{
			if(this.data.event != null &&
				(this.data.event.responseStatus == null ||
					(ResponseType.valueOf(this.data.event.responseStatus.response) != responseType)))
			{
				// The new status is written on the event before the buttons are redrawn, so
				// updateResponseButtons already highlights the new choice when action 10 is
				// reported.
				this.data.event.responseStatus = new StatusItem(responseType);

				this.updateResponseButtons(this.data.responseStatus, this.data.event);
				invokeAction(10, this.data);
			}
		}
		/**
		 * Shows or hides the availability list of the event.
		 * */
		@OnClick(R.id.btnShowAvailability)
		public void toggleAvailability(TextView btn) {
			// Flips between VISIBLE and GONE; the button text always names the action the next tap
			// will take.
			int visibility = (lnAvailability.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
			lnAvailability.setVisibility(visibility);
			if(visibility == View.VISIBLE){
				btn.setText(R.string.hide_availability);
			}else{
				btn.setText(R.string.show_availability);
			}
		}

		/**
		 * Toggles the To/Cc/Bcc detail block, and the label names the next action, details or hide
		 * details.
		 */
		@OnClick(R.id.txtShowDetail)
		public void toggleViewDetail()
		{
			if(llDetails.getVisibility() == View.VISIBLE)
			{
				llDetails.setVisibility(View.GONE);
				txtShowDetail.setText(R.string.details);
			}
			else
			{
				llDetails.setVisibility(View.VISIBLE);
				txtShowDetail.setText(R.string.hide_details);
			}
		}

		/**
		 * Flips the expand flag stored on the message so that the state survives rebinding, then
		 * redraws the collapsed or expanded controls.
		 */
		@OnClick(R.id.mainLayout)
		public void expand()
		{
			this.data.isExpanded = !this.data.isExpanded;
			updateExpandState();
			// An HTML body not loaded yet is loaded via post, after the current UI-thread work,
			// once the expand layout is visible; collapsing keeps the loaded body, so later
			// expansions skip this.
			if(!isBodyLoaded)
			{
				expandLayout.post(this::refreshContent);
			}
			// Action 1 is reported on every toggle, like in bindData; action 11 with the message
			// follows only for messages with an event.
			invokeAction(1);
			if(this.data.hasEvent())
			{
				invokeAction(11, this.data);
			}
		}

		/**
		 * Target of the posted runnable in expand(); it reads this.data when it runs, not when it
		 * was posted.
		 */
		final void refreshContent()
		{
			updateBodyContent();
		}

		@OnClick(R.id.btnDownloadAll)
		public void downloadAll()
		{
			invokeAction(4);
		}

		@Override
		public void bindData(MessageItem message, int position)
		{
			// Must come first so that this.data and the base holder state refer to the new message
			// before the helpers below read them.
			super.bindData(message, position);

			hasAttachments = message.attachments != null &&
				!message.attachments.isEmpty();
			// Measuring with spec 0 (unspecified) gives the label's natural width, which is then
			// given to the date label and to every To/Cc/Bcc label so that the label column lines
			// up.
			this.txtTypeFrom.measure(0, 0);       //must call measure!
			int width = this.txtTypeFrom.getMeasuredWidth(); //get width
			ViewGroup.LayoutParams params = this.txtTypeFrom.getLayoutParams();
			params.width = width;
			this.txtTypeFrom.setLayoutParams(params);
			this.txtTypeDate.setLayoutParams(params);

			// Stays empty when there is no sender, and the initials icon and the name link are
			// then left as they were from the previous binding.
			String senderName = "";
			if(message.sender != null)
			{
				senderName = message.sender.getName();
				Spannable spannable = buildRecipientText(message.sender);
				this.txtNameFrom.setMovementMethod(LinkMovementMethod.getInstance());
				this.txtNameFrom.setText(spannable);
				String text = EventColors.getInitials(senderName);
				this.iconFrom.setText(text);
				// Senders without an address all get the color picked for the empty string, while
				// others get a color chosen from their address.
				int bgResDrawable = message.sender.address == null ?
						EventColors.getColorResource("") :
						EventColors.getColorResource(message.sender.address);
				this.iconFrom.setBackgroundResource(bgResDrawable);
			}
			SpannableStringBuilder b = new SpannableStringBuilder(senderName);

			final OutlookField.Message.Importance importance = message.getImportance();
			// For non-Normal importance, " -" is appended and the final "-" is covered by the
			// importance icon; for example, "Bob" becomes "Bob -" with the image span on index 4
			// to 5.
			if(importance != OutlookField.Message.Importance.Normal)
			{
				b.append(" -");
				b.setSpan(new ImageSpan(context, importance.iconWithPadding, ImageSpan.ALIGN_BASELINE), b.length() - 1,
						b.length(),   Spanned.SPAN_MARK_POINT);
			}

			txtFrom.setText(b);

			// Marks drafts with a visible indicator.
			viewDraft.setVisibility(message.isDraft ? View.VISIBLE : View.GONE);

			// The expanded header shows the time and the full date, while the collapsed header
			// shows the other formatMessageTime variant in txtDateTop.
			String time = DateUtils2.formatMessageTime(context, message.receivedDateTime, true);
			this.txtTime.setText(time);
			String date = DateUtils2.formatDate(message.receivedDateTime, DateUtils2.getDateFormat(activity));
			this.txtDate.setText(date);

			this.txtDateTop.setText(DateUtils2.formatMessageTime(context, message.receivedDateTime, false));

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			/*
				TO section
			 */
			final List<RecipientItem> toRecipients = message.toRecipients;
			if(toRecipients != null && !toRecipients.isEmpty())
			{
				// The summary shows the first recipient and the count of the others; for three
				// recipients named Ann, Ben and Cy it reads "Ann +2", and for one it reads just
				// "Ann".
				RecipientItem toItem = toRecipients.get(0);
				int numberOfTo = toRecipients.size();
				String plusNumberOfTo = numberOfTo > 1 ? " +" + (numberOfTo - 1) : "";
				this.txtTo.setText(toItem.getName() + plusNumberOfTo);
				this.llToLayout.setVisibility(View.VISIBLE);
				addRecipientRows(inflater, R.string.text_to, this.llToLayout, toRecipients, params);
			}
			else
			{
				this.txtTo.setText("");
				this.llToLayout.setVisibility(View.GONE);
			}

			/*
				CC section
			 */
			final List<RecipientItem> ccRecipients = message.ccRecipients;
			// Cc and Bcc rows follow the same rule as To: a non-empty list shows its block with
			// one row per recipient, and a null or empty list hides the block.
			if(ccRecipients != null && !ccRecipients.isEmpty())
			{
				this.llCcLayout.setVisibility(View.VISIBLE);
				addRecipientRows(inflater, R.string.text_cc, this.llCcLayout, ccRecipients, params);
			}
			else
			{
				this.llCcLayout.setVisibility(View.GONE);
			}
			/*
				BCC section
			 */
			final List<RecipientItem> bccRecipients = message.bccRecipients;
			if(bccRecipients != null && !bccRecipients.isEmpty())
			{
				this.llBccLayout.setVisibility(View.VISIBLE);
				addRecipientRows(inflater, R.string.text_bcc, this.llBccLayout, bccRecipients, params);
			}
			else
			{
				this.llBccLayout.setVisibility(View.GONE);
			}

			// Set here and set again by updateExpandState, which also switches the buttons, the
			// time labels and the attachment icon for this message.
			this.expandLayout.setVisibility(message.isExpanded ? View.VISIBLE : View.GONE);
			updateExpandState();

			// An HTML body resets the WebView, restores the zoom and height saved by
			// onScaleChanged, and marks the body as not loaded; a webHeight of -1 means no height
			// was saved, so the view wraps its content.
			if(message.body.isHtml())
			{
				this.wbContent.setVisibility(View.VISIBLE);
				this.txtContent.setVisibility(View.GONE);
				this.isBodyLoaded = false;

				this.wbContent.resetScale();
				this.wbContent.setListener(this);
				this.wbContent.applyInitialScale(message.webScalePercent);
				ViewGroup.LayoutParams layoutParams = this.wbContent.getLayoutParams();
				if(message.webHeight != -1)
				{
					layoutParams.height = message.webHeight;
				}
				else
				{
					layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				this.wbContent.setLayoutParams(layoutParams);
			}
			else
			{
				// A plain-text body counts as loaded at once because updateBodyContent sets the
				// text whether or not the row is expanded.
				this.isBodyLoaded = true;
				this.txtContent.setVisibility(View.VISIBLE);
				this.wbContent.setVisibility(View.GONE);
			}

			invokeAction(1);

			if(message.hasEvent())
			{
				invokeAction(11, message);
			}

			// Must run after isBodyLoaded and the body view visibilities above are set.
			updateBodyContent();
			updateAttachments();
			updateEventSection();
		}

		/**
		 * Cancelled events offer only the delete action, and live events offer the response
		 * buttons; with no event the card and the delete layout are both hidden.
		 */
		private void updateEventSection()
		{
			if(this.data.hasEvent())
			{
				this.eventLayout.setVisibility(View.VISIBLE);
				if(this.data.event.isCancelled)
				{
					this.deleteEventLayout.setVisibility(View.VISIBLE);
					this.actionEventLayout.setVisibility(View.GONE);
				}
				else
				{
					this.deleteEventLayout.setVisibility(View.GONE);
					this.actionEventLayout.setVisibility(View.VISIBLE);
				}

				final EventItem event = this.data.event;
				tvSubjectReview.setText(this.data.subject);
				// The date-time pattern is expected to give a date part and a time part separated
				// by "-": index 0 fills the date label and index 1 the time label, and a formatted
				// string without "-" makes index 1 out of range.
				final int startTime = event.start.getTimeInSecond();
				final String formatType = DateUtils2.getDateTimeFormat(context);
				final String[] startDate = DateUtils2.formatDate(startTime, formatType).split("-");
				this.txtStartDate.setText(startDate[0]);
				this.txtStartTime.setText(startDate[1]);
				int endTime = event.end.getTimeInSecond();
				final String[] endDate = DateUtils2.formatDate(endTime, formatType).split("-");
				this.txtEndDate.setText(endDate[0]);
				this.txtEndTime.setText(endDate[1]);
				final List<AttendeeItem> attendees = event.attendees;
				if(attendees != null && !attendees.isEmpty())
				{
					this.attendeesEventLayout.setVisibility(View.VISIBLE);
					// Joins names with ", " and adds the last one without a trailing separator;
					// for example, attendees A, B and C become "A, B, C", and a single attendee
					// gives just "A".
					StringBuilder attendeesString = new StringBuilder();
					for(int i = 0; i < attendees.size() - 1; i++)
					{
						attendeesString.append(attendees.get(i).getName()).append(", ");
					}
					attendeesString.append(attendees.get(attendees.size() - 1).getName());
					this.txtAttendees.setText(attendeesString.toString());
				}
				else
				{
					this.attendeesEventLayout.setVisibility(View.GONE);
				}
				// Response buttons are only refreshed for live events; cancelled events hide them
				// through actionEventLayout above.
				if(!this.data.event.isCancelled)
				{
					updateResponseButtons(this.data.responseStatus, event);
				}

				updateAvailability();
			}
			else
			{
				this.eventLayout.setVisibility(View.GONE);
				this.deleteEventLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * Rebuilds the availability list from scratch on every call, so repeated binds do not
		 * stack rows.
		 */
		private void updateAvailability() {
			lnAvailability.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(context);
			if(this.data.listEventAvailability != null && !this.data.listEventAvailability.isEmpty()){
				Log.e("TAG", "showAvailability: " + this.data.listEventAvailability.size());
				// A date header is added whenever an item's headId differs from the previous
				// item's, starting from 0; headIds X, X, Y give header X, row, row, header Y, row,
				// so the list is expected to be grouped by headId.
				long headId = 0;
				for (int i = 0; i < this.data.listEventAvailability.size(); i++) {
					if(this.data.listEventAvailability.get(i).headId != headId){
						View dateHeaderView = createDateHeader(inflater, lnAvailability, this.data.listEventAvailability.get(i));
						lnAvailability.addView(dateHeaderView);
					}
					View eventView = createAvailabilityRow(inflater, lnAvailability, this.data.listEventAvailability.get(i));
					headId = this.data.listEventAvailability.get(i).headId;
					lnAvailability.addView(eventView);
				}
			}else{
				// Without availability data, a single line is shown instead: "no events planned
				// on" the day when start and end fall on the same day, otherwise "no events
				// planned between" the two days.
				if(this.data.event != null){
					int startTime = (int) DateUtils2.getStartOfDay( this.data.event.start.timeInSeconds);
					int endTime = (int) DateUtils2.getStartOfDay( this.data.event.end.timeInSeconds);
					String message;
					if(startTime == endTime){
						String startDate = DateUtils2.formatDate(startTime, DateUtils2.getDateTimeFormat(context)).split("-")[0];
						message = context.getString(R.string.no_events_planned_on, startDate);
					}else{
						String startDate = DateUtils2.formatDate(startTime, DateUtils2.getDateTimeFormat(context)).split("-")[0];
						String endDate =  DateUtils2.formatDate(endTime, DateUtils2.getDateTimeFormat(context)).split("-")[0];
						message = context.getString(R.string.no_events_planned_between, startDate, endDate);
					}
					TextView tvMsg = (TextView) inflater.inflate(R.layout.item_availability_no_event, null);
					tvMsg.setText(message);
					lnAvailability.addView(tvMsg);
				}
			}
		}

		/**
		 * Organizers get no response buttons; otherwise the event's own response chooses the look,
		 * a Declined event hides the buttons, and an empty response leaves the icons as they were.
		 */
		private void updateResponseButtons(final StatusItem responseStatus, final EventItem event)
		{
			final boolean isOrganizer = responseStatus != null &&
					(ResponseType.valueOf(responseStatus.response) ==
							ResponseType.Organizer);

			setActionEventsVisibility(isOrganizer ? View.GONE : View.VISIBLE);

			// Stays null when the event has no response text, and the switch below is skipped in
			// that case.
			final ResponseType responseType =
				TextUtils.isEmpty(event.responseStatus == null
					? null
					: event.responseStatus.response)
				? null
				: ResponseType.valueOf(event.responseStatus.response);

			if(!TextUtils.isEmpty(event.responseStatus == null ? null : event.responseStatus.response))
			{
				switch(responseType)
				{
					case Accepted:
						setResponseButton(imgEventAccept, R.drawable.ic_accept_active, txtEventAccept, R.color.accept);
						setResponseButton(imgEventDecline, R.drawable.ic_decline, txtEventDecline, R.color.text_inactive);
						setResponseButton(imgEventTentative, R.drawable.ic_tentative, txtEventTentative, R.color.text_inactive);
						break;
					case Declined:
						setActionEventsVisibility(View.GONE);
						break;
					case TentativelyAccepted:
						setResponseButton(imgEventAccept, R.drawable.ic_accept, txtEventAccept, R.color.text_inactive);
						setResponseButton(imgEventDecline, R.drawable.ic_decline, txtEventDecline, R.color.text_inactive);
						setResponseButton(imgEventTentative, R.drawable.ic_tentative_active, txtEventTentative,
							R.color.tentative);
						break;
					default:
						break;
				}
			}
		}

		private void setResponseButton(ImageView icon, int imgRes, TextView text, int color)
		{
			icon.setImageResource(imgRes);
			text.setTextColor(ContextCompat.getColor(context, color));
		}

		/**
		 * Each row shows the type label only on its first line; later lines keep an INVISIBLE
		 * label, which still takes the shared width so that all names line up.
		 */
		public void addRecipientRows(final LayoutInflater inflater, int typeRes,
			final LinearLayout parent, final List<RecipientItem> recipients, ViewGroup.LayoutParams params)
		{
			parent.removeAllViews();
			for(int i = 0; i < recipients.size(); i++)
			{
				final RecipientItem recipient = recipients.get(i);
				final View itemView = inflater.inflate(R.layout.item_detail_to_cc, parent, false);

				final TextView typeView = (TextView) ButterKnife.findById(itemView, R.id.txtType);
				typeView.setLayoutParams(params);
				if(i == 0)
				{
					typeView.setVisibility(View.VISIBLE);
					typeView.setText(typeRes);
				}
				else
				{
					typeView.setVisibility(View.INVISIBLE);
				}
				final TextView nameView = (TextView) ButterKnife.findById(itemView, R.id.txtName);
				Spannable spannable = buildRecipientText(recipient);
				nameView.setMovementMethod(LinkMovementMethod.getInstance());
				nameView.setText(spannable);
				parent.addView(itemView);
			}
		}

		private Spannable buildRecipientText(RecipientItem recipientItem) {
			final String email = recipientItem.address;
			final String name = recipientItem.name;
			final boolean noName = name == null;
			if(noName && email == null) return new SpannableStringBuilder();
			if(!noName && email == null) return new SpannableStringBuilder(name);
			// Only the address part is colored and clickable
			String s = (noName ? email : name + " " + email);
			Spannable spannable = new SpannableStringBuilder(s);
			int color = ContextCompat.getColor(context, R.color.colorPrimary);
			ForegroundColorSpan colorSpan= new ForegroundColorSpan(color);
			int start = noName ? 0 : name.length() + 1;
			int end =   start + email.length();
			// Draws the address slightly smaller than the name in front of it.
			RelativeSizeSpan bSpan = new RelativeSizeSpan(0.9166667f);
			final ClickableSpan clickableSpan = createRecipientSpan(recipientItem);
			spannable.setSpan(colorSpan, start , end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			spannable.setSpan(bSpan, start , end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			spannable.setSpan(clickableSpan, start , end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			return spannable;
		}
		/**
		 * The listener is read at click time, not at creation, so setRecipientClickListener
		 * affects links already shown.
		 */
		private ClickableSpan createRecipientSpan(RecipientItem recipient) {
			return new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if(recipientClickListener != null){
						recipientClickListener.onRecipientClick(recipient);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// Keeps the link color from the base draw state but removes its underline.
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
				}
			};
		}

		private void updateExpandState()
		{
			final RecyclerView.LayoutParams params =
				(RecyclerView.LayoutParams) llParentConversationEmail.getLayoutParams();
			// The first row sits flush with the top, and each later row gets a 5 dp gap above it.
			final int marginTop = position == 0 ? 0 : 5;
			params.setMargins(0, AnalyticsUtils.dpToPx(marginTop), 0, 0);

			// Collapsed rows hide the body, the details, reply, menu and time, and show the short
			// date plus a paper-clip icon; without attachments the icon is INVISIBLE rather than
			// GONE, so the header layout does not shift.
			if(!this.data.isExpanded)
			{
				this.expandLayout.setVisibility(View.GONE);
				this.txtShowDetail.setVisibility(View.GONE);
				this.txtShowDetail.setText(R.string.details);
				this.llDetails.setVisibility(View.GONE);
				this.btnReply.setVisibility(View.GONE);
				this.btnMenu.setVisibility(View.GONE);
				this.txtTime.setVisibility(View.GONE);
				this.txtDateTop.setVisibility(View.VISIBLE);
				this.imgAttachment.setVisibility(hasAttachments ? View.VISIBLE : View.INVISIBLE);
			}
			else
			{
				this.txtShowDetail.setVisibility(View.VISIBLE);
				this.txtShowDetail.setText(R.string.details);
				this.expandLayout.setVisibility(View.VISIBLE);
				this.btnReply.setVisibility(View.VISIBLE);
				this.btnMenu.setVisibility(View.VISIBLE);
				this.txtTime.setVisibility(View.VISIBLE);
				this.txtDateTop.setVisibility(View.GONE);
				this.imgAttachment.setVisibility(View.GONE);
			}
		}

		/**
		 * Clears the old cells first, so partial rebinds do not duplicate them, then lays the
		 * attachments out in rows of number_of_column_attachments cells.
		 */
		private void updateAttachments()
		{
			this.attachmentLayout.removeAllViews();
			attachmentViews.clear();
			this.attachmentCountLayout.setVisibility(hasAttachments ? View.VISIBLE : View.GONE);
			if(hasAttachments)
			{
				final int attachmentsCount = this.data.attachments.size();
				Resources resources = context.getResources();
				String attachCountText = resources.getQuantityString(R.plurals.text_attachments_count,
						attachmentsCount, attachmentsCount);
				this.txtAttachmentCount.setText(attachCountText);
				// Beyond six attachments a "view more" label gives the hidden count; 8 attachments
				// give the plural text for 2.
				if(attachmentsCount > 6)
				{
					this.txtViewMoreFiles.setVisibility(View.VISIBLE);
					String viewMoreFilesText = resources.getQuantityString(R.plurals.text_attachments_viewmore,
							attachmentsCount - 6,
							attachmentsCount - 6);
					txtViewMoreFiles.setText(viewMoreFilesText);
				}
				else
				{
					this.txtViewMoreFiles.setVisibility(View.GONE);
				}
				LayoutInflater inflater = LayoutInflater.from(context);
				int itemPosition = 0;
				int numberOfColumn = resources.getInteger(R.integer.number_of_column_attachments);
				// Full rows come first and then one partial row for the rest; with 7 attachments
				// and 3 columns, 7 / 3 gives two full rows (items 0 to 5) and 7 % 3 gives a last
				// row with item 6.
				for(int i = 0; i < attachmentsCount / numberOfColumn; i++)
				{
					ViewGroup container = (ViewGroup) inflater.inflate(R.layout.item_linearlayout_horizontal_attachments, this.attachmentLayout, false);
					for(int j = 0; j < numberOfColumn; j++)
					{
						AttachmentItem attachItem = this.data.attachments.get(itemPosition);
						View attachView = createAttachmentView(inflater, container, attachItem, itemPosition);
						attachmentViews.add(attachView);
						container.addView(attachView);
						itemPosition++;
					}
					attachmentLayout.addView(container);
				}
				if(attachmentsCount % numberOfColumn != 0)
				{
					ViewGroup container = (ViewGroup) inflater.inflate(R.layout.item_linearlayout_horizontal_attachments, this.attachmentLayout, false);
					for(int j = 0; j < attachmentsCount % numberOfColumn; j++)
					{
						AttachmentItem attachItem = this.data.attachments.get(itemPosition);
						View attachView = createAttachmentView(inflater, container, attachItem, itemPosition);
						attachmentViews.add(attachView);
						container.addView(attachView);
						itemPosition++;
					}
					attachmentLayout.addView(container);
				}

				// Only the first six attachments are shown until "view more" is clicked
				if(attachmentsCount > 6)
				{
					for(int i = 6; i < attachmentsCount; i++)
					{
						attachmentViews.get(i).setVisibility(View.GONE);
					}
				}
				// Captures this binding's count, and the listener is replaced on every rebuild so
				// it always uses the current list.
				txtViewMoreFiles.setOnClickListener(v -> showMoreAttachments(attachmentsCount, v));
			}
		}
		/**
		 * Reveals every cell from index 6 on and hides the "view more" label; nothing happens for
		 * six or fewer attachments because the loop does not run.
		 */
		final void showMoreAttachments(int attachmentsCount, View view)
		{
			for(int i = 6; i < attachmentsCount; i++)
			{
				attachmentViews.get(i).setVisibility(View.VISIBLE);
				txtViewMoreFiles.setVisibility(View.GONE);
			}
		}


		private View createDateHeader(
				LayoutInflater inflater, final LinearLayout parent, EventItem eventItem) {

			final View availabilityRow =
					inflater.inflate(R.layout.layout_availability_date, parent, false);
			final TextView date = ButterKnife.findById(availabilityRow, R.id.dateHeader);
			// headId is used as a time in seconds for the header's date text, so items sharing a
			// headId share one header.
			String mDate = DateUtils2.formatDate((int) eventItem.headId, DateUtils2.getHeaderDateFormat(context));
			date.setText(mDate);
			return availabilityRow;
		}

		private View createAvailabilityRow(
				LayoutInflater inflater, final LinearLayout parent, final EventItem eventItem)
		{
			final View availabilityRow =
				inflater.inflate(R.layout.item_event_availability, parent, false);

			final TextView time = ButterKnife.findById(availabilityRow, R.id.txtEventTime);
			final ImageView accountColor = ButterKnife.findById(availabilityRow, R.id.imgAccountColor);
			final TextView eventSubject = ButterKnife.findById(availabilityRow, R.id.txtEventSubject);
			/*
				If starting day and ending day are the same, just display it.

				An all day event ends at 0:00 AM of the next day, so its end
				is taken one second earlier.
			 */
			if (DateUtils2.getStartOfDay(eventItem.start.getTimeInSecond()) ==
					DateUtils2.getStartOfDay(eventItem.end.getTimeInSecond()))
			{
				time.setText(DateUtils2.formatTimeRange(context, eventItem.start.getTimeInSecond(), eventItem.end.getTimeInSecond()));
			}
			else if (eventItem.isAllDay &&
					DateUtils2.getStartOfDay(eventItem.start.getTimeInSecond()) ==
					DateUtils2.getStartOfDay(eventItem.end.getTimeInSecond() - 1))
			{
				time.setText(DateUtils2.formatTimeRange(context, eventItem.start.getTimeInSecond(), eventItem.end.getTimeInSecond() - 1));
			}
			else
			{
				String startTime = DateUtils2.formatDate(eventItem.start.getTimeInSecond(), DateUtils2.getTimeFormat(context));
				String endTime =  DateUtils2.formatDate(eventItem.end.getTimeInSecond(), DateUtils2.getTimeFormat(context));
				time.setText(startTime + " - " + endTime);
			}
			int accountColorResource = EventColors.getColorResource
					(EventColors.getColorKey(eventItem, (String) null));
			accountColor.setImageResource(accountColorResource);
			eventSubject.setText(eventItem.subject);
			return availabilityRow;
		}


		private View createAttachmentView(LayoutInflater inflater, ViewGroup container,
										  final AttachmentItem attachmentItem, final int itemPosition)
		{
			final View attachmentView = inflater.inflate(R.layout.item_conversation_attachment, container, false);
			final RelativeLayout rlFileAttachParent =
					(RelativeLayout) ButterKnife.findById(attachmentView, R.id.rlFileAttachParent);
			// The click passes the attachment's index in data.attachments with action 3, so that
			// the receiver can resolve the file from the message.
			rlFileAttachParent.setOnClickListener(v -> onAttachmentClick(itemPosition, v));
			TextView attachName = (TextView) ButterKnife.findById(attachmentView, R.id.txtName);
			attachName.setText(attachmentItem.name);
			TextView attachSize = (TextView) ButterKnife.findById(attachmentView, R.id.txtSize);
			attachSize.setText(String.valueOf(FileUtils.formatSize(attachmentItem.size)));
			ImageView image = (ImageView) ButterKnife.findById(attachmentView, R.id.image);
			// Image attachments show a preview when a bitmap can be loaded; every other case uses
			// a stretched type icon, or a bordered placeholder when the content type is null.
			boolean bitmapLoaded = loadImagePreview(attachmentItem, image);
			if(!bitmapLoaded)
			{
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				if(attachmentItem.contentType == null)
				{
					image.setImageResource(R.drawable.btn_bg_blue_border_blue);
				}
				else
				{
					image.setImageResource(FileUtils.getIconForType(attachmentItem.contentType));
				}
			}
			return attachmentView;
		}

		private void onAttachmentClick(int itemPosition, View attachView)
		{
			invokeAction(3, this.data, itemPosition);
		}

		/**
		 * A cached bitmap that was recycled is treated as missing; every bitmap found or loaded is
		 * put again, which also marks it as most recently used in the cache.
		 */
		private boolean loadImagePreview(AttachmentItem attachmentItem, ImageView image)
		{
			boolean bitmapLoaded = false;
			if(attachmentItem.isImage())
			{
				Bitmap bitmap = bitmapCache.get(attachmentItem.id);
				if(bitmap == null || bitmap.isRecycled())
				{
					bitmap = loadAttachmentBitmap(attachmentItem);
				}
				if(bitmap != null)
				{
					bitmapCache.put(attachmentItem.id, bitmap);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					image.setImageBitmap(bitmap);
					bitmapLoaded = true;
				}
			}
			return bitmapLoaded;
		}

		private Bitmap loadAttachmentBitmap(AttachmentItem attachmentItem)
		{
			Bitmap bitmap = null;
			File attachFile = FileUtils.getAttachmentFile(context, attachmentItem.id, attachmentItem.name);
			if(attachFile.exists())
			{
				bitmap = FileUtils.decodeBitmap(attachFile);
			}
			else if(attachmentItem.contentBytes != null)
			{
				if(!attachmentItem.contentBytes.startsWith("file://"))
				{
					bitmap = FileUtils.decodeBase64Bitmap(attachmentItem.contentBytes);
				}
				else
				{
					String filePath = attachmentItem.contentBytes.substring("file://".length());
					File file = new File(filePath);
					if(file.exists())
					{
						bitmap = FileUtils.decodeBitmap(file);
					}
				}
			}

			return bitmap;
		}

		/**
		 * Empty body content falls back to bodyPreview shown as plain text; plain text is trimmed,
		 * and a blank result hides the text view.
		 */
		private void updateBodyContent()
		{
			if(this.data.body != null)
			{
				String contentText = this.data.body.content;
				boolean isHtml = this.data.body.isHtml();
				if(TextUtils.isEmpty(contentText))
				{
					contentText = this.data.bodyPreview;
					isHtml = false;
				}

				if(!isHtml)
				{
					contentText = contentText == null
						? null
						: contentText.trim();
					if(TextUtils.isEmpty(contentText))
					{
						txtContent.setVisibility(View.GONE);
					}
					else
					{
						txtContent.setVisibility(View.VISIBLE);
						txtContent.setText(contentText);
					}
				}
				else if(this.data.isExpanded)
				{
					// Bodies with no visible text and no img tag hide the WebView instead of
					// rendering an empty page.
					if(!TextUtils.isEmpty(HtmlUtils.toPlainText(contentText)) || contentText.contains("<img"))
					{
						this.wbContent.setVisibility(View.VISIBLE);
						Vector<LinkUtils.Link> links = LinkUtils.findLinks(contentText);
						this.wbContent.setLinks(links);
						this.wbContent.setAttachments(this.data.inlineAttachments);
						// Both replacements only apply if the page built by buildHtmlPage contains
						// those exact strings; otherwise the page is loaded unchanged.
						contentText = ThemeUtils.buildHtmlPage(context, contentText, true)
							.replace("max-width: 99.9%;", "max-width: 99.9%; max-height: 99.9%;")
							.replace("crossorigin=\"anonymous\"", "");
						this.wbContent.loadDataWithBaseURL(null, contentText, "text/html; charset=utf-8", "UTF-8", null);
						this.isBodyLoaded = true;
					}
					else
					{
						this.wbContent.setVisibility(View.GONE);
					}
				}
			}
		}

		/**
		 * Saves the user's zoom and the resulting height on the message, so that the next bindData
		 * can restore them through applyInitialScale and webHeight.
		 */
		@Override
		public void onScaleChanged(int percent, int newHeight)
		{
			this.data.webScalePercent = percent;
			this.data.webHeight = newHeight;
		}

		@OnClick(R.id.btnReply)
		public void onReply()
		{
			invokeAction(6);
		}

		/**
		 * Returns false for unknown items so the click is not consumed, and true after reporting
		 * action 7, 8, 5 or 9 for reply all, forward, delete or archive.
		 */
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			boolean result = true;
			switch(item.getItemId())
			{
				case R.id.actionReplyAll:
					invokeAction(7);
					break;
				case R.id.actionForward:
					invokeAction(8);
					break;
				case R.id.actionDelete:
					invokeAction(5);
					break;
				case R.id.actionArchive:
					invokeAction(9);
					break;
				default:
					result = false;
					break;
			}
			return result;
		}
	}
}
