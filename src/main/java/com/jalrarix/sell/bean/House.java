/*
 * Reads one house record from a JSON object into display strings, and toString writes those
 * strings back as JSON text with the same keys. On the way in, the constructor adds units: 万 to
 * price, 平米 to buildarea and 元/平米 to the whole part of averprice. toString strips them again, so
 * text from toString can be parsed and passed back to the constructor. averprice and isinvalid
 * have their own fallbacks; any other missing key prints its trace and leaves that field and the
 * later ones unset. isFav is never read from or written to JSON and starts false.
 */
package com.jalrarix.sell.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class House  implements Serializable {
	private static final long serialVersionUID = -8978921119056908162L;
	private String id;
	private String name;//标题
	private String price;//售价price
	private String village;
	private String roomtype;//房型
	private String floor;//楼层
	private String agent;
	private String reftime;
	private String reftime1;
	private String buildarea;//面积
	private String fitment;
	private String forward;//朝向
	private String buildyear;
	private String mright;
	private String infotype;
	private String number;
	private String pic;//图片url
	private String contactor;
	private String telno;
	private String remark;
	private String infofrom;
	private String averprice;//均价
	private String isinvalid;

	/**
	 * Kept only in memory: the constructor and toString leave it out, so it is false after any
	 * parse.
	 */
	private boolean isFav;

	public House(JSONObject json) {
		try {
			id        = json.getString("id");
			name      = json.getString("name");
			price     = json.getString("price");
			price     = price + "万";
			village   = json.getString("village");
			try{
				averprice = json.getString("averprice");
				// Keeps the part before the first "." and adds the unit, e.g. "12345.00" becomes
				// "12345元/平米"; a price with no "." makes substring throw, and the catch sets an
				// empty string.
				averprice = averprice.substring(0, averprice.indexOf(".")) + "元/平米";
			}catch(Exception e){
				averprice="";
				e.printStackTrace();
			}
			forward   = json.getString("forward");
			roomtype  = json.getString("roomtype");
			floor     = json.getString("floor");
			agent     = json.getString("agent");
			reftime   = json.getString("reftime");
			buildarea = json.getString("buildarea");
			buildarea = buildarea + "平米";
			buildyear = json.getString("buildyear");
			number    = json.getString("number");
			pic       = json.getString("pic");
			contactor = json.getString("contactor");
			telno     = json.getString("telno");
			remark    = json.getString("remark");
			infofrom  = json.getString("infofrom");
			try{
				// A record without isinvalid gets "1" instead of failing the whole parse.
				isinvalid = json.getString("isinvalid");
			}catch(Exception e){
				e.printStackTrace();
				isinvalid = "1";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getVillage() {
		return village;
	}

	public String getRoomtype() {
		return roomtype;
	}

	public String getFloor() {
		return floor;
	}

	public String getAgent() {
		return agent;
	}

	public String getReftime() {
		return reftime;
	}

	public String getReftime1() {
		return reftime1;
	}

	public String getBuildarea() {
		return buildarea;
	}

	public String getFitment() {
		return fitment;
	}

	public String getForward() {
		return forward;
	}

	public String getBuildyear() {
		return buildyear;
	}

	public String getMright() {
		return mright;
	}

	public String getInfotype() {
		return infotype;
	}

	public String getNumber() {
		return number;
	}

	public String getContactor() {
		return contactor;
	}

	public String getTelno() {
		return telno;
	}

	public String getRemark() {
		return remark;
	}

	public String getInfofrom() {
		return infofrom;
	}
	
	public String getPic() {
		return pic;
	}
	
	public boolean isFav() {
		return isFav;
	}

	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}
	
	public String getAverprice() {
		return averprice;
	}
	
	public String getIsinvalid() {
		return isinvalid;
	}

	public void setIsinvalid(String isinvalid) {
		this.isinvalid = isinvalid;
	}

	/**
	 * Builds the JSON by hand with JSONObject.quote on each value. It needs price and buildarea to
	 * still hold their suffixes, as a full construction leaves them, since a null or suffix-less
	 * value makes the substring calls throw.
	 */
	@Override
	public String toString() {
		String json;
		json  = "{\"id\":" + JSONObject.quote(id);
		json += ", \"name\":" + JSONObject.quote(name);
		// e.g. "120万" goes back to "120".
		json += ", \"price\":" + JSONObject.quote(price.substring(0,price.indexOf("万")));
		json += ", \"village\":" + JSONObject.quote(village);
		// averprice is written back in the server's form, its whole part with ".00", so that a
		// parsed copy gets the same "元/平米" text.
		json += ", \"averprice\":" + JSONObject.quote(averprice.replace("元/平米", ".00"));
		json += ", \"roomtype\":" + JSONObject.quote(roomtype);
		json += ", \"floor\":" + JSONObject.quote(floor);
		json += ", \"agent\":" + JSONObject.quote(agent);
		json += ", \"reftime\":" + JSONObject.quote(reftime);
		json += ", \"reftime1\":" + JSONObject.quote(reftime1);
		// e.g. "89平米" goes back to "89".
		json += ", \"buildarea\":" + JSONObject.quote(buildarea.substring(0,buildarea.indexOf("平米")));
		json += ", \"fitment\":" + JSONObject.quote(fitment);
		json += ", \"forward\":" + JSONObject.quote(forward);
		json += ", \"buildyear\":" + JSONObject.quote(buildyear);
		json += ", \"mright\":" + JSONObject.quote(mright);
		json += ", \"infotype\":" + JSONObject.quote(infotype);
		json += ", \"number\":" + JSONObject.quote(number);
		json += ", \"pic\":" + JSONObject.quote(pic);
		json += ", \"contactor\":" + JSONObject.quote(contactor);
		json += ", \"telno\":" + JSONObject.quote(telno);
		json += ", \"remark\":" + JSONObject.quote(remark);
		json += ", \"infofrom\":" + JSONObject.quote(infofrom);
		json += ", \"isinvalid\":" + JSONObject.quote(isinvalid);
		json += "}";
		return json;
	}
}
