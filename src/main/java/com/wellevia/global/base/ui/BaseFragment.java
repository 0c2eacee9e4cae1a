/*
 * Ties each screen to its host activity: mActivity, captured in onAttach, is used both for
 * name-based resource lookups during view creation and, cast to BaseLoginActivity, for every
 * navigation call. The mLeaving flag is the only state shared between the navigation methods and
 * onViewCreated, and nothing here ever clears it.
 */
package com.wellevia.global.base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.login.base.BaseLoginActivity;

import java.lang.reflect.Field;

/**
 * A screen of the SDK, hosted by a BaseLoginActivity: it inflates the layout named by
 * getLayoutId, fills its @ViewMapping fields, then runs onInitData and onInitView. A screen that
 * leaves during onInitData (goBack or finishSelf) skips onInitView.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected View mRootView;
    /**
     * True once this screen has asked to leave; onViewCreated reads it right after onInitData
     * returns.
     */
    private boolean mLeaving;

    /** The layout's resource name. */
    protected abstract String getLayoutId();

    protected void onInitData() {
    }

    protected void onInitView() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the context is not an Activity; before this runs
        // mActivity is null, so the resource and navigation helpers cannot be used earlier.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutId gives a name that is resolved to an id here; attachToRoot is false because
        // the returned view is added to the container by the fragment framework, not by this call.
        mRootView = inflater.inflate(ResourceConfig.getLayoutId(mActivity, getLayoutId()), container, false);
        // Walks from the concrete class up to, but not including, BaseFragment, because
        // getDeclaredFields alone misses fields of intermediate screen classes; for a screen two
        // levels below BaseFragment, both levels are scanned.
        for (Class<?> type = getClass(); type != BaseFragment.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewMapping mapping = field.getAnnotation(ViewMapping.class);
                if (mapping != null) {
                    field.setAccessible(true);
                    try {
                        // When no view in this layout carries the resolved id, findViewById yields
                        // null and the field is left null instead of failing here; a field whose
                        // type does not fit the view makes Field.set throw
                        // IllegalArgumentException.
                        field.set(this, mRootView.findViewById(ResourceConfig.getId(mActivity, mapping.str_ID())));
                    } catch (IllegalAccessException e) {
                        // Rethrown unchecked because an overriding onCreateView cannot declare a
                        // checked exception.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitData();
        // Without this check, onInitView would set up views for a screen whose host is already
        // popping or finishing it.
        if (!mLeaving) {
            onInitView();
        }
    }

    /** Shows the title (a string's name) on the bar, whose back button works as the back key. */
    protected void setUpNavBar(SdkHeadTitleView navBar, String titleName) {
        // The title argument is a string resource name, resolved here; the method reference means
        // a subclass overriding onBackPressed changes both the back key and the bar's back button.
        navBar.setBackTitle(ResourceConfig.getString(mActivity, titleName), this::onBackPressed);
    }

    /** The back key: leaves this screen. */
    public void onBackPressed() {
        goBack();
    }

    /** Called with what the next screen handed back through goBack(bundle). */
    protected void onFragmentResult(Bundle bundle) {
    }

    /** The host hands this screen what the screen above it went back with. */
    public final void receiveResult(Bundle bundle) {
        onFragmentResult(bundle);
    }

    /** Opens the screen of this class with these arguments on top of this one. */
    protected void switchFragment(Class clazz, Bundle bundle) {
        host().switchFragment(clazz, bundle);
    }

    protected void goBack() {
        goBack(null);
    }

    /** Leaves this screen for the one below it, handing it the bundle; the last screen closes. */
    protected void goBack(Bundle bundle) {
        // The flag is set before the host is told, so a goBack made inside onInitData is seen by
        // onViewCreated as soon as onInitData returns.
        mLeaving = true;
        host().goBack(bundle);
    }

    /** The arguments this screen was opened with (an empty bundle when none were given). */
    protected Bundle getPreviousBundle() {
        // The empty Bundle is stored as the arguments, so later calls, and callers that write into
        // it, all share the same instance.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    /** Closes the SDK screen that hosts this one. */
    protected void finishSelf() {
        // Marks leaving just as goBack does, but finishes the whole host activity instead of
        // leaving one screen.
        mLeaving = true;
        mActivity.finish();
    }

    private BaseLoginActivity host() {
        // Throws ClassCastException under any other activity, so switchFragment and goBack work
        // only inside a BaseLoginActivity.
        return (BaseLoginActivity) mActivity;
    }
}
