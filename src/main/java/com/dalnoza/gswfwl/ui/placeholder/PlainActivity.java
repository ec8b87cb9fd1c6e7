/*
 * An Android activity that sets a fixed layout in onCreate after the superclass setup. Alongside
 * it sit independent helpers with no shared state: five static "Hello" printers, three clock
 * checks that print a verdict from successive readings, four methods that always throw, three that
 * return a new Date, and five empty loops.
 */
package com.dalnoza.gswfwl.ui.placeholder;

import android.app.Activity;
import android.os.Bundle;

import com.dalnoza.gswfwl.R;

import java.util.Date;

public class PlainActivity extends Activity {
    public static void printHelloAlpha(String[] args) {
        System.out.println("Hello");
    }

    public static void printHelloBeta(String[] args) {
        System.out.println("Hello");
    }

    public static void printHelloGamma(String[] args) {
        System.out.println("Hello");
    }

    public static void printHelloDelta(String[] args) {
        System.out.println("Hello");
    }

    public static void printHelloEpsilon(String[] args) {
        System.out.println("Hello");
    }

    void throwFailure() {
        try {
            // Always throws: the checked Exception is caught and converted to an unchecked
            // RuntimeException, so no throws clause is needed.
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    Date currentDate() {
        // Fresh mutable Date for each call.
        return new Date();
    }

    void checkClockDirection() {
        // Later conditions each read the clock again rather than reusing one value. For before =
        // 20, reads of 20 then 21 print the forward message, not the stall one.
        long before = System.currentTimeMillis();
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void checkClockStall() {
        long before = System.currentTimeMillis();
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void throwWrappedFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    Date currentTimestamp() {
        return new Date();
    }

    void throwRethrownFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void throwChainedFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    Date currentInstant() {
        return new Date();
    }

    void checkClockJump() {
        long before = System.currentTimeMillis();
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Activity requires this superclass call; skipping it makes the framework throw.
        super.onCreate(bundle);
        // The layout resource name is used as it stands and must exist in the generated R class.
        setContentView(R.layout.w029_com_dalnoza_gswfwl_ui_bbefofc57_activity_btuhjr17);
    }

    void busyWait() {
        // Ten empty iterations; the method returns with nothing changed.
        for (int i = 0; i < 10; i++) {}
    }

    void idleLoop() {
        for (int i = 0; i < 10; i++) {}
    }

    void pollLoop() {
        for (int i = 0; i < 10; i++) {}
    }

    void warmupLoop() {
        for (int i = 0; i < 10; i++) {}
    }

    void tickLoop() {
        for (int i = 0; i < 10; i++) {}
    }

}
