/*
 * Hands each widget's list to a WidgetListFactory built with the application context and the
 * binding intent carrying the widget id.
 */
package nl.branorio.checkforhotmail.module.widget.email;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class EmailWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent intent) {
        return new WidgetListFactory(getApplicationContext(), intent);
    }
}
