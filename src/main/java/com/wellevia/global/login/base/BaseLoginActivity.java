/*
 * Activity that hosts both the pending provider login and a stack of SDK screens in one frame
 * container. switchFragment adds a screen, hides the one before it and puts it on the back stack.
 * goBack pops the top screen, and the back-stack listener hands the result bundle to the screen it
 * reveals. Every activity result goes to LoginManager, and a language change recreates the
 * activity.
 */
package com.wellevia.global.login.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.ui.BaseFragment;
import com.wellevia.global.core.ui.base.BaseLanguageActivity;
import com.wellevia.global.login.LoginManager;

/**
 * The SDK's login activity. Started with EXTRA_PROVIDER_LOGIN it hosts the waiting provider login
 * (LoginManager); it hands every activity result to the running provider. It also hosts the SDK's
 * screens (BaseFragment), one above the other: the back key goes to the top screen, and a screen
 * that goes back hands its bundle to the one below.
 */
public class BaseLoginActivity extends BaseLanguageActivity {

    public static final String EXTRA_PROVIDER_LOGIN = "provider_login";

    protected Class mFragmentClazz;
    protected Bundle mFragmentBundle;
    private FrameLayout mRootView;
    /**
     * Result waiting for the next back-stack change; goBack sets it and the listener consumes it
     * once.
     */
    private Bundle mBackResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container is built in code and given a resource id, because fragment transactions
        // need a container id to place screens in.
        mRootView = new FrameLayout(this);
        mRootView.setId(ResourceConfig.getId(this, "global_fragment_container"));
        setContentView(mRootView);
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment top = topFragment();
            // A push also fires this listener, but then no result is waiting. Clearing the result
            // before delivery keeps it from reaching a screen twice.
            if (mBackResult != null && top instanceof BaseFragment) {
                Bundle result = mBackResult;
                mBackResult = null;
                ((BaseFragment) top).receiveResult(result);
            }
        });
        onInitData(getIntent());
        onInitViews();
        // Only a fresh creation starts the login. After recreate, such as on a language change,
        // the saved state is non-null and the login is not started again.
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_PROVIDER_LOGIN, false)) {
            LoginManager.getInstance().startPending(this);
        }
    }

    protected void onInitData(Intent intent) {
    }

    protected void onInitViews() {
    }

    public void updateRootViewBg(int color) {
        mRootView.setBackgroundColor(color);
    }

    /** Shows a new screen of this class with these arguments above the current one. */
    public void switchFragment(Class clazz, Bundle bundle) {
        Fragment fragment;
        try {
            // The class needs a public no-argument constructor; any reflection failure becomes an
            // IllegalArgumentException that names the class.
            fragment = (Fragment) clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("not a screen: " + clazz, e);
        }
        fragment.setArguments(bundle);
        Fragment top = topFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .add(mRootView.getId(), fragment);
        // The first screen never goes on the back stack, so goBack from it finds a count of zero
        // and closes the activity.
        if (top != null) {
            transaction.hide(top).addToBackStack(null);
        }
        // Committing after the state has been saved does not throw, but the change may then be
        // lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /** Leaves the top screen, handing the bundle to the one below; with none below, closes. */
    public void goBack(Bundle result) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() == 0) {
            finish();
            return;
        }
        // Stored before popping, because the pop runs later and the listener reads the result when
        // the stack changes.
        mBackResult = result;
        manager.popBackStack();
    }

    private Fragment topFragment() {
        return getSupportFragmentManager().findFragmentById(mRootView.getId());
    }

    @Override
    public void onBackPressed() {
        Fragment top = topFragment();
        // SDK screens handle back themselves, usually through goBack; anything else gets the
        // default behaviour.
        if (top instanceof BaseFragment) {
            ((BaseFragment) top).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, goes to the running provider.
        LoginManager.getInstance().handleResult(requestCode, resultCode, data);
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        recreate();
    }
}
