// Stand-in for fir_autoupdate's VersionInfo: the update server's latest-version record, filled by Gson.
package com.liji.fir_autoupdate;

public class VersionInfo {
	private String name;
	private int version;
	private String versionShort;
	private String changelog;
	private String install_url;
	private Binary binary;

	public static class Binary {
		private long fsize;

		public long getFsize() {
			return fsize;
		}
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}

	public String getVersionShort() {
		return versionShort;
	}

	public String getChangelog() {
		return changelog;
	}

	public String getInstall_url() {
		return install_url;
	}

	public Binary getBinary() {
		return binary;
	}
}
