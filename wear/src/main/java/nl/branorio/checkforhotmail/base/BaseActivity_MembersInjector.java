/*
 * Fills the mPresenterAction field of a BaseActivity with a presenter taken from the given Dagger
 * provider. The instance method injectMembers rejects a null activity. The static
 * injectMPresenterAction sets the field directly on an activity the caller supplies.
 */
package nl.branorio.checkforhotmail.base;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector<P extends BasePresenter>
        implements MembersInjector<BaseActivity<P>> {
    private final Provider<P> mPresenterActionProvider;

    public BaseActivity_MembersInjector(Provider<P> mPresenterActionProvider) {
        // This check runs only when Java assertions are enabled.
        assert mPresenterActionProvider != null;
        this.mPresenterActionProvider = mPresenterActionProvider;
    }

    public static <P extends BasePresenter> MembersInjector<BaseActivity<P>> create(Provider<P> mPresenterActionProvider) {
        return new BaseActivity_MembersInjector<>(mPresenterActionProvider);
    }

    @Override
    public void injectMembers(BaseActivity<P> instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each injection calls get() afresh, so whether activities share a presenter depends on
        // the provider.
        instance.mPresenterAction = mPresenterActionProvider.get();
    }

    public static <P extends BasePresenter> void injectMPresenterAction(
            BaseActivity<P> instance, Provider<P> mPresenterActionProvider) {
        instance.mPresenterAction = mPresenterActionProvider.get();
    }
}
