/*
 * Connects OnBoardingActivity to its inflated layout. The constructor looks up the pager and dot
 * indicator and stores them in the activity's fields, then attaches debounced click listeners that
 * forward the term, policy and four connect taps to the activity's handlers. Each clicked view is
 * kept in a field so that unbind can detach its listener and drop both the view and the activity's
 * references.
 */
package nl.branorio.checkforhotmail.module.login.onboarding;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.module.login.basegmaillogin.BaseLoginActivity_ViewBinding;

public class OnBoardingActivity_ViewBinding<T extends OnBoardingActivity> extends BaseLoginActivity_ViewBinding<T> {
  /**
   * These six fields mirror the six click-bound views and are held only so unbind can remove their
   * listeners.
   */
  private View viewTxtTerm;
  private View viewTxtPolicy;
  private View viewBtnConnectGmail;
  private View viewBtnConnectOutlook;
  private View viewBtnConnectHotMail;
  private View viewBtnConnectMSN;

  public OnBoardingActivity_ViewBinding(final T target, View source) {
    super(target, source);

    // findRequiredViewAsType fails with an error naming the field if the id is missing or holds
    // another view type, so the layout must contain both views.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mCircleIndicator = Utils.findRequiredViewAsType(source, R.id.tabDots, "field 'mCircleIndicator'", TabLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.txtTerm, "method 'onClickTermService'");
    viewTxtTerm = view;
    // DebouncingOnClickListener drops taps that arrive in quick succession, so a double tap does
    // not open the page twice or start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickTermService();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtPolicy, "method 'onClickPolicy'");
    viewTxtPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnConnectGmail, "method 'login'");
    viewBtnConnectGmail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All four connect buttons call login with the clicked view, and login switches on that
        // view's id.
        target.login(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnConnectOutlook, "method 'login'");
    viewBtnConnectOutlook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.login(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnConnectHotMail, "method 'login'");
    viewBtnConnectHotMail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.login(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnConnectMSN, "method 'login'");
    viewBtnConnectMSN = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.login(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local first, so the activity's fields can still be cleared after
    // super.unbind runs.
    T target = this.target;
    super.unbind();

    target.mViewPager = null;
    target.mCircleIndicator = null;

    // Each listener is removed before its reference is dropped. A second unbind would reach these
    // now-null fields, so unbind runs once per binding.
    viewTxtTerm.setOnClickListener(null);
    viewTxtTerm = null;
    viewTxtPolicy.setOnClickListener(null);
    viewTxtPolicy = null;
    viewBtnConnectGmail.setOnClickListener(null);
    viewBtnConnectGmail = null;
    viewBtnConnectOutlook.setOnClickListener(null);
    viewBtnConnectOutlook = null;
    viewBtnConnectHotMail.setOnClickListener(null);
    viewBtnConnectHotMail = null;
    viewBtnConnectMSN.setOnClickListener(null);
    viewBtnConnectMSN = null;
  }
}
