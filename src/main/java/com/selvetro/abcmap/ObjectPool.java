/*
 * Holds one static AlarmHelper reference, null until assigned, readable from any activity.
 */
package com.selvetro.abcmap;

/**
 * 【对象池】当某对象需要从其它Activity传递得到，则放入本池中 
 */
public class ObjectPool {
	public static AlarmHelper mAlarmHelper = null; 
}
