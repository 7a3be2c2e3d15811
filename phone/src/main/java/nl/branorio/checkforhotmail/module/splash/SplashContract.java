package nl.branorio.checkforhotmail.module.splash;

import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * The start screen: the presenter checks the app's version against the server's and picks the
 * next screen.
 */
public interface SplashContract {

    interface View<P> extends BaseView<P> {
        void showForceUpgrade(String version);

        void openHome();

        void openOnBoarding();

        void closeScreen();
    }
}
