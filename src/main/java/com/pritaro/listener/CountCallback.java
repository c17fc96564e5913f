/*
 * Single-method callback receiving an integer count, with no failure path.
 */
package com.pritaro.listener;

public interface CountCallback {
	
	public void count(int count);

}
