/*
 * Provisions the three LED pins as outputs that start low and the button pin as a pull-down input,
 * in a singleton made on first use, so every resource enabler reaches the same pins by code
 * string. A listener on the button adds one to the counter on each change to high, on whatever
 * thread the GPIO library delivers events from. The counter is an atomic integer, so its reads,
 * increments and resets need no lock.
 */
package com.calvomex.demo.iotdemo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.pi4j.device.pibrella.PibrellaInput;
import com.pi4j.device.pibrella.PibrellaOutput;
import com.pi4j.io.gpio.GpioController;
import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.GpioPinDigitalInput;
import com.pi4j.io.gpio.GpioPinDigitalOutput;
import com.pi4j.io.gpio.PinPullResistance;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.event.GpioPinDigitalStateChangeEvent;
import com.pi4j.io.gpio.event.GpioPinListenerDigital;

/**
 * The Pibrella board's GPIO, shared by every resource: the LEDs keyed by the codes "700" red, "701"
 * yellow and "702" green, the button by "703", and the count of button presses.
 */
public class PibrellaUtility {

	private static PibrellaUtility instance;

	private final Map<String, GpioPinDigitalOutput> leds = new HashMap<>();
	private final Map<String, GpioPinDigitalInput> buttons = new HashMap<>();
	private final AtomicInteger buttonCounter = new AtomicInteger();

	private PibrellaUtility() {
		GpioController gpio = GpioFactory.getInstance();
		leds.put("700", gpio.provisionDigitalOutputPin(PibrellaOutput.LED_RED.getPin(), PinState.LOW));
		leds.put("701", gpio.provisionDigitalOutputPin(PibrellaOutput.LED_YELLOW.getPin(), PinState.LOW));
		leds.put("702", gpio.provisionDigitalOutputPin(PibrellaOutput.LED_GREEN.getPin(), PinState.LOW));

		GpioPinDigitalInput button = gpio.provisionDigitalInputPin(PibrellaInput.Button.getPin(),
				PinPullResistance.PULL_DOWN);
		button.addListener(new GpioPinListenerDigital() {
			@Override
			public void handleGpioPinDigitalStateChangeEvent(GpioPinDigitalStateChangeEvent event) {
				// Only the change to high counts, so a press followed by a release adds one, not
				// two.
				if (event.getState().isHigh()) {
					buttonCounter.incrementAndGet();
				}
			}
		});
		buttons.put("703", button);
	}

	/**
	 * Synchronized so that two first callers cannot both run the constructor and provision the
	 * same pins twice.
	 */
	public static synchronized PibrellaUtility getInstance() {
		if (instance == null) {
			instance = new PibrellaUtility();
		}
		return instance;
	}

	/**
	 * Any code other than "703" finds no pin, so isHigh is called on null and throws
	 * NullPointerException.
	 */
	public String getButtonState(String code) {
		return buttons.get(code).isHigh() ? "pressed" : "released";
	}

	public int getButtonCounter() {
		return buttonCounter.get();
	}

	public void resetCounter() {
		buttonCounter.set(0);
	}

	/**
	 * Codes other than "700", "701" and "702" find no pin and throw NullPointerException here and
	 * in setLed.
	 */
	public boolean isLedOn(String code) {
		return leds.get(code).isHigh();
	}

	public void setLed(String code, boolean on) {
		leds.get(code).setState(on);
	}
}
