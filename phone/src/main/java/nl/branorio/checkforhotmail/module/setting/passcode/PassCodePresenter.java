/*
 * A presenter that adds nothing to BasePresenter; it only carries the view, schedulers and data
 * source handed to it.
 */
package nl.branorio.checkforhotmail.module.setting.passcode;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class PassCodePresenter extends BasePresenter<PassCodeContract.View> {

    public PassCodePresenter(PassCodeContract.View view, SchedulerProvider schedulers, MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }
}
