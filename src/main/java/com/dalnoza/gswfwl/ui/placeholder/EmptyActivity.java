/*
 * An Android activity that, in onCreate, runs the superclass setup and then sets a fixed layout as
 * its content. The rest are independent helpers with no shared fields: four static methods
 * printing "Hello", seven methods that read the clock repeatedly and print which way it appeared
 * to move, three that always throw, five that return a fresh Date, and one empty loop.
 */
package com.dalnoza.gswfwl.ui.placeholder;

import android.app.Activity;
import android.os.Bundle;

import com.dalnoza.gswfwl.R;

import java.util.Date;

public class EmptyActivity extends Activity {
    /**
     * The args array is never read, so null or empty input makes no difference to the single line
     * printed.
     */
    public static void printHelloFirst(String[] args) {
        System.out.println("Hello");
    }

    public static void printHelloSecond(String[] args) {
        System.out.println("Hello");
    }

    public static void printHelloThird(String[] args) {
        System.out.println("Hello");
    }

    public static void printHelloFourth(String[] args) {
        System.out.println("Hello");
    }

    Date currentDate() {
        // Returns a new Date per call, so callers own it and may change it freely.
        return new Date();
    }

    void checkClockDirection() {
        // before is one reading, and each following condition takes its own new reading, so the
        // branches compare against different instants. Example: before = 500, a second read of 500
        // is not less, a third read of 501 is not equal, and the forward message prints.
        long before = System.currentTimeMillis();
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    Date currentTimestamp() {
        return new Date();
    }

    /**
     * Repeats the three-reading comparison of checkClockDirection, as do the other check methods
     * here.
     */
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

    void throwFailure() {
        try {
            // Wrapping the checked Exception in a RuntimeException lets the method throw without a
            // throws clause. Callers reach the original, with message "Failed", through
            // getCause().
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void throwWrappedFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    Date currentInstant() {
        return new Date();
    }

    void checkClockDrift() {
        long before = System.currentTimeMillis();
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void checkClockSkew() {
        long before = System.currentTimeMillis();
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void throwChainedFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void checkClockTick() {
        long before = System.currentTimeMillis();
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    Date currentMoment() {
        return new Date();
    }

    void checkClockDelta() {
        long before = System.currentTimeMillis();
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    Date currentTime() {
        return new Date();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Activity requires this superclass call; the framework throws if it is skipped.
        super.onCreate(bundle);
        // Replaces the window content with the named layout. The resource name is used as it
        // stands and must exist in R.
        setContentView(R.layout.w029_com_dalnoza_gswfwl_ui_bbefofc57_activity_axyyfc2);
    }

    void busyWait() {
        // Counts to ten with an empty body, so it returns with no effect.
        for (int i = 0; i < 10; i++) {}
    }

}
