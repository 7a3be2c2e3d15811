/*
 * Connects UnLockPassCodeActivity to its layout. The constructor looks up each required view in
 * the source view, stores the title and four dot views in the activity's fields, and attaches
 * click listeners. Those listeners forward to the activity's digit, delete and forgot-passcode
 * handlers. The button views are kept in fields here so unbind can detach their listeners. unbind
 * reverses the constructor by nulling the activity's view fields and this binding's button
 * references, so those fields are non-null only between construction and unbind.
 */
package nl.branorio.checkforhotmail.module.setting.passcode.unlock;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class UnLockPassCodeActivity_ViewBinding<T extends UnLockPassCodeActivity> extends BaseActivity_ViewBinding<T> {
    private View passCode0Button;
    private View passCode1Button;
    private View passCode2Button;
    private View passCode3Button;
    private View passCode4Button;
    private View passCode5Button;
    private View passCode6Button;
    private View passCode7Button;
    private View passCode8Button;
    private View passCode9Button;
    private View passCodeDeleteButton;
    private View forgotPassWordButton;

    /**
     * target is final so the anonymous listeners below can capture it; each listener keeps a
     * reference to the activity until unbind removes it.
     */
    public UnLockPassCodeActivity_ViewBinding(final T target, View source) {
        super(target, source);

        // Each lookup fails with an error naming the quoted field when the layout lacks that id or
        // the view has another type, so a layout change shows up at bind time rather than as a
        // null later.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.etPassCode1 = Utils.findRequiredViewAsType(source, R.id.et_passcode_1, "field 'etPassCode1'", ImageView.class);
        target.etPassCode2 = Utils.findRequiredViewAsType(source, R.id.et_passcode_2, "field 'etPassCode2'", ImageView.class);
        target.etPassCode3 = Utils.findRequiredViewAsType(source, R.id.et_passcode_3, "field 'etPassCode3'", ImageView.class);
        target.etPassCode4 = Utils.findRequiredViewAsType(source, R.id.et_passcode_4, "field 'etPassCode4'", ImageView.class);

        // Butter Knife's DebouncingOnClickListener drops a click that arrives before the previous
        // one has finished dispatching, so two very fast taps can register as a single digit. The
        // quoted method name appears in the error if the button id is missing.
        passCode0Button = Utils.findRequiredView(source, R.id.btn_passcode_0, "method 'onClickPassCode0'");
        passCode0Button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPassCode0(view);
            }
        });
        passCode1Button = Utils.findRequiredView(source, R.id.btn_passcode_1, "method 'onClickPassCode1'");
        passCode1Button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPassCode1(view);
            }
        });
        passCode2Button = Utils.findRequiredView(source, R.id.btn_passcode_2, "method 'onClickPassCode2'");
        passCode2Button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPassCode2(view);
            }
        });
        passCode3Button = Utils.findRequiredView(source, R.id.btn_passcode_3, "method 'onClickPassCode3'");
        passCode3Button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPassCode3(view);
            }
        });
        passCode4Button = Utils.findRequiredView(source, R.id.btn_passcode_4, "method 'onClickPassCode4'");
        passCode4Button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPassCode4(view);
            }
        });
        passCode5Button = Utils.findRequiredView(source, R.id.btn_passcode_5, "method 'onClickPassCode5'");
        passCode5Button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPassCode5(view);
            }
        });
        passCode6Button = Utils.findRequiredView(source, R.id.btn_passcode_6, "method 'onClickPassCode6'");
        passCode6Button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPassCode6(view);
            }
        });
        passCode7Button = Utils.findRequiredView(source, R.id.btn_passcode_7, "method 'onClickPassCode7'");
        passCode7Button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPassCode7(view);
            }
        });
        passCode8Button = Utils.findRequiredView(source, R.id.btn_passcode_8, "method 'onClickPassCode8'");
        passCode8Button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPassCode8(view);
            }
        });
        passCode9Button = Utils.findRequiredView(source, R.id.btn_passcode_9, "method 'onClickPassCode9'");
        passCode9Button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPassCode9(view);
            }
        });
        passCodeDeleteButton = Utils.findRequiredView(source, R.id.btn_passcode_delete, "method 'onClickPassCodeDelete'");
        passCodeDeleteButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPassCodeDelete(view);
            }
        });
        // This button starts the presenter call that leads to the activity's confirmation dialog.
        forgotPassWordButton = Utils.findRequiredView(source, R.id.btnForgotPassWord, "method 'onForgotPassWord'");
        forgotPassWordButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onForgotPassWord(view);
            }
        });
    }

    @Override
    public void unbind() {
        // target is copied into a local before super.unbind() runs, so the clearing below uses
        // that local whatever the superclass does with its own field.
        UnLockPassCodeActivity target = this.target;

        super.unbind();

        // After these lines, any handler or lifecycle call on the activity that touches its view
        // fields would throw NullPointerException.
        target.tvTitle = null;
        target.etPassCode1 = null;
        target.etPassCode2 = null;
        target.etPassCode3 = null;
        target.etPassCode4 = null;

        // Each listener is removed before its reference is dropped, so the button views no longer
        // hold callbacks into the activity.
        passCode0Button.setOnClickListener(null);
        passCode0Button = null;
        passCode1Button.setOnClickListener(null);
        passCode1Button = null;
        passCode2Button.setOnClickListener(null);
        passCode2Button = null;
        passCode3Button.setOnClickListener(null);
        passCode3Button = null;
        passCode4Button.setOnClickListener(null);
        passCode4Button = null;
        passCode5Button.setOnClickListener(null);
        passCode5Button = null;
        passCode6Button.setOnClickListener(null);
        passCode6Button = null;
        passCode7Button.setOnClickListener(null);
        passCode7Button = null;
        passCode8Button.setOnClickListener(null);
        passCode8Button = null;
        passCode9Button.setOnClickListener(null);
        passCode9Button = null;
        passCodeDeleteButton.setOnClickListener(null);
        passCodeDeleteButton = null;
        forgotPassWordButton.setOnClickListener(null);
        forgotPassWordButton = null;
    }
}
