/*
 * Paged result contract: the values of one page plus a next link and a delta link.
 */
package nl.branorio.checkforhotmail.data.model.vo.inteface;

import java.util.List;

public interface AllMessageDAO<T> {
    List<T> getValues();

    String getNextLink();

    String getDeltaLink();
}
