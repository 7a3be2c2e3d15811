/*
 * Holds the sign-in screen that will be the view, and builds a presenter for it from the two
 * repositories it is given.
 */
package nl.branorio.checkforhotmail.module.login.onboarding;

import nl.branorio.checkforhotmail.data.source.AmosRepository;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class OnBoardingModule {
    private final OnBoardingContract.View view;

    public OnBoardingModule(OnBoardingContract.View view) {
        this.view = view;
    }

    OnBoardingPresenter provideOnBoardingPresenter(MailDataSource dataSource, AmosRepository amosRepository) {
        // Each call gives a new presenter with a new SchedulerProvider; the same view goes to
        // every presenter this module makes.
        return new OnBoardingPresenter(view, new SchedulerProvider(), dataSource, amosRepository);
    }
}
