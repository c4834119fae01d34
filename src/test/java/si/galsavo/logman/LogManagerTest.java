/*
 * Starts an embeddable EJB container over a temporary server home whose standalone/log directory
 * holds one rotated log. One test relies on LogManager's timer to compress that log; the other
 * calls compressLogs directly and expects nothing to change while Lock is held. Both expect the
 * compressed result at bak/<name>.zip.
 */
package si.galsavo.logman;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.ejb.EJB;
import javax.ejb.embeddable.EJBContainer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LogManagerTest {

	@TempDir
	Path home;

	@EJB
	private Lock lock;

	@EJB
	private LogManager logManager;

	private File logDir() throws Exception {
		// This runs before the container is created, and the tests expect logs to be found under
		// this home's standalone/log.
		System.setProperty("jboss.home.dir", home.toString());
		File logDir = home.resolve("standalone/log").toFile();
		logDir.mkdirs();
		Files.write(new File(logDir, "server.log.2026-12-01").toPath(), "line\n".getBytes());
		return logDir;
	}

	@Test
	public void timerCompressesRotatedLogs() throws Exception {
		File logDir = logDir();
		// A one-second interval lets the timer fire well inside the polling window below.
		Files.write(new File(logDir, "irmlogman.properties").toPath(), "secondsInterval=1\n".getBytes());
		File log = new File(logDir, "server.log.2026-12-01");

		EJBContainer container = EJBContainer.createEJBContainer();
		try {
			// Polls at most 100 times at 100 ms, about ten seconds, and stops as soon as the log
			// is gone.
			for (int i = 0; i < 100 && log.exists(); i++) {
				Thread.sleep(100);
			}
			assertFalse(log.exists());
			assertTrue(new File(logDir, "bak/server.log.2026-12-01.zip").exists());
		} finally {
			container.close();
		}
	}

	@Test
	public void heldLockLeavesLogsAlone() throws Exception {
		File logDir = logDir();

		EJBContainer container = EJBContainer.createEJBContainer();
		try {
			// Binding this instance under "inject" is what fills the @EJB fields lock and
			// logManager before they are used.
			container.getContext().bind("inject", this);

			lock.lock();
			logManager.compressLogs();
			assertTrue(new File(logDir, "server.log.2026-12-01").exists());
			assertFalse(new File(logDir, "bak/server.log.2026-12-01.zip").exists());

			lock.unLock();
			logManager.compressLogs();
			assertFalse(new File(logDir, "server.log.2026-12-01").exists());
			assertTrue(new File(logDir, "bak/server.log.2026-12-01.zip").exists());
		} finally {
			container.close();
		}
	}

}
