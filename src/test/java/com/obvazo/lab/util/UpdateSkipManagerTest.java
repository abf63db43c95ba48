/*
 * Checks that UpdateSkipManager keeps the skipped version outside the instance: it is empty until
 * set, a second instance on the same application context reads it back, and clearSkipVersion
 * empties it again.
 */
package com.obvazo.lab.util;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateSkipManagerTest {

    @Test
    public void skippedVersionIsKeptAcrossInstancesUntilCleared() {
        UpdateSkipManager first = new UpdateSkipManager(RuntimeEnvironment.getApplication());
        assertEquals("", first.getSkipVersion());
        first.setSkipVersion("2.0.1");
        assertEquals("2.0.1", new UpdateSkipManager(RuntimeEnvironment.getApplication()).getSkipVersion());
        first.clearSkipVersion();
        assertEquals("", first.getSkipVersion());
    }
}
