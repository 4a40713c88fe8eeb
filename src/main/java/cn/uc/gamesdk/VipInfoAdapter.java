/*
 * Builds a VipInfo from a JSON VIP result for the caller's listener. On status 0 it copies the
 * top-level "status", the grade and validity dates from the nested "cmbInfo" object, and one
 * PrivilegeInfo per element of the "privs" array, then calls the listener. Any other status
 * forwards null. Every field is read through the JsonUtil opt helpers with defaults of 0 or an
 * empty string.
 */
package cn.uc.gamesdk;

import cn.uc.gamesdk.info.PrivilegeInfo;
import cn.uc.gamesdk.info.VipInfo;
import cn.uc.gamesdk.io.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VipInfoAdapter
  implements UCCallbackListener
{
  final UCGameSDK owner;
  final UCCallbackListener listener;

  VipInfoAdapter(UCGameSDK paramUCGameSDK, UCCallbackListener paramUCCallbackListener)
  {
    owner = paramUCGameSDK;
    listener = paramUCCallbackListener;
  }

  public void callback(int statusCode, Object data) {
    callback(statusCode, (JSONObject)data);
  }
  public void callback(int statusCode, JSONObject data) {
    switch (statusCode)
    {
    case 0:
      VipInfo vipInfo = new VipInfo();

      String pId = null;
      int enjoy = 0;
      ArrayList privilegeList = new ArrayList();
      vipInfo.setStatus(JsonUtil.optInt(data, "status", 0));
      JSONObject cmbInfo = JsonUtil.optJSONObject(data, "cmbInfo", null);
      int grade = JsonUtil.optInt(cmbInfo, "grade", 0);
      String validFrom = JsonUtil.optString(cmbInfo, "validFrom", "");
      String validTo = JsonUtil.optString(cmbInfo, "validTo", "");
      vipInfo.setGrade(grade);
      vipInfo.setValidFrom(validFrom);
      vipInfo.setValidTo(validTo);
      JSONArray privs = JsonUtil.optJSONArray(data, "privs", null);

      // When "privs" is absent the VipInfo still gets a list, just an empty one.
      if (privs != null) {
        for (int i = 0; i < privs.length(); i++) {
          // Reset on each pass, so if getJSONObject fails, priv is null rather than the previous
          // element, and a PrivilegeInfo is still appended for that index.
          JSONObject priv = null;
          try {
            priv = privs.getJSONObject(i);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          pId = JsonUtil.optString(priv, "pId", "");
          enjoy = JsonUtil.optInt(priv, "enjoy", 0);
          PrivilegeInfo privilegeInfo = new PrivilegeInfo();
          privilegeInfo.setpId(pId);
          privilegeInfo.setEnjoy(enjoy);
          privilegeList.add(privilegeInfo);
        }
      }
      vipInfo.setPrivilegeList(privilegeList);
      listener.callback(statusCode, vipInfo);
      break;
    default:
      listener.callback(statusCode, null);
    }
  }
}
