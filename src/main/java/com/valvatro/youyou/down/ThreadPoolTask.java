/*
 * Runnable base whose subclasses implement run() and share the URL given at construction.
 */
package com.valvatro.youyou.down;

public abstract class ThreadPoolTask implements Runnable{
	protected String url;
	public ThreadPoolTask(String url){
		this.url = url;
	}
	public String getURL(){
		return url;
	}
}
