/*
 * Holds the version string that LogCompressor and LogManager write to the log.
 */
package si.galsavo.logman;

/**
 * Version.
 * 
 */
public class EnvBean {

	public static String version = "20.0.1";

}
