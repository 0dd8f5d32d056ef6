/*
 * Base fragment that inflates the layout id a subclass returns from getLayout and passes the new
 * root view to an optional callback before handing it back to the framework.
 */
package com.pellavio.gpslock.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Общий фрагмент
 */
public abstract class AppFragment extends Fragment {

    public interface Callback {

        void onCreateView(View rootView);
    }

    private Callback callback = null;

    public abstract int getLayout();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayout(), container, false);
        if (callback != null) {
            callback.onCreateView(rootView);
        }
        return rootView;
    }

    /**
     * Set this before the view is created; a callback assigned afterwards is not called for the
     * existing view.
     */
    public void setCallback(Callback cb) {
        callback = cb;
    }

}
