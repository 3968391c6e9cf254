package com.soldenor.interphone.listener;

import com.soldenor.interphone.model.Car;
import com.soldenor.interphone.model.Club;
import com.soldenor.interphone.model.RenvenixLocation;
import com.soldenor.interphone.model.PushNotify;

import java.util.List;

/**
 * Callback set through ParseNotifyLogic.setCallBack. Each method is called when an incoming
 * message's "act" has the matching name. Note that "ackPullAllLocation" maps to
 * ackpullAllLocation. List arguments can be null when the message has no "data" or "locations"
 * array.
 */
public interface NotifyListener {
	
	/**
	 * 7.	acksendTravelNotify	发送通知	
	 * @param code
	 * @param msg
	 */
	public  void acksendTravelNotify(int code, String msg);
	/**
	 * 8、	pushLocation	推送位置	
	 * @param travelId
	 * @param car
	 * @param sendTime
	 */
	public void pushLocation(int travelId, Car car, long sendTime);
	
	/**
	 * 9、	pushLocations	推送位置集	
	 * @param travelId
	 * @param car
	 * @param locations
	 * @param sendTime
	 */
	public void pushLocations(int travelId, Car car, List<RenvenixLocation> locations, long sendTime);
	
	/**
	 * 11.	ackPullOfflineNotify	拉取离线通知
	 * @param code
	 * @param msg
	 * @param pushNotifies
	 */
	public void ackPullOfflineNotify(int code,String msg, List<PushNotify> pushNotifies);

	/**
	 * 
12、	ackPullAllLocation	拉取组位置	
	 * @param code
	 * @param msg
	 * @param cars
	 */

			
	public void ackpullAllLocation(int code,String msg, List<Car> cars);
	
	/**
	 * 
13、	ackSendLocation	发送位置
	 * @param code
	 * @param msg
	 */

			
	public void ackSendLocation(int code,String msg);
	
	/**
	 * pushSysNotify	推送系统通知
	 * @param content
	 * @param sendTime
	 * @param isShow
	 * @param clickAct
	 */
	public void pushSysNotify(String content, long sendTime, boolean isShow, String clickAct);
	/**
	 * pushClubNotify	推送车队通知
	 * @param content 
	 * @param sendTime 
	 * @param club 
	 * @param isShow 
	 * @param clickAct  
	 */
	public void pushClubNotify(String content, long sendTime, Club club, boolean isShow, String clickAct);
	
	/**
	 * pushTravelNotify	推送活动通知
	 * @param travelId 
	 * @param content 
	 * @param sendTime 
	 * @param isShow 
	 * @param clickAct 
	 */
	public void pushTravelNotify(int travelId, String content, long sendTime, boolean isShow, String clickAct);
	/**
	 * ackPullLeaderLocation 拉取领队位置
	 */
	public void ackPullLeaderLocation(int code, String msg, List<RenvenixLocation> locations);
	
	/**
	 * Receives every "pushNotify" message as a PushNotify. For notifyType "leaderFirst",
	 * leaderFirst() has already run before this call.
	 */
	public void pushNotify(PushNotify pushNotify);
	
	/**
	 * Called only after the leader-first flags are set, so listeners see talking already disabled.
	 */
	public void leaderFirst();
}
