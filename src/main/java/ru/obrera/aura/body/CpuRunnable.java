/*
 * A Runnable base that holds a CPU usage value for subclasses to read.
 */
package ru.obrera.aura.body;

public abstract class CpuRunnable implements Runnable {
    public int cpuUsage = 0;
    public void cpuUsage (int cpuUsage) {
        this.cpuUsage = cpuUsage;
    }
}
