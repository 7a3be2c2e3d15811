/*
 * Fills a message row's ViewHolder fields from its inflated view and wires the row's main layout
 * to two callbacks. A debounced tap calls viewDetail. A long press returns whatever selectItem
 * returns, so the holder decides whether the press is consumed. Every field except the account
 * indicator is required, and a layout lacking any of those ids fails at construction. The
 * indicator comes from a plain findViewById and may be null, which is why the holder checks it
 * before use. unbind clears the fields and both listeners, and may run only once.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class FolderMessageAdapter$ViewHolder_ViewBinding<T extends FolderMessageAdapter.ViewHolder> implements Unbinder {
    protected T target;
    private View clickableView;

    public FolderMessageAdapter$ViewHolder_ViewBinding(final T target, View source) {
        this.target = target;

        target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
        target.tvSender = Utils.findRequiredViewAsType(source, R.id.tv_sender, "field 'tvSender'", TextView.class);
        target.vImportance = Utils.findRequiredView(source, R.id.vImportance, "field 'vImportance'");
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
        target.tvSubject = Utils.findRequiredViewAsType(source, R.id.tv_subject, "field 'tvSubject'", TextView.class);
        target.txtCount = Utils.findRequiredViewAsType(source, R.id.txtCount, "field 'txtCount'", TextView.class);
        target.ivCalendar = Utils.findRequiredViewAsType(source, R.id.iv_calendar, "field 'ivCalendar'", ImageView.class);
        target.ivAttach = Utils.findRequiredViewAsType(source, R.id.iv_attach, "field 'ivAttach'", ImageView.class);
        target.ivMute = Utils.findRequiredViewAsType(source, R.id.iv_mute, "field 'ivMute'", ImageView.class);
        target.tvBodyPreview = Utils.findRequiredViewAsType(source, R.id.tv_body_preview, "field 'tvBodyPreview'", TextView.class);
        target.tvConversation = Utils.findRequiredViewAsType(source, R.id.tv_conversation, "field 'tvConversation'", TextView.class);
        target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'cbSelect'", CheckBox.class);
        target.tv_reply_status = Utils.findRequiredViewAsType(source, R.id.iv_reply_status, "field 'tv_reply_status'", ImageView.class);
        target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
        target.tvFolder = Utils.findRequiredViewAsType(source, R.id.txtFolder, "field 'tvFolder'", TextView.class);
        // This is not required: when the id is absent the field stays null instead of throwing.
        target.viewIndicatorAccount = source.findViewById(R.id.viewIndicatorAccount);
        // ll_view has no field of its own. It is kept only so both listeners can be attached here
        // and detached in unbind.
        clickableView = Utils.findRequiredView(source, R.id.ll_view, "method 'viewDetail' and method 'selectItem'");
        clickableView.setOnClickListener(new DebouncingOnClickListener(){

            public void doClick(View clickedView) {
                target.viewDetail(clickedView);
            }
        });
        // This listener is not debounced. Returning true tells the framework the long press was
        // handled, which also stops the tap that would follow.
        clickableView.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View clickedView) {
                return target.selectItem(clickedView);
            }
        });
    }

    public void unbind() {
        // Because target is cleared last, calling unbind a second time throws instead of clearing
        // again.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.ivStatus = null;
        target.tvSender = null;
        target.vImportance = null;
        target.tvDate = null;
        target.tvSubject = null;
        target.txtCount = null;
        target.ivCalendar = null;
        target.ivAttach = null;
        target.ivMute = null;
        target.tvBodyPreview = null;
        target.tvConversation = null;
        target.cbSelect = null;
        target.tv_reply_status = null;
        target.container = null;
        target.tvFolder = null;
        target.viewIndicatorAccount = null;
        // Both listeners capture target, so they are detached before the view reference is
        // dropped.
        clickableView.setOnClickListener(null);
        clickableView.setOnLongClickListener(null);
        clickableView = null;

        target = null;
    }
}
