/*
 * Checks the installer helpers against real files in a per-test temporary folder under
 * Robolectric. An index file holding two block layouts is read back into FileEntry records, and a
 * file on disk is judged complete by its size, CRC32 and MD5. Entries are grouped into download
 * sections that have a retry budget, a LimitedInputStream cuts one stream into per-entry pieces,
 * and a FileDownloader fetches from a local DataServer. Each test builds its own entries through
 * entry(); the only state left behind is the static GameInstaller.LIBS_PATH set by the last test.
 */
package com.solsatra.android.installer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.installer.GameInstaller;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Vector;
import java.util.zip.CRC32;

import host.DataServer;

@RunWith(RobolectricTestRunner.class)
public class InstallerUtilsTest
{
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so index, data and
     * download files never collide between tests.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Fills a FileEntry through its setters; callers pass 0 or "" for fields the check at hand
     * ignores, and an empty hash is how the completeness test asks for no MD5 check.
     */
    private static FileEntry entry(String dir, String name, int index, long offset, long size, long crc, String hash)
    {
        FileEntry e = new FileEntry();
        e.setDir(dir);
        e.setName(name);
        e.setIndex(index);
        e.setOffset(offset);
        e.setSize(size);
        e.setCrc(crc);
        e.setHash(hash);
        return e;
    }

    @Test
    public void indexReaderReadsBothBlockFormatsAndCrcsAsUnsigned() throws Exception
    {
        File index = temp.newFile("index.bin");
        // The versioned block below and the old block after it store their records in the same
        // order, except that the old block has no version line and no leading int and keeps its
        // offset as an int; the assertions check only crc, offset, dir, index and name.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(index)))
        {
            out.writeUTF("version: 102");
            out.writeInt(0);
            out.writeUTF("Data");
            out.writeInt(1);
            out.writeLong(5_000_000_000L);
            out.writeInt(0xCAFEBABE);
            out.writeLong(12);
            out.writeUTF("big.bin");
            out.writeInt(12);
            out.writeUTF("abc");
            out.writeUTF(".");        // an old block: no version, int offsets
            out.writeInt(1);
            out.writeInt(7);
            out.writeInt(0x12345678);
            out.writeLong(3);
            out.writeUTF("small.txt");
            out.writeInt(3);
            out.writeUTF("");
        }
        // Robolectric supplies the application context; the result holds the entries of both
        // blocks in file order.
        Vector<FileEntry> entries = new FileIndexReader(RuntimeEnvironment.getApplication()).readIndex(index.getPath());

        // One entry per block gives two entries, so the reader must go on past the end of the
        // first block.
        assertEquals(2, entries.size());
        assertEquals(0xCAFEBABEL, entries.get(0).getCrc());
        assertEquals(5_000_000_000L, entries.get(0).getOffset());
        assertEquals("Data", entries.get(0).getDir());
        assertEquals(1, entries.get(1).getIndex());
        assertEquals(7, entries.get(1).getOffset());
        assertEquals("small.txt", entries.get(1).getName());
    }

    @Test
    public void aFileIsCompleteOnlyWithItsSizeItsCrcAndItsMd5() throws Exception
    {
        File dir = temp.newFolder("data");
        byte[] bytes = "level data".getBytes();
        Files.write(new File(dir, "a.txt").toPath(), bytes);
        CRC32 crc = new CRC32();
        crc.update(bytes);
        // The digest comes from the same MD5 helper, so this checks that isComplete agrees with it
        // rather than with a fixed value.
        String md5 = MD5.getMD5Checksum(new File(dir, "a.txt").getPath());
        String path = dir.getPath();

        assertTrue(GameInstaller.isComplete(path, entry(".", "a.txt", 0, 0, bytes.length, crc.getValue(), md5)));
        // An empty hash still passes with the right size and CRC, so the MD5 comparison happens
        // only when a hash is given.
        assertTrue(GameInstaller.isComplete(path, entry(".", "a.txt", 0, 0, bytes.length, crc.getValue(), "")));
        // Each of the next lines breaks one property: the size is one too large, the CRC has its
        // lowest bit flipped, or the first two hex digits of the MD5 are replaced.
        assertFalse(GameInstaller.isComplete(path, entry(".", "a.txt", 0, 0, bytes.length + 1, crc.getValue(), md5)));
        assertFalse(GameInstaller.isComplete(path, entry(".", "a.txt", 0, 0, bytes.length, crc.getValue() ^ 1, md5)));
        assertFalse(GameInstaller.isComplete(path, entry(".", "a.txt", 0, 0, bytes.length, crc.getValue(), "00" + md5.substring(2))));
        // A missing file fails even with size 0, CRC 0 and no hash, so the file's existence is
        // checked rather than read off a zero size.
        assertFalse(GameInstaller.isComplete(path, entry(".", "missing.txt", 0, 0, 0, 0, "")));
        // A missing file gives false here, not an exception.
        assertFalse(MD5.isValidChecksum(new File(dir, "missing.txt").getPath(), md5));
    }

    @Test
    public void sectionsSplitAtIndexGapsAndAtTheSizeLimitAndRetryAFewTimes()
    {
        Vector<FileEntry> entries = new Vector<>();
        int[] indexes = {0, 1, 2, 4, 5};
        // Five entries of 150 bytes at offsets 0, 150, 300, 450 and 600, with indexes 0, 1, 2, 4
        // and 5, so there is a gap after index 2.
        for (int i = 0; i < indexes.length; i++) entries.add(entry(".", "f" + i, indexes[i], i * 150L, 150, 0, ""));
        // a fifth of 1000 bytes: sections close once they reach 200
        SectionManager manager = new SectionManager(false, "dir", "url", entries, 1024, 1000);

        // Trace: entries 0 and 1 reach 300 ≥ 200 and close the first section; entry 2 stands alone
        // because index 3 is missing; entries 4 and 5 reach 300 and form the third.
        assertEquals(3, manager.sections.size());
        assertEquals(2, manager.sections.get(0).getEntries().size());
        assertEquals(1, manager.sections.get(1).getEntries().size());
        assertEquals(2, manager.sections.get(2).getEntries().size());
        // 5 × 150 = 750, the sum of all sizes however they are split.
        assertEquals(750, manager.computeTotalSize());

        Section section = manager.sections.get(0);
        // Each new Section(false, section) is a retry of the previous one; the first section and
        // every copy but the last answer true, and the MAX_TRIES-th try cannot retry.
        for (int tries = 1; tries < Section.MAX_TRIES; tries++)
        {
            assertTrue(section.canRetry());
            section = new Section(false, section);
        }
        assertFalse(section.canRetry());
        // With no entries there are no sections, and the manager is already marked failed when
        // constructed.
        assertTrue(new SectionManager(false, "dir", "url", new Vector<>(), 1024, 1000).failed);
    }

    @Test
    public void limitedStreamSplitsAStreamIntoEntries() throws Exception
    {
        // The nine bytes stand for three entries of 3, 4 and 2 bytes laid end to end.
        LimitedInputStream in = new LimitedInputStream(new ByteArrayInputStream("aaabbbbcc".getBytes()));
        byte[] buffer = new byte[16];
        in.setLimit(3);
        assertEquals(3, in.read(buffer, 0, buffer.length));
        // Once the limit is reached, read returns -2 rather than -1, so a caller can tell the end
        // of an entry from the end of the stream.
        assertEquals(-2, in.read(buffer, 0, buffer.length));
        in.resetCount();
        in.setLimit(4);
        // Only 2 of the 4 "b" bytes are read; skipToLimit discards the other two so that the next
        // entry starts at "c".
        assertEquals(2, in.read(buffer, 0, 2));
        in.skipToLimit();
        in.resetCount();
        in.setLimit(5);
        // The limit is 5 but only 2 bytes remain, so this read returns 2 and the next one returns
        // -1, the true end of the stream, not -2.
        assertEquals(2, in.read(buffer, 0, buffer.length));
        assertEquals("cc", new String(buffer, 0, 2));
        assertEquals(-1, in.read(buffer, 0, buffer.length));
    }

    @Test
    public void aLibraryGoesToTheLibsFolderAndTheFilesAfterItDoNot() throws Exception
    {
        File served = temp.newFolder("served");
        Files.writeString(new File(served, "x").toPath(), "bytes");
        // LIBS_PATH is static, so this value also holds for anything else in the same JVM that
        // reads it afterwards.
        GameInstaller.LIBS_PATH = temp.newFolder("libs").getPath();
        File local = temp.newFolder("local");
        // try-with-resources closes the server before the file checks below.
        try (DataServer server = new DataServer(served, URI.create("http://127.0.0.1:18766/d/"), "i", "p", "/t"))
        {
            Vector<FileEntry> files = new Vector<>();
            // The served folder holds one file, and both downloads end up with its contents; what
            // the test checks is where each one is written.
            files.add(entry("", "engine.so", 0, 0, 0, 0, ""));
            files.add(entry("", "after.txt", 1, 0, 0, 0, ""));
            FileDownloader downloader = new FileDownloader("http://127.0.0.1:18766/d/p", local.getPath(), files, 0);
            // run() is called on this thread, so the download has finished before isCompleted is
            // read.
            downloader.run();
            assertTrue(downloader.isCompleted());
        }
        assertEquals("bytes", Files.readString(new File(GameInstaller.LIBS_PATH, "engine.so").toPath()));
        // The library copy must also be marked executable.
        assertTrue(new File(GameInstaller.LIBS_PATH, "engine.so").canExecute());
        assertEquals("bytes", Files.readString(new File(local, "after.txt").toPath()));
        // after.txt comes after the library in the list but goes to the local folder; only the .so
        // is written to the libs folder.
        assertFalse(new File(GameInstaller.LIBS_PATH, "after.txt").exists());
    }
}
