package utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

// Test helper: what an action prints to standard output.
public class StandardOutput {

	public static String capture(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			action.run();
		} finally {
			// Restored in finally so a throwing action leaves System.out as it was.
			System.setOut(out);
		}
		return printed.toString();
	}
}
