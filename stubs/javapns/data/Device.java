// Stand-in for the JavaPNS 1 class of this name, which no registry serves: a JavaPNS 2 device.
package javapns.data;

import javapns.devices.implementations.basic.BasicDevice;

public class Device extends BasicDevice {
}
