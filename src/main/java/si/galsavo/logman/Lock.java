/*
 * A startup singleton that keeps one in-memory flag, which LogManager sets around each compression
 * run so that an overlapping run is skipped.
 */
package si.galsavo.logman;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Singleton;
import javax.ejb.Startup;

@Startup
@Singleton
@LocalBean
public class Lock {

	private Boolean locked;

	@PostConstruct
	public void init() {
		locked = Boolean.FALSE;
	}

	/**
	 * Throws if the flag is already set, so a caller must check isLocked first or handle the
	 * exception.
	 */
	public void lock() {
		if (isLocked()) {
			throw new RuntimeException("Already locked.");
		}
		locked = Boolean.TRUE;
	}

	public void unLock() {
		locked = Boolean.FALSE;
	}

	public Boolean isLocked() {
		return locked;
	}

}
