package com.evteno.yanpp.aop

/**
 *    desc   : 方法日志注解
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
annotation class Log(val value: String = "AppLog")
