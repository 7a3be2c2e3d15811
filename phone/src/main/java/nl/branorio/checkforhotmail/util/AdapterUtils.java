package nl.branorio.checkforhotmail.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.RecyclerView;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.CustomMoPubRecyclerAdapter;

/**
 * The ads: the banner of the app and the native ads placed in a mail list (MoPub).
 */
public class AdapterUtils {

    /** Whether the banner got an ad. */
    public interface AdsListener {
        void onLoaded();

        void onFailed();
    }

    private AdapterUtils() {
    }

    public static MoPubView setupBanner(MoPubView banner, int adUnitRes, final AdsListener listener) {
        banner.setAdUnitId(banner.getContext().getString(adUnitRes));
        banner.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView view) {
                listener.onLoaded();
            }

            @Override
            public void onBannerFailed(MoPubView view, MoPubErrorCode errorCode) {
                listener.onFailed();
            }
        });
        banner.loadAd();
        return banner;
    }

    /**
     * Wraps the list's adapter into an ad adapter (the one set up before is released) and starts
     * loading its ads.
     */
    public static CustomMoPubRecyclerAdapter createAdAdapter(Object owner, RecyclerView.Adapter adapter,
                                                             CustomMoPubRecyclerAdapter previous,
                                                             RecyclerView recyclerView, int adUnitRes) {
        if (previous != null) {
            previous.destroy();
        }
        Activity activity = activityOf(owner instanceof Activity ? (Context) owner : recyclerView.getContext());
        CustomMoPubRecyclerAdapter adAdapter = new CustomMoPubRecyclerAdapter(activity, adapter);
        adAdapter.loadAds(recyclerView.getContext().getString(adUnitRes));
        return adAdapter;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
