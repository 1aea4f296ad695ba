/*
 * Declares the city guide's server calls as annotated methods, and each call hands its reply as a
 * String to the given IDataEvent instead of returning it. Relative URLs are completed by the
 * UrlHolder that Plugin supplies. It puts the domain resource in front and, when the path ends in
 * "/", adds the current city id, so "/Android/CheckApp/" becomes domain + "/Android/CheckApp/" +
 * city id. Entries with isProcessUrl=false carry a full URL instead. Each @ProtcolParam value
 * names the request parameter that carries that argument.
 */
package com.renvivik.mobile.cityguide.http;

import com.mobile.core.event.IDataEvent;
import com.mobile.core.http.anno.Command4Http;
import com.mobile.core.http.anno.HttpMethod;
import com.mobile.core.http.anno.ProtcolParam;

public interface IHttp4CityGuide {
	
	/**
	 * 检测版本是否需要升级
	 * 出来返回JSON提示升版本
	 * @param dataEvent
	 */
	@Command4Http(url = "/Android/CheckApp/")
	void checkVersion(IDataEvent<String> dataEvent,@ProtcolParam("version") String version);
	
	/**
	 * 检测广告、问答是否升级
	 * 出来返回JSON提示升版本
	 * @param dataEvent
	 */
	@Command4Http(url = "/Android/CheckCity/")
	void checkComment(IDataEvent<String> dataEvent,@ProtcolParam("version") String version);
	
	/**
	 * 检测离线地图是否升级
	 * 出来返回JSON提示升版本
	 * @param dataEvent
	 */
	@Command4Http(url = "/Android/CheckTile/")
	void checkMapTitle(IDataEvent<String> dataEvent,@ProtcolParam("version") String version);
	/**
	 * Same endpoint as checkMapTitle with an extra category parameter; MapTitleDownload calls this
	 * one with "baidu" when MapHelper.isBaiDu() holds.
	 */
	@Command4Http(url = "/Android/CheckTile/")
	void checkMapTitle4Baidu(IDataEvent<String> dataEvent,@ProtcolParam("version") String version,@ProtcolParam("category") String category);
	/**
	 * 检测图片是否升级
	 * 出来返回JSON提示升版本
	 * @param dataEvent
	 */
	@Command4Http(url = "/Android/CheckPhoto/")
	void checkPhoto(IDataEvent<String> dataEvent,@ProtcolParam("version") String version);
	
	/**
	 * The path has no trailing slash, so Plugin's URL processing adds no city id to it.
	 */
	@Command4Http(url = "/Android/CityList")
	void checkCityList(IDataEvent<String> dataEvent);
	
	/**
	 * @param dataEvent
	 * @param bundle 包名
	 * @param version 升级版本
	 * @param content 反馈内容
	 * @param email 用户邮箱
	 * @param extraValue 预留参数
	 * @param extraText 预留内容
	 */
	@Command4Http(url = "http://m.cityguide.example/commonservice/Feedback",isProcessUrl=false,method=HttpMethod.POST)
	void feedBack(IDataEvent<String> dataEvent,@ProtcolParam("bundle") String bundle,
			@ProtcolParam("version") String version,@ProtcolParam("content") String content,@ProtcolParam("email") String email,@ProtcolParam("extraValue") String extraValue,@ProtcolParam("extraText") String extraText);
	
	/**
	 * @param dataEvent
	 * @param bundle 包名
	 * @param version 版本
	 * @param email 用户登录邮箱
	 * @param city 城市英文名称
	 * @param extraValue 预留参数
	 * @param extraText 预留内容
	 */
	@Command4Http(url = "/Android/PostCity",method=HttpMethod.POST)
	void postCity(IDataEvent<String> dataEvent,@ProtcolParam("bundle") String bundle,
			@ProtcolParam("version") String version,@ProtcolParam("email") String email,@ProtcolParam("city") String city,@ProtcolParam("extraValue") String extraValue,@ProtcolParam("extraText") String extraText);
	
	/**
	 * Goes to the Baidu geocoder URL as given, with output, location and key as parameters; no
	 * method is set, so the annotation's default applies.
	 */
	@Command4Http(url="http://api.map.baidu.com/geocoder",isProcessUrl=false)
	public void getLocalCityJson(IDataEvent<String> dataEvent,@ProtcolParam("output") String output,@ProtcolParam("location") String location,@ProtcolParam("key") String key);
	
	/**
	 * Posts to the same path as commentSight, adding the room, atmosphere, service and
	 * cost-benefit ratings, trip type, identity text and name.
	 */
	@Command4Http(url="/Android/PostSightComment",method=HttpMethod.POST)
	public void commentHotel(IDataEvent<String> dataEvent,@ProtcolParam("id") String id,@ProtcolParam("title") String title,
			@ProtcolParam("text") String text,@ProtcolParam("rate") String rate,@ProtcolParam("token") String token,@ProtcolParam("name") String name,@ProtcolParam("ratingRoom") String ratingRoom
			,@ProtcolParam("ratingAtmosphere") String ratingAtmosphere,@ProtcolParam("ratingService") String ratingService,
			@ProtcolParam("ratingCostBenefit") String ratingCostBenefit,@ProtcolParam("tripRadio") String tripRadio,@ProtcolParam("identitytxt") String identitytxt);
	
	/**
	 * Posts a merchant review; unlike the sight and hotel calls it sends food, service and
	 * atmosphere ratings plus an average cost.
	 */
	@Command4Http(url="/Android/PostMerchantComment",method=HttpMethod.POST)
	public void commentMerch(IDataEvent<String> dataEvent,@ProtcolParam("id") String id,@ProtcolParam("title") String title,
			@ProtcolParam("text") String text,@ProtcolParam("rate") String rate,@ProtcolParam("token") String token,@ProtcolParam("foodRating") String foodRating
			,@ProtcolParam("serviceRating") String serviceRating,@ProtcolParam("atmosphereRating") String atmosphereRating
			,@ProtcolParam("avgCost") String avgCost);
	
	@Command4Http(url="/Android/PostSightComment",method=HttpMethod.POST)
	public void commentSight(IDataEvent<String> dataEvent,@ProtcolParam("id") String id,@ProtcolParam("title") String title,
			@ProtcolParam("text") String text,@ProtcolParam("rate") String rate,@ProtcolParam("token") String token);
	
	/**
	 * Login, register and sinaLogin post to paths without a trailing slash, so no city id is added
	 * to them.
	 */
	@Command4Http(url="/Android/Login",method=HttpMethod.POST)
	public void login(IDataEvent<String> dataEvent,@ProtcolParam("email") String email,@ProtcolParam("password") String password);
	
	@Command4Http(url="/Android/Register",method=HttpMethod.POST)
	public void register(IDataEvent<String> dataEvent,@ProtcolParam("nickname") String nickname,@ProtcolParam("email") String email,@ProtcolParam("password") String password);
	
	/**
	 * Posts the uid, nickname and token from a Sina sign-in in place of an email and password.
	 */
	@Command4Http(url="/Android/SinaLogin",method=HttpMethod.POST)
	public void sinaLogin(IDataEvent<String> dataEvent,@ProtcolParam("uid") String uid,@ProtcolParam("nickname") String nickname,@ProtcolParam("token") String token);
		
}
