/*
 * Renders a contact's phone numbers and email addresses as stacked rows inside the ll_contact_info
 * container, with an icon marking each group. Once the view is ready, populateViews clears the
 * container, reads the contact from the host ContactDetailActivity and calls addContactRows for
 * the phones and then for the addresses, so phones come first. Dependencies are injected through a
 * component built from the app component and a module that wraps this fragment.
 */
package nl.branorio.checkforhotmail.module.contact.detail.info;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.ContactItem;
import nl.branorio.checkforhotmail.module.contact.detail.ContactDetailActivity;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;

public class ContactInfoFragment extends MvpFragment<ContactDetailActivity, ContactInfoPresenter>
										implements ContactInfoContract.View<ContactInfoPresenter> {
	@BindView(R.id.ll_contact_info)
	LinearLayout llContactInfo;
	
	public static ContactInfoFragment newInstance(Bundle args) {
		ContactInfoFragment fragment = new ContactInfoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void injectDependencies() {
		ContactInfoComponent.builder()
				.appComponent(getAppComponent())
				.contactInfoModule(new ContactInfoModule(this))
				.build()
				.inject(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_contact_info;
	}

	@Override
	public void onViewReady(View view) {
		Log.i(getLogTag(), presenter == null ? "null" : "presenter initial");
		
		populateViews();
	}
	
	protected void populateViews() {
		// Clearing first keeps a repeated call from appending a second copy of every row.
		llContactInfo.removeAllViews();
		ContactItem contactItem = activity.getContactItem();
		
		addContactRows(contactItem.phones, R.drawable.ic_phone_blue);
		// The email addresses pass through AnalyticsUtils.getAddresses, and the strings it returns
		// are what the rows display.
		addContactRows(AnalyticsUtils.getAddresses(contactItem.emailAddresses), R.drawable.ic_envelope_blue);
	}
	
	private void addContactRows(List<String> list, int iconResource) {
		// A null or empty list adds no rows and no spacing, so a contact without phones starts
		// directly with addresses.
		if(list != null && !list.isEmpty()) {
			int size = list.size();
			
			for(int i = 0; i < size; i++) {
				// Inflating with a null parent leaves the row without layout params, so fresh
				// WRAP_CONTENT params are built for each row.
				View view = activity.getLayoutInflater().inflate(R.layout.item_contact_info, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Only the group's last row gets the 60-pixel bottom margin that separates it from
				// the next group; with three phones that is the row where i == 2.
				if(i == size - 1) {
					lp.bottomMargin = 60;
				}
				view.setLayoutParams(lp);
				TextView tv_contact_info = (TextView) view.findViewById(R.id.tv_contact_info);
				ImageView iv_contact_info = (ImageView) view.findViewById(R.id.iv_contact_info);
				tv_contact_info.setText(list.get(i));
				iv_contact_info.setBackground(AnalyticsUtils.getDrawable(iconResource));
				// Only the first row of a group shows the icon
				if(i == 0) {
					iv_contact_info.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the icon's space, so the text of later rows
					// lines up with the first row's text.
					iv_contact_info.setVisibility(View.INVISIBLE);
				}
				llContactInfo.addView(view);
			}
		}
	}
}
