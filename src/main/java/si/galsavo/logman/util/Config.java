/*
 * Holds the settings for one run. It starts from built-in defaults and overrides them from
 * irmlogman.properties when that file exists in the given log directory. LogManager builds one at
 * startup to get the timer intervals, and LogCompressor builds one on every run to get the file
 * filter and the backup count.
 */
package si.galsavo.logman.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class Config {

	private final static Logger logger = Logger.getLogger(Config.class.getName());

	private static final String MAX_BACKUP_FILE_COUNT_KEY = "maxBackupFileCount";
	private static final String FILE_NAME_FILTER_KEY = "fileNameFilter";
	private static final String HOURS_INTERVAL_KEY = "hoursInterval";
	private static final String MINUTES_INTERVAL_KEY = "minutesInterval";
	private static final String SECONDS_INTERVAL_KEY = "secondsInterval";

	/**
	 * Defaults keep 30 zips and match "server.log.*". All three intervals are zero, which makes
	 * LogManager fall back to 6 hours.
	 */
	private int maxBackupFileCount = 30;
	private String fileNameFilter = "server.log.*";
	private int hoursInterval = 0;
	private int minutesInterval = 0;
	private int secondsInterval = 0;
	
	public int getMaxBackupFileCount() {
		return maxBackupFileCount;
	}

	public String getFileNameFilter() {
		return fileNameFilter;
	}

	public int getHoursInterval() {
		return hoursInterval;
	}

	public int getMinutesInterval() {
		return minutesInterval;
	}

	public int getSecondsInterval() {
		return secondsInterval;
	}

	/**
	 * A missing file silently keeps the defaults. An IOException while reading an existing file
	 * propagates to the caller.
	 */
	public Config(String pathToLog) throws IOException {
		File file = new File(pathToLog + "/irmlogman.properties");

		logger.info("Settings file " + file.getAbsolutePath());

		if (file.exists()) {
			logger.info("Loading settings from file.");

			loadFromFile(file);
		}

		logger.info("maxBackupFileCount: " + getMaxBackupFileCount());
		logger.info("fileNameFilter: " + getFileNameFilter());
		logger.info("hoursInterval: " + getHoursInterval());
		logger.info("minutesInterval: " + getMinutesInterval());
		logger.info("secondsInterval: " + getSecondsInterval());
		
	}

	private void loadFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);

		try {
			Properties props = new Properties();
			props.load(is);

			// The filter is used verbatim as a wildcard pattern. An absent key keeps the current
			// value.
			fileNameFilter = props.getProperty(FILE_NAME_FILTER_KEY, fileNameFilter);
			
			// toInt returns 0 for a missing or non-numeric value. A missing count therefore logs a
			// warning and keeps 30, because the count must be at least 1.
			int value = NumberUtils.toInt(props.getProperty(MAX_BACKUP_FILE_COUNT_KEY));
			if (value > 0) {
				this.maxBackupFileCount = value;
			} else {
				logger.warning(value + " is not valid " + MAX_BACKUP_FILE_COUNT_KEY);
			}

			// Zero is accepted for intervals, so an absent key sets 0, which is the same as the
			// default. A negative value logs a warning and keeps the previous value.
			value = NumberUtils.toInt(props.getProperty(HOURS_INTERVAL_KEY));
			if (value >= 0) {
				this.hoursInterval = value;
			} else {
				logger.warning(value + " is not valid " + HOURS_INTERVAL_KEY);
			}

			value = NumberUtils.toInt(props.getProperty(MINUTES_INTERVAL_KEY));
			if (value >= 0) {
				this.minutesInterval = value;
			} else {
				logger.warning(value + " is not valid " + MINUTES_INTERVAL_KEY);
			}

			value = NumberUtils.toInt(props.getProperty(SECONDS_INTERVAL_KEY));
			if (value >= 0) {
				this.secondsInterval = value;
			} else {
				logger.warning(value + " is not valid " + SECONDS_INTERVAL_KEY);
			}
			
		} finally {
			// The stream is closed even if load throws.
			IOUtils.closeQuietly(is);
		}
	}

}
