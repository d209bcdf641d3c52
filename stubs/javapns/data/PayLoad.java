// Stand-in for the JavaPNS 1 class of this name, which no registry serves: a JavaPNS 2 payload.
package javapns.data;

import javapns.notification.PushNotificationPayload;

public class PayLoad extends PushNotificationPayload {
}
