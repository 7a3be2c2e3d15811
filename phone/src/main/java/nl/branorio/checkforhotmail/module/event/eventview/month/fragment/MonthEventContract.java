package nl.branorio.checkforhotmail.module.event.eventview.month.fragment;

/**
 * The month pager; its pages show the months.
 */
public interface MonthEventContract {

    interface MonthEventView<P> {
    }
}
