package org.dordara.stats;

/**
 * Running mean and standard deviation of a stream of samples (Welford's method); the bounds lie
 * the given number of deviations below and above the mean.
 */
public class RunningStats {

    private final int deviations;
    private long count;
    private double mean;
    private double squares;

    public RunningStats(int deviations) {
        this.deviations = deviations;
    }

    public synchronized void add(double value) {
        count++;
        double delta = value - mean;
        mean += delta / count;
        // squares multiplies the deviation from the old mean by the deviation from the new mean,
        // so mean must be updated first. For samples 2 then 4: mean 3, squares 2, deviation
        // sqrt(2/1) ≈ 1.41.
        squares += delta * (value - mean);
    }

    public synchronized void reset() {
        count = 0;
        mean = 0;
        squares = 0;
    }

    public synchronized double getMean() {
        return mean;
    }

    /**
     * Sample standard deviation; 0 with fewer than two samples.
     */
    public synchronized double getStandardDeviation() {
        return count > 1 ? Math.sqrt(squares / (count - 1)) : 0;
    }

    public double getLowerBound() {
        return getMean() - deviations * getStandardDeviation();
    }

    public double getUpperBound() {
        return getMean() + deviations * getStandardDeviation();
    }
}
