// Stand-in for the JavaPNS 1 class of this name, which no registry serves: hands the work on to JavaPNS 2.
package javapns.back;

import java.util.HashMap;

import javapns.data.Device;
import javapns.data.PayLoad;
import javapns.notification.AppleNotificationServerBasicImpl;
import javapns.notification.PushedNotification;

public class PushNotificationManager extends javapns.notification.PushNotificationManager {

	private static PushNotificationManager instance = new PushNotificationManager();

	private HashMap<String, Device> devices = new HashMap<String, Device>();

	public static PushNotificationManager getInstance() {
		return instance;
	}

	public void initializeConnection(String host, int port, String certificatePath, String certificatePassword, String keystoreType) throws Exception {
		initializeConnection(new AppleNotificationServerBasicImpl(certificatePath, certificatePassword, keystoreType, host, port));
	}

	public void addDevice(String alias, String token) {
		Device device = new Device();
		device.setDeviceId(alias);
		device.setToken(token);
		devices.put(alias, device);
	}

	public Device getDevice(String alias) {
		return devices.get(alias);
	}

	// Throws when the notification isn't sent; the connection stays open for the next device.
	public void sendNotification(Device device, PayLoad payload) throws Exception {
		PushedNotification notification = sendNotification(device, payload, false);
		if (notification.getException() != null) {
			throw notification.getException();
		}
	}
}
