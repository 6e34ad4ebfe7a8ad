/*
 * The start command of the phone stand-in (see Phone): it starts the game and plays the script
 * file named by the system property "script", then closes the app.
 *   mvn -q test -Dtest=PhoneRun -Dscript=FILE
 */
package com.zallaria.phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PhoneRun {

	@Test
	public void run() throws Exception {
		String script = new String(Files.readAllBytes(Paths.get(System.getProperty("script"))), "UTF-8");
		Phone phone = new Phone(System.out);
		phone.start();
		phone.run(script);
		phone.destroy();
	}
}
