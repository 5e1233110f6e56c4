/*
 * Wraps a Runnable so that it runs after waiting mOrder.mSleep seconds on the current thread; an
 * interrupt ends the wait early, but the wrapped code still runs.
 */
package com.gallano.djdriver.entity;

public class ParameterizedTask implements Runnable{
	 private OrderInfo mOrder;
	 private Runnable mRunnable;
	 
	 public ParameterizedTask(OrderInfo order, Runnable runnable){
		 this.mOrder = order;
		 this.mRunnable = runnable;
	 }

  @Override
  public void run() {
    try {
      Thread.sleep(mOrder.mSleep * 1000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    finally{
    	this.mRunnable.run();
    }        
  }
}
