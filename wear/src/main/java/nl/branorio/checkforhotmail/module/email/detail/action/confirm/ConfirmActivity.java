/*
 * Shows a yes/cancel confirmation screen for a message passed in by the caller, and reports the
 * choice back as the activity result. A caller starts it through openActivity with a request code.
 * onCreate reads the message from the extras and fills the views. A tap on choose returns
 * RESULT_OK and cancel returns RESULT_CANCELED, neither with a result Intent.
 */
package nl.branorio.checkforhotmail.module.email.detail.action.confirm;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import nl.branorio.checkforhotmail.R;
import nl.branorio.checkforhotmail.base.BaseActivity;

public class ConfirmActivity extends BaseActivity<ConfirmPresenter> implements ConfirmContract.View<ConfirmPresenter> {
    /**
     * Extras key shared by openActivity and onCreate for the message text.
     */
    private static final String ACTION_CONFIRM = "action_confirm";

    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_choose)
    TextView tvChoose;

    /**
     * On click Cancel, Choose.
     *
     * @param view View
     */
    @OnClick({R.id.tv_cancel, R.id.tv_choose})
    public void onClickActionButton(View view) {
        // Both buttons close the screen, so the caller can tell them apart only by the result code
        // it gets in onActivityResult.
        switch (view.getId()) {
            case R.id.tv_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_choose:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Open this dialog.
     *
     * @param activity     BaseActivity
     * @param stringAction String show Action
     * @param requestCode  Request Code
     */
    public static void openActivity(BaseActivity activity, final String stringAction, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString(ACTION_CONFIRM, stringAction);
        activity.goNextScreen(ConfirmActivity.class, bundle, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenterAction = new ConfirmPresenter(this);
        setContentView(R.layout.activity_confirm);
        // Get extras data
        Bundle dataExtras = getIntent().getExtras();
        // Without this extra, initialView is skipped and both text views keep the text set in the
        // layout.
        if (dataExtras != null && dataExtras.containsKey(ACTION_CONFIRM)) {
            String action = dataExtras.getString(ACTION_CONFIRM);
            initialView(action, savedInstanceState);
        }
    }

    /**
     * Initial data to display.
     *
     * @param data String Show
     */
    private void initialView(String data, Bundle savedInstanceState) {
        tvChoose.setText(R.string.text_yes);
        tvContent.setText(data);
    }
}
