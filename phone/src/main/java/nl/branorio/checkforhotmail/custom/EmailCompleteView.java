/*
 * A recipient entry field that turns typed text into RecipientItem tokens and suggests contacts
 * from a FilteredContactAdapter. setData must run first, because it supplies the suggestion list
 * that the token callbacks then edit. Each added recipient that is valid and not the user goes to
 * the front of that list, and each removed one is dropped from it. Each token view is inflated
 * from one of two layouts according to validity, and selecting a token swaps its avatar for a
 * close icon.
 */
package nl.branorio.checkforhotmail.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alphamailapps.connectmailforoutlook.R;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.FilteredContactAdapter;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.element.CustomLinearLayout;
import nl.branorio.checkforhotmail.util.EventColors;

public class EmailCompleteView extends TokenCompleteTextView<RecipientItem> implements TokenCompleteTextView.TokenListener<RecipientItem> {

    private FilteredContactAdapter adapter;
    private List<RecipientItem> recipients;

    @Override
    protected RecipientItem defaultObject(String completionText) {
        return createRecipient(completionText);
    }

    @Override
    public void onTokenAdded(RecipientItem recipientItem) {
        addRecipient(recipientItem);
    }

    @Override
    protected View getViewForObject(RecipientItem recipientItem) {
        return createTokenView(recipientItem);
    }

    @Override
    public void onTokenRemoved(RecipientItem recipientItem) {
        removeRecipient(recipientItem);
    }

    public EmailCompleteView(Context context) {
        super(context);
        init();
    }

    public EmailCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmailCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        setDeletionStyle(TokenCompleteTextView.TokenDeleteStyle.PartialCompletion);
        // Typing a comma, a semicolon or a space ends the current token.
        setSplitChar(new char[] {',', ';', ' '});
        // Suggestions appear after one typed character, and performBestGuess lets a matching
        // suggestion stand in for the raw text when a token is made.
        setThreshold(1);
        performBestGuess(true);
        allowDuplicates(false);
        setTokenListener(this);
    }

    protected View createTokenView(RecipientItem recipient) {
        CustomLinearLayout view  = (CustomLinearLayout) inflate(getContext(),
                recipient.isValid() ? R.layout.item_email : R.layout.item_email_invalid, null);

        View imgClose = ButterKnife.findById(view, R.id.imgClose);

        TextView txtAvatar = ButterKnife.findById(view, R.id.txtAvatar);
        if(txtAvatar != null) {
            txtAvatar.setText(EventColors.getInitials(recipient.getName()));
            txtAvatar.setBackgroundResource(EventColors.getAvatarBackground(recipient.address));
        }

        String name = recipient.getName();

        TextView txtName = ButterKnife.findById(view,R.id.txtName);
        txtName.setText(name);
        // While the token is selected, the close icon shows and the avatar hides, and deselecting
        // it reverses this.
        view.setSelectListener(selected -> setTokenViewsVisibility(imgClose, txtAvatar, selected));

        return view;
    }

    static void setTokenViewsVisibility(View imgClose, TextView avatar, Boolean visible) {
        imgClose.setVisibility(visible ? View.VISIBLE : View.GONE);

        if(avatar != null)
            avatar.setVisibility(!visible ? View.VISIBLE : View.GONE);
    }

    protected RecipientItem createRecipient(String completionText) {
        return new RecipientItem(completionText);
    }

    public void setData(List<RecipientItem> recipients) {
        this.recipients = recipients;

        Context context = getContext();
        adapter = new FilteredContactAdapter(context, recipients);
        setAdapter(adapter);
    }

    public void removeRecipient(RecipientItem recipient) {
        // setData sets both the list and the adapter, so removal does nothing until it has run.
        if(recipients != null) {
            recipients.remove(recipient);
            adapter.notifyDataSetChanged();
        }
    }

    public void addRecipient(RecipientItem recipient) {
        // Invalid recipients and those flagged isMe never enter the suggestion list, and inserting
        // at index 0 puts the newest recipient first.
        if(recipients != null && recipient.isValid() && !recipient.isMe) {
            recipients.add(0, recipient);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true for any non-empty list, whatever each call to addObject does. The parameter hides the
     * recipients field.
     */
    public boolean addRecipients(List<RecipientItem> recipients) {
        if(recipients != null && !recipients.isEmpty()) {
            for(RecipientItem recipientItem : recipients)
                addObject(recipientItem);

            return true;
        }

        return false;
    }
}
