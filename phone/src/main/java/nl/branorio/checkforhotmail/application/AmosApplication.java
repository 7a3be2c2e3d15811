/*
 * Boots the app process and holds the objects that many screens share. onCreate runs setup in a
 * fixed order: the static instance, preferences, the Realm default configuration, analytics, the
 * connectivity receiver, fonts, the dependency component, the job manager with mail sync
 * scheduling, metrics, and finally a single banner ad view. Other code reaches the component's
 * mail repository through getRepository. The one banner moves between screens through
 * attachAdsView, and the ad listener records whether an ad has loaded so that parents attached
 * later can be shown at once.
 */
package nl.branorio.checkforhotmail.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.alphamailapps.connectmailforoutlook.R;
import com.evernote.android.job.JobManager;
import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubView;

import io.realm.Realm;

import nl.branorio.checkforhotmail.db.RealmConfigs;
import nl.branorio.checkforhotmail.data.source.MailRepository;
import nl.branorio.checkforhotmail.data.source.MailRepositoryModule;
import nl.branorio.checkforhotmail.receiver.ConnectivityReceiver;
import nl.branorio.checkforhotmail.service.job.JobCreatorImpl;
import nl.branorio.checkforhotmail.service.job.MailSyncService;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.util.AdapterUtils;
import nl.branorio.checkforhotmail.util.network.ApiUrls;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AmosApplication extends MultiDexApplication {

    /**
     * Set in onCreate through setInstance, and null until the application object has been created.
     */
    private static AmosApplication instance = null;
    private static final Object lock = new Object();

    private AppComponent component;

    /**
     * One banner view per process, created in onCreate and moved to each new parent by
     * attachAdsView rather than rebuilt per screen.
     */
    private MoPubView adsView;

    private IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver();

    /**
     * Written by the ad listener and read by attachAdsView, so a parent attached after a
     * successful load is shown immediately.
     */
    private boolean adsLoaded = false;

    public void setInstance(AmosApplication application) {
        synchronized (lock) {
            this.instance = application;
        }
    }

    public static AmosApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Installs the secondary dex files before onCreate, so classes stored in them can be
        // loaded during the rest of startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        com.c.a.d_2.a(this);

        setInstance(this);

        PreferenceUtils.init(this);

        // Realm must be initialised before its default configuration is set and before any code
        // opens a Realm.
        Realm.init(this);
        Realm.setDefaultConfiguration(RealmConfigs.getConfiguration());

        initFlurry();

        // The timestamp is set before registering, so the receiver already has a baseline when the
        // first connectivity broadcast arrives.
        ConnectivityReceiver.lastChange = System.currentTimeMillis();
        registerReceiver(connectivityReceiver, connectivityFilter);

        initCalligraphy();

        initComponent();

        // The job creator is registered before scheduling, since MailSyncService.schedule follows
        // and goes through the JobManager created here.
        JobManager.create(this).addJobCreator(new JobCreatorImpl());

        MailSyncService.schedule();

        net.hockeyapp.android.metrics.MetricsManager.register(this, getString(R.string.hockey_app_id));

        adsView = new MoPubView(this);
        // setupBanner returns the view to keep, and the listener reads adsView, so the field must
        // hold that view before any load callback fires.
        adsView = AdapterUtils.setupBanner(adsView, R.string.ads_mopub_id_banner, new AdapterUtils.AdsListener() {
            @Override
            public void onLoaded() {
                Log.e("AdsView", "Loaded");
                adsLoaded = true;

                // Only a LinearLayout parent, such as one passed to attachAdsView, is shown or
                // hidden, and a banner with no parent changes nothing.
                if(adsView.getParent() instanceof LinearLayout)
                    ((LinearLayout) adsView.getParent()).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed() {
                Log.e("AdsView", "Failed");
                adsLoaded = false;

                if(adsView.getParent() instanceof LinearLayout)
                    ((LinearLayout) adsView.getParent()).setVisibility(View.GONE);
            }
        });
    }

    private void initFlurry() {
        // A 10000 ms continue window means a return within 10 seconds keeps the same session.
        FlurryAgent.Builder flurryAgent = new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000)
                .withLogLevel(Log.VERBOSE)
                .withListener(AmosApplication::logFlurryStarted);
        flurryAgent.build(this, getString(R.string.flurry_api_key));
    }

    static void logFlurryStarted() {
        Log.e("Flurry", "Started");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        unregisterReceiver(connectivityReceiver);
    }

    private void initComponent() {
        // The local server is read from a JVM system property before the component is built, and
        // the value is null when the property is absent.
        ApiUrls.setLocalServer(System.getProperty(ApiUrls.LOCAL_SERVER));
        // Builds the graph that getRepository reads, and ApiUrls takes its six base URLs by
        // position.
        component = ComponentBuilder.builder()
                .appModule(new AppModule(this))
                .apiUrls(new ApiUrls(
                        "https://mail-api.example/v2/",
                        "https://login.microsoftonline.com/",
                        "https://outlook.office.com/",
                        "https://graph.microsoft.com/",
                        "https://www.googleapis.com/",
                        "https://www.googleapis.com/"
                ))
                .mailRepositoryModule(new MailRepositoryModule())
                .build();
    }

    public AppComponent getComponent() {
        return component;
    }

    private void initCalligraphy() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    public static MailRepository getRepository(Context context) {
        // Works only when the application object is an AmosApplication and onCreate has already
        // built the component.
        return ((AmosApplication) context.getApplicationContext()).getComponent().getMailRepository();
    }

    public void attachAdsView(LinearLayout parent) {
        if(parent != null) {
            // A view can have only one parent, so the banner is detached from its previous
            // LinearLayout before addView.
            if(adsView.getParent() instanceof LinearLayout)
                ((LinearLayout) adsView.getParent()).removeView(adsView);

            // If no ad has loaded yet, the parent keeps its current visibility until onLoaded
            // makes it visible.
            if(adsLoaded)
                parent.setVisibility(View.VISIBLE);

            parent.addView(adsView);
            parent.requestLayout();
        }
    }
}
