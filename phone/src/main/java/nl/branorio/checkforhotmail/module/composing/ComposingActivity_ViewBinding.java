/*
 * Looks up the compose screen's views inside the given root view, stores them in the activity's
 * fields, and wires click, focus and checked-change handlers that call the activity's methods
 * directly. The constructor does all of this lookup and wiring in one pass and fails on the first
 * view that is missing or has the wrong class. The views that get a handler are also kept in this
 * binding's private fields. unbind then uses those references to clear the activity's fields and
 * detach every listener set here. The expected order is one constructor call followed by at most
 * one unbind.
 */
package nl.branorio.checkforhotmail.module.composing;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;
import com.onegravity.rteditor.RTEditText;

import nl.branorio.checkforhotmail.custom.AutoFixWebView;
import nl.branorio.checkforhotmail.custom.EmailCompleteView;
import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

/**
 * Binds ComposingActivity's views and handlers on top of the base activity binding.
 */
public class ComposingActivity_ViewBinding<T extends ComposingActivity> extends BaseActivity_ViewBinding<T> {

    /**
     * target is final so the anonymous listeners below can capture it. Each handler calls the
     * activity through this captured reference. `view` is the root that every id is searched
     * under.
     */
    public ComposingActivity_ViewBinding(final T target, View view) {
        // The base fields are bound before this class's fields.
        super(target, view);
        // A scratch reference reused for each view that gets a handler. After a view is stored and
        // wired, the variable is pointed at the next one.
        View child;

        // The findRequiredView calls throw if the id is missing from the layout. The AsType
        // variants also throw if the view has the wrong class. The quoted text names the field or
        // method in that error.
        target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The To, Cc and Bcc recipient fields must all be EmailCompleteView instances, or the cast
        // check throws while binding.
        target.toComplete = Utils.findRequiredViewAsType(view, R.id.toComplete, "field 'toComplete'", EmailCompleteView.class);
        // The layout fields are bound as plain View with no class check, because the activity only
        // needs them as generic views.
        target.ccLayout = Utils.findRequiredView(view, R.id.ccLayout, "field 'ccLayout'");
        target.ccComplete = Utils.findRequiredViewAsType(view, R.id.ccComplete, "field 'ccComplete'", EmailCompleteView.class);
        target.bccLayout = Utils.findRequiredView(view, R.id.bccLayout, "field 'bccLayout'");
        // Views that get a handler are also kept in private fields, so unbind can detach the
        // listeners after the target's fields are cleared.
        child = Utils.findRequiredView(view, R.id.btnCcBcc, "field 'btnCcBcc' and method 'showCcBcc'");
        target.btnCcBcc = child;
        btnCcBccView = child;
        // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession.
        child.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Only a click that reaches doClick calls the activity; a click the debouncer
                // drops never reaches showCcBcc.
                target.showCcBcc();
            }
        });
        // bccComplete is not wired to a handler, so its lookup order relative to the Cc/Bcc button
        // does not matter.
        target.bccComplete = Utils.findRequiredViewAsType(view, R.id.bccComplete, "field 'bccComplete'", EmailCompleteView.class);
        // editSubject and btnSubjectPopup both open the subject popup.
        child = Utils.findRequiredView(view, R.id.editSubject, "field 'editSubject' and method 'onClickSubjectPopup'");
        // castView reuses the view already found, so the lookup happens once and a type mismatch
        // still names the field.
        target.editSubject = Utils.castView(child, R.id.editSubject, "field 'editSubject'", EditText.class);
        editSubjectView = child;
        child.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // This is the same target method that btnSubjectPopup calls below, so either view
                // opens the subject popup.
                target.onClickSubjectPopup();
            }
        });
        // The quoted method name describes the focus handler wired just below, and this view is
        // cast to the rich text editor class.
        child = Utils.findRequiredView(view, R.id.edtContent, "field 'edtContent' and method 'onFocusChanged'");
        target.edtContent = Utils.castView(child, R.id.edtContent, "field 'edtContent'", RTEditText.class);
        edtContentView = child;
        // This handler is driven by focus changes, not clicks. It receives the new focus state.
        child.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The `view` argument is dropped, so the activity only learns the new focus state
                // of the content editor.
                target.onFocusChanged(hasFocus);
            }
        });
        // attachmentLayout is a plain View, while lnAttachments must be a LinearLayout because it
        // is cast by class.
        target.attachmentLayout = Utils.findRequiredView(view, R.id.attachmentLayout, "field 'attachmentLayout'");
        target.lnAttachments = Utils.findRequiredViewAsType(view, R.id.lnAttachments, "field 'lnAttachments'", LinearLayout.class);
        // The compression info row is stored as a plain View, yet it still gets a click handler
        // that opens the compression info.
        child = Utils.findRequiredView(view, R.id.rlCompressInfo, "field 'rlCompressInfo' and method 'showCompressInfo'");
        target.rlCompressInfo = child;
        rlCompressInfoView = child;
        child.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.showCompressInfo();
            }
        });
        // The three text fields below have no handlers, so only the activity's own code changes
        // them.
        target.txtCompressCount = Utils.findRequiredViewAsType(view, R.id.txtCompressCount, "field 'txtCompressCount'", TextView.class);
        target.txtChangeSize = Utils.findRequiredViewAsType(view, R.id.txtChangeSize, "field 'txtChangeSize'", TextView.class);
        target.txtSignature = Utils.findRequiredViewAsType(view, R.id.txtSignature, "field 'txtSignature'", TextView.class);
        target.signatureLayout = Utils.findRequiredView(view, R.id.signatureLayout, "field 'signatureLayout'");
        // vImportance must be an ImageView. It is only bound and has no listener.
        target.vImportance = Utils.findRequiredViewAsType(view, R.id.vImportance, "field 'vImportance'", ImageView.class);
        // The hide and include signature buttons each get their own handler, so the activity gets
        // a separate call for each action.
        child = Utils.findRequiredView(view, R.id.btnHideSignature, "field 'btnHideSignature' and method 'hideSignature'");
        target.btnHideSignature = child;
        btnHideSignatureView = child;
        child.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.hideSignature();
            }
        });
        child = Utils.findRequiredView(view, R.id.btnIncludeSignature, "field 'btnIncludeSignature' and method 'includeSignature'");
        target.btnIncludeSignature = child;
        btnIncludeSignatureView = child;
        child.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.includeSignature();
            }
        });
        // txtSignatureHide is display-only here and gets no listener of its own.
        target.txtSignatureHide = Utils.findRequiredViewAsType(view, R.id.txtSignatureHide, "field 'txtSignatureHide'", TextView.class);
        // txtTypeSubject, txtTypeTo, txtTypeCc and txtTypeBcc all call onClickTypeTo with the
        // tapped view. That method has to tell them apart by the view.
        child = Utils.findRequiredView(view, R.id.txtTypeSubject, "field 'txtTypeSubject' and method 'onClickTypeTo'");
        target.txtTypeSubject = Utils.castView(child, R.id.txtTypeSubject, "field 'txtTypeSubject'", TextView.class);
        txtTypeSubjectView = child;
        child.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // DebouncingOnClickListener passes the clicked view to doClick. For this handler
                // that is txtTypeSubject, and it is handed on unchanged.
                target.onClickTypeTo(view);
            }
        });
        // The quoted-text web view has no handler here. Whether quoted text is included is driven
        // by the checkbox bound next.
        target.wbQuotedText = Utils.findRequiredViewAsType(view, R.id.wbQuotedText, "field 'wbQuotedText'", AutoFixWebView.class);
        child = Utils.findRequiredView(view, R.id.cbIncludeQuotedText, "field 'cbIncludeQuotedText' and method 'onIncludeQuotedTextChanged'");
        target.cbIncludeQuotedText = Utils.castView(child, R.id.cbIncludeQuotedText, "field 'cbIncludeQuotedText'", CheckBox.class);
        cbIncludeQuotedTextView = child;
        ((CompoundButton) child).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                // A checked-change listener has no debouncing, so every toggle reaches the
                // activity with the button and its new state.
                target.onIncludeQuotedTextChanged(view, checked);
            }
        });
        target.toLayout = Utils.findRequiredView(view, R.id.toLayout, "field 'toLayout'");
        // Field and id names differ here, as they do for subTitleActionBar and toolbarContainer.
        target.feedLayout = Utils.findRequiredView(view, R.id.feedbackLayout, "field 'feedLayout'");
        // The subject popup button must be an ImageView. Its handler mirrors the one on
        // editSubject.
        child = Utils.findRequiredView(view, R.id.btnSubjectPopup, "field 'btnSubjectPopup' and method 'onClickSubjectPopup'");
        target.btnSubjectPopup = Utils.castView(child, R.id.btnSubjectPopup, "field 'btnSubjectPopup'", ImageView.class);
        btnSubjectPopupView = child;
        child.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickSubjectPopup();
            }
        });
        target.titleActionBar = Utils.findRequiredViewAsType(view, R.id.titleActionBar, "field 'titleActionBar'", TextView.class);
        // The id is spelled subtitleActionBar, with a lower-case t, while the field is
        // subTitleActionBar.
        target.subTitleActionBar = Utils.findRequiredViewAsType(view, R.id.subtitleActionBar, "field 'subTitleActionBar'", TextView.class);
        // btnStyle is a plain View whose click calls onStyleClick.
        child = Utils.findRequiredView(view, R.id.btnStyle, "field 'btnStyle' and method 'onStyleClick'");
        target.btnStyle = child;
        btnStyleView = child;
        child.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onStyleClick();
            }
        });
        // The rich text toolbar and its container come from the rte_ ids. The toolbar must be an
        // RTToolbar and the container any ViewGroup.
        target.toolbarContainer = Utils.findRequiredViewAsType(view, R.id.rte_toolbar_container, "field 'toolbarContainer'", ViewGroup.class);
        target.rtToolbar = Utils.findRequiredViewAsType(view, R.id.rte_toolbar, "field 'rtToolbar'", com.onegravity.rteditor.RTToolbar.class);
        // The event time box and its four date and time labels are bound without handlers. The
        // start and end boxes below get the clicks.
        target.eventTimeBox = Utils.findRequiredView(view, R.id.eventTimeBox, "field 'eventTimeBox'");
        target.txtStartDate = Utils.findRequiredViewAsType(view, R.id.txtStartDate, "field 'txtStartDate'", TextView.class);
        target.txtStartTime = Utils.findRequiredViewAsType(view, R.id.txtStartTime, "field 'txtStartTime'", TextView.class);
        target.txtEndDate = Utils.findRequiredViewAsType(view, R.id.txtEndDate, "field 'txtEndDate'", TextView.class);
        target.txtEndTime = Utils.findRequiredViewAsType(view, R.id.txtEndTime, "field 'txtEndTime'", TextView.class);
        // Bound without a handler. The account switch click is wired to rlActionBar below.
        target.btnSwitchAccount = Utils.findRequiredView(view, R.id.btnSwitchAccount, "field 'btnSwitchAccount'");
        // Taps on the start box and on the end box call two separate methods, so the activity
        // never has to work out which one was tapped.
        child = Utils.findRequiredView(view, R.id.txtStartBox, "field 'txtStartBox' and method 'changeEventTimeStart'");
        target.txtStartBox = child;
        txtStartBoxView = child;
        child.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.changeEventTimeStart();
            }
        });
        // The whole action bar row is the click target for switching accounts, and the tapped view
        // is passed on.
        child = Utils.findRequiredView(view, R.id.rlActionBar, "field 'rlActionBar' and method 'onClickSwitchAccount'");
        target.rlActionBar = child;
        rlActionBarView = child;
        child.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickSwitchAccount(view);
            }
        });
        child = Utils.findRequiredView(view, R.id.txtEndBox, "field 'txtEndBox' and method 'changeEventTimeEnd'");
        target.txtEndBox = child;
        txtEndBoxView = child;
        child.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.changeEventTimeEnd();
            }
        });
        // These views get a handler but no target field, so only this binding holds a reference to
        // them.
        child = Utils.findRequiredView(view, R.id.txtTypeTo, "method 'onClickTypeTo'");
        // The same shared method serves txtTypeTo, txtTypeCc and txtTypeBcc. Each gets its own
        // listener instance, but all pass their own view.
        txtTypeToView = child;
        child.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickTypeTo(view);
            }
        });
        child = Utils.findRequiredView(view, R.id.txtTypeCc, "method 'onClickTypeTo'");
        txtTypeCcView = child;
        child.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickTypeTo(view);
            }
        });
        child = Utils.findRequiredView(view, R.id.txtTypeBcc, "method 'onClickTypeTo'");
        txtTypeBccView = child;
        child.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickTypeTo(view);
            }
        });
        // The close button calls onCloseClick with no arguments.
        child = Utils.findRequiredView(view, R.id.btnClose, "method 'onCloseClick'");
        btnCloseView = child;
        child.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCloseClick();
            }
        });
        // Edit signature is reachable only through this handler, because the activity has no field
        // for the button.
        child = Utils.findRequiredView(view, R.id.btnEditSignature, "method 'editSignature'");
        btnEditSignatureView = child;
        child.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.editSignature();
            }
        });
    }

    /**
     * Undoes the constructor: it clears the activity's bound fields and then detaches every
     * listener this binding set.
     */
    @Override
    public void unbind() {
        // The target is read into a local first, so its fields can still be cleared after
        // super.unbind() runs.
        T target = this.target;

        // The base class cleanup runs before this class's own fields are cleared.
        super.unbind();
        // Clearing the fields lets the activity drop its view references once it is unbound.
        target.toolbar = null;
        target.toComplete = null;
        target.ccLayout = null;
        target.ccComplete = null;
        target.bccLayout = null;
        target.btnCcBcc = null;
        target.bccComplete = null;
        target.editSubject = null;
        target.edtContent = null;
        target.attachmentLayout = null;
        target.lnAttachments = null;
        target.rlCompressInfo = null;
        target.txtCompressCount = null;
        target.txtChangeSize = null;
        target.txtSignature = null;
        target.signatureLayout = null;
        target.vImportance = null;
        target.btnHideSignature = null;
        target.btnIncludeSignature = null;
        target.txtSignatureHide = null;
        target.txtTypeSubject = null;
        target.wbQuotedText = null;
        target.cbIncludeQuotedText = null;
        target.toLayout = null;
        target.feedLayout = null;
        target.btnSubjectPopup = null;
        target.titleActionBar = null;
        target.subTitleActionBar = null;
        target.btnStyle = null;
        target.toolbarContainer = null;
        target.rtToolbar = null;
        target.eventTimeBox = null;
        target.txtStartDate = null;
        target.txtStartTime = null;
        target.txtEndDate = null;
        target.txtEndTime = null;
        // btnSwitchAccount is cleared like the other fields even though no listener was ever set
        // on it.
        target.btnSwitchAccount = null;
        target.txtStartBox = null;
        target.rlActionBar = null;
        target.txtEndBox = null;

        // Listeners are detached through the private references. The references are then nulled,
        // so unbind can only run once; a second call would find them null.
        btnCcBccView.setOnClickListener(null);
        btnCcBccView = null;
        editSubjectView.setOnClickListener(null);
        editSubjectView = null;
        // The content editor had a focus listener rather than a click listener, so it is the focus
        // listener that is cleared.
        edtContentView.setOnFocusChangeListener(null);
        edtContentView = null;
        rlCompressInfoView.setOnClickListener(null);
        rlCompressInfoView = null;
        btnHideSignatureView.setOnClickListener(null);
        btnHideSignatureView = null;
        btnIncludeSignatureView.setOnClickListener(null);
        btnIncludeSignatureView = null;
        txtTypeSubjectView.setOnClickListener(null);
        txtTypeSubjectView = null;
        ((CompoundButton) cbIncludeQuotedTextView).setOnCheckedChangeListener(null);
        // The cast on the previous line is needed because the field is typed as View while the
        // checked-change listener lives on CompoundButton.
        cbIncludeQuotedTextView = null;
        btnSubjectPopupView.setOnClickListener(null);
        btnSubjectPopupView = null;
        btnStyleView.setOnClickListener(null);
        btnStyleView = null;
        txtStartBoxView.setOnClickListener(null);
        txtStartBoxView = null;
        rlActionBarView.setOnClickListener(null);
        rlActionBarView = null;
        txtEndBoxView.setOnClickListener(null);
        txtEndBoxView = null;
        // For the views with no activity field, this is the only place their listeners are
        // removed.
        txtTypeToView.setOnClickListener(null);
        txtTypeToView = null;
        txtTypeCcView.setOnClickListener(null);
        txtTypeCcView = null;
        txtTypeBccView.setOnClickListener(null);
        txtTypeBccView = null;
        btnCloseView.setOnClickListener(null);
        btnCloseView = null;
        btnEditSignatureView.setOnClickListener(null);
        btnEditSignatureView = null;
    }

    /**
     * One reference for each view that was given a listener, kept only so unbind can detach it.
     */
    private View btnCcBccView;
    /**
     * Like btnCcBccView, this reference is set in the constructor and nulled in unbind.
     */
    private View editSubjectView;
    private View edtContentView;
    private View rlCompressInfoView;
    private View btnHideSignatureView;
    private View btnIncludeSignatureView;
    private View txtTypeSubjectView;
    /**
     * Typed as View, so unbind has to cast it back to CompoundButton to clear its checked-change
     * listener.
     */
    private View cbIncludeQuotedTextView;
    private View btnSubjectPopupView;
    private View btnStyleView;
    private View txtStartBoxView;
    private View rlActionBarView;
    private View txtEndBoxView;
    /**
     * Along with txtTypeCcView, txtTypeBccView, btnCloseView and btnEditSignatureView, this is the
     * only reference the binding keeps to a view the activity does not store.
     */
    private View txtTypeToView;
    private View txtTypeCcView;
    private View txtTypeBccView;
    private View btnCloseView;
    private View btnEditSignatureView;
}
