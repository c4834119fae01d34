/*
 * Compresses every matching log file in one directory into its own zip in a bak subfolder, then
 * prunes the oldest zips. Each call builds a fresh Config from that directory, so edits to the
 * properties file apply on the next run. The zip takes the original file's modification time
 * before the original is deleted, and cleanZipDir relies on that time to find the oldest backups.
 */
package si.galsavo.logman;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.WildcardFileFilter;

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

@Stateless
@LocalBean
public class LogCompressor {

	private final static Logger logger = Logger.getLogger(LogCompressor.class.getName());
	
	
	/**
	 * logPath must be the log directory itself, because Config looks for its properties file there
	 * and bak is created inside it.
	 */
	public void compressLogs(String logPath) throws Exception {
		logger.info("Version: " + EnvBean.version);
		logger.info("compressLogs ENTER");
		
		Config config = new Config(logPath);
		
		File dir = new File(logPath);

		File zipDir = createZipDir(dir);
		
		@SuppressWarnings("deprecation")
		WildcardFileFilter fileFilter = new WildcardFileFilter(config.getFileNameFilter());

		// list only files in top folder
		Collection<File> files = FileUtils.listFiles(dir, fileFilter, null);

		logger.info("Found " + files.size() + " LOG files.");

		if (files.size() > 0) {
			for (File file : files) {

				logger.fine("Log file: " + file.getAbsolutePath());

				// Files without an extension are skipped. With the default filter, "server.log.1"
				// has extension "1" and is compressed.
				String ext = FilenameUtils.getExtension(file.getName());
				if (ext == null || ext.equals("")) {
					continue;
				}

				// The check ignores case, so a matching ".ZIP" file is left alone.
				if (!ext.toUpperCase().equals("ZIP")) {
					// FileOutputStream truncates an existing zip of the same name, so a rerun for
					// the same log name replaces the earlier backup.
					String zipFileName = zipDir.getAbsolutePath() + "/" + file.getName() + ".zip";
					ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFileName));

					try {
						ZipEntry entry = new ZipEntry(file.getName());
						zip.putNextEntry(entry);

						FileInputStream in = new FileInputStream(file.getAbsolutePath());
						try {
							IOUtils.copy(in, zip);
						} finally {
							IOUtils.closeQuietly(in);
						}
					} finally {
						zip.close();
					}

					File zipFile = new File(zipFileName);
					// Without this, every zip would carry the compression time and the date sort
					// in cleanZipDir would not reflect log age.
					zipFile.setLastModified(file.lastModified());

					// The original is deleted only after the zip is closed. An exception above
					// propagates out of the method, so the current and remaining logs stay in
					// place and the cleanup is skipped.
					file.delete();

				}

			}

			// Pruning runs only when at least one log file matched in this call.
			cleanZipDir(zipDir, config.getMaxBackupFileCount(), config.getFileNameFilter());

		}

		logger.info("compressLogs EXIT");
	}

	/**
	 * Appending ".zip" to the log filter gives "server.log.*.zip" by default. After an ascending
	 * date sort, the first count minus max entries are the oldest. For example, with 33 zips and a
	 * max of 30, indices 0 to 2 are deleted.
	 */
	private void cleanZipDir(File zipDir, int maxBackupFileCount, String fileNameFilter) {
		@SuppressWarnings("deprecation")
		WildcardFileFilter fileFilter = new WildcardFileFilter(fileNameFilter + ".zip");
		
		// list only files in top folder
		Collection<File> filesCol = FileUtils.listFiles(zipDir, fileFilter, null);

		File[] files = filesCol.toArray(new File[filesCol.size()]);

		// sort by date
		Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);

		int count = files.length;

		logger.info("Found " + count + " backup files.");

		if (count - maxBackupFileCount > 0) {
			logger.info("Deleting " + (count - maxBackupFileCount) + " backup files.");

		}

		for (int i = 0; i < count - maxBackupFileCount; i++) {
			logger.fine("Delete: " + files[i].getName());
			files[i].delete();
		}
	}

	/**
	 * Returns dir/bak and creates it if it is absent.
	 */
	private File createZipDir(File dir) {
		File zipDir = new File(dir.getAbsolutePath() + "/bak");
		if (!zipDir.exists()) {
			logger.fine("creating zipDir");

			zipDir.mkdir();
		}
		
		logger.info("zipDir: " + zipDir.getAbsolutePath());

		return zipDir;
	}

}
