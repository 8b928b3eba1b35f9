/*
 * Caches step-counting state: a start time, the last step time, a step count, a stop flag and an
 * end time. The four-argument constructor fills the first four through the setters and stamps
 * endTime with the current time in seconds.
 */
package com.dalravik.windrun.bean;

public class StepCache {
    // 初始时间
    private int startTime;
    // 最后记录时间
    private long lastStepTime;
    // 步数
    private int counts;
    // 是否从停止状态切换到行走状态
    private boolean stepStop;
    // 结束时间
    private int endTime;

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public long getLastStepTime() {
        return lastStepTime;
    }

    public void setLastStepTime(long lastStepTime) {
        this.lastStepTime = lastStepTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public boolean isStepStop() {
        return stepStop;
    }

    public void setStepStop(boolean stepStop) {
        this.stepStop = stepStop;
    }

    /**
     * Leaves counts at 0, stepStop false and all times 0.
     */
    public StepCache() {

    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public StepCache(int startTime, long lastStepTime, int counts, boolean islastStepStop) {
        setStartTime(startTime);
        setLastStepTime(lastStepTime);
        setCounts(counts);
        setStepStop(islastStepStop);
        // Milliseconds divided by 1000 and cast to int, so 1234567890123 becomes 1234567890.
        // endTime holds whole seconds in an int, while lastStepTime is kept as a long.
        setEndTime((int) (System.currentTimeMillis() / 1000));
    }
}
