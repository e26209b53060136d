/*
 * Checks how display rules in the demo data served by the services fixture turn into view-model
 * flags at given zooms. It also checks how label templates, category names and remote icons
 * resolve. Other tests cover which locations a render pass hands the map provider for each floor,
 * filter and clustering setting, and how an icon composes its layers. Each test starts its own
 * ServicesFixture in try-with-resources, so the SDK syncs fresh data and the fixture is closed
 * afterwards. model and render build view models and run render tasks directly, without a real map
 * camera.
 */
package com.quadarix.core;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.googlemaps.MPMapConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Display rules and view models over the demo data as the sync gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayRulesTest {

    /**
     * Resolves the location's display rule from the current rule set and fixes every other
     * argument, so results differ only by id and zoom.
     */
    private static MPLocationViewModel model(String id, float zoom) {
        MPLocation location = QuadaRix.getLocationById(id);
        MPDisplayRule rule = QuadaRix.getInstance().getDisplayRuleSet().getLocationDisplayRule(location);
        return new MPLocationViewModel(location, rule, "MIGeojson", zoom, 0f, false, new ArrayList<>());
    }

    @Test
    public void zoomRangesSetTheFlags() throws Exception {
        try (ServicesFixture services = new ServicesFixture()) {
            // start must come before model, because getLocationById reads the synced data.
            services.start();
            // Area rule: polygon from 16; main rule: shown from 15, icon from 17, label from 18.
            MPViewPropertyData at14 = model("loc-reception", 14f).getPropertyData();
            MPViewPropertyData at16 = model("loc-reception", 16f).getPropertyData();
            MPViewPropertyData at18 = model("loc-reception", 18f).getPropertyData();
            assertFalse(at14.zoomVisible);
            assertFalse(at14.polygonShown);
            assertTrue(at16.zoomVisible && at16.polygonShown && at16.polygonVisible);
            // At 16 the location is shown but below the icon zoom of 17, so the icon scale is 0
            // and there is no label until 18.
            assertEquals(0.0, at16.iconScale, 0);
            assertNull(at16.labelText);
            assertEquals(1.0, at18.iconScale, 0);
            assertEquals("#7ac943", at18.polygonFillColor);
            assertEquals("Facilities", at18.labelText);
            // The toilet is the counter-case at 16: its polygon is not visible there.
            assertFalse(model("loc-toilet-0", 16f).getPropertyData().polygonVisible);
        }
    }

    @Test
    public void labelFillsCategoryAndExternalIdIconLoadsAndHiddenIsNotVisible() throws Exception {
        // Port 0 lets the system pick a free port; the chosen port is read back into the icon URL
        // below.
        HttpServer icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/quadarix_default_icon.png"));
        icons.createContext("/wc.png", e -> {
            e.sendResponseHeaders(200, png.length);
            e.getResponseBody().write(png);
            e.close();
        });
        icons.start();
        try (ServicesFixture services = new ServicesFixture()) {
            Path demo = services.data.resolve("demo");
            // The demo config is edited before start, so the sync picks up a per-location label
            // template and an icon URL on the local server.
            edit(demo.resolve("appconfig.json"), "\"locations\": {}", "\"locations\": {\"loc-toilet-0\": {\"label\": "
                    + "\"{{name}} {{externalId}}\", \"icon\": \"http://127.0.0.1:" + icons.getAddress().getPort() + "/wc.png\"}}");
            // The $1 in the new category name must come through literally, as the expected label
            // "WC $1 T001" shows.
            edit(demo.resolve("categories.json"), "\"Facilities\"", "\"WC $1\"");
            services.start();
            MPViewPropertyData data = model("loc-toilet-0", 18f).getPropertyData();
            assertEquals("WC $1 T001", data.labelText);
            assertTrue(data.visible && data.markerVisible);
            // Until the named icon has loaded the placeholder stands in; the reception names none.
            assertEquals(MPLocation.DEFAULT_ICON_ID, data.iconId);
            // The icon loads asynchronously, so the test polls until the id moves off the
            // placeholder.
            ServicesFixture.await(() -> !model("loc-toilet-0", 18f).getPropertyData().iconId.equals(MPLocation.DEFAULT_ICON_ID));
            assertEquals(24, model("loc-toilet-0", 18f).getImage().getWidth());
            assertEquals(MPLocation.DEFAULT_ICON_ID, model("loc-reception", 18f).getPropertyData().iconId);

            // Hiding the shared location object takes effect on the next model build, and both
            // visibility flags drop.
            QuadaRix.getLocationById("loc-toilet-0").hidden = true;
            data = model("loc-toilet-0", 18f).getPropertyData();
            assertFalse(data.visible || data.markerVisible);
        } finally {
            // Stopped in finally so the server closes even when an assertion fails.
            icons.stop(0);
        }
    }

    private static void edit(Path file, String from, String to) throws Exception {
        // Plain text replacement; a pattern that is absent leaves the file unchanged without
        // failing.
        Files.writeString(file, Files.readString(file).replace(from, to));
    }

    @Test
    public void renderTaskHandsTheProviderTheCurrentFloorsVisibleLocations() throws Exception {
        try (ServicesFixture services = new ServicesFixture()) {
            services.start();
            // A real SupportMapFragment inside a Robolectric activity gives MapControl.create a
            // GoogleMap and a view to work with.
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            FrameLayout root = new FrameLayout(activity);
            root.setId(1);
            activity.setContentView(root);
            SupportMapFragment fragment = new SupportMapFragment();
            activity.getSupportFragmentManager().beginTransaction().add(1, fragment).commitNow();
            GoogleMap[] map = {null};
            fragment.getMapAsync(m -> map[0] = m);
            ServicesFixture.await(() -> map[0] != null);
            MapControl[] control = {null};
            MapControl.create(new MPMapConfig.Builder(activity, map[0], "key", fragment.getView(), true).build(),
                    (mc, error) -> control[0] = mc);
            ServicesFixture.await(() -> control[0] != null);

            MapControl.RenderSource source = new MapControl.RenderSource(control[0]);
            List<MPViewModel> drawn = new ArrayList<>();
            // A proxy replaces the map provider, so each render's view models are captured instead
            // of drawn; every other provider call does nothing and returns null.
            source.getMapState().getMapProviderHolder().setMapProvider((MPIMapProvider) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[] {MPIMapProvider.class}, (p, method, args) -> {
                        if (method.getName().equals("setViewModels")) {
                            drawn.clear();
                            drawn.addAll((List<MPViewModel>) args[0]);
                        }
                        return null;
                    }));
            MapRenderer renderer = control[0].getMapRenderer();
            renderer.active = false;

            source.getMapState().setCurrentFloorIndex(0);
            // At 16 only the areas' polygons show; the toilet's icon and label start at 17 and 18.
            assertEquals(List.of("loc-cafe", "loc-reception"), render(source, drawn, 16f, 21f, false));
            // A filter down to the café leaves only it at the same zoom. The next floor's full
            // list shows that clearFilter lifted the filter.
            renderer.filterLocations(List.of(QuadaRix.getLocationById("loc-cafe")), false, false, 0, null, false, null);
            assertEquals(List.of("loc-cafe"), render(source, drawn, 16f, 21f, false));
            renderer.clearFilter();

            source.getMapState().setCurrentFloorIndex(1);
            assertEquals(List.of("loc-meeting-1", "loc-meeting-2", "loc-toilet-1"), render(source, drawn, 17f, 21f, false));
            // At 17 the toilet lies about 28 points from meeting room 1 and joins its cluster.
            assertEquals(List.of("loc-meeting-1", "loc-meeting-2"), render(source, drawn, 17f, 21f, true));
            // With the maximum zoom equal to the current zoom, the toilet is drawn on its own
            // again even with clustering on.
            assertEquals(List.of("loc-meeting-1", "loc-meeting-2", "loc-toilet-1"), render(source, drawn, 17f, 17f, true));
        }
    }

    private static List<String> render(MapControl.RenderSource source, List<MPViewModel> drawn, float zoom, float maxZoom, boolean clustering) {
        // Only zoom and max zoom vary per call; the visible region is a fixed box that holds the
        // demo locations.
        MPIProjection projection = new MPIProjection() {
            public float getZoom() { return zoom; }
            public float getMaxZoom() { return maxZoom; }
            public MPVisibleRegion getVisibleRegion() {
                return new MPVisibleRegion(new MPLatLngBounds(new MPLatLng(57.04, 9.91), new MPLatLng(57.06, 9.93)));
            }
        };
        MPMapRendererConfig config = new MPMapRendererConfig.Builder().setProjection(projection).setClusteringEnabled(clustering).build();
        // run is called directly on the test thread, so drawn already holds this pass's view
        // models when the filtering below reads it.
        new MapRenderTask(config, source.mapControl.getMapRenderer(), () -> {}, source,
                new WeakReference<>(QuadaRix.getInstance().getDisplayRuleSet())).run();
        // Only location view models count, sorted by id so the assertion ignores draw order.
        return drawn.stream().filter(m -> m instanceof MPLocationViewModel).map(MPViewModel::getId).sorted().collect(Collectors.toList());
    }

    /**
     * NATIVE graphics mode makes Robolectric paint real bitmaps, which the getPixel checks rely
     * on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconLaysOutCentreAndRightTopLayers() {
        Bitmap centre = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        centre.eraseColor(Color.RED);
        Bitmap corner = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        corner.eraseColor(Color.BLUE);
        MPIcon icon = new MPIcon(new MapLayer(centre, MPAlign.CENTER));
        icon.add(new MapLayer(corner, MPAlign.RIGHT_TOP));
        // Gaps 18 and 9: the corner's box (-5,-5,5,5) moves to (13,-14,23,-4); all shift by (20,14).
        assertEquals(new android.graphics.RectF(0, 0, 43, 24), icon.getSize());
        Bitmap drawn = icon.draw();
        assertEquals(43, drawn.getWidth());
        // After the shift, (1,23) falls in the centre layer at (0,4,40,24) and (42,0) in the
        // corner layer at (33,0,43,10). (1,1) lies in neither and stays transparent 0.
        assertEquals(Color.RED, drawn.getPixel(1, 23));
        assertEquals(Color.BLUE, drawn.getPixel(42, 0));
        assertEquals(0, drawn.getPixel(1, 1));
        assertEquals(BitmapIds.getIdFor(drawn), icon.getId());
    }
}
