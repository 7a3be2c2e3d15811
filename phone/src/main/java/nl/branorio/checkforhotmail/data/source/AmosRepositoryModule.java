/*
 * Supplies AmosApiSource by wrapping the given AmosApiService in a new AmosApiSourceImpl on each
 * call.
 */
package nl.branorio.checkforhotmail.data.source;

import nl.branorio.checkforhotmail.data.api.AmosApiService;
import nl.branorio.checkforhotmail.data.source.remote.AmosApiSourceImpl;

public class AmosRepositoryModule {
    AmosApiSource provideAmosApi(final AmosApiService amosApi) {
        return new AmosApiSourceImpl(amosApi);
    }
}
