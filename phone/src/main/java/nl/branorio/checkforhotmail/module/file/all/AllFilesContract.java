package nl.branorio.checkforhotmail.module.file.all;

import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * All files of one account; its pages do the work.
 */
public interface AllFilesContract {

    interface AllFilesView<P> extends BaseView<P> {
    }
}
