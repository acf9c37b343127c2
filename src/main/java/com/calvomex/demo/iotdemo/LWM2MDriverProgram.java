package com.calvomex.demo.iotdemo;

/**
 * Starts the LWM2M device and keeps it running; when an update of the registration fails, the
 * device is closed and a fresh one registers again. A start that fails ends the program.
 */
public class LWM2MDriverProgram {

	public static void main(String[] args) throws InterruptedException {
		try {
			LWM2MDevice device = new LWM2MDevice();
			device.start();

			while (true) {
				Thread.sleep(5000);
				// A failed update is noticed up to 5 s later; the old device is closed before a
				// new one starts.
				if (device.getTheException().get() != null) {
					device.close();
					device = new LWM2MDevice();
					device.start();
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
