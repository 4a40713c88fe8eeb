/*
 * One timed buff that repeats every interval seconds until its remaining count runs out.
 */
package com.solnonia.buff;

import com.solnonia.config.CountdownTimer;

public final class Buff
{
    public final int id;
    /** 次数， -1 代表无限次数 */
    int remaining;
    /** 时间间隔，每隔一段时间执行一次 */
    int interval;
    /** 资源分类 */
    int kind;
    /** 资源文件名 */
    public String text;
    /**
     * Each buff owns its own countdown; it is restarted on every trigger.
     */
    private CountdownTimer timer;

    public Buff(int _id)
    {
        this.text = "";
        this.timer = new CountdownTimer();
        this.id = _id;
    }

    /**
     * 重置冷却时间
     *
     */
    public final void tick()
    {
        // A positive interval restarts the countdown; zero or less stops the timer instead.
        if (this.interval > 0)
        {
            this.timer.startSeconds(this.interval);
        }
        else
        {
            this.timer.stop();
        }
    }

    /**
     * 是否就绪
     */
    public final boolean isReady()
    {
    	// BuffManager fires the buff only when this is true.
    	return this.timer.isFinished();
    }
}
