/*
 * Checks the values Config reads from irmlogman.properties in a given directory. It expects
 * defaults when the file is absent, the file's values when they are valid, and defaults again when
 * values are zero or negative.
 */
package si.galsavo.logman.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConfigTest {

	@TempDir
	Path dir;

	private Config load(String settings) throws Exception {
		// A null argument writes no file, which gives the defaults case.
		if (settings != null) {
			Files.write(dir.resolve("irmlogman.properties"), settings.getBytes());
		}
		return new Config(dir.toString());
	}

	private void assertConfig(int maxBackupFileCount, String fileNameFilter, int hours, int minutes, int seconds, Config config) {
		assertEquals(maxBackupFileCount, config.getMaxBackupFileCount());
		assertEquals(fileNameFilter, config.getFileNameFilter());
		assertEquals(hours, config.getHoursInterval());
		assertEquals(minutes, config.getMinutesInterval());
		assertEquals(seconds, config.getSecondsInterval());
	}

	@Test
	public void defaultsWithoutFile() throws Exception {
		assertConfig(30, "server.log.*", 0, 0, 0, load(null));
	}

	@Test
	public void valuesFromFile() throws Exception {
		assertConfig(5, "app.log.*", 1, 2, 3, load("maxBackupFileCount=5\nfileNameFilter=app.log.*\nhoursInterval=1\nminutesInterval=2\nsecondsInterval=3\n"));
	}

	@Test
	public void invalidValuesKeepDefaults() throws Exception {
		// A zero backup count and negative intervals are all rejected, so each field keeps its
		// default: 30, "server.log.*", and 0 for every interval.
		assertConfig(30, "server.log.*", 0, 0, 0, load("maxBackupFileCount=0\nhoursInterval=-1\nminutesInterval=-2\nsecondsInterval=-3\n"));
	}

}
