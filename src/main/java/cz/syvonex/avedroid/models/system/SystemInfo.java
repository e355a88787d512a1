/*
 * Carries system-wide counters and derives the reading success trend and current rate from
 * overallReadingSuccessRate when that array is filled.
 */
package cz.syvonex.avedroid.models.system;

public class SystemInfo {

    public int devicesCount;

    public int serversCount;

    public int serversOnline;

    public int serversOffline;

    public int devicesReadingInProgress;

    public int devicesReadingCompleted;

    public int readingSuccessRate;

    public int activeAlarms;

    public int errors;

    public int devicesFailures;

    public int dataPumpCount;

    public int dataPumpsInError;

    public int commandsPerMinute;

    public int usersOnline;

    public long operatingDataRowCount;

    public long masterDataRowCount;

    public int[] overallReadingSuccessRate;

    /**
     * Only a 24-value array is judged: the sum of the first 12 values is compared with the last
     * 12, so sums 1080 then 1140 give GROWING; any other length or null gives THE_SAME.
     */
    public ReadingSuccessTrend getReadingSuccessTrend() {
        if (overallReadingSuccessRate != null && overallReadingSuccessRate.length == 24) {
            int firstSum = 0;
            int secondSum = 0;

            for (int i = 0; i < 12; i++) {
                firstSum += overallReadingSuccessRate[i];
                secondSum += overallReadingSuccessRate[i + 12];
            }

            if (firstSum == secondSum)
                return ReadingSuccessTrend.THE_SAME;
            else if (firstSum > secondSum)
                return ReadingSuccessTrend.FALLING;
            else if (firstSum < secondSum)
                return ReadingSuccessTrend.GROWING;
        }

        return ReadingSuccessTrend.THE_SAME;
    }

    /**
     * Prefers the last array value as the current rate and falls back to the readingSuccessRate
     * field when the array is null or empty.
     */
    public int getReadingSuccessRate() {
        if (overallReadingSuccessRate != null && overallReadingSuccessRate.length > 0)
            return overallReadingSuccessRate[overallReadingSuccessRate.length - 1];

        return readingSuccessRate;
    }


    public enum ReadingSuccessTrend {
        THE_SAME, GROWING, FALLING
    }
}
