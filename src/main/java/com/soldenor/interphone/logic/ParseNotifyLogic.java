/*
 * Turns each JSON message from the socket into calls on one registered NotifyListener, choosing
 * the branch by the message's "act" field. parse reads the act, builds Car, Club, RenvenixLocation
 * and PushNotify objects from the nested JSON through the helper methods below, and hands them to
 * the listener set with setCallBack. The one exception is a leader-first push, which updates
 * static talk flags on MyCommData and InterPhoneSDK whether or not a listener is set. With no
 * listener, every other act, including the server time sync, is ignored.
 */
package com.soldenor.interphone.logic;

import com.soldenor.interphone.InterPhoneSDK;
import com.soldenor.interphone.listener.NotifyListener;
import com.soldenor.interphone.model.Car;
import com.soldenor.interphone.model.Club;
import com.soldenor.interphone.model.RenvenixLocation;
import com.soldenor.interphone.model.PushNotify;
import com.soldenor.interphone.util.L;
import com.socket.util.MyCommData;
import com.socket.util.MyCommUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析socket
 */
public class ParseNotifyLogic {

	private static ParseNotifyLogic instance = null;

	/**
	 * Lazily creates the single instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static ParseNotifyLogic getInstance() {
		if (instance == null) {
			instance = new ParseNotifyLogic();
		}
		return instance;
	}

	/**
	 * 
	 * @param result
	 */
	public void parse(JSONObject result) {
		// A null message is ignored without logging.
		if (result != null) {
			String act = result.optString("act");
			// A pushNotify whose notifyType is leaderFirst sets the flags here and calls
			// leaderFirst, then also reaches the pushNotify branch below, so a listener receives
			// both leaderFirst() and pushNotify() for the same message.
			if("pushNotify".equals(act)) {
				String notifyType = result.optString("notifyType");
				if("leaderFirst".equals(notifyType)) {
					//领队优先抢麦
					L.v("通知leaderFirst:领队优先抢麦");
					// These flags change even with no listener registered: leader priority is
					// turned on, talking is disabled, and the clear and button-down states are
					// reset.
					MyCommData.IS_LEADER_FIRST = true;
					InterPhoneSDK.isCanTalk = false;
					MyCommData.IS_LEADER_FIRST_CLEAR = false;
					MyCommData.IS_BUTTON_DOWN = false;
					if(callBack != null) {
						callBack.leaderFirst();
					}
				}
			}
			// Acts that match no branch fall through and are ignored.
			if (callBack != null) {
				if ("pushSysNotify".equals(act)) {

					// The org.json opt getters do not throw on missing keys: an absent content
					// becomes "", sendTime becomes 0 and isShow becomes false.
					callBack.pushSysNotify(result.optString("content"), result.optLong("sendTime"),
							result.optBoolean("isShow"), result.optString("clickAct"));
				} else if ("pushClubNotify".equals(act)) {
					Club club = new Club();
					// Club id, name and icon are copied from the nested club object.
					JSONObject clubJson = result.optJSONObject("club");
					club.setClubId(clubJson.optInt("clubId"));
					club.setClubName(clubJson.optString("clubName"));
					club.setClubIcon(clubJson.optString("clubIcon"));

					callBack.pushClubNotify(result.optString("content"), result.optLong("sendTime"), club,
							result.optBoolean("isShow"), result.optString("clickAct"));
				} else if ("acksendTravelNotify".equals(act)) {
					callBack.acksendTravelNotify(result.optInt("code"), result.optString("msg"));
				} else if ("pushTravelNotify".equals(act)) {
					callBack.pushTravelNotify(result.optInt("travelId"), result.optString("content"),
							result.optLong("sendTime"), result.optBoolean("isShow"), result.optString("clickAct"));
				} else if ("ackPullOfflineNotify".equals(act)) {
					// When data is missing, the error is logged and the listener is not called at
					// all; otherwise each array element becomes one PushNotify, so an empty array
					// gives an empty list.
					List<PushNotify> pushNotifies = new ArrayList<>();
					JSONArray ja = result.optJSONArray("data");
					if (ja == null) {
						L.e("ackPullOfflineNotify:data数据为空");
					} else {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jb = ja.optJSONObject(i);
							pushNotifies.add(json2PushNotify(jb));
						}
						callBack.ackPullOfflineNotify(result.optInt("code"), result.optString("msg"), pushNotifies);
					}
				} else if ("ackSendLocation".equals(act)) {
					callBack.ackSendLocation(result.optInt("code"), result.optString("msg"));
				} else if ("pushLocation".equals(act)) {
					Car car = new Car();
					JSONObject vehicleJb = result.optJSONObject("vehicle");
					// Vehicle details are copied only when a vehicle object is present; otherwise
					// the Car keeps number 0 and null plate and type.
					if (vehicleJb != null) {
						car.setNumber(vehicleJb.optInt("number"));
						car.setPlateNumber(vehicleJb.optString("plateNumber"));
						car.setVehicleType(vehicleJb.optString("vehicleType"));
					}
					JSONObject locationJb = result.optJSONObject("location");

					// Location fields missing from the JSON come out as NaN for the doubles,
					// through optDouble, and as 0 for the ints and the long.
					RenvenixLocation location = new RenvenixLocation();
					location.setLatitude(locationJb.optDouble("latitude"));
					location.setLongitude(locationJb.optDouble("longitude"));
					location.setSpeed(locationJb.optDouble("speed"));
					location.setDirection(locationJb.optInt("direction"));
					location.setCoordinateType(locationJb.optInt("coordinateType"));
					location.setCollectionTime(locationJb.optLong("collectionTime"));
					car.setLocation(location);
					callBack.pushLocation(result.optInt("travelId"), car, result.optLong("sendTime"));
				} else if ("pushLocations".equals(act)) {
					JSONObject vehicle = result.optJSONObject("vehicle");
					JSONArray ja = result.optJSONArray("locations");

					// When the locations array is absent, this list is null, and that null is
					// passed on to the listener.
					List<RenvenixLocation> locations = locationsJson2List(ja);
					Car car = new Car();
					car.setNumber(vehicle.optInt("number"));
					car.setPlateNumber(vehicle.optString("plateNumber"));
					car.setVehicleType(vehicle.optString("vehicleType"));
					callBack.pushLocations(result.optInt("travelId"), car, locations, result.optLong("sendTime"));
				} else if ("ackPullAllLocation".equals(act)) {
					JSONArray ja = result.optJSONArray("data");
					// A missing data array gives a null list rather than an empty one.
					List<Car> cars = carJson2List(ja);
					callBack.ackpullAllLocation(result.optInt("code"), result.optString("msg"), cars);
				} else if ("ackPullLeaderLocation".equals(act)) {
					JSONArray ja = result.optJSONArray("data");
					List<RenvenixLocation> locations = locationsJson2List(ja);
					callBack.ackPullLeaderLocation(result.optInt("code"), result.optString("msg"), locations);
				} else if ("pushNotify".equals(act)) {
					// The whole message is read as a single PushNotify, using the same mapping as
					// the offline list entries.
					PushNotify pushNotify = json2PushNotify(result);
					callBack.pushNotify(pushNotify);
				} else if ("ackTicker".equals(act)) {//时间同步
					// The server time is read from ticker inside the nested data object and passed
					// to MyCommUtil.setDate.
					JSONObject obj = result.optJSONObject("data");
					long time = obj.optLong("ticker");
					L.v("ackTicker:收到服务器时间：" + time);
					MyCommUtil.setDate(time);
				}
			}
		}
	}

	/**
	 * Maps seven notification fields one to one from a JSON object; it is used for both live
	 * pushes and offline entries. An absent notifyCategory or showType becomes 0, and an absent
	 * extData becomes null.
	 */
	public PushNotify json2PushNotify(JSONObject json) {
		PushNotify pushNotify = new PushNotify();
		pushNotify.setClickAct(json.optString("clickAct"));
		pushNotify.setContent(json.optString("content"));
		pushNotify.setExtData(json.optJSONObject("extData"));
		pushNotify.setNotifyCategory(json.optInt("notifyCategory"));
		pushNotify.setNotifyId(json.optString("notifyId"));
		pushNotify.setNotifyType(json.optString("notifyType"));
		pushNotify.setShowType(json.optInt("showType"));
		return pushNotify;
	}

	/**
	 * Returns null for a null array; otherwise it returns one Car per element, in array order,
	 * with the location object and the vehicle object of each element merged into that Car.
	 */
	private List<Car> carJson2List(JSONArray ja) {
		List<Car> cars = null;
		if (ja == null) {
			cars = null;
		} else {
			cars = new ArrayList<>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jb = ja.optJSONObject(i);
				Car car = new Car();

				JSONObject locationJb = jb.optJSONObject("location");
				RenvenixLocation location = new RenvenixLocation();
				location.setLatitude(locationJb.optDouble("latitude"));
				location.setLongitude(locationJb.optDouble("longitude"));
				location.setSpeed(locationJb.optDouble("speed"));
				location.setDirection(locationJb.optInt("direction"));
				location.setCoordinateType(locationJb.optInt("coordinateType"));
				location.setCollectionTime(locationJb.optLong("collectionTime"));

				JSONObject carJb = jb.optJSONObject("vehicle");
				car.setLocation(location);
				car.setNumber(carJb.optInt("number"));
				car.setPlateNumber(carJb.optString("plateNumber"));
				car.setVehicleType(carJb.optString("vehicleType"));

				cars.add(car);
			}

		}
		return cars;
	}

	/**
	 * Returns null for a null array; otherwise it returns one location per flat location object,
	 * in order, so an array of 3 objects gives a list of 3.
	 */
	private List<RenvenixLocation> locationsJson2List(JSONArray ja) {

		List<RenvenixLocation> locations = null;
		if (ja == null) {
			locations = null;
		} else {
			locations = new ArrayList<>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jb = ja.optJSONObject(i);
				RenvenixLocation location = new RenvenixLocation();
				location.setLatitude(jb.optDouble("latitude"));
				location.setLongitude(jb.optDouble("longitude"));
				location.setSpeed(jb.optDouble("speed"));
				location.setDirection(jb.optInt("direction"));
				location.setCoordinateType(jb.optInt("coordinateType"));
				location.setCollectionTime(jb.optLong("collectionTime"));
				locations.add(location);
			}
		}
		return locations;
	}

	/**
	 * The single listener for every dispatch; setCallBack replaces any previous one, and null
	 * stops dispatch while leader-first flags still change.
	 */
	private NotifyListener callBack;

	public void setCallBack(NotifyListener callBack) {
		this.callBack = callBack;
	}

}
