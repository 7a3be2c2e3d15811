/*
 * Drives the first-run screen: onCreate fills a three-page pager with a dot indicator, seeds
 * default swipe actions, clears the launcher badge when there are no accounts, and passes an
 * authorization-response intent to the presenter. Taps on the Hotmail, Outlook and MSN buttons
 * open OutlookLoginActivity with request code 1001, while the Gmail button goes through the
 * presenter. A successful 1001 result syncs the new account, refreshes the widget and replaces the
 * whole task with the account list.
 */
package nl.branorio.checkforhotmail.module.login.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;
import nl.branorio.checkforhotmail.adapter.OnBoardingPagerAdapter;
import nl.branorio.checkforhotmail.module.login.basegmaillogin.BaseLoginActivity;
import nl.branorio.checkforhotmail.module.login.basegmaillogin.GmailLoginOptions;
import nl.branorio.checkforhotmail.module.login.listaccount.ListAccountActivity;
import nl.branorio.checkforhotmail.module.login.outlook.OutlookLoginActivity;
import nl.branorio.checkforhotmail.module.setting.webview.WebViewActivity;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.service.SyncDataService;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;

public class OnBoardingActivity extends BaseLoginActivity<OnBoardingPresenter>
    implements OnBoardingContract.View<OnBoardingPresenter> {

  @BindView(R.id.viewPager) ViewPager mViewPager;
  @BindView(R.id.tabDots) TabLayout mCircleIndicator;

  public static void start(BaseActivity activity) {
    activity.start(OnBoardingActivity.class, true);
  }

  /**
   * Both link handlers open the same WebViewActivity and differ only in the extra_type value they
   * put in the bundle.
   */
  @OnClick(R.id.txtTerm) public void onClickTermService() {
    Bundle args = new Bundle();
    args.putInt("extra_type", 5001);
    WebViewActivity.launch(this, args);
  }

  @OnClick(R.id.txtPolicy) public void onClickPolicy() {
    Bundle args = new Bundle();
    args.putInt("extra_type", 5002);
    WebViewActivity.launch(this, args);
  }

  /**
   * The three non-Gmail buttons share one login path with request code 1001 and differ only in the
   * analytics event name. Gmail is delegated to the presenter, tagged with the onboarding source.
   */
  @OnClick({ R.id.btnConnectMSN, R.id.btnConnectHotMail, R.id.btnConnectGmail,
      R.id.btnConnectOutlook }) public void login(View view) {
    switch (view.getId()) {
      case R.id.btnConnectHotMail:
        OutlookLoginActivity.startLogin(this, 1001);
        AnalyticsUtils.trackEvent(this, "Onboarding_hotmail");
        break;
      case R.id.btnConnectOutlook:
        OutlookLoginActivity.startLogin(this, 1001);
        AnalyticsUtils.trackEvent(this, "Onboarding_outlook");
        break;
      case R.id.btnConnectMSN:
        OutlookLoginActivity.startLogin(this, 1001);
        AnalyticsUtils.trackEvent(this, "Onboarding_liveMSN");
        break;
      case R.id.btnConnectGmail:
        presenter.login(GmailLoginOptions.LoginSource.ONBOARDING);
        AnalyticsUtils.trackEvent(this, "Onboarding_gmail");
        break;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_onboarding);
    AnalyticsUtils.trackEvent(this, "Onboarding_start");
    // The presenter is attached here, before the intent check below that calls into it.
    presenter.attach(this);
    initSwipeActions();

    //init viewpager datas
    List<OnBoardingPage> pages = new ArrayList<>();
    pages.add(
        new OnBoardingPage(R.string.login_viewpager_title1, R.string.login_viewpager_desc1, R.drawable.phone_1));
    pages.add(new OnBoardingPage(R.string.login_viewpager_title2, R.string.login_viewpager_desc2,R.drawable.phone_2));
    pages.add(new OnBoardingPage(R.string.login_viewpager_title3, R.string.login_viewpager_desc3,R.drawable.phone_3));
    // set to viewpager
    OnBoardingPagerAdapter pagerAdapter = new OnBoardingPagerAdapter(this, pages);
    mViewPager.setAdapter(pagerAdapter);
    //set circle indicator
    mCircleIndicator.setupWithViewPager(mViewPager, true);

    // With no account info or an empty account list, the launcher badge is reset to 0, so no stale
    // count stays visible.
    if (AccountUtil.getAccountInfo() == null || AccountUtil.getAccountInfo().getAccounts().isEmpty()) {
      ShortcutBadger.applyCount(this, 0);
    }

    Intent intent = getIntent();
    // The authorization intent is handled only when savedInstanceState is null, that is on first
    // creation. A recreated activity receives the same intent again and would otherwise process it
    // twice.
    if (intent != null && savedInstanceState == null) {
      String action = intent.getAction();
      if (!TextUtils.isEmpty(action)) {
        switch (action) {
          case "com.alphamailapps.connectmailforoutlook.HANDLE_AUTHORIZATION_RESPONSE_ONBOARDING":
            presenter.handleAuthorizationResponse(intent);
            break;
        }
      }
    }
  }

  /**
   * A stored value of 0, which is also the default for a missing key, counts as unset. Only then
   * are DELETE for right swipe and ARCHIVE for left swipe written, so a value the user chose
   * earlier is kept.
   */
  private void initSwipeActions() {
    if(PreferenceUtils.getInt("key_swipe_right_action", 0) == 0){
      PreferenceUtils.saveInt("key_swipe_right_action", OutlookField.SwipeAction.DELETE);
    }
    if(PreferenceUtils.getInt("key_swipe_left_action", 0) == 0){
      PreferenceUtils.saveInt("key_swipe_left_action", OutlookField.SwipeAction.ARCHIVE);
    }
  }

  /**
   * onCreate reads presenter right after super.onCreate, so this injection has to be complete by
   * then.
   */
  @Override protected void injectDependencies() {
    OnBoardingComponent.builder()
        .appComponent(getAppComponent())
        .onBoardingModule(new OnBoardingModule(this))
        .build()
        .inject(this);
  }

  /**
   * Only RESULT_OK for request code 1001 acts; a cancelled login leaves the user on onboarding.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 1001:
        if (resultCode == RESULT_OK) {
          String accountId = data.getStringExtra("result_extra_account_id");
          SyncDataService.syncAccount(this, accountId);
          updateWidget(accountId);
          //after set up first account, move to list account
          ListAccountActivity.start(this);
          // finishAffinity closes this activity and those below it in the task, so Back from the
          // account list cannot return to onboarding.
          finishAffinity();
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }
}
