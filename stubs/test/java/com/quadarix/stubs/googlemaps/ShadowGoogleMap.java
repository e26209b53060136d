package com.quadarix.stubs.googlemaps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Google Play services renderer behind play-services-maps' {@code GoogleMap}:
 * keeps what it is given (camera, markers, polygons, ground overlays, tile overlays, padding,
 * style, listeners, settings) and answers from it. Camera changes take effect at once; the camera
 * listeners and an animation's callback are told on the main looper (started, move, finish, idle).
 * {@link #clickMarker}, {@link #clickMap}, {@link #clickInfoWindow} and {@link #clickGroundOverlay}
 * play what Google does on a user's click.
 */
@Implements(value = GoogleMap.class, isInAndroidSdk = false)
public class ShadowGoogleMap {

    static final float MAX_ZOOM = 21f;
    static final float MIN_ZOOM = 2f;

    private View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private int nextId;
    private UiSettings uiSettings;
    private boolean indoorEnabled = true;
    private boolean buildingsEnabled = true;
    private MapStyleOptions mapStyle;
    private final int[] padding = new int[4];
    private Marker infoWindowMarker;

    private GoogleMap.InfoWindowAdapter infoWindowAdapter;
    private GoogleMap.OnCameraMoveStartedListener onCameraMoveStartedListener;
    private GoogleMap.OnCameraMoveListener onCameraMoveListener;
    private GoogleMap.OnCameraMoveCanceledListener onCameraMoveCanceledListener;
    private GoogleMap.OnCameraIdleListener onCameraIdleListener;
    private GoogleMap.OnInfoWindowCloseListener onInfoWindowCloseListener;
    private GoogleMap.OnMarkerClickListener onMarkerClickListener;
    private GoogleMap.OnMapClickListener onMapClickListener;
    private GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener;
    private GoogleMap.OnGroundOverlayClickListener onGroundOverlayClickListener;

    /**
     * The map view, whose size the projection and bounds updates use.
     */
    void setView(View view) {
        this.view = view;
    }

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        // A marker whose options have no position is still added here, whereas Google's addMarker
        // throws IllegalArgumentException for it.
        Marker marker = Shadow.newInstanceOf(Marker.class);
        ((ShadowMarker) Shadow.extract(marker)).init(this, "m" + nextId++, options);
        markers.add(marker);
        return marker;
    }

    @Implementation
    protected Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = Shadow.newInstanceOf(Polygon.class);
        ((ShadowPolygon) Shadow.extract(polygon)).init(this, options);
        polygons.add(polygon);
        return polygon;
    }

    @Implementation
    protected GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = Shadow.newInstanceOf(GroundOverlay.class);
        ((ShadowGroundOverlay) Shadow.extract(overlay)).init(this, options);
        groundOverlays.add(overlay);
        return overlay;
    }

    @Implementation
    protected TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = Shadow.newInstanceOf(TileOverlay.class);
        ((ShadowTileOverlay) Shadow.extract(overlay)).init(this);
        tileOverlays.add(overlay);
        return overlay;
    }

    /**
     * Removes every marker, polygon and overlay.
     */
    @Implementation
    protected void clear() {
        for (Marker marker : new ArrayList<>(markers)) marker.remove();
        for (Polygon polygon : new ArrayList<>(polygons)) polygon.remove();
        for (GroundOverlay overlay : new ArrayList<>(groundOverlays)) overlay.remove();
        for (TileOverlay overlay : new ArrayList<>(tileOverlays)) overlay.remove();
    }

    @Implementation
    protected CameraPosition getCameraPosition() {
        return camera;
    }

    @Implementation
    protected float getMaxZoomLevel() {
        // Always 21 here; Google's map reports a maximum that depends on the map type and on the
        // place the camera shows.
        return MAX_ZOOM;
    }

    @Implementation
    protected Projection getProjection() {
        Projection projection = Shadow.newInstanceOf(Projection.class);
        ((ShadowProjection) Shadow.extract(projection)).visibleRegion = ShadowProjection.regionOf(camera, widthDp(), heightDp());
        return projection;
    }

    @Implementation
    protected void moveCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    @Implementation
    protected void animateCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    @Implementation
    protected void animateCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
        changeCamera(update, callback);
    }

    @Implementation
    protected void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
        if (durationMs <= 0) throw new IllegalArgumentException("durationMs must be positive");
        changeCamera(update, callback);
    }

    @Implementation
    protected UiSettings getUiSettings() {
        if (uiSettings == null) uiSettings = Shadow.newInstanceOf(UiSettings.class);
        return uiSettings;
    }

    @Implementation
    protected boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    @Implementation
    protected boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        // Always true here, while Google's map returns false when indoor maps could not be enabled
        // for it.
        return true;
    }

    @Implementation
    protected boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    @Implementation
    protected void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    /**
     * Keeps the style (null is Google's default) and reports it applied.
     */
    @Implementation
    protected boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        // Any style, valid or not, is kept and reported applied here, while Google's map returns
        // false when the style has problems.
        return true;
    }

    @Implementation
    protected void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    @Implementation
    protected void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    @Implementation
    protected void setOnCameraMoveStartedListener(GoogleMap.OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    @Implementation
    protected void setOnCameraMoveListener(GoogleMap.OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    @Implementation
    protected void setOnCameraMoveCanceledListener(GoogleMap.OnCameraMoveCanceledListener listener) {
        onCameraMoveCanceledListener = listener;
    }

    @Implementation
    protected void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    @Implementation
    protected void setOnGroundOverlayClickListener(GoogleMap.OnGroundOverlayClickListener listener) {
        onGroundOverlayClickListener = listener;
    }

    @Implementation
    protected void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    @Implementation
    protected void setOnInfoWindowCloseListener(GoogleMap.OnInfoWindowCloseListener listener) {
        onInfoWindowCloseListener = listener;
    }

    @Implementation
    protected void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    @Implementation
    protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    // What the user does

    /**
     * A click on the marker: the click listener first; unless it consumed the click, the marker's
     * info window opens.
     */
    public void clickMarker(Marker marker) {
        boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        // Only the info window opens here; Google's default for a click the listener did not
        // consume also moves the camera to the marker.
        if (!consumed) marker.showInfoWindow();
    }

    /**
     * A click on the map where nothing clickable is.
     */
    public void clickMap(LatLng position) {
        // An open info window stays open here, while a click elsewhere on Google's map closes it.
        if (onMapClickListener != null) onMapClickListener.onMapClick(position);
    }

    /**
     * A click on the marker's info window, which only an open one can get.
     */
    public void clickInfoWindow(Marker marker) {
        if (onInfoWindowClickListener != null && infoWindowMarker == marker) onInfoWindowClickListener.onInfoWindowClick(marker);
    }

    public void clickGroundOverlay(GroundOverlay overlay) {
        if (onGroundOverlayClickListener != null) onGroundOverlayClickListener.onGroundOverlayClick(overlay);
    }

    /**
     * A camera move started by the given reason (e.g. {@link GoogleMap.OnCameraMoveStartedListener#REASON_GESTURE}).
     */
    public void startCameraMove(int reason) {
        if (onCameraMoveStartedListener != null) onCameraMoveStartedListener.onCameraMoveStarted(reason);
    }

    // What the map holds

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public List<GroundOverlay> getGroundOverlays() {
        return new ArrayList<>(groundOverlays);
    }

    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    /**
     * @return left, top, right, bottom
     */
    public int[] getPadding() {
        return padding.clone();
    }

    // Called by the other shadows

    void removed(Object item) {
        markers.remove(item);
        polygons.remove(item);
        groundOverlays.remove(item);
        tileOverlays.remove(item);
    }

    /**
     * One info window is open at a time.
     */
    void showInfoWindow(Marker marker) {
        if (infoWindowMarker != null && infoWindowMarker != marker) infoWindowMarker.hideInfoWindow();
        infoWindowMarker = marker;
    }

    View infoWindowViewFor(Marker marker) {
        // With no adapter, or when both adapter methods return null, there is no view here, where
        // Google draws its default window with the marker's title and snippet.
        if (infoWindowAdapter == null) return null;
        View window = infoWindowAdapter.getInfoWindow(marker);
        return window != null ? window : infoWindowAdapter.getInfoContents(marker);
    }

    void infoWindowClosed(Marker marker) {
        if (infoWindowMarker == marker) infoWindowMarker = null;
        if (onInfoWindowCloseListener != null) onInfoWindowCloseListener.onInfoWindowClose(marker);
    }

    private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
        ShadowCameraUpdate change = Shadow.extract(update);
        camera = change.change.apply(camera, widthDp(), heightDp(), density());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onCameraMoveStartedListener != null) {
                onCameraMoveStartedListener.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            }
            if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
            // The callback always gets onFinish and the cancel listener is never told, because no
            // later camera change interrupts this one here; on Google's map an interrupted
            // animation ends with onCancel.
            if (callback != null) callback.onFinish();
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        });
    }

    private float density() {
        return displayMetrics().density;
    }

    /**
     * The view's width in dp, or the screen's while the view has no size.
     */
    private double widthDp() {
        int px = view != null && view.getWidth() > 0 ? view.getWidth() : displayMetrics().widthPixels;
        return px / density();
    }

    private double heightDp() {
        int px = view != null && view.getHeight() > 0 ? view.getHeight() : displayMetrics().heightPixels;
        return px / density();
    }

    private DisplayMetrics displayMetrics() {
        return view != null ? view.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }
}
