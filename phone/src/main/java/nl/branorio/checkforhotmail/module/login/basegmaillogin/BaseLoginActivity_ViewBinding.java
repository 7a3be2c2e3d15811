package nl.branorio.checkforhotmail.module.login.basegmaillogin;

import android.view.View;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

/**
 * The login base binds no views of its own; the base activity binding does the rest.
 */
public class BaseLoginActivity_ViewBinding<T extends BaseLoginActivity> extends BaseActivity_ViewBinding<T> {
  public BaseLoginActivity_ViewBinding(T target, View source) {
    super(target, source);
  }
}
