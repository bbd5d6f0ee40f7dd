package com.alvolor.solitaireandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The end of a start command's run: the app goes to the background, and its data is saved whole. androidx follows
 * the activities of the process from the first Application only, as on a device: the background test runs first.
 */
@RunWith(AppTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppRunnerEndTest {

    @Test
    public void appGoesToTheBackgroundWhenTheRunEnds() throws Exception {
        new AppRunner.Session().run();
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
    }

    @Test
    public void failingActionIsReportedAndTheDataSavedWhole() throws Exception {
        Path data = Files.createTempDirectory("data");
        Files.write(data.resolve("kept"), new byte[] {1});
        // A file the app deletes while the data is copied (a preference file's .bak) is left out.
        Files.createSymbolicLink(data.resolve("prefs.xml.bak"), data.resolve("deleted"));
        System.setProperty("data", data.toString());
        System.setProperty("actions", "click:noSuchView");
        try {
            Exception error = assertThrows(IllegalArgumentException.class, () -> new AppRunner.Session().run());
            assertEquals("no view on screen with id noSuchView", error.getMessage());
        } finally {
            System.clearProperty("data");
            System.clearProperty("actions");
        }
        assertTrue(Files.exists(data.resolve("kept")));
    }
}
