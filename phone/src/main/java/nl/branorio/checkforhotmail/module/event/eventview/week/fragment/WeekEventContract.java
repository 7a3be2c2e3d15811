package nl.branorio.checkforhotmail.module.event.eventview.week.fragment;

/**
 * The week pager; its pages show the weeks.
 */
public interface WeekEventContract {

    interface View<P> {
    }
}
