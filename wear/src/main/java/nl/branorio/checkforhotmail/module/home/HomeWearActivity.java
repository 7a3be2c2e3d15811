/*
 * Home screen with mail and events entries. Each tap is debounced and passed to
 * HomeWearPresenter.checkLastAccountId, which answers either through openActivity, to open the
 * matching list, or through chooseAccount, to ask for a pick.
 */
package nl.branorio.checkforhotmail.module.home;

import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import java.util.concurrent.TimeUnit;

import nl.branorio.checkforhotmail.R;
import nl.branorio.checkforhotmail.base.BaseActivity;
import nl.branorio.checkforhotmail.data.AccountItem;
import nl.branorio.checkforhotmail.module.account.ChooseAccountActivity;
import nl.branorio.checkforhotmail.module.email.list.ListMailActivity;
import nl.branorio.checkforhotmail.module.event.list.ListEventActivity;

import rx.subjects.PublishSubject;

public class HomeWearActivity extends BaseActivity<HomeWearPresenter> implements HomeWearContract.View<HomeWearPresenter> {
    private PublishSubject<Long> clickMenu = PublishSubject.create();

    @OnClick(R.id.ll_mails)
    public void onClickMailsMenu(View view) {
        // The pushed value becomes the type passed to checkLastAccountId through intValue.
        clickMenu.onNext(2301L);
    }

    @OnClick(R.id.ll_events)
    public void onClickEventsMenu(View view) {
        clickMenu.onNext(2302L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenterAction = new HomeWearPresenter(this);
        setContentView(R.layout.activity_home);
        // debounce keeps only the last value of a burst, so tapping mails and then events within
        // 250 ms acts on events alone.
        clickMenu.debounce(250, TimeUnit.MILLISECONDS).subscribe(clicked -> mPresenterAction.checkLastAccountId(clicked.intValue()));
    }

    @Override
    public void chooseAccount(int type) {
        ChooseAccountActivity.openActivity(this, type);
    }

    @Override
    public void openActivity(int type, AccountItem account) {
        // Types other than the two listed open nothing.
        switch (type) {
            case ChooseAccountActivity.TYPE_EMAIL:
                ListMailActivity.openActivity(this, account);
                break;
            case ChooseAccountActivity.TYPE_EVENT:
                ListEventActivity.openActivity(this, account);
                break;
        }
    }
}
