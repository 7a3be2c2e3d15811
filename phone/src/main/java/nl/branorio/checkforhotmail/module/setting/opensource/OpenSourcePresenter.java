/*
 * Builds the licence list for the open-source screen from a fixed list of library names, each
 * paired with the same licence text. Nothing is read from the data source or storage.
 */
package nl.branorio.checkforhotmail.module.setting.opensource;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * The open-source libraries the app is built with, each with its licence.
 */
public class OpenSourcePresenter extends BasePresenter<OpenSourceContract.OpenSourceView> {

    /**
     * One notice string that every row shares.
     */
    private static final String APACHE_2 = "Licensed under the Apache License, Version 2.0 (the \"License\");\n"
            + "you may not use this file except in compliance with the License.\n"
            + "You may obtain a copy of the License at\n\n"
            + "    http://www.apache.org/licenses/LICENSE-2.0\n\n"
            + "Unless required by applicable law or agreed to in writing, software distributed under the\n"
            + "License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND,\n"
            + "either express or implied. See the License for the specific language governing permissions\n"
            + "and limitations under the License.";

    /**
     * List order here is the row order, and a library under the same licence needs only a new name
     * here.
     */
    private static final String[] APACHE_2_LIBRARIES = {
            "Android Support Library", "Android-Job", "AppAuth for Android", "Advanced RecyclerView",
            "ButterKnife", "Calligraphy", "Dagger", "Gson", "Guava", "Ion", "OkHttp", "Retrofit", "RxAndroid",
            "RxJava", "ShortcutBadger", "Sticky Headers RecyclerView", "TokenAutoComplete", "AutoFitTextView"};

    public OpenSourcePresenter(OpenSourceContract.OpenSourceView view, SchedulerProvider schedulers,
                               MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    /**
     * Each call builds a new list with one item per name, 18 in all, each pointing at the same
     * text.
     */
    public List<OpenSourceLicenseItem> getLicenses() {
        List<OpenSourceLicenseItem> licenses = new ArrayList<>();
        for (String library : APACHE_2_LIBRARIES) {
            licenses.add(new OpenSourceLicenseItem(library, APACHE_2));
        }
        return licenses;
    }
}
