package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuadaRixStartTest {

    @Test
    public void startsAndSynchronisesTheDemoSolution() throws Exception {
        try (ServicesFixture services = new ServicesFixture()) {
            services.start();
            assertTrue(QuadaRix.isReady());
            assertEquals("demo", QuadaRix.getAPIKey());
            assertNotNull(QuadaRix.getSolution());
            assertEquals(1, QuadaRix.getVenues().getVenues().size());
        }
    }
}
