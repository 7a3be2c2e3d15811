/*
 * Holds the form's view and builds a CreateEventPresenter for it, with a new SchedulerProvider and
 * the data source the component hands in.
 */
package nl.branorio.checkforhotmail.module.event.create;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

public class CreateEventModule {
    private final CreateEventContract.View view;

    public CreateEventModule(CreateEventContract.View view) {
        this.view = view;
    }

    CreateEventPresenter provideCreateEventPresenter(MailDataSource dataSource) {
        return new CreateEventPresenter(view, new SchedulerProvider(), dataSource);
    }
}
