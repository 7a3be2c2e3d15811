/*
 * Lists the conversations with the contact held by the host activity, loads more as the list nears
 * its end, opens a tapped conversation in MailDetailActivity and applies the deletions and changes
 * that screen returns. initViews builds the adapter and asks the presenter for conversations to
 * the contact's addresses; the presenter then calls back into showConversations,
 * removeConversations, updateConversations, showUndo and restoreConversation. deletedIds and
 * changedIds accumulate across returns from the detail screen, and currentPosition links a removal
 * to a later restore. Undo snackbar dismissals are streamed through an RxJava Observable before a
 * transaction is committed.
 */
package nl.branorio.checkforhotmail.module.contact.detail.mail;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.branorio.checkforhotmail.adapter.FolderMessageAdapter;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.module.contact.detail.ContactDetailActivity;
import nl.branorio.checkforhotmail.module.detail.MailDetailActivity;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.utils.constants.Constant;

public class ContactMailFragment extends MvpFragment<ContactDetailActivity, ContactMailPresenter> 
									implements OnEventControl, 
												ContactMailContract.View<ContactMailPresenter> {
	/**
	 * Tags the detail launch so onActivityResult can route its result to handleActivityResult.
	 */
	private static final int REQUEST_CODE_MESSAGE_DETAIL = 2001;
	@BindView(R.id.rv_contact_mail)
	RecyclerView rvContactMail;
	@BindView(R.id.progressBarLayout)
	RelativeLayout progressBarLayout;
	@BindView(R.id.rl_empty)
	RelativeLayout rlEmpty;
	@BindView(R.id.coordinatorLayout) 
	CoordinatorLayout coordinatorLayout;
	protected FolderMessageAdapter adapter;
	protected LinearLayoutManager layoutManager;
	/**
	 * These fields grow with every handled detail result; the presenter only ever receives the
	 * lists from the current result, not these totals.
	 */
	private ArrayList<String> deletedIds    = new ArrayList<>();
    private ArrayList<String> changedIds    = new ArrayList<>();
    /**
     * Set by removeConversations to the original index of the last item it removed, and read by
     * restoreConversation as the insert position.
     */
    private int currentPosition;
	
	public static ContactMailFragment newInstance(Bundle args) {
		ContactMailFragment fragment = new ContactMailFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected void injectDependencies() {
		ContactMailComponent.builder()
		   .appComponent(getAppComponent())
		   .contactMailModule(new ContactMailModule(this))
		   .build()
		   .inject(this);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_contact_mail;
	}
	
	@Override
	public void onViewReady(View view) {
		Log.i(getLogTag(), presenter == null ? "null" : "presenter initial");
		
		initViews();
		
	}
	
	protected void initViews() {
		adapter = new FolderMessageAdapter();
		// No footer, no checkboxes, and row events are delivered to onEventControl on this
		// fragment.
		adapter.setHideFooter(true);
		adapter.setListener(this);
		adapter.setHideCheckBoxes(true);
		
		layoutManager = new LinearLayoutManager(activity);
		
		rvContactMail.setLayoutManager(layoutManager);
		rvContactMail.setHasFixedSize(true);
		
		rvContactMail.setAdapter(adapter);
		rvContactMail.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
				int visibleItemCount = layoutManager.getChildCount();
				int totalItem        = layoutManager.getItemCount();

				// Load more once the end of the list is within the threshold
				int lastInScreen     = firstVisibleItem + visibleItemCount;
				// Example with a threshold of 5: first visible 10 and 8 visible give lastInScreen
				// 18, so with 22 items 23 >= 22 triggers a load; with 30 items it does not.
				if ((lastInScreen + Constant.getIndexLoadMore()) >= totalItem) {
					// The condition is checked on every scroll callback, so loadMore can be posted
					// several times while the end stays in range; posting runs it after the
					// current callback returns.
					rvContactMail.post(this::loadMore);
				}
			}
			
			void loadMore() {
				presenter.loadMore();
			}
		});
		

		// Initial load is keyed by the contact's email addresses, the same list the info tab
		// shows.
		presenter.loadConversations(AnalyticsUtils.getAddresses(activity.getContactItem().emailAddresses));
	}

	@Override
	public void showConversations(List<ConversationItem> data, boolean hasMore) {
		if (hasMore) {
            adapter.addItems(data);
        } else {
            adapter.addAllItems(data);
        }
	}

	@Override
	public void onEventControl(int viewType, BaseItem item, View view, int position) {
		switch (viewType) {
		// A view type 2001 event opens that conversation with view mode 902, its account id and
		// conversation id, and the result comes back under REQUEST_CODE_MESSAGE_DETAIL.
		case 2001:
			ConversationItem item_ = (ConversationItem) item;
			new MailDetailActivity.Arguments(this, REQUEST_CODE_MESSAGE_DETAIL)
            .setViewMode(902)
            .setAccountId(item_.accountId)
            .setConversationId(item_.id)
            .start();
			break;
			
		default:break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent extras) {
		switch (requestCode) {
        case REQUEST_CODE_MESSAGE_DETAIL:
            handleActivityResult(resultCode, extras);
            break;
        default:
            super.onActivityResult(requestCode, resultCode, extras);
            break;
		}
	}
	
	private void handleActivityResult(int resultCode, Intent extras) {
		switch (resultCode) {
		// Result codes 20100 and 20102 are handled identically; any other result code leaves the
		// list untouched.
		case 20100:
		case 20102:
			String transactionId = extras.getStringExtra("result_extra_transaction_id");
			ArrayList<String> deletedIds = extras.getStringArrayListExtra("result_extra_deleted_conversations");
			ArrayList<String> changedIds = extras.getStringArrayListExtra("result_extra_changed_conversations");
			
			this.deletedIds.addAll(deletedIds);
			this.changedIds.addAll(changedIds);
			// Only changedIds is deduplicated; deletedIds may hold the same id more than once.
			this.removeDuplicates(this.changedIds);
			// A missing undo message extra yields 0 and is passed to the presenter as is.
			int contentUndo = extras.getIntExtra("result_content_undo", 0);
			presenter.handleChanges(contentUndo, transactionId, deletedIds, changedIds);
			break;
			
	    default:
	      break;
		}
	}
	
	/**
	 * Removes later repeats in place, keeping each first occurrence. j advances only when nothing
	 * was removed, because a removal shifts the next element into j. Example: [a,b,a,c,b] loses
	 * index 2 when i=0, giving [a,b,c,b], then index 3 when i=1, giving [a,b,c].
	 */
	private void removeDuplicates(ArrayList<String> elements) {
        for (int i = 0; i < elements.size() - 1; i++) {
            String element = elements.get(i);
            int j = i + 1;
            while (j < elements.size()) {
                if (TextUtils.equals(element, elements.get(j))) {
                    elements.remove(j);
                } else {
                    j++;
                }
            }
        }
    }
	
	@Override
	public void removeConversations(List<String> deletedIds) {
		// Positions are collected in ascending order first, then removed with an offset; for
		// matches at 1 and 3 the adapter removes 1 and then 3 - 1 = 2. currentPosition ends as 3,
		// the last original index.
		int removedCount = 0;
		List<ConversationItem> currentConversationLists = adapter.getItems();
		List<Integer> positionList = new ArrayList<>();
		
		for(int i = 0; i < currentConversationLists.size(); i++) {
			ConversationItem item = currentConversationLists.get(i);
			if(deletedIds.contains(item.id)) {
				positionList.add(i);
			}
		}
		
		// Each removal shifts the later positions down by one
		for (Integer integer : positionList) {
			currentPosition = integer;
			adapter.removeItem(integer - removedCount);
			removedCount++;
		}
		
	}

	@Override
	public void updateConversations(List<ConversationItem> conversationItems) {
		int removedCount = 0;
		// Each incoming item replaces only the first entry with the same id; ids not in the list
		// are ignored, and an invalid conversation marks its position for removal instead.
		List<ConversationItem> currentConversationLists = adapter.getItems();
		List<Integer> positionList = new ArrayList<>();
		List<Integer> removePositionList = new ArrayList<>();
		
		for (ConversationItem item : conversationItems) {
			String itemId = item.id;
			
			for(int i = 0; i < currentConversationLists.size(); i++) {
				ConversationItem item_ = currentConversationLists.get(i);
				if(TextUtils.equals(item_.id, itemId)) {
					if(item.isValidConversation()) {
						currentConversationLists.set(i, item);
						positionList.add(i);
					} else {
						removePositionList.add(i);
					}
					break;
				}
			}
		}
		
		for (Integer integer : positionList) {
			// Change notifications run before any removal, while the collected positions still
			// match the list.
			adapter.notifyItemChanged(integer);
		}
		
		// Removal positions are gathered in the order of the incoming items, so sorting is needed
		// for the offset to hold; positions 4 and 2 become 2 and 4, removed as 2 and then 3.
		Collections.sort(removePositionList);
		for (Integer integer : removePositionList) {
			adapter.removeItem(integer - removedCount);
			removedCount++;
		}
		
		// Emptying the list this way switches to the empty view, which also hides the progress
		// bar.
		if(adapter.getItemCount() == 0) {
			showEmpty(true);
		}
	}

	@Override
	public void showUndo(int contentToUndo, String transactionId) {
		// showUndoSnackbar feeds each snackbar event in. isSpecialAction decides which events
		// reach commitTransaction, and logError receives failures.
		presenter.addSubscription(rx.Observable.<Integer>create(subscriber -> showUndoSnackbar(contentToUndo, transactionId, subscriber))
				.filter(ContactMailFragment::isSpecialAction)
				.subscribe(event -> commitTransaction(transactionId, event), ContactMailFragment::logError));
	}
	
	/**
	 * contentToUndo is a string resource id for the message; the snackbar's action button calls
	 * undoDeletion.
	 */
	private void showUndoSnackbar(int contentToUndo, String transactionId, rx.Subscriber undoObservable) {
        Snackbar.make(coordinatorLayout, contentToUndo, 0)
                .setAction(R.string.text_undo, view -> undoDeletion(transactionId, view))
                .addCallback(new Snackbar.Callback() {

                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // Every dismissal is emitted whatever its cause; the filter in showUndo
                        // decides which ones commit.
                        undoObservable.onNext(event);
                    }

                })
                .show();
    }

    /**
     * Reverts through the presenter and drops only the most recently recorded deleted id, even
     * when the result carried several; with no recorded ids, remove(-1) throws
     * IndexOutOfBoundsException.
     */
    private void undoDeletion(String transactionId, View view) {
        presenter.undoTransaction(transactionId);
        deletedIds.remove(deletedIds.size() - 1);
    }
    
    // Only dismiss events 2 and 4 commit the transaction
    private static Boolean isSpecialAction(Integer event) {
        return event == 2 || event == 4;
    }

    private void commitTransaction(String transactionId, Integer event) {
    	presenter.commitTransaction(transactionId);
    }

    private static void logError(Throwable error) {
    	// Only the message is logged; the stack trace is not.
    	Log.e("Undo", "Error " + error.getMessage());
    }

	@Override
	public void showProgress(boolean flag) {
		progressBarLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestroyView() {
		// The adapter is detached before the fields are nulled, and the null check lets a repeated
		// call skip this step.
		if (rvContactMail != null) {
			rvContactMail.setAdapter(null);
			rvContactMail = null;
        }
		adapter = null;
		layoutManager = null;
		super.onDestroyView();
	}

	@Override
	public void showEmpty(boolean flag) {
		// The empty view and the list are shown exclusively, and progress is hidden in both cases.
		rlEmpty.setVisibility(flag ? View.VISIBLE : View.GONE);
		rvContactMail.setVisibility(flag ? View.GONE : View.VISIBLE);
		this.showProgress(false);
	}

	@Override
	public void restoreConversation(ConversationItem conversationItem) {
		// Inserts at the last position removeConversations recorded, so after a multi-item removal
		// only that single slot is used.
		adapter.addItem(currentPosition, conversationItem);
	}
}
