/*
 * The start: runs the app in its host, Robolectric, on the device stand-in, against stubs/server,
 * and carries out the steps given in the property "steps" (see README), printing the screen after
 * each. Run through ./start, not as a test.
 */
package com.ralbenix.device;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        // The device's clock shows the machine's date and time, as a phone does.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Device device = new Device();
        try {
            show(device.start(), "start");
            for (String step : System.getProperty("steps", "").split("\u001f")) {
                if (step.isEmpty()) {
                    continue;
                }
                String argument = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
                // "@mail" stands for the transfer code that the server mailed last.
                String text = argument.substring(argument.indexOf('=') + 1).replace("@mail", device.server.mailed());
                if (step.startsWith("tap:")) {
                    device.tap(argument);
                } else if (step.startsWith("hold:")) {
                    device.hold(argument);
                } else if (step.startsWith("keys:")) {
                    device.keys(argument.substring(0, argument.indexOf('=')), text);
                } else if (step.startsWith("type:")) {
                    device.type(argument.substring(0, argument.indexOf('=')), text);
                } else if (step.startsWith("menu:")) {
                    device.menu(argument);
                } else if (step.startsWith("scan:")) {
                    device.scan(argument);
                } else if (step.equals("photo")) {
                    device.photo();
                } else if (step.startsWith("push:")) {
                    device.push(argument);
                } else if (step.startsWith("link:")) {
                    device.link(argument);
                } else if (step.startsWith("wait:")) {
                    device.elapse(Long.parseLong(argument));
                } else if (step.equals("swipe")) {
                    device.swipe();
                } else if (step.equals("back")) {
                    device.back();
                } else if (step.equals("notification")) {
                    device.notification();
                } else if (step.matches("finger(:no)?")) {
                    device.finger(!argument.equals("no"));
                } else if (step.startsWith("screenoff:")) {
                    device.screenOff(Long.parseLong(argument));
                } else {
                    throw new IllegalArgumentException("unknown step: " + step);
                }
                show(device, step);
            }
        } finally {
            device.stop();
        }
    }

    private static void show(Device device, String step) throws Exception {
        System.out.println("== " + step);
        System.out.print(device.screen());
        System.out.println("picture: " + device.picture());
    }
}
