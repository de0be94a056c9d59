/*
 * Keeps devices in a list guarded by a read/write lock and looks them up by MAC, id, serial
 * number, host name or IP address. Each lookup takes the read lock, scans in list order, and
 * returns the first match or null. It releases the lock in finally, so early returns also let it
 * go.
 */
package extensions.hp.sds.objects;

import components.base.locking.ReadWriteLockList;
import components.base.utils.StringUtils;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DeviceList extends ReadWriteLockList<Device> {

	private static final long serialVersionUID = 1L;

	/**
	 * Matches case-insensitively by lower-casing both sides, so AA:BB and aa:bb agree. Null or
	 * empty input returns null before the lock is taken, and devices with no MAC are skipped.
	 */
	public Device getByMac(String mac) throws InterruptedException {
		if (StringUtils.isNullOrEmpty(mac))
			return null;
		// Taken before try, so a failed acquire never reaches the release in finally.
		getReadLock();
		try {
			for (Device device : this) {
				if (!StringUtils.isNullOrEmpty(device.MacAddress) && device.MacAddress.toLowerCase().equals(mac.toLowerCase()))
					return device;
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Any int is searched, and with duplicate ids the earlier device in the list wins.
	 */
	public Device getById(int id) throws InterruptedException {
		getReadLock();
		try {
			for (Device device : this) {
				if (device.Id == id)
					return device;
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Same pattern as getByMac: empty input returns null without locking, and devices whose
	 * SerialNumber is null or empty never match.
	 */
	public Device getBySerialNo(String serialNo) throws InterruptedException {
		if (StringUtils.isNullOrEmpty(serialNo))
			return null;
		getReadLock();
		try {
			for (Device device : this) {
				if (!StringUtils.isNullOrEmpty(device.SerialNumber) && device.SerialNumber.toLowerCase().equals(serialNo.toLowerCase())) {
					return device;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	public Device getByHostname(String hostName) throws InterruptedException {
		if (StringUtils.isNullOrEmpty(hostName))
			return null;
		getReadLock();
		try {
			for (Device device : this) {
				if (!StringUtils.isNullOrEmpty(device.HostName) && device.HostName.toLowerCase().equals(hostName.toLowerCase())) {
					return device;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}

	public Device getByIp(String ip) throws InterruptedException {
		if (StringUtils.isNullOrEmpty(ip))
			return null;
		getReadLock();
		try {
			for (Device device : this) {
				if (!StringUtils.isNullOrEmpty(device.IPAddress) && device.IPAddress.toLowerCase().equals(ip.toLowerCase())) {
					return device;
				}
			}
			return null;
		} finally {
			releaseReadLock();
		}
	}
}
