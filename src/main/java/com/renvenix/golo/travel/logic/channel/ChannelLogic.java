/*
 * Issues channel requests through GoloZInterface and keeps a local cache of the user's channels in
 * three lists: created, joined, and allChannels, which holds both. getMyAllTalk rebuilds the cache
 * from the server; createChannel and joinChannelOld add one channel through addToLocal,
 * userQuitTalk removes one, and modifyTalkMessage and modifyImageUrl edit cached entries, each
 * only when the reply code is 0. Every reply is then reported through fireEvent with one of the
 * constants below, mostly with the code as a string. findChannel, hasJoined and getChannelByTid
 * read the cache, and the getters hand out the live lists.
 */
package com.renvenix.golo.travel.logic.channel;

import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.config.InterfaceConfig;
import com.renvenix.golo.travel.entity.Channel;
import com.renvenix.golo.travel.entity.ChannelMemberInfo;
import com.renvenix.golo.travel.interfaces.BaseInterface;
import com.renvenix.golo.travel.interfaces.GoloZInterface;
import com.renvenix.golo.travel.logic.BaseLogic;
import com.renvenix.golo.travel.logic.sn.SnInfoManager;
import com.renvenix.golo.travel.tools.ReflectUtils;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelLogic extends BaseLogic
{

	/** 频道成员 */
	public static final int CHANNEL_MEMBERS = 0x220;
	/** 添加频道成员 */
	public static final int CHANNEL_ADD_MEMBERS = 0x221;
	/** 删除频道成员 */
	public static final int CHANNEL_DELETE_MEMBERS = 0x222;
	/** 创建频道 */
	public static final int CREATE_CHANNEL = 0x201;
	/** 加入频道 */
	public static final int JOIN_CHANNEL = 0x202;
	/** 获取用户所有频道 */
	public static final int GET_ALL_CHANNEL = 0x204;
	/** 开始发射时间回调 */
	public static final int FIRE_CHANNEL_CREATE = 0x205;
	/** 获取频道个数 */
	public static final int GET_CHANNEL_NUM = 0x206;
	/** 修改频道的描述、权限 */
	public static final int MODIFY_CHANNEL_MSG = 0x207;
	/** 获取当前所在的频道 */
	public static final int GET_CURRENT_RADIO = 0x208;
	/** 用户退出频道 */
	public static final int USER_QUIT_TALK = 0x209;
	/** 修改活动电台 */
	public static final int FIRE_CHANNEL_MODIFY  = 0x210;
	/** 接受到信息后，如何处理频道 */
	public static final int FIRE_CHANNEL_UPDATE =0x211;
	/**获取活动电台*/
	public static final int GET_RADIO_STATION = 0x212;
	/**获取活动列表*/
	public static final int GET_ACT_LIST = 0x213;
	/** 根据电台名称搜索电台信息 */
	public static final int SEARCH_CHANNEL = 0x214;
	/**  修改背景 */
	public static final int MODIFY_IMAGEURL= 0x217;
	/** 加入频道（带token） */
	public static final int JOIN_CHANNEL_NEW = 0x218;

	/** 我创建的频道 */
	private List<Channel> createList=new ArrayList<Channel>();
	/** 我加入的频道 */
	private List<Channel> joinedList = new ArrayList<Channel>();
	/** 所有频道列表，包括 我创建的和我加入的 */
	private List<Channel> allChannels = new ArrayList<Channel>();
	/**成员列表*/
	private ArrayList<String> memberLists;
	/**
	 * Both the base class and the interface get ApplicationConfig.context, so this can be built
	 * without a Context of its own.
	 */
	public ChannelLogic()
	{
		super(ApplicationConfig.context, new GoloZInterface(ApplicationConfig.context));
	}

	/**
	 * 判断频道列表中是否有自己的频道
	 * @return
	 */
	public boolean hasSelfChannel()
	{
		// Returns true whenever allChannels holds any channel, joined ones included, so it does
		// not by itself show that this user created one.
		boolean flag = false;
		if(allChannels!=null)
		{
			if(allChannels.isEmpty())
			{
				flag = false;
			}else {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 获取频道个数
	 * @param isOld
	 */
	public void getChannelNum(boolean isOld)
	{
		// isOld picks the older action name; the request carries a fresh empty map.
		String action = InterfaceConfig.GET_TALK_NAME;
		if(isOld)
		{
			action = InterfaceConfig.GET_TALK_NAME_OLD;
		}
		postServerJson(action, new HashMap<String, String>(),
				new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {

					@Override
					public void onResponse(int code, String message,
                                           JSONObject content) {
						String str = "";
						String verification = "";
						// Both fields are read only on code 0; a missing talkname leaves both
						// empty, while a missing verification after a found talkname keeps the
						// talkname. The event carries no code, so a failure shows only as two
						// empty strings.
						if(code == 0 && content != null)
						{
							try {
								str = content.getString("talkname");
								verification = content.getString("verification");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						fireEvent(ChannelLogic.GET_CHANNEL_NUM, str,verification);
					}
				});
	}
	/**
	 * 创建频道
	 * @param param
	 * @param isOld
	 */
	public void createChannel(final Map<String, String> param,final boolean isOld)
	{
		String action = InterfaceConfig.CREATE_MY_TALK;
		if(isOld)
		{
			action = InterfaceConfig.CREATE_MY_TALK_OLD;
		}
		postServerJson(action,param,new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {

			@Override
			public void onResponse(int code, String message, JSONObject content) {
				// The event is "suc" with the new Channel on code 0, else "fal" with the server
				// message, so listeners must check the first argument before casting the second.
				if(code == 0)
				{
					Channel createdChannel = null;
					if(content!=null)
					{
						try {
							// If parsing fails or yields null, createdChannel stays null and "suc"
							// is fired with null; if a later step throws, such as a non-numeric
							// type, the partly built channel is still fired but never cached.
							createdChannel = ReflectUtils.json2Object(content, Channel.class);
							createdChannel.setCreate(true);
							createdChannel.setTotalnum(1);
							createdChannel.setUsernum(0);
							createdChannel.setSn(Singlton.getInstance(SnInfoManager.class).getCurSn().getSn_number());
							// Values the caller sent override whatever the reply held for remark,
							// auth, type and imageurl; type must parse as an int.
							if(param.containsKey("remark"))
							{
								createdChannel.setRemark(param.get("remark"));
							}
							if(param.containsKey("auth"))
							{
								createdChannel.setAuth(param.get("auth"));
							}
							if(param.containsKey("type"))
							{
								createdChannel.setType(Integer.parseInt(param.get("type")));
							}
							if(param.containsKey("imageurl"))
							{
								createdChannel.setImageurl(param.get("imageurl"));
							}
							// Cached as a created channel, since setCreate(true) above puts it in
							// createList.
							addToLocal(createdChannel);
						} catch (Exception e) {
						}
					}
					fireEvent(CREATE_CHANNEL, "suc",createdChannel);
				}else
				{
					fireEvent(CREATE_CHANNEL, "fal",message);
				}
			}

		});
	}

	/**
	 * 获取所有频道
	 * @param param
	 * @param deviceId
	 */
	public void getMyAllTalk(final Map<String, String> param,final String deviceId)
	{
		postServerJson(InterfaceConfig.GET_MY_ALL_TALK,param,new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {

			@Override
			public void onResponse(int code, String message, JSONObject content) {
				if(code == 0)
				{
					// A success reply without a list leaves the cache as it was, yet
					// GET_ALL_CHANNEL still fires.
					if(content != null && content.has("list"))
					{
						JSONArray json = content.optJSONArray("list");
						int length = json.length();
						// The list replaces the channels held, as a refresh may answer after another, and
						// one answer at a time, as two refreshes may answer together on two threads.
						synchronized (ChannelLogic.this) {
							destroy();
							try {
								for(int i=0;i<length;i++)
								{
									JSONObject channelJson = json.optJSONObject(i);
									Channel channel = ReflectUtils.json2Object(channelJson, Channel.class);
									// Only channels of type 2 or 4 are kept; for example, a reply
									// holding types 1, 2 and 4 caches two channels.
									if(channel!=null && (channel.type==2||channel.type==4))
									{
										if(channel.create)
										{
											// Created channels take the caller's deviceId as sn;
											// joined ones keep what the reply gave.
											channel.setSn(deviceId);
											createList.add(channel);
										}
										else
										{
											joinedList.add(channel);
										}
									}
								}
								// Here allChannels gets joined channels before created ones, the
								// reverse of addToLocal. An exception ends parsing silently, leaving
								// the sublists updated but allChannels not.
								if(!joinedList.isEmpty() || !createList.isEmpty())
								{
									allChannels.addAll(joinedList);
									allChannels.addAll(createList);
								}
							} catch (Exception e) {
							}
						}
					}
				}
				// Fires for every reply code, including NET_WORK_FAIL from the offline path, with
				// no channel data, so the refreshed lists must be read through the getters.
				fireEvent(GET_ALL_CHANNEL, String.valueOf(code), message);
			}
		});
	}

	/**
	 * 加入频道
	 * @param param
	 */
	public void joinChannel(final Map<String, String> param)
	{
		// The token variant leaves the local cache unchanged; only joinChannelOld adds the joined
		// channel.
		postServerJson(InterfaceConfig.USER_JOIN_TALK_WITH_TOKEN,param,new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {

			@Override
			public void onResponse(int code, String message, JSONObject content) {
				fireEvent(JOIN_CHANNEL_NEW, String.valueOf(code), message);
			}
		});
	}
	/**
	 * 加入频道
	 * @param param
	 */
	public void joinChannelOld(final Map<String, String> param, final Channel mChannel)
	{
		postServerJson(InterfaceConfig.USER_JOIN_TALK,param,new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {

			@Override
			public void onResponse(int code, String message, JSONObject content) {
				if(code == 0)
				{
					// The caller's Channel is cached as given, in createList or joinedList
					// according to its own create flag.
					if(mChannel!=null)
					{
						addToLocal(mChannel);
					}
				}
				fireEvent(JOIN_CHANNEL, String.valueOf(code), message);
			}

		});
	}

	/**
	 * 修改频道的描述、权限
	 * @param param
	 */
	public void modifyTalkMessage(final Map<String, String> param)
	{
		postServerJson(InterfaceConfig.MODIFY_TALK_MESSAGE,param,new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {

			@Override
			public void onResponse(int code, String message, JSONObject content) {
				Channel channel = null;
				if(code == 0)
				{
					// Remark and auth from the request are copied onto the cached channel; the
					// event carries null when the tid is not cached or the code is nonzero.
					channel = modifyLocalChannel(param);
				}
				fireEvent(MODIFY_CHANNEL_MSG, String.valueOf(code), message,channel);
			}
		});
	}

	/**
	 * 用户退出频道
	 * @param param
	 */
	public void userQuitTalk(final Map<String, String> param)
	{
		postServerJson(InterfaceConfig.USER_QUIT_TALK,param,new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {

			@Override
			public void onResponse(int code, String message, JSONObject content) {
				if(code == 0)
				{
					// The tid sent in the request decides which cached channel is dropped; an
					// uncached tid changes nothing but still fires "suc".
					removeLocalTalk(param.get("tid"));
					fireEvent(USER_QUIT_TALK,"suc");
				}else
				{
					fireEvent(USER_QUIT_TALK, "fal", message);
				}
			}
		});
	}


	/**
	 * 我创建频道重新设置背景
	 * @param param
	 */
	public void modifyImageUrl(final Map<String, String> param)
	{
		postServerJson(InterfaceConfig.MODIFY_IMAGEURL,param,new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {
			@Override
			public void onResponse(int code, String message, JSONObject content) {
				// On success every created channel takes the new image, or "" when the request had
				// no imageurl.
				String str = "";
				if(param.containsKey("imageurl"))
				{
					str = param.get("imageurl");
				}
				if(code == 0 && createList!=null && !createList.isEmpty())
				{
					for(Channel channel : createList)
					{
						channel.setImageurl(str);
					}
				}
				fireEvent(MODIFY_IMAGEURL, String.valueOf(code),str);
			}
		});
	}

	/**
	 * 搜索频道
	 * @param param
	 */
	public void searchChannel(final Map<String, String> param)
	{
		postServerJsonArray(InterfaceConfig.SEARCH_TALK_LIST,param,new BaseInterface.HttpResponseEntityCallBack<JSONArray>() {

			@Override
			public void onResponse(int code, String message, JSONArray content) {
				List<Channel> slist = null;
				// slist stays null for a failure or an empty array; a parse exception ends the
				// loop and fires the channels read so far.
				if(code == 0 && content != null && content.length()>0)
				{
					slist = new ArrayList<Channel>();
					try {
						for(int i=0;i<content.length();i++)
						{
							slist.add(ReflectUtils.json2Object(content.optJSONObject(i), Channel.class));
						}
					} catch (Exception e) {
					}
				}
				fireEvent(SEARCH_CHANNEL, String.valueOf(code),slist);
			}
		});
	}

	/**
	 * 获取频道成员
	 * @param param
	 */
	public void getChannelMembers(final Map<String, String> param, final String cSn)
	{
		postServerJsonArray("gettalkuserlist",param,new BaseInterface.HttpResponseEntityCallBack<JSONArray>() {

			@Override
			public void onResponse(int code, String message, JSONArray content) {
				List<ChannelMemberInfo> list = null;
				if(code == 0)
				{
					if(content!=null && content.length()>0)
					{
						// memberLists is reset only for a non-empty success reply, so an empty
						// reply keeps the previous uids while the event carries null.
						if (memberLists != null) {
							memberLists.clear();
						} else {
							memberLists = new ArrayList<String>();
						}
						list = new ArrayList<ChannelMemberInfo>();
						try {

							for(int i=0;i<content.length();i++)
							{
								ChannelMemberInfo channelMemberInfo = new ChannelMemberInfo();

								JSONObject object = content.getJSONObject(i);
								channelMemberInfo.setRemark(object
										.optString("remark"));
								channelMemberInfo.setGlsn(object.optString("glsn"));
								channelMemberInfo
										.setGender(object.optInt("gender"));
								channelMemberInfo.setUid(object.optString("uid"));
								channelMemberInfo.setTid(object.optString("tid"));

								// memberLists gets every distinct uid in reply order, this device
								// included, since the check below affects only the event list.
								if (!memberLists.contains(channelMemberInfo
										.getUid())) {
									memberLists.add(channelMemberInfo.getUid());
								}

								// 排除当前设备自身
								if (!StringUtils.isEmpty(cSn)&&channelMemberInfo.getGlsn().trim()
										.contains(cSn)) {
								} else {
									// A member is dropped when its trimmed glsn contains cSn as a
									// substring; for example, cSn "960" and glsn " 9601 " give
									// "9601", which contains it, so that member is left out. An
									// empty cSn keeps all members.
									list.add(channelMemberInfo);
								}

							}

						} catch (JSONException e) {
							// A malformed element stops the loop; members read before it are still
							// fired.
							e.printStackTrace();
						}

					}
				}
				fireEvent(CHANNEL_MEMBERS, String.valueOf(code),list);
			}
		});
	}

	/**
	 * 批量添加频道成员
	 * @param param
	 */
	public void addMembersToChannel(final Map<String, String> param)
	{
		// Only relays the reply code and message; neither the cache nor memberLists changes.
		postServerJson("batchjoincorptalk",param,new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {

			@Override
			public void onResponse(int code, String message, JSONObject content) {
				fireEvent(CHANNEL_ADD_MEMBERS, String.valueOf(code),message);
			}
		});
	}

	/**
	 * 批量删除频道成员
	 * @param param
	 */
	public void deleteChannelMembers(final Map<String, String> param)
	{
		postServerJson("batchdelcorptalk",param,new BaseInterface.HttpResponseEntityCallBack<JSONObject>() {

			@Override
			public void onResponse(int code, String message, JSONObject content) {
				fireEvent(CHANNEL_DELETE_MEMBERS, String.valueOf(code),message);
			}
		});
	}

	/**
	 * Rebuilds allChannels from the sublists with created channels first, then joined. No
	 * duplicate check is made, so adding a channel already held lists it twice.
	 */
	private void addToLocal(Channel newChannel)
	{
		if(newChannel != null)
		{
			if(allChannels==null){
				allChannels=new ArrayList<Channel>();
			}else{
				allChannels.clear();
			}

			if(createList==null){
				createList=new ArrayList<Channel>();
			}

			if(joinedList==null){
				joinedList=new ArrayList<Channel>();
			}


			if(newChannel.isCreate()){
				createList.add(newChannel);
			}else{
				joinedList.add(newChannel);
			}

			allChannels.addAll(createList);
			allChannels.addAll(joinedList);

		}

	}

	/**
	 * tid is compared with the text form of each channel's tid, and only the first match is
	 * removed from allChannels and from its sublist.
	 */
	private void removeLocalTalk(String tid)
	{
		if(allChannels != null )
		{
			Channel findChannel = null;

			for(int i = 0 ; i < allChannels.size(); i ++ ){
				if(tid.equals(String.valueOf(allChannels.get(i).getTid()))){
					findChannel = allChannels.get(i);
					break;
				}
			}
			if(findChannel != null )
			{
				allChannels.remove(findChannel);
				if(createList.contains(findChannel))
					createList.remove(findChannel);
				if(joinedList.contains(findChannel))
					joinedList.remove(findChannel);
			}
		}
	}


	/**
	 * True for created channels as well as joined ones, since findChannel searches allChannels.
	 */
	public boolean hasJoined(String tid)
	{
		return findChannel(tid) != null;
	}

	/**
	 * Linear search of allChannels by the text of each tid; for example, "15" matches a channel
	 * whose getTid() is 15. Returns the first match, or null.
	 */
	public Channel findChannel(String tid)
	{
		if(allChannels != null && !allChannels.isEmpty())
		{
			int size = allChannels.size();
			for(int i = 0 ; i< size ; i++)
			{
				Channel channel = allChannels.get(i);
				if(tid.equals(String.valueOf(channel.getTid())))
				{
					return channel;
				}
			}
			return null;
		}
		return null;
	}

	private Channel modifyLocalChannel(Map<String, String> param)
	{
		Channel channel = null;
		if(allChannels != null && !allChannels.isEmpty())
		{
			String tid = param.get("tid");
			channel = findChannel(tid);
			if(channel != null)
			{
				if(param.containsKey("remark"))
				{
					String remark = param.get("remark");
					channel.setRemark(remark);
				}
				if (param.containsKey("auth")){
					String auth = param.get("auth");
					channel.setAuth(auth);
				}
			}
		}
		return channel;
	}

	/**
	 * 销毁 清空数据
	 */
	public void destroy()
	{
		// Clears the three lists in place, so references taken from the getters see them empty;
		// memberLists is left as it is.
		if(allChannels != null)
			allChannels.clear();
		if(createList != null)
			createList.clear();
		if(joinedList != null)
			joinedList.clear();
	}

	/**
	 * Returns the live list, not a copy; getMyAllTalk clears and refills that same list in place.
	 */
	public List<Channel> getCreateList() {
		return createList;
	}

	public List<Channel> getJoinedList() {
		return joinedList;
	}

	public List<Channel> getAllChannels() {
		return allChannels;
	}

	public ArrayList<String> getMemberLists() {
		return memberLists;
	}

	/**
	 * Compares tids as ints; 0 is treated as no channel and returns null at once.
	 */
	public Channel getChannelByTid(int tid)
	{
		if(tid == 0) return null;
		if(allChannels != null)
		{
			for (Channel c : allChannels)
			{
				if(c.getTid() == tid)
				{
					return c;
				}
			}
		}
		return null;
	}
}
