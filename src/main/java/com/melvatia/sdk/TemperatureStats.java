package com.melvatia.sdk;

/**
 * Temperature statistics of one game, since the last reset: A over the high readings, B over the
 * low readings, C over the limits set; firstTemp and endTemp are the first and the latest reading
 * of either kind. Every field is 0 until something is recorded.
 */
public class TemperatureStats {
    public volatile double firstTemp, endTemp;
    public volatile double avgA, avgB, avgC;
    public volatile double maxA, maxB, maxC;
    public volatile double minA, minB, minC;
    private int countA, countB, countC;
    private double sumA, sumB, sumC;
    private boolean anyReading;

    public synchronized void reset() {
        firstTemp = endTemp = 0;
        avgA = avgB = avgC = maxA = maxB = maxC = minA = minB = minC = 0;
        countA = countB = countC = 0;
        sumA = sumB = sumC = 0;
        anyReading = false;
    }

    private void reading(double t) {
        if (!anyReading) {
            firstTemp = t;
            anyReading = true;
        }
        endTemp = t;
    }

    public synchronized void recordHigh(double t) {
        reading(t);
        countA++;
        sumA += t;
        avgA = sumA / countA;
        maxA = countA == 1 ? t : Math.max(maxA, t);
        minA = countA == 1 ? t : Math.min(minA, t);
    }

    public synchronized void recordLow(double t) {
        reading(t);
        countB++;
        sumB += t;
        avgB = sumB / countB;
        maxB = countB == 1 ? t : Math.max(maxB, t);
        minB = countB == 1 ? t : Math.min(minB, t);
    }

    public synchronized void setLimit(double limit) {
        countC++;
        sumC += limit;
        avgC = sumC / countC;
        maxC = countC == 1 ? limit : Math.max(maxC, limit);
        minC = countC == 1 ? limit : Math.min(minC, limit);
    }
}
