/*
 * Turns the update server's JSON reply into an UpdadeBean, returning null for a null input. Only a
 * code of "0" fills msg, result and a nested Info; any other code leaves a bean whose code is "1".
 */
package com.example.cmp.update;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static UpdadeBean parseJson(String json) {
		if (json == null) {
			return null;
		}
		UpdadeBean rs = new UpdadeBean();
		JSONObject jo;
		try {
			jo = new JSONObject(json);
			// A missing "code" key, or any missing key in "info", throws and ends in the catch
			// below.
			String code = jo.getString("code");
			if (code.trim().equals("0")) {
				rs.setCode("0");
				rs.setMsg(jo.optString("msg"));
				rs.setResult("0");
				// Info is an inner class, so it must be created through an outer bean.
				UpdadeBean.Info info = rs.new Info();
				JSONObject jsonObject = jo.getJSONObject("info");
				info.setAPP_SIZE(jsonObject.getString("APP_SIZE"));
				info.setAPP_LX(jsonObject.getString("APP_LX"));
				info.setAPP_URL(jsonObject.getString("APP_URL"));
				info.setAPP_DM(jsonObject.getString("APP_DM"));
				info.setID(jsonObject.getString("ID"));
				info.setAPP_BBMC(jsonObject.getString("APP_BBMC"));
				info.setAPP_BBH(jsonObject.getString("APP_BBH"));
				info.setFULL_APP_URL(jsonObject.getString("FULL_APP_URL"));
				info.setLRRQ(jsonObject.getString("LRRQ"));
				info.setBZ(jsonObject.getString("BZ"));	
				rs.setInfo(info);	
			} else {
				rs.setCode("1");
			}
		} catch (JSONException e) {
			// a reply that cannot be read whole is no valid answer
			rs.setCode("1");
		}
		return rs;

	}
}
