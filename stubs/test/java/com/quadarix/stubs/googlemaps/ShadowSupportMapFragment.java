package com.quadarix.stubs.googlemaps;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the Google Play services map view behind play-services-maps' {@code SupportMapFragment}:
 * the lifecycle is the plain {@code Fragment} one, the view an empty {@code FrameLayout}, and
 * {@code getMapAsync} hands over (on the main looper) one {@link ShadowGoogleMap} per fragment.
 */
@Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
public class ShadowSupportMapFragment {

    @RealObject
    private SupportMapFragment realFragment;

    private GoogleMap map;

    @Implementation
    protected void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        // Map attributes in the layout, such as a starting camera, are not read here as Google's
        // fragment reads them, so every map starts at 0,0 and zoom 2.
        Shadow.directlyOn(realFragment, Fragment.class, "onInflate",
                ClassParameter.from(Activity.class, activity), ClassParameter.from(AttributeSet.class, attrs),
                ClassParameter.from(Bundle.class, savedInstanceState));
    }

    @Implementation
    protected void onAttach(Activity activity) {
        Shadow.directlyOn(realFragment, Fragment.class, "onAttach", ClassParameter.from(Activity.class, activity));
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        Shadow.directlyOn(realFragment, Fragment.class, "onCreate", ClassParameter.from(Bundle.class, savedInstanceState));
    }

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        if (map != null) ((ShadowGoogleMap) Shadow.extract(map)).setView(view);
        return view;
    }

    @Implementation
    protected void onActivityCreated(Bundle savedInstanceState) {
        Shadow.directlyOn(realFragment, Fragment.class, "onActivityCreated", ClassParameter.from(Bundle.class, savedInstanceState));
    }

    @Implementation
    protected void onStart() {
        Shadow.directlyOn(realFragment, Fragment.class, "onStart");
    }

    @Implementation
    protected void onResume() {
        Shadow.directlyOn(realFragment, Fragment.class, "onResume");
    }

    @Implementation
    protected void onPause() {
        Shadow.directlyOn(realFragment, Fragment.class, "onPause");
    }

    @Implementation
    protected void onStop() {
        Shadow.directlyOn(realFragment, Fragment.class, "onStop");
    }

    @Implementation
    protected void onSaveInstanceState(Bundle outState) {
        Shadow.directlyOn(realFragment, Fragment.class, "onSaveInstanceState", ClassParameter.from(Bundle.class, outState));
    }

    @Implementation
    protected void onLowMemory() {
        Shadow.directlyOn(realFragment, Fragment.class, "onLowMemory");
    }

    @Implementation
    protected void onDestroyView() {
        Shadow.directlyOn(realFragment, Fragment.class, "onDestroyView");
    }

    @Implementation
    protected void onDestroy() {
        Shadow.directlyOn(realFragment, Fragment.class, "onDestroy");
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = Shadow.newInstanceOf(GoogleMap.class);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (realFragment.getView() != null) {
                ((ShadowGoogleMap) Shadow.extract(map)).setView(realFragment.getView());
            }
            callback.onMapReady(map);
        });
    }
}
