/*
 * Embeds the same web runtime in a fragment. The fragment returns a bare FrameLayout as its view;
 * once the activity is created, the runtime is built into that layout with the URL from the
 * arguments or, after recreation, from saved state. Lifecycle, menu, key, configuration and result
 * callbacks forward to the EntryProxy and do nothing until it exists. The three key methods return
 * whether the runtime handled the key, or false without a runtime.
 */
package com.belbeza.yaya.h5;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.belbeza.yaya.base.BackHandledFragment;
import com.belbeza.yaya.utils.Tools;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener;

/**
 * @description h5Fragment
 */
public class H5Fragment extends BackHandledFragment {

    /**
     * Key for the URL in both the arguments and the saved state.
     */
    private static final String URL = "url";
    private EntryProxy mEntryProxy;
    private String mUrl;

    /**
     * Storing the URL in the arguments keeps it available when the fragment is recreated.
     */
    public static H5Fragment getInstance(String url) {
        H5Fragment fragment = new H5Fragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getArguments().getString(URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empty container. initView fills it through getView(), so initView must run after this
        // returns, which onActivityCreated ensures.
        return new FrameLayout(getActivity());
    }

    private void initView(Bundle savedInstanceState) {
        try {
            // Unlike in H5Activity, no error view is passed and the saved state is handed to the
            // runtime. A NullPointerException is only printed and leaves mEntryProxy null.
            WebViewModeListener webViewModeListener = WebViewModeListener.create(getActivity(), false,
                    savedInstanceState,
                    (FrameLayout) getView(),
                    Tools
                            .getStringFromCalendar(),
                    mUrl, false, null);

            mEntryProxy = webViewModeListener.getEntryProxy();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation, the saved URL replaces the argument; both branches then build the
        // view.
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString(URL);
            initView(savedInstanceState);
        } else {
            initView(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps mUrl so that onActivityCreated can restore it after recreation.
        outState.putString(URL, mUrl);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mEntryProxy == null) {
            return;
        }
        mEntryProxy.onActivityExecute(getActivity(), ISysEventListener.SysEventType.onCreateOptionMenu, menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEntryProxy == null) {
            return;
        }
        mEntryProxy.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEntryProxy == null) {
            return;
        }
        mEntryProxy.onResume(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEntryProxy == null) {
            return;
        }
        // Destroying the fragment only stops the runtime with onStop, where the activity calls
        // destroy.
        mEntryProxy.onStop(getActivity());
    }

    /**
     * Returns false without a runtime, so the caller can fall back to its own handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mEntryProxy == null) {
            return false;
        }
        return mEntryProxy.onActivityExecute(getActivity(), ISysEventListener.SysEventType.onKeyDown,
                new Object[]{keyCode, event});
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mEntryProxy == null) {
            return false;
        }
        return mEntryProxy.onActivityExecute(getActivity(), ISysEventListener.SysEventType.onKeyUp,
                new Object[]{keyCode, event});
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (mEntryProxy == null) {
            return false;
        }
        return mEntryProxy.onActivityExecute(getActivity(), ISysEventListener.SysEventType.onKeyLongPress,
                new Object[]{keyCode, event});
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mEntryProxy == null) {
            return;
        }
        try {
            int orient = getResources().getConfiguration().orientation;
            if (mEntryProxy != null) {
                mEntryProxy.onConfigurationChanged(getActivity(), orient);
            }
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mEntryProxy == null) {
            return;
        }
        // The result is forwarded together with the hosting activity; nothing is handled locally.
        mEntryProxy.onActivityExecute(getActivity(), ISysEventListener.SysEventType.onActivityResult,
                new Object[]{requestCode, resultCode, data});
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, whatever state the page is in.
        return true;
    }
}
