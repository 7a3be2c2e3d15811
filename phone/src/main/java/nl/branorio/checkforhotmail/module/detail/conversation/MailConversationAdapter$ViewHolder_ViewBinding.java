/*
 * Connects one conversation row's inflated views to its ViewHolder. The constructor finds each
 * required view by id in the item layout and stores it in the holder's field. For views with click
 * methods, it also attaches a debouncing listener that forwards the tap to the matching holder
 * method. unbind reverses this by nulling every holder field and detaching each listener. The
 * target field and the tracked click views are the state shared by the constructor and unbind;
 * unbind can run once, and only after a completed constructor.
 */
package nl.branorio.checkforhotmail.module.detail.conversation;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.custom.AutoFixWebView;

/**
 * T is bounded by ViewHolder, so a subclass of the holder can be bound too, as long as it keeps
 * every field and click method used here.
 */
public class MailConversationAdapter$ViewHolder_ViewBinding<T extends MailConversationAdapter.ViewHolder> implements Unbinder
{
	/**
	 * Non-null from construction until unbind, which treats null as its already-cleared marker.
	 */
	protected T target;
	/**
	 * Each of these fields tracks one view that received a click listener here, whether or not the
	 * view is also a holder field. Views bound only as fields are not tracked.
	 */
	private View mainLayoutView;
	private View replyButtonView;
	private View menuButtonView;
	private View showDetailView;
	private View deleteEventView;
	private View acceptEventView;
	private View declineEventView;
	private View tentativeEventView;
	private View availabilityToggleView;
	private View downloadAllView;

	/**
	 * Every lookup is required. A missing id throws with the quoted field or method description in
	 * the message, so the item layout must contain all of these ids.
	 */
	public MailConversationAdapter$ViewHolder_ViewBinding(final T target, View source)
	{
		// Set before any lookup, so the anonymous listeners below capture the same holder that
		// unbind later clears.
		this.target = target;

		// Lookups run top to bottom, and the first missing or wrongly typed view aborts the
		// constructor. The holder may then keep some fields already assigned while the later ones
		// stay null.
		target.llParentConversationEmail = Utils.findRequiredViewAsType(source, R.id.llParentConversationEmail, "field 'llParentConversationEmail'", LinearLayout.class);
		// Reused for every view that needs a listener. Each value is copied into its tracking
		// field before the next lookup overwrites it.
		View view;
		// mainLayout is a field of type View, so any view type under this id passes without a
		// cast.
		view = Utils.findRequiredView(source, R.id.mainLayout, "field 'mainLayout' and method 'expand'");
		target.mainLayout = view;
		mainLayoutView = view;
		// DebouncingOnClickListener ignores further clicks on any bound view until the main thread
		// runs the re-enable step it posts. As a result, a fast double tap triggers only one
		// action.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				// expand takes no argument, so the clicked view passed as p0 is dropped.
				target.expand();
			}
		});
		// expandLayout is also typed as plain View, so no type check happens for it.
		target.expandLayout = Utils.findRequiredView(source, R.id.expandLayout, "field 'expandLayout'");
		target.attachmentLayout = Utils.findRequiredViewAsType(source, R.id.attachmentLayout, "field 'attachmentLayout'", LinearLayout.class);
		target.attachmentCountLayout = Utils.findRequiredViewAsType(source, R.id.attachmentCountLayout, "field 'attachmentCountLayout'", LinearLayout.class);
		target.txtViewMoreFiles = Utils.findRequiredViewAsType(source, R.id.txtViewMoreFiles, "field 'txtViewMoreFiles'", TextView.class);
		target.txtAttachmentCount = Utils.findRequiredViewAsType(source, R.id.txtAttachmentCount, "field 'txtAttachmentCount'", TextView.class);
		target.iconFrom = Utils.findRequiredViewAsType(source, R.id.iconFrom, "field 'iconFrom'", TextView.class);
		target.txtFrom = Utils.findRequiredViewAsType(source, R.id.txtFrom, "field 'txtFrom'", TextView.class);
		target.txtTo = Utils.findRequiredViewAsType(source, R.id.txtTo, "field 'txtTo'", TextView.class);
		target.llFromLayout = Utils.findRequiredViewAsType(source, R.id.llFromLayout, "field 'llFromLayout'", LinearLayout.class);
		target.txtNameFrom = Utils.findRequiredViewAsType(source, R.id.txtNameFrom, "field 'txtNameFrom'", TextView.class);
		target.txtTypeFrom = Utils.findRequiredViewAsType(source, R.id.txtTypeFrom, "field 'txtTypeFrom'", TextView.class);
		target.txtTypeDate = Utils.findRequiredViewAsType(source, R.id.txtTypeDate, "field 'txtTypeDate'", TextView.class);
		target.llToLayout = Utils.findRequiredViewAsType(source, R.id.llToLayout, "field 'llToLayout'", LinearLayout.class);
		target.llCcLayout = Utils.findRequiredViewAsType(source, R.id.llCcLayout, "field 'llCcLayout'", LinearLayout.class);
		target.llBccLayout = Utils.findRequiredViewAsType(source, R.id.llBccLayout, "field 'llBccLayout'", LinearLayout.class);
		target.txtDate = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'txtDate'", TextView.class);
		target.viewDraft = Utils.findRequiredView(source, R.id.viewDraft, "field 'viewDraft'");
		target.txtTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'txtTime'", TextView.class);
		// wbContent must be an AutoFixWebView (or a subclass); any other view under this id fails
		// the lookup here, naming the field in the message.
		target.wbContent = Utils.findRequiredViewAsType(source, R.id.wbContent, "field 'wbContent'", AutoFixWebView.class);
		target.txtContent = Utils.findRequiredViewAsType(source, R.id.txtContent, "field 'txtContent'", TextView.class);
		// A plain View lookup, so imgAttachment may be any widget in the layout.
		target.imgAttachment = Utils.findRequiredView(source, R.id.imgAttachment, "field 'imgAttachment'");
		target.txtDateTop = Utils.findRequiredViewAsType(source, R.id.txtDateTop, "field 'txtDateTop'", TextView.class);
		// A view that is both a field and a click target is looked up once and then cast, so a
		// wrong view type fails here rather than on first click.
		view = Utils.findRequiredView(source, R.id.btnReply, "field 'btnReply' and method 'onReply'");
		target.btnReply = Utils.castView(view, R.id.btnReply, "field 'btnReply'", ImageView.class);
		replyButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onReply();
			}
		});
		// The message names both the field and the click method, so a missing btnMenu is reported
		// against both.
		view = Utils.findRequiredView(source, R.id.btnMenu, "field 'btnMenu' and method 'showMenu'");
		target.btnMenu = Utils.castView(view, R.id.btnMenu, "field 'btnMenu'", ImageView.class);
		menuButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				// Unlike the other click methods, showMenu receives the clicked view, the btnMenu
				// view itself, which it uses as the popup anchor.
				target.showMenu(p0);
			}
		});
		// llDetails is only a field; toggleViewDetail shows or hides it when txtShowDetail is
		// tapped.
		target.llDetails = Utils.findRequiredViewAsType(source, R.id.llDetails, "field 'llDetails'", LinearLayout.class);
		view = Utils.findRequiredView(source, R.id.txtShowDetail, "field 'txtShowDetail' and method 'toggleViewDetail'");
		target.txtShowDetail = Utils.castView(view, R.id.txtShowDetail, "field 'txtShowDetail'", TextView.class);
		showDetailView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.toggleViewDetail();
			}
		});
		// deleteEventLayout and actionEventLayout are bound here only as fields; the taps they
		// receive come through the child layouts looked up further down.
		target.deleteEventLayout = Utils.findRequiredView(source, R.id.deleteEventLayout, "field 'deleteEventLayout'");
		target.actionEventLayout = Utils.findRequiredView(source, R.id.actionEventLayout, "field 'actionEventLayout'");
		target.eventLayout = Utils.findRequiredView(source, R.id.eventLayout, "field 'eventLayout'");
		// The id and the field name differ here, and the failure message quotes the field name,
		// not the id.
		target.tvSubjectReview = Utils.findRequiredViewAsType(source, R.id.tv_subject_review, "field 'tvSubjectReview'", TextView.class);
		target.txtStartDate = Utils.findRequiredViewAsType(source, R.id.txtStartDate, "field 'txtStartDate'", TextView.class);
		target.txtStartTime = Utils.findRequiredViewAsType(source, R.id.txtStartTime, "field 'txtStartTime'", TextView.class);
		target.txtEndDate = Utils.findRequiredViewAsType(source, R.id.txtEndDate, "field 'txtEndDate'", TextView.class);
		target.txtEndTime = Utils.findRequiredViewAsType(source, R.id.txtEndTime, "field 'txtEndTime'", TextView.class);
		target.attendeesEventLayout = Utils.findRequiredView(source, R.id.attendeesEventLayout, "field 'attendeesEventLayout'");
		// Here too the id is txtEventAttendees while the field and message say txtAttendees.
		target.txtAttendees = Utils.findRequiredViewAsType(source, R.id.txtEventAttendees, "field 'txtAttendees'", TextView.class);
		target.imgEventAccept = Utils.findRequiredViewAsType(source, R.id.imgEventAccept, "field 'imgEventAccept'", ImageView.class);
		target.txtEventAccept = Utils.findRequiredViewAsType(source, R.id.txtEventAccept, "field 'txtEventAccept'", TextView.class);
		target.imgEventDecline = Utils.findRequiredViewAsType(source, R.id.imgEventDecline, "field 'imgEventDecline'", ImageView.class);
		target.txtEventDecline = Utils.findRequiredViewAsType(source, R.id.txtEventDecline, "field 'txtEventDecline'", TextView.class);
		target.imgEventTentative = Utils.findRequiredViewAsType(source, R.id.imgEventTentative, "field 'imgEventTentative'", ImageView.class);
		target.txtEventTentative = Utils.findRequiredViewAsType(source, R.id.txtEventTentative, "field 'txtEventTentative'", TextView.class);
		// lnAvailability is filled and toggled by the holder; its button, btnShowAvailability, is
		// wired further down as a click-only view.
		target.lnAvailability = Utils.findRequiredViewAsType(source, R.id.lnAvailability, "field 'lnAvailability'", LinearLayout.class);
		// Views that have only a click method have no field on the holder. Their references are
		// kept here so unbind can remove the listeners.
		view = Utils.findRequiredView(source, R.id.txtDeleteEvent, "method 'deleteEvent'");
		deleteEventView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.deleteEvent();
			}
		});
		// The whole accept layout takes the tap, not only its icon or label, which are bound
		// separately as fields for repainting.
		view = Utils.findRequiredView(source, R.id.acceptEventLayout, "method 'acceptEvent'");
		acceptEventView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.acceptEvent();
			}
		});
		view = Utils.findRequiredView(source, R.id.declineEventLayout, "method 'declineEvent'");
		declineEventView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.declineEvent();
			}
		});
		view = Utils.findRequiredView(source, R.id.tentativeEventLayout, "method 'tentativeEvent'");
		tentativeEventView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.tentativeEvent();
			}
		});
		// Only this listener passes the clicked view on, so this id is the one that depends on the
		// exact widget type.
		view = Utils.findRequiredView(source, R.id.btnShowAvailability, "method 'toggleAvailability'");
		availabilityToggleView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				// The clicked view is cast to the TextView parameter of toggleAvailability, so
				// btnShowAvailability must be a TextView.
				target.toggleAvailability(Utils.castParam(p0, "doClick", 0, "toggleAvailability", 0, TextView.class));
			}
		});
		// downloadAll needs no view; the holder reports it through its own action code.
		view = Utils.findRequiredView(source, R.id.btnDownloadAll, "method 'downloadAll'");
		downloadAllView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.downloadAll();
			}
		});

		// actionEventLayout is also bound as a field above, and the list holds the same view.
		// setActionEventsVisibility therefore changes it together with the separator.
		target.actionEventViews = Utils.listOf(
				Utils.findRequiredView(source, R.id.sepEventLayout, "field 'actionEventViews'"),
				Utils.findRequiredView(source, R.id.actionEventLayout, "field 'actionEventViews'"));
	}

	/**
	 * Clears all holder fields and click listeners. A second call throws IllegalStateException.
	 */
	@Override
	public void unbind()
	{
		// Read once into a local, so the null check and all the clearing below use the same
		// holder.
		T target = this.target;
		if(target == null)
			throw new IllegalStateException("Bindings already cleared.");

		// Dropping these references stops the holder from keeping the row's views reachable after
		// unbind; the views keep their own state.
		target.llParentConversationEmail = null;
		target.mainLayout = null;
		target.expandLayout = null;
		target.attachmentLayout = null;
		target.attachmentCountLayout = null;
		target.txtViewMoreFiles = null;
		target.txtAttachmentCount = null;
		target.iconFrom = null;
		target.txtFrom = null;
		target.txtTo = null;
		target.llFromLayout = null;
		target.txtNameFrom = null;
		target.txtTypeFrom = null;
		target.txtTypeDate = null;
		target.llToLayout = null;
		target.llCcLayout = null;
		target.llBccLayout = null;
		target.txtDate = null;
		target.viewDraft = null;
		target.txtTime = null;
		target.wbContent = null;
		target.txtContent = null;
		target.imgAttachment = null;
		target.txtDateTop = null;
		target.btnReply = null;
		target.btnMenu = null;
		target.llDetails = null;
		target.txtShowDetail = null;
		target.deleteEventLayout = null;
		target.actionEventLayout = null;
		target.eventLayout = null;
		target.tvSubjectReview = null;
		target.txtStartDate = null;
		target.txtStartTime = null;
		target.txtEndDate = null;
		target.txtEndTime = null;
		target.attendeesEventLayout = null;
		target.txtAttendees = null;
		target.imgEventAccept = null;
		target.txtEventAccept = null;
		target.imgEventDecline = null;
		target.txtEventDecline = null;
		target.imgEventTentative = null;
		target.txtEventTentative = null;
		target.lnAvailability = null;
		// Only the list reference is dropped. Both views it held were already cleared through
		// sepEventLayout's list slot or the actionEventLayout field.
		target.actionEventViews = null;

		// Each listener holds a reference to the holder, so removing them breaks the link from the
		// views back to it.
		mainLayoutView.setOnClickListener(null);
		mainLayoutView = null;
		replyButtonView.setOnClickListener(null);
		replyButtonView = null;
		menuButtonView.setOnClickListener(null);
		menuButtonView = null;
		showDetailView.setOnClickListener(null);
		showDetailView = null;
		deleteEventView.setOnClickListener(null);
		deleteEventView = null;
		acceptEventView.setOnClickListener(null);
		acceptEventView = null;
		declineEventView.setOnClickListener(null);
		declineEventView = null;
		tentativeEventView.setOnClickListener(null);
		tentativeEventView = null;
		availabilityToggleView.setOnClickListener(null);
		availabilityToggleView = null;
		downloadAllView.setOnClickListener(null);
		downloadAllView = null;

		// Cleared last because it is the value the check at the top reads. A later call to unbind
		// then throws instead of nulling fields again.
		this.target = null;
	}
}
