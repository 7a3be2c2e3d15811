/*
 * Contract a view offers its presenter: show a message by int id, and supply a context and a tag.
 */
package nl.branorio.checkforhotmail.base;

import android.content.Context;

public interface BaseMVPView<P extends BasePresenter> {

    void showMessage(int idStr);

    Context getContext();

    String getTag();
}
