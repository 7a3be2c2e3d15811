/*
 * Defines what the quick-reply screen and its presenter offer each other. The presenter holds the
 * email, the loaded replies and the selected position, and builds the reply text. The view renders
 * the list and can be closed.
 */
package nl.branorio.checkforhotmail.module.email.detail.action.reply;

import android.content.Intent;

import java.util.List;

import nl.branorio.checkforhotmail.base.BaseMVPView;
import nl.branorio.checkforhotmail.base.BasePresenter;
import nl.branorio.checkforhotmail.data.EmailItem;
import nl.branorio.checkforhotmail.data.QuickReplyItem;

public interface QuickReplyContract {
    interface Action {
        void setEmailData(EmailItem emailItem);

        void showQuickReplyData();

        int getCurrentPosition();

        void setCurrentPosition(int position);

        String getStringReply();

        void handleAfterConfig(int resultCode, Intent data);
    }

    interface View<P extends BasePresenter> extends BaseMVPView<P> {
        void renderView(List<QuickReplyItem> quickItems);

        void close();
    }
}
