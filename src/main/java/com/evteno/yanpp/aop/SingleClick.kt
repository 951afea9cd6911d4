package com.evteno.yanpp.aop

/**
 *    desc   : 防重复点击注解
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class SingleClick(
    /** 快速点击的间隔 */
    val value: Long = 1000
)
