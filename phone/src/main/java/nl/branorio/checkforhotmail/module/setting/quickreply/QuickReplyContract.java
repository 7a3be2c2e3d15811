package nl.branorio.checkforhotmail.module.setting.quickreply;

import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.QuickReplyItem;
import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * The quick-reply texts that the watch offers when answering a mail.
 */
public interface QuickReplyContract {

    interface View<P> extends BaseView<P> {
        void setItems(List<QuickReplyItem> items);
    }
}
