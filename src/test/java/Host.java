import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Starts MicroEmulator once in the test JVM, without a window and with record stores in memory. */
final class Host {
	private static boolean started;

	static synchronized void start() throws Exception {
		// All test classes share one emulator, which is started once per JVM.
		if (started)
			return;
		Field context = Headless.class.getDeclaredField("context");
		context.setAccessible(true);
		// "--rms memory" keeps record stores in memory. The headless context is reached through
		// its private field.
		new Common((EmulatorContext) context.get(new Headless())).initParams(new ArrayList(Arrays.asList("--rms", "memory")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		started = true;
	}
}
