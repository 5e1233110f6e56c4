/*
 * Reads a playlist of orders aloud, one at a time, through XunfeiPlayer text-to-speech. play_ex
 * speaks the first unplayed order at or after the given index, marks it as played and records
 * mIndex. The listener's onCompletion clears mIsPlaying and calls play_ex(mIndex+1), so the queue
 * advances on its own until it runs past the end, where stop resets mIndex to -1. mIsPlaying keeps
 * play_ex from starting a new entry while one is speaking, and each change sends UPDATE_UI_ACTION.
 */
package com.gallano.djdriver.entity;

import android.content.Context;

import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gallano.djdriver.R;
import com.iflytek.tts.TtsService.XunfeiPlayer;
import com.iflytek.tts.TtsService.XunfeiPlayerListener;

import java.util.ArrayList;
import java.util.List;

public class TaxiMediaPlayer {
	private Context mContext;
	private List<OrderInfo> mOrders;
	
	public int mIndex;
	public boolean mIsPlaying;
	
	
	private XunfeiPlayerListener mXunfeiPlayerListener = new XunfeiPlayerListener() {
		@Override
		public void onCompletion() {
			mIsPlaying = false;
			AppUtils.sendBroadcast(mContext, KeywordLibrary.UPDATE_UI_ACTION);
			// After playStr, mIndex may still be -1, so completion calls play_ex(0) and goes on to
			// the first unplayed order.
			play_ex(mIndex+1);
		}
	};
	
	public TaxiMediaPlayer(Context context){
		mContext = context;
		
		XunfeiPlayer.prepare(mContext, R.raw.resource);
		
		mIndex = -1;
		mIsPlaying = false;
		mOrders = new ArrayList<OrderInfo>();
	}
	
	synchronized public void setPlayList(List<OrderInfo> orderInfoList){
		if (orderInfoList != null){
			// Takes the caller's list by reference; a null argument keeps the current list.
			mOrders = orderInfoList;
		}
	}
	
	synchronized public void addToPlayList(OrderInfo orderInfo){
		if (orderInfo != null && mOrders != null){
			mOrders.add(orderInfo);
		}
	}
	
	/**
	 * Marks entries 0 to index-1 as played; the size check lets an index past the end simply mark
	 * every entry.
	 */
	synchronized public void setPlayListTag(int index){
		for (int i = 0; i < index; i++){
			if (mOrders.size() > i){
				mOrders.get(i).is_played = true;
			}
		}
	}
	
	public void play(){
		play_ex(0);
	}
	
	/**
	 * For example, play(2) on four orders marks 0 and 1 as played, clears the flag on 2 so it is
	 * spoken even if heard before, and later continues to 3 if that order is unplayed.
	 */
	public void play(int index){
		stop();
		
		setPlayListTag(index);
		if (mOrders != null && mOrders.size() > index){
			mOrders.get(index).is_played = false;
			play_ex(index);
		}
	}
	
	public void play_ex(int index){
		if (!mIsPlaying){
			// Past the end of the list, it stops; played entries are skipped by recursing forward.
			if (mOrders == null || mOrders.size() < index+1){
				 stop();
			 }
			 else if (mOrders .get(index).is_played){
				 play_ex(index+1);
			 }
			 else{
				String voiceStr = "";
				// Prefixes the reward announcement only for a positive reward.
				if (mOrders.get(index).reward > 0){
					voiceStr +=  "接单奖励" + mOrders.get(index).reward + "元，";
				}
				 
				// Drunk orders announce user_distance and other types announce r_distance, both in
				// kilometres with one decimal, so 2.34 is spoken as 2.3.
				if (mOrders.get(index).order_type == CEDJBase.OrderType.Drunk) {
					voiceStr += mOrders.get(index).user_msg + String.format("，距您%.1f公里", mOrders.get(index).user_distance);
				} else {
					voiceStr += mOrders.get(index).user_msg + String.format("，距您%.1f公里", mOrders.get(index).r_distance);
				}

				XunfeiPlayer.getIntance().play(voiceStr, mXunfeiPlayerListener);
				// The entry is flagged as played as soon as speech starts, not when it finishes.
				mOrders.get(index).is_played = true;
				mIndex = index;
				mIsPlaying = true;
				
				AppUtils.sendBroadcast(mContext, KeywordLibrary.UPDATE_UI_ACTION);
			 }
		 }
	}
	
	public void playStr(String string){
		XunfeiPlayer.getIntance().play(string, mXunfeiPlayerListener);
		// Leaves mIndex and every played flag untouched.
		mIsPlaying = true;
	}
	
	public void stop(){
		XunfeiPlayer.getIntance().stop();
		mIndex = -1;
		mIsPlaying= false;
		AppUtils.sendBroadcast(mContext, KeywordLibrary.UPDATE_UI_ACTION);
	}
}
