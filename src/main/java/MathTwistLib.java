/**
 * Integer math helpers: a square root by repeated averaging, plus sine, cosine and inverse sine
 * that interpolate linearly between table entries spaced ten input units apart. sinInv reads the
 * same sinTable as sin, so a value from sin maps back to about the same input.
 */
public class MathTwistLib {

    private static int[] sinTable = {0, 173, 342, 500, 642, 766, 866, 939, 984, 1000, 984, 939, 866, 766, 642, 500, 342, 173, 0, -174,
        -343, -500, -643, -767, -867, -940, -985, -1000, -985, -940, -867, -767, -643, -500, -343, -174, -1,
        173, 342};

    private static int[] cosTable = {1000, 984, 939, 866, 766, 642, 500, 342, 173, 0, -174, -343, -500, -643, -767, -867, -940, -985, -1000,
        -985, -940, -867, -767, -643, -500, -343, -174, -1, 173, 342, 500, 642, 766, 866, 939, 984, 1000, 984,
        939};

    public static int sqrt(int x) {
        if (x == 0) {
            return 0;
        }

        boolean negative = false;
        if (x < 0) {
            x = -x;
            negative = true;
        }

        int g = 0;
        int k = 0;

        try {
            // Picks the starting guess: for x = 50, m = 100 is the first with x / m <= 1, so g =
            // 10 and k = 5; m runs past any int, so positive x always gets a guess.
            for (long m = 10;
                    m <= 10000000000L;
                    m *= 10) {
                if (x / m <= 1) {
                    g = (int) (m / 10);
                    k = x / g;
                    break;
                }
            }
        } catch (Exception e) {
            System.out.println("Arlo  " + e);
        }
        try {
            // Averages g with x / g twenty times; for x = 50 it settles at 7 after one round.
            for (int i = 0; i < 20; i++) {
                g = avg(g, k);
                k = x / g;

            }
        } catch (Exception e) {
            System.out.println("Arlo funyyy   " + e + "   " + x);
        }

        if (negative == true) {
            return -g;
        } else {
            return g;
        }
    }

    public static int avg(int x, int y) {
        return (x + y) / 2;
    }

    public static int abs(int x) {
        if (x < 0) {
            return (-x);
        } else {
            return x;
        }
    }

    public static int sin(int d) {
        int i = d / 10;
        int r = d % 10;

        // d / 10 picks the entry and d % 10 the tenths toward the next; d = 25 gives i = 2, r = 5,
        // q = (500 - 342) * 5 / 10 = 79, result 421; d above 379 indexes past the 39 entries.
        int q = (sinTable[i + 1] - sinTable[i]) * r / 10;

        return (sinTable[i] + q);
    }

    public static int cos(int d) {
        int i = d / 10;
        int r = d % 10;

        int q = (cosTable[i + 1] - cosTable[i]) * r / 10;

        return (cosTable[i] + q);
    }

    public static int sinInv(int val, boolean inc) {
        int startAng = 0;
        // Takes the first of segments 0 to 34 whose ends bracket val, rising if inc, else falling;
        // if none matches, the segment stays 0.
        for (int i = 0; i < 35; i++) {
            if (inc == true && sinTable[i] <= val && sinTable[i + 1] >= val) {
                startAng = i;
                break;
            }
            if (inc == false && sinTable[i] >= val && sinTable[i + 1] <= val) {
                startAng = i;
                break;
            }
        }
        if (val == 800) {
            System.out.println("START ANGLE  " + startAng + "   " + sinTable[startAng] + "   " + ((val - sinTable[startAng]) * 10 / (sinTable[startAng + 1] - sinTable[startAng])));
        }
        // val = 421 with inc true lands in segment 2 and returns 20 + 79 * 10 / 158 = 25.
        return startAng * 10 + (val - sinTable[startAng]) * 10 / (sinTable[startAng + 1] - sinTable[startAng]);
    }

    public static int sinInv1(int val, boolean inc) {
        int startAng = 0;
        for (int i = 0; i < 35; i++) {
            if (inc == true && sinTable[i] <= val && sinTable[i + 1] >= val) {
                startAng = i;
                break;
            }
            if (inc == false && sinTable[i] >= val && sinTable[i + 1] <= val) {
                startAng = i;
                break;
            }
        }
        System.out.println("VAL  =   " + val + "  startAng   " + startAng);

        // Returns only the segment index, without the scaling and interpolation of sinInv.
        return startAng;
    }
}
