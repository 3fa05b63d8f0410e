package com.elvano.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs an example class under Robolectric. Robolectric loads that class in its own class loader,
 * so the command-line arguments travel through a System property.
 */
public class ExampleRunner {

    private static final String ARGS = "example.args";
    private static final String SEPARATOR = "\u0000";

    public static void run(Class<?> example, String[] args) {
        System.setProperty(ARGS, String.join(SEPARATOR, args));
        Result result = JUnitCore.runClasses(example);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves a non-daemon thread behind, so exit here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static String[] args() {
        String joined = System.getProperty(ARGS, "");
        return joined.isEmpty() ? new String[0] : joined.split(SEPARATOR, -1);
    }
}
