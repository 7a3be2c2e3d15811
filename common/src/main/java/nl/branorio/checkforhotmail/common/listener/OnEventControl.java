/*
 * Callback a list row uses to report a control id, item, row view and position.
 */
package nl.branorio.checkforhotmail.common.listener;

import android.view.View;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;

public interface OnEventControl<T extends BaseItem> {
    void onEventControl(int controlId, T data, View v, int position);
}
