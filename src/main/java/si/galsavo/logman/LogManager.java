/*
 * A startup singleton, created after Lock, that reads the interval settings once in init and
 * registers a non-persistent calendar timer. Each firing runs compressLogs, which holds Lock
 * around a call to LogCompressor with the log path derived from the jboss.home.dir system
 * property. Exceptions from the compressor are logged rather than rethrown, and the flag is
 * cleared in finally, so one failed run leaves later runs unblocked.
 */
package si.galsavo.logman;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.ScheduleExpression;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.Timeout;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;

import si.galsavo.logman.util.Config;

/**
 * Server log file manager.
 * Looks for log files and zips them into <server.log.xxx>.zip files.
 * <p>
 * Keeps x number of zip files.
 * <p>
 * JBoss/Wildfly specific.
 * 
 */
@Startup
@DependsOn("Lock")
@Singleton
@LocalBean
public class LogManager {

	private final static Logger logger = Logger.getLogger(LogManager.class.getName());
	
	@Resource
	private TimerService timerService;

	@EJB
	private Lock lock;
	
	@EJB
	private LogCompressor logCompressor;

	
	@PostConstruct
	public void init() {
		logger.info("Version: " + EnvBean.version);

		// The default of every 6 hours applies when the config cannot be read or all three
		// intervals are zero.
		int hoursInterval = 6;
		int minutesInterval = 0;
		int secondsInterval = 0;
		try {

			Config config = new Config(getLogPath());

			// Config values replace the defaults only if at least one is positive. For example,
			// hours 0 and minutes 15 give a run every 15 minutes.
			if (config.getHoursInterval() > 0 || config.getMinutesInterval() > 0 || config.getSecondsInterval() > 0) {
				hoursInterval = config.getHoursInterval();
				minutesInterval = config.getMinutesInterval();
				secondsInterval = config.getSecondsInterval();
			}
		} catch (IOException | URISyntaxException e) {
			logger.log(Level.SEVERE, "Error reading configuration.", e);
		}

		logger.info("hoursInterval: " + hoursInterval + ", minutesInterval: " + minutesInterval + ", secondsInterval: " + secondsInterval);

		ScheduleExpression scheduleExpression = new ScheduleExpression();
		if (hoursInterval > 0) {
			scheduleExpression.hour("*/" + hoursInterval);
		} else if (minutesInterval > 0) {
			scheduleExpression.hour("*").minute("*/" + minutesInterval); // hour defaults to "0", so every hour is set explicitly
		} else {
			scheduleExpression.hour("*").minute("*").second("*/" + secondsInterval); // hour and minute default to "0", so both are set explicitly
		}

		TimerConfig timerConfig = new TimerConfig();
		// A non-persistent timer is not stored across restarts. init creates a new one on each
		// deployment, which avoids duplicate timers.
		timerConfig.setPersistent(false);

		timerService.createCalendarTimer(scheduleExpression, timerConfig);
	}

	@Timeout
	public void compressLogs() {
		logger.info("compressLogs ENTER");

		if (!lock.isLocked()) {
			lock.lock();
			try {
				logCompressor.compressLogs(getLogPath());
			} catch (Exception e) {
				logger.log(Level.SEVERE, "compressLogs", e);
			} finally {
				lock.unLock();
			}
		} else {
			logger.info("already locked");
		}

		logger.info("compressLogs EXIT");

	}

	/**
	 * For example, "/opt/wildfly" becomes "/opt/wildfly/standalone/log". The check throws only
	 * when the path is neither a directory nor an existing file.
	 */
	private String getLogPath() throws URISyntaxException {

		String path = System.getProperty("jboss.home.dir");

		File file = new File(path);
		if (!file.isDirectory() && !file.exists()) {
			throw new RuntimeException("Invalid JBoss/Wildfly path (jboss.home.dir): " + path);
		}

		if (!path.endsWith("/")) {
			path += "/";
		}

		path += "standalone/log";
		
		logger.info("getLogPath: " + path);

		return path;

	}



}
