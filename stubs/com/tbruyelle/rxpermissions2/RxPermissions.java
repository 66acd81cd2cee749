// Stand-in for the RxPermissions library: asks through a headless fragment, emits whether all are granted.
package com.tbruyelle.rxpermissions2;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity){
        this.activity = activity;
    }

    /**
     * The request starts as soon as this is called, not on subscription as in RxPermissions.
     * Because a PublishSubject does not replay, a subscriber that arrives after the answer misses
     * it.
     */
    public Observable<Boolean> request(String... permissions){
        for(String permission : permissions){
            if(ContextCompat.checkSelfPermission(activity, permission) != PERMISSION_GRANTED){
                PermissionsFragment fragment = new PermissionsFragment();
                activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
                fragment.requestPermissions(permissions, 1);
                return fragment.answer;
            }
        }
        return Observable.just(true);
    }

    public static class PermissionsFragment extends Fragment {
        final PublishSubject<Boolean> answer = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
            boolean granted = grantResults.length > 0;
            for(int result : grantResults){
                granted &= result == PERMISSION_GRANTED;
            }
            answer.onNext(granted);
            answer.onComplete();
        }
    }
}
