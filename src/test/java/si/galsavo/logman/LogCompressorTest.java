/*
 * Runs LogCompressor.compressLogs on a temporary directory holding a settings file that allows two
 * backups, three dated server logs, an unrelated log and an existing zip. The test expects only
 * the dated server logs to be zipped into a bak subdirectory, with the oldest one dropped. Each
 * kept zip must hold the source under its original name, carry the source's modification time, and
 * replace the source file.
 */
package si.galsavo.logman;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LogCompressorTest {

	@TempDir
	Path dir;

	/**
	 * The modification time is set after writing, because writing stamps the current time; the
	 * checks later compare zip times against these values.
	 */
	private File write(String name, String content, long lastModified) throws Exception {
		File file = dir.resolve(name).toFile();
		Files.write(file.toPath(), content.getBytes());
		file.setLastModified(lastModified);
		return file;
	}

	@Test
	public void zipsMatchingLogsAndKeepsNewestBackups() throws Exception {
		write("irmlogman.properties", "maxBackupFileCount=2\n", 0);
		for (int day = 1; day <= 3; day++) {
			// Day n is stamped n * 86400000 ms, n days past the epoch, so 2026-12-03 is the newest
			// log and 2026-12-01 the oldest.
			write("server.log.2026-12-0" + day, "day " + day, day * 86400000L);
		}
		File other = write("other.log.2026-12-01", "other", 1000);
		File zipped = write("server.log.old.zip", "zip", 1000);

		new LogCompressor().compressLogs(dir.toString());

		String[] backups = new File(dir.toFile(), "bak").list();
		// File.list gives no fixed order, so the names are sorted before the array comparison.
		Arrays.sort(backups);
		assertArrayEquals(new String[] { "server.log.2026-12-02.zip", "server.log.2026-12-03.zip" }, backups);
		for (int day = 2; day <= 3; day++) {
			String name = "server.log.2026-12-0" + day;
			File zip = new File(dir.toFile(), "bak/" + name + ".zip");
			assertEquals(day * 86400000L, zip.lastModified());
			try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
				ZipEntry entry = in.getNextEntry();
				assertEquals(name, entry.getName());
				assertEquals("day " + day, IOUtils.toString(in, "UTF-8"));
			}
			assertFalse(new File(dir.toFile(), name).exists());
		}
		// With maxBackupFileCount=2 the day-1 log is neither left in place nor kept among the
		// backups.
		assertFalse(new File(dir.toFile(), "server.log.2026-12-01").exists());
		assertTrue(other.exists());
		assertTrue(zipped.exists());
	}

}
