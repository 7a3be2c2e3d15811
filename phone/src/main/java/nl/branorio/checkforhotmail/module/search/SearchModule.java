/*
 * Holds the search view and, on each call, makes a search presenter for it with a new scheduler
 * provider and the given data source.
 */
package nl.branorio.checkforhotmail.module.search;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class SearchModule {
    private final SearchContract.View view;

    public SearchModule(SearchContract.View view) {
        this.view = view;
    }

    SearchPresenter provideSearchPresenter(MailDataSource dataSource) {
        return new SearchPresenter(view, new SchedulerProvider(), dataSource);
    }
}
