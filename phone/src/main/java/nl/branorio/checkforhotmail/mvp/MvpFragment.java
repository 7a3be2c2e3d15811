package nl.branorio.checkforhotmail.mvp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import nl.branorio.checkforhotmail.application.AppComponent;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.listener.ConversationListener;
import nl.branorio.checkforhotmail.util.PermissionUtils;

/**
 * Base for the fragments of the phone screens. A is the host activity's type (a BaseActivity, or
 * an interface it implements), P the presenter. The presenter is injected in onAttach, before
 * onCreate; the layout of getLayoutId() is inflated and bound in onCreateView, then onViewReady
 * runs. Like BaseActivity it receives the local action broadcasts while resumed, and it listens to
 * the host's item changes while attached.
 */
public abstract class MvpFragment<A, P extends BasePresenter> extends Fragment implements ConversationListener {

    public A activity;
    public P presenter;
    private Unbinder unbinder;
    /**
     * Same filter as BaseActivity: only intents that carry "broadcase_action" reach handleBroadcast.
     */
    private IntentFilter actionFilter = new IntentFilter("com.alphamailapps.connectmailforoutlook.broadcase.filter");
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("broadcase_action"))
                handleBroadcast(intent);
        }
    };

    public abstract int getLayoutId();

    protected void injectDependencies() {
    }

    protected void onViewReady(View view) {
    }

    protected void handleBroadcast(Intent intent) {
    }

    @Override
    public void onItemAction(int action, BaseItem item) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (A) getActivity();
        injectDependencies();
        ((BaseActivity) getActivity()).addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        onViewReady(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, actionFilter);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.unsubscribe();
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        ((BaseActivity) getActivity()).removeListener(this);
        super.onDetach();
    }

    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    public AppComponent getAppComponent() {
        return ((BaseActivity) getActivity()).getAppComponent();
    }

    public void showMessage(int message) {
        ((BaseActivity) getActivity()).showMessage(message);
    }

    protected void setViewVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    public void requestPermission(String permission, PermissionUtils.PermissionCallback callback) {
        ((BaseActivity) getActivity()).requestPermission(permission, callback);
    }

    /**
     * Started from the fragment, so the result comes back to this fragment's onActivityResult.
     */
    public <T extends Activity> void startForResult(Class<T> clazz, Bundle extras, int requestCode) {
        Intent intent = new Intent(getActivity(), clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }
}
