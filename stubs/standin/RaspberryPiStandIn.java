/*
 * Stand-in for the Raspberry Pi with its Pibrella board. It runs Pi4J on its simulated platform,
 * answers the board information that a real Pi reads from /proc/cpuinfo and vcgencmd with plain
 * stand-in values, and starts LWM2MDriverProgram. At its console, "press" presses and releases the
 * Pibrella button and "leds" prints the states of the three LED pins.
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import com.calvomex.demo.iotdemo.LWM2MDriverProgram;
import com.pi4j.device.pibrella.PibrellaInput;
import com.pi4j.device.pibrella.PibrellaOutput;
import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.SimulatedGpioProvider;
import com.pi4j.system.SystemInfoFactory;
import com.pi4j.system.impl.RaspiSystemInfoProvider;

public class RaspberryPiStandIn {

	/** Board information of the stand-in board. */
	public static class BoardInfo extends RaspiSystemInfoProvider {

		@Override
		public String getSerial() {
			return "standin-00000000c0ffee01";
		}

		@Override
		public String getOsFirmwareBuild() {
			return "stand-in firmware build";
		}

		@Override
		public String getCpuImplementer() {
			return "stand-in CPU implementer";
		}

		@Override
		public String getModelName() {
			return "stand-in ARM processor";
		}

		@Override
		public float getCpuTemperature() {
			return 42.0f;
		}
	}

	/** Pi4J's simulated platform and the stand-in board; call before Pi4J is first used. */
	public static void install() {
		System.setProperty("pi4j.platform", "simulated");
		SystemInfoFactory.setProvider(new BoardInfo());
	}

	public static void main(final String[] args) throws Exception {
		// mvn -q sets slf4j-simple's level to error; the device's INFO lines should show
		System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
		install();
		Thread program = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LWM2MDriverProgram.main(args);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		program.start();

		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null) {
			SimulatedGpioProvider gpio = (SimulatedGpioProvider) GpioFactory.getDefaultProvider();
			try {
				if (line.trim().equals("press")) {
					gpio.setState(PibrellaInput.Button.getPin(), PinState.HIGH);
					Thread.sleep(100);
					gpio.setState(PibrellaInput.Button.getPin(), PinState.LOW);
				} else if (line.trim().equals("leds")) {
					System.out.println("red " + gpio.getState(PibrellaOutput.LED_RED.getPin()) + ", yellow "
							+ gpio.getState(PibrellaOutput.LED_YELLOW.getPin()) + ", green "
							+ gpio.getState(PibrellaOutput.LED_GREEN.getPin()));
				} else {
					System.out.println("usage: press | leds");
				}
			} catch (RuntimeException e) {
				System.out.println("failed: " + e);
			}
		}
	}
}
