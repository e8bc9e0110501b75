package com.ralbenix.base;

import com.ralbenix.device.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the app's tests share: the device with its stand-in server, new for each test, and the seed
 * provision's code (its PIN is 1234).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {
    public static final String CODE = "0f3c2a9e-5b7d-4e21-9a6c-1d2e3f4a5b6c";

    protected Device device;

    @Before
    public void startDevice() throws Exception {
        device = new Device();
    }

    @After
    public void stopDevice() {
        device.stop();
    }
}
