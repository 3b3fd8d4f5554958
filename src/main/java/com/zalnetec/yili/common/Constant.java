/*
 * Holds app-wide constants: the time zone for calendar math, per-step time, energy and length
 * figures, unit sizes, and step-per-hour thresholds for running and walking.
 */
package com.zalnetec.yili.common;

/**
 * 所有的常量定义处
 */
public class Constant {
    /**
     * SleepTable sets each of its Calendar instances to this zone.
     */
    public static final String TIME_ZONE = "GMT+8";
    
    public static final double PERT_STEP_TIME = 0.495 ; //s   步频
    public static final double PER_STEP_CONSUME = 0.063 ;//每分钟每步消耗的热量  跑步时算法
    public static final double PER_STEP_LENGHT = 0.55 ;   // 步长，暂时统一设定
    public static final int MINUTE = 60;  //  秒
    /**
     * Metres in a kilometre, alongside the metre-based step length.
     */
    public static final int KM = 1000 ; // 米

    // 跑步：每小时最少步数
    public static final int RUN_MIN_PER_HOUR = 7300 ;
    // 走路：每小时最多步数
    public static final int WALK_MAX_PER_HOUR  =  7300 ;

}
