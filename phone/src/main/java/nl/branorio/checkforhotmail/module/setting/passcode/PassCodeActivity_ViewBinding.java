/*
 * Binds PassCodeActivity's annotated fields and click handlers to the views of its layout, and
 * later undoes that binding. The constructor looks up each view by id under the source view. It
 * writes the toolbar, title and four dot views into the activity's fields, and gives each keypad
 * button a listener that calls the matching onClickPassCode method. unbind clears those fields and
 * listeners, so the activity keeps no reference to the views afterwards.
 */
package nl.branorio.checkforhotmail.module.setting.passcode;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class PassCodeActivity_ViewBinding<T extends PassCodeActivity> extends BaseActivity_ViewBinding<T> {
    /**
     * Button views are kept here only so unbind can remove their listeners; the toolbar, title and
     * dots live in the activity's fields.
     */
    private View viewPassCode0;
    private View viewPassCode1;
    private View viewPassCode2;
    private View viewPassCode3;
    private View viewPassCode4;
    private View viewPassCode5;
    private View viewPassCode6;
    private View viewPassCode7;
    private View viewPassCode8;
    private View viewPassCode9;
    private View viewPassCodeDelete;

    public PassCodeActivity_ViewBinding(final T target, View source) {
        super(target, source);

        // Required lookups throw, naming the field or method, when the layout lacks the id or the
        // view has the wrong type, so a layout mismatch fails at bind time instead of as a later
        // null.
        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.etPassCode1 = Utils.findRequiredViewAsType(source, R.id.et_passcode_1, "field 'etPassCode1'", ImageView.class);
        target.etPassCode2 = Utils.findRequiredViewAsType(source, R.id.et_passcode_2, "field 'etPassCode2'", ImageView.class);
        target.etPassCode3 = Utils.findRequiredViewAsType(source, R.id.et_passcode_3, "field 'etPassCode3'", ImageView.class);
        target.etPassCode4 = Utils.findRequiredViewAsType(source, R.id.et_passcode_4, "field 'etPassCode4'", ImageView.class);
        // The same steps repeat for all eleven buttons: look up the view, keep it in a field, then
        // set a listener that passes the clicked view to the activity.
        view = Utils.findRequiredView(source, R.id.btn_passcode_0, "method 'onClickPassCode0'");
        viewPassCode0 = view;
        // DebouncingOnClickListener drops further clicks until a re-enable posted to the main
        // thread has run, so two taps in the same frame enter one digit.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPassCode0(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_passcode_1, "method 'onClickPassCode1'");
        viewPassCode1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPassCode1(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_passcode_2, "method 'onClickPassCode2'");
        viewPassCode2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPassCode2(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_passcode_3, "method 'onClickPassCode3'");
        viewPassCode3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPassCode3(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_passcode_4, "method 'onClickPassCode4'");
        viewPassCode4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPassCode4(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_passcode_5, "method 'onClickPassCode5'");
        viewPassCode5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPassCode5(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_passcode_6, "method 'onClickPassCode6'");
        viewPassCode6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPassCode6(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_passcode_7, "method 'onClickPassCode7'");
        viewPassCode7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPassCode7(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_passcode_8, "method 'onClickPassCode8'");
        viewPassCode8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPassCode8(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_passcode_9, "method 'onClickPassCode9'");
        viewPassCode9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPassCode9(v);
            }
        });
        // Delete goes to onClickPassCodeDelete, which hides the last shown dot.
        view = Utils.findRequiredView(source, R.id.btn_passcode_delete, "method 'onClickPassCodeDelete'");
        viewPassCodeDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPassCodeDelete(v);
            }
        });
    }

    @Override
    public void unbind() {
        // target is copied before super.unbind(), and all clearing below uses that copy.
        T target = this.target;
        super.unbind();

        // Nulling the activity's view fields lets the views be collected while the activity object
        // lives on.
        target.toolbar = null;
        target.tvTitle = null;
        target.etPassCode1 = null;
        target.etPassCode2 = null;
        target.etPassCode3 = null;
        target.etPassCode4 = null;

        // Each listener is removed before its field is nulled. A second unbind would dereference
        // the nulled fields, so this must run only once.
        viewPassCode0.setOnClickListener(null);
        viewPassCode0 = null;
        viewPassCode1.setOnClickListener(null);
        viewPassCode1 = null;
        viewPassCode2.setOnClickListener(null);
        viewPassCode2 = null;
        viewPassCode3.setOnClickListener(null);
        viewPassCode3 = null;
        viewPassCode4.setOnClickListener(null);
        viewPassCode4 = null;
        viewPassCode5.setOnClickListener(null);
        viewPassCode5 = null;
        viewPassCode6.setOnClickListener(null);
        viewPassCode6 = null;
        viewPassCode7.setOnClickListener(null);
        viewPassCode7 = null;
        viewPassCode8.setOnClickListener(null);
        viewPassCode8 = null;
        viewPassCode9.setOnClickListener(null);
        viewPassCode9 = null;
        viewPassCodeDelete.setOnClickListener(null);
        viewPassCodeDelete = null;
    }
}
