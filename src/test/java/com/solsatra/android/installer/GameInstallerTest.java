/*
 * Robolectric tests of the first-run data download. setUp points device storage at a temporary
 * folder and writes the source files under data. DataServer.fromSettings serves those files and
 * records each request in requests and each status report in reports. Launcher.start and
 * Launcher.tap run the game, which either starts the engine or starts GameInstaller for a result.
 * Each test creates the server itself, so until it does, the installer finds no answering server.
 * tearDown closes any server that was created.
 */
package com.solsatra.android.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.solsatra.android.ANMP.GloftD6HM.R;
import com.solsatra.android.GLUtils.SUtils;
import com.solsatra.android.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import engine.Engine;
import host.DataServer;
import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class GameInstallerTest
{
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private File data;
    private DataServer server;

    @Before
    public void setUp() throws Exception
    {
        // Cleared so that a NativeInit in the log comes from this test's own start.
        Engine.clear();
        // Storage lives in a fresh temporary folder, so every test starts with no installed data.
        Launcher.useDeviceStorage(temp.newFolder("sdcard"));
        data = temp.newFolder("data");
        write("config.txt", "version=1\n");
        write("Data/levels.txt", "level 1\nlevel 2\n");
        write("Data/strings.txt", "start=Start\n");
        // The file under lib/ is the one the first test expects in LIBS_PATH instead of the data
        // folder.
        write("lib/libextra.so", "\177ELF native library");
    }

    @After
    public void tearDown()
    {
        if (server != null) server.close();
    }

    private void write(String name, String text) throws Exception
    {
        File file = new File(data, name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private static void idleUntil(BooleanSupplier done)
    {
        assertTrue("timed out", Launcher.idleUntil(done, 30000));
    }

    private List<String> archiveRequests()
    {
        // Only requests for data.pack count as archive downloads.
        return server.requests.stream().filter(r -> r.contains("data.pack")).toList();
    }

    @Test
    public void firstStartDownloadsEveryFileAndTheEngineComesUp() throws Exception
    {
        server = DataServer.fromSettings(data);
        Launcher.start();

        assertTrue(Engine.calls().contains("NativeInit()"));
        assertFalse(archiveRequests().isEmpty());
        assertEquals("level 1\nlevel 2\n", Files.readString(new File(SUtils.getSDFolder(), "Data/levels.txt").toPath()));
        assertEquals("version=1\n", Files.readString(new File(SUtils.getSDFolder(), "config.txt").toPath()));
        // the native library goes to the libs folder, executable, and is noted as the data's own
        File lib = new File(GameInstaller.LIBS_PATH, "lib/libextra.so");
        assertEquals("\177ELF native library", Files.readString(lib.toPath()));
        // The library is made executable and stays out of the data folder, and its bare file name
        // is listed in GameInstaller's nativeLibs.
        assertTrue(lib.canExecute());
        assertFalse(new File(SUtils.getSDFolder(), "lib/libextra.so").exists());
        assertEquals(List.of("libextra.so"), ReflectionHelpers.getStaticField(GameInstaller.class, "nativeLibs"));
        // Reports arrive asynchronously, so the test waits for installer_status 2 and then checks
        // that a report with status 0 was also sent.
        idleUntil(() -> server.reports.stream().anyMatch(r -> r.contains("\"installer_status\":2")));
        assertTrue(server.reports.stream().anyMatch(r -> r.contains("\"installer_status\":0")));
    }

    @Test
    public void aSecondStartFindsTheDataCompleteAndDownloadsNothing() throws Exception
    {
        server = DataServer.fromSettings(data);
        Launcher.start();
        // Download count after the first start. A complete second start must add none.
        int before = archiveRequests().size();
        Engine.clear();

        Launcher.start();
        assertEquals(before, archiveRequests().size());
        assertTrue(Engine.calls().contains("NativeInit()"));
    }

    /** The start up to the installer, which runs until it shows its retry button. */
    private ShadowActivity.IntentForResult asked;

    /**
     * Kept so the installer's result can later be handed back to the game for this same request.
     */
    private ActivityController<GameInstaller> installerUntilFailure(ActivityController<MainActivity> game)
    {
        asked = shadowOf(game.get()).getNextStartedActivityForResult();
        ActivityController<GameInstaller> installer = Robolectric.buildActivity(GameInstaller.class, asked.intent).setup();
        View retry = installer.get().findViewById(R.id.retry_button);
        // The failure is seen as the retry button becoming visible, waited for up to 30000 ms.
        idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        return installer;
    }

    @Test
    public void aFileThatDoesNotMatchItsChecksumEndsInTheRetryScreenAndItsErrorCodes() throws Exception
    {
        // The server is built before the rewrite below, so its index records the first contents of
        // levels.txt.
        server = DataServer.fromSettings(data);
        write("Data/levels.txt", "LEVEL 1\nLEVEL 2\n"); // changed after the index was made
        ActivityController<MainActivity> game = Launcher.tap();
        ActivityController<GameInstaller> installer = installerUntilFailure(game);

        // The failure is reported with ERROR_CHECKSUM, and the installer stays open for a retry.
        idleUntil(() -> server.reports.stream().anyMatch(r -> r.contains("\"installer_error_id\":" + GameInstaller.ERROR_CHECKSUM)));
        assertFalse(installer.get().isFinishing());

        // giving up ends the game
        installer.get().onBackPressed();
        assertTrue(installer.get().isFinishing());
        int code = shadowOf(installer.get()).getResultCode();
        // Going back cancels the installer with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, code);
        game.pause().stop();
        // The game is stopped while the installer was in front. When it receives the cancel, it
        // finishes without ever calling NativeInit.
        Launcher.handBack(game, asked.intent, code, null);
        assertTrue(game.get().isFinishing());
        assertFalse(Engine.calls().contains("NativeInit()"));
    }

    @Test
    public void aServerThatDoesNotAnswerEndsInTheRetryScreenAndRetryDownloadsOnceItAnswers() throws Exception
    {
        // No server exists yet, so the download fails and the retry screen appears.
        ActivityController<MainActivity> game = Launcher.tap();
        ActivityController<GameInstaller> installer = installerUntilFailure(game);
        assertFalse(installer.get().isFinishing());

        server = DataServer.fromSettings(data);
        // The server answers now, so the retry downloads the data and the installer finishes with
        // result code 1, leaving the files in place.
        installer.get().findViewById(R.id.retry_button).performClick();
        idleUntil(() -> installer.get().isFinishing());
        assertEquals(1, shadowOf(installer.get()).getResultCode());
        assertTrue(new File(SUtils.getSDFolder(), "Data/strings.txt").isFile());
    }
}
