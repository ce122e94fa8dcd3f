/*
 * Runs one install attempt per startInstall on a background thread named "installer", and posts
 * every UI change back with runOnUiThread. An attempt fetches and parses the index, sums all
 * entries' sizes, and collects the entries that fail isComplete. It hands those to a
 * SectionManager, polls it every 50 ms, then checks each downloaded file again. Error codes
 * gathered with addErrorNumber during an attempt are sent to EventTracker and cleared when it
 * fails, and the retry button starts a fresh attempt. Destroying the activity sets stopped, which
 * ends the polling loop and stops the sections.
 */
package com.solsatra.android.installer;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftD6HM.R;
import com.solsatra.android.FrameworkApplication;
import com.solsatra.android.GLUtils.SUtils;
import com.solsatra.android.installer.GlotImp.EventTracker;
import com.solsatra.android.installer.utils.CrcChecker;
import com.solsatra.android.installer.utils.FileDownloader;
import com.solsatra.android.installer.utils.FileEntry;
import com.solsatra.android.installer.utils.FileIndexReader;
import com.solsatra.android.installer.utils.MD5;
import com.solsatra.android.installer.utils.Section;
import com.solsatra.android.installer.utils.SectionManager;
import com.solsatra.android.installer.utils.SettingsParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Makes sure the game's data is on the device before the engine starts. It fetches the file index
 * from the data server (res/raw/gi_settings.xml says where), keeps the files whose size and
 * checksums already match, downloads the others in sections and checks them. It finishes with
 * result 1 once the data is complete; a failure shows the retry button, and giving up (Back)
 * returns RESULT_CANCELED.
 */
public class GameInstaller extends Activity
{
    /**
     * Set in onCreate and cleared in onDestroy only if it still refers to this activity, so an
     * older instance's destroy never clears a newer one.
     */
    public static GameInstaller m_sInstance = null;
    /** Where .so files of the index go. */
    public static String LIBS_PATH = "";

    // Settings, applied by SettingsHandler.
    public static String dataUrl = "";
    /**
     * These defaults hold until the settings replace them. dataUrl is joined directly to the index
     * and archive names, so it must end with a separator.
     */
    public static String indexName = "index.bin";
    public static String archiveName = "data.pack";
    /**
     * Chunk size handed to SectionManager; 32768 unless the settings change it.
     */
    public static int chunkSize = 32768;

    /** installer_status values reported to EventTracker. */
    public static final int STATUS_STARTED = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_COMPLETE = 2;
    public static final int STATUS_FAILED = 3;
    /** The error type of the error-id reports. */
    public static final int ERROR_TYPE = 266539;

    public static final int ERROR_INDEX_DOWNLOAD = 570;
    public static final int ERROR_INDEX_READ = 571;
    public static final int ERROR_CHECKSUM = 572;
    public static final int ERROR_SECTIONS = 573;

    /**
     * Shared across attempts and threads, hence the synchronized blocks. Codes are joined with
     * spaces; for example, 572 then 573 give "572 573".
     */
    private static final StringBuilder errorNumbers = new StringBuilder();
    /**
     * Kept in insertion order, without duplicates.
     */
    private static final List<String> nativeLibs = new ArrayList<String>();

    private EventTracker tracker;
    private TextView statusText;
    private Button retryButton;
    /**
     * volatile because onDestroy sets it on the UI thread while the installer thread reads it.
     */
    private volatile boolean stopped = false;

    /** Notes an error code of this try; the codes are reported when the try fails. */
    public static void addErrorNumber(int code)
    {
        synchronized (errorNumbers)
        {
            if (errorNumbers.length() > 0) errorNumbers.append(' ');
            errorNumbers.append(code);
        }
    }

    private static String takeErrorNumbers()
    {
        synchronized (errorNumbers)
        {
            String codes = errorNumbers.toString();
            // Reset on read, so the next attempt starts with no codes.
            errorNumbers.setLength(0);
            return codes;
        }
    }

    /** Notes a native library that the data brings. */
    public static void addNativeLib(String name)
    {
        synchronized (nativeLibs)
        {
            if (!nativeLibs.contains(name)) nativeLibs.add(name);
        }
    }

    public static void makeLibExecutable(String path)
    {
        File lib = new File(path);
        // ownerOnly is false, so read and execute permission are granted to everyone, not just the
        // app.
        lib.setReadable(true, false);
        lib.setExecutable(true, false);
    }

    /** Drops cached info (such as the shader cache's) that was built from the old data. */
    public void resetCacheInfo(String name)
    {
        // name is appended to the SD folder path, so it should name a folder below it.
        SUtils.removeDirectoryRecursively(SUtils.getSDFolder() + "/" + name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_sInstance = this;
        FrameworkApplication.getContext(this);

        setContentView(R.layout.loading);
        statusText = (TextView) findViewById(R.id.loading_text);
        retryButton = (Button) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startInstall hides this button first, so each tap starts only one attempt.
                startInstall();
            }
        });

        LIBS_PATH = new File(getFilesDir(), "libs").getAbsolutePath();
        // Loaded before the first attempt, since install reads dataUrl and the file names.
        new SettingsParser().loadSettings(this);
        tracker = new EventTracker();

        startInstall();
    }

    @Override
    protected void onDestroy()
    {
        stopped = true;
        if (m_sInstance == this) m_sInstance = null;
        super.onDestroy();
    }

    private void startInstall()
    {
        // Runs on the UI thread; the work itself goes to the background thread below.
        retryButton.setVisibility(View.GONE);
        statusText.setText(R.string.installer_checking);
        new Thread(new Runnable() {
            @Override
            public void run() {
                install();
            }
        }, "installer").start();
    }

    private void install()
    {
        tracker.reportStatus(STATUS_STARTED, null);
        Vector<FileEntry> entries = fetchIndex();
        if (entries == null) {
            fail();
            return;
        }

        String dataDir = SUtils.getSDFolder();
        Vector<FileEntry> missing = new Vector<FileEntry>();
        long dataSize = 0;
        for (FileEntry entry : entries)
        {
            // The total counts every entry, not just the missing ones, and is passed to
            // SectionManager.
            dataSize += entry.getSize();
            if (!isComplete(dataDir, entry)) missing.add(entry);
        }
        // Nothing is missing, so the data is already in place and no downloading status is
        // reported.
        if (missing.isEmpty())
        {
            complete();
            return;
        }

        show(R.string.installer_downloading);
        Map<String, Object> counts = new HashMap<String, Object>();
        // The downloading report carries the number of files to fetch, for example {files=3}.
        counts.put("files", missing.size());
        tracker.reportStatus(STATUS_DOWNLOADING, counts);

        SectionManager sections = new SectionManager(false, dataDir, dataUrl + archiveName, missing, chunkSize, dataSize);
        sections.startSections();
        // Polls every 50 ms until the sections finish, fail, or the activity is destroyed.
        while (!sections.finished && !sections.failed && !stopped)
        {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interruption ends the attempt silently, with no result and no failure report.
                return;
            }
            sections.pollSections();
        }
        // When the activity is destroyed, the sections are stopped and nothing is reported or
        // shown.
        if (stopped) {
            sections.stopSections();
            return;
        }
        if (sections.failed) {
            addErrorNumber(ERROR_SECTIONS);
            fail();
            return;
        }
        // Each downloaded file is checked again against the index, so a file that ended with the
        // wrong size or checksum fails the attempt with 572.
        for (FileEntry entry : missing)
        {
            if (!isComplete(dataDir, entry)) {
                addErrorNumber(ERROR_CHECKSUM);
                fail();
                return;
            }
        }
        complete();
    }

    /** Downloads the index afresh and reads it; null on a failure. */
    private Vector<FileEntry> fetchIndex()
    {
        File folder = new File(getFilesDir(), "installer");
        File index = new File(folder, indexName);
        // The old index is deleted first, so a failed download can't leave an earlier index behind
        // to be read.
        index.delete();

        FileEntry entry = new FileEntry();
        entry.setName(indexName);
        Vector<FileEntry> list = new Vector<FileEntry>();
        list.add(entry);
        FileDownloader downloader = new FileDownloader(dataUrl + indexName, folder.getPath(), list, 0);
        // run is called directly, so the index download happens on the installer thread itself.
        downloader.run();
        // Either a failure flag or an unfinished download counts as a failed index fetch (570).
        if (downloader.hasFailed() || !downloader.isCompleted()) {
            addErrorNumber(ERROR_INDEX_DOWNLOAD);
            return null;
        }
        try {
            return new FileIndexReader(this).readIndex(index.getPath());
        } catch (Exception e) {
            // Any exception while reading the index is recorded as 571.
            addErrorNumber(ERROR_INDEX_READ);
            return null;
        }
    }

    /** The file is there with the entry's size, its CRC, and its MD5 when the index gives one. */
    public static boolean isComplete(String dataDir, FileEntry entry)
    {
        File file = Section.localFile(dataDir, entry);
        // The cheap size check comes first, so a partial file is rejected without reading its
        // contents.
        if (!file.isFile() || file.length() != entry.getSize()) return false;

        CrcChecker crc = new CrcChecker(file.getPath());
        boolean matches = crc.matches(entry.getCrc());
        // The CRC checker is closed before the MD5 pass opens the file again.
        crc.close();
        // An entry with no hash passes on size and CRC alone; for example, a file with the right
        // size and CRC and an empty hash is complete without an MD5 read.
        return matches && (TextUtils.isEmpty(entry.getHash()) || MD5.isValidChecksum(file.getPath(), entry.getHash()));
    }

    private void complete()
    {
        tracker.reportStatus(STATUS_COMPLETE, null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(R.string.installer_complete);
                // Result code 1, not RESULT_OK (which is -1), tells the caller the install
                // finished.
                setResult(1);
                finish();
            }
        });
    }

    private void fail()
    {
        tracker.reportStatus(STATUS_FAILED, null);
        // The codes are taken after the status report and cleared, so a retry starts with none.
        tracker.reportErrorIds(ERROR_TYPE, takeErrorNumbers());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(R.string.installer_failed);
                // The activity stays open, with the retry button shown.
                retryButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void show(final int text)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(text);
            }
        });
    }
}
