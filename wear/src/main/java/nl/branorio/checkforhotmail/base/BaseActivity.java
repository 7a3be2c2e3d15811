/*
 * Base screen for the watch app: wraps the context for Calligraphy fonts, binds ButterKnife views
 * whenever a layout is set, and releases those bindings in onDestroy. Subclasses hold their
 * presenter in mPresenterAction and fulfil BaseMVPView with a toast message, the activity as
 * context and the class name as tag. The goNextScreen overloads start another screen, optionally
 * with extras, and wait for a result when a request code is given.
 */
package nl.branorio.checkforhotmail.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base screen of the watch app. Subclasses set mPresenterAction in onCreate and bind their views
 * through setContentView; the goNextScreen helpers start the next screen, for a result when a
 * request code is given.
 */
public abstract class BaseActivity<P extends BasePresenter> extends Activity implements BaseMVPView<P> {

    protected P mPresenterAction;

    private Unbinder mUnbinder;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the default font that AmosWearApplication configured.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding runs after the layout is inflated, so @BindView fields find their views; a
        // layout set through another overload is not bound here.
        mUnbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // The null check covers screens that never called setContentView(int), and clearing it
        // keeps a second unbind from running.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        // Views are unbound before the base activity is torn down.
        super.onDestroy();
    }

    @Override
    public void showMessage(int idStr) {
        Toast.makeText(this, idStr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getTag() {
        return getClass().getSimpleName();
    }

    /**
     * A null bundle starts the screen without extras.
     */
    public void goNextScreen(Class<? extends Activity> screen, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, screen);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void goNextScreen(Class<? extends Activity> screen, Bundle bundle) {
        Intent intent = new Intent(this, screen);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void goNextScreen(Class<? extends Activity> screen, int requestCode) {
        // Passes a null bundle, so the screen opens without extras but still returns a result
        // under requestCode.
        goNextScreen(screen, null, requestCode);
    }
}
