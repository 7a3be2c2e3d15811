/*
 * Holds a presenter's view and that view's context, both fixed at construction.
 */
package nl.branorio.checkforhotmail.base;

import android.content.Context;
import android.support.annotation.NonNull;

import dagger.internal.Preconditions;

public class BasePresenter<V extends BaseMVPView> implements BaseMVPAction {

    @NonNull
    protected final V mPresenterView;
    protected final Context mContext;

    public BasePresenter(@NonNull V presenterView) {
        this.mPresenterView = Preconditions.checkNotNull(presenterView,
                "presenterView cannot be null");
        // The context is read once here, so the view must already return it when the presenter is
        // built.
        this.mContext = presenterView.getContext();

    }
}
