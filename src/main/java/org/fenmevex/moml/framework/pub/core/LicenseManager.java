/*
 * getLicenseInfo ignores name and size and always returns a new LicenseInfo of type "none" that is
 * neither valid nor trial; LicenseInfo exposes type as a public field and the two flags through
 * getters, and only this package can make one.
 */
package org.fenmevex.moml.framework.pub.core;

/**
 * Stand-in for the licence service. Its licence server can't be had here, so every licence is
 * refused: never valid, never a trial.
 */
public final class LicenseManager {

	public static final class LicenseInfo {
		public final String type;
		private final boolean valid;
		private final boolean trial;

		LicenseInfo(String type, boolean valid, boolean trial) {
			this.type = type;
			this.valid = valid;
			this.trial = trial;
		}

		public boolean isValid() {
			return valid;
		}

		public boolean isTrial() {
			return trial;
		}
	}

	public LicenseInfo getLicenseInfo(String name, int size) {
		return new LicenseInfo("none", false, false);
	}
}
