package nl.branorio.checkforhotmail.mvp;

import android.content.Context;

/**
 * What every presenter may ask of its screen. mvp.BaseActivity implements all of it; the
 * contract views of the screens extend it.
 */
public interface BaseView<P> {

    Context getContext();

    void setPresenter(P presenter);

    void showProcessingProgress(boolean isCancellable);

    void showLoadingProgress(boolean isCancellable);

    void showProgress(int message, boolean isCancellable);

    void hideProgress();

    void onNetworkStateChanged(boolean offline);

    void showToast(String message);

    void showToast(int message);

    void showAlert(int message);

    void showAlert(String message);

    void showMessage(int message);
}
