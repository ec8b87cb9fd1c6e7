/*
 * Models one rising bubble. Each decrease call moves it up by decrement and sets alpha from its
 * height. Once it is above top, it restarts at bottom with a new x from provideX.
 */
package data;

import java.util.Random;

public class BubbleInfo {
    public float x;
    public float y;
    public float decrement;
    public float radius;
    public int alpha;

    public void decrease(int top, int bottom, int width) {
        float middle;
        if (y < top) {
            y = bottom;
            x = provideX(new Random(), width, radius);
            alpha = 50;
        }
        y -= decrement;
        // Alpha peaks at 255 halfway between top and bottom and falls toward 0 at both ends;
        // top=0, bottom=200, y=150 gives middle=100, distance=150, alpha=255-50/100*255=127.
        middle = (bottom - top) / 2.0f;
        final float distance = y - top;
        if (distance > middle) {
            alpha = (int) (255 - (distance - middle) / middle * 255);
        } else {
            alpha = (int) (distance / middle * 255);
        }
        // y can fall below top after subtracting decrement, making alpha negative, so it is
        // clamped to 0.
        if (alpha < 0) {
            alpha = 0;
        }
    }

    public float provideX(Random random, int width, float radius) {
        // nextInt needs a positive bound, so a width of zero or less is treated as 1.
        if(width<=0){
            width = 1;
        }
        // change lies in [0, 5*width) in steps of 0.001 and then gets a random sign; with
        // width=100, radius=10 and a positive change of 95, 95+10>100 shifts it to 75.
        float change = random.nextInt(5000*width) / 1000f;
        int shouldMinus = random.nextInt(2);
        if (shouldMinus != 1) {
            change = -change;
            if (change - radius < -width) {
                change = change + 2 * radius;
            }
        } else {
            if (change + radius > width) {
                change = change - radius * 2;
            }
        }
        return change;
    }

    @Override
    public String toString() {
        return "BubbleInfo{" +
                "x=" + x +
                ", y=" + y +
                ", decrement=" + decrement +
                ", radius=" + radius +
                ", alpha=" + alpha +
                '}';
    }
}
