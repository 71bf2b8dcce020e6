package com.braviren.trueyoga.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.models.response.MessageResponse;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Parent of the screens shown in R.id.fl_content of MainPanelActivity.
 */
public class BaseFragment extends Fragment {

    /**
     * Called by MainPanelActivity.onKeyDown for the fragment on top of the back stack; true means
     * the key was handled here.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Replaces the content with fragment, tagged with its class's simple name; the same name is
     * used for the back-stack entry when addToBackStack is true.
     */
    public void changeFragment(Fragment fragment, boolean addToBackStack) {
        String tag = fragment.getClass().getSimpleName();
        // getActivity() is null once the fragment is detached, so call this only while it is
        // added.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_content, fragment, tag);
        if (addToBackStack) {
            // The entry carries the same name as the tag, so popBackStack with that name can
            // return to this screen.
            ft.addToBackStack(tag);
        }
        // commit() throws IllegalStateException once the activity has saved its state.
        ft.commit();
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * The support Fragment of this library version has no getContext(); the activity serves.
     */
    public Context getContext() {
        return getActivity();
    }

    /**
     * Runs the request on a background thread and reports its result or error on the main thread.
     */
    public <T> void requestAPI(Observable<T> observable, final ResponseListener<T> listener) {
        // subscribeOn sets where the request runs, and observeOn sets where the listener is
        // called.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the exception's message is passed on, and it may be null.
                        listener.onError(new MessageResponse(e.getMessage()));
                    }

                    @Override
                    public void onNext(T result) {
                        listener.onSuccess(result);
                    }
                });
    }
}
