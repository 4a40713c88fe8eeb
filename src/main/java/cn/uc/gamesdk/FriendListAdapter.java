/*
 * Turns a JSON friends result into a UCFriendList for the caller's listener. On status 0 it builds
 * one UCFriendInfo per entry of the "ucid" array, in array order, adds the reported "totalCount"
 * and marks the list with status 0; any other status forwards null.
 */
package cn.uc.gamesdk;

import cn.uc.gamesdk.info.UCFriendInfo;
import cn.uc.gamesdk.info.UCFriendList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FriendListAdapter
  implements UCCallbackListener
{
  final UCGameSDK owner;
  final UCCallbackListener listener;

  FriendListAdapter(UCGameSDK paramUCGameSDK, UCCallbackListener paramUCCallbackListener)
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
      try
      {
        ArrayList friendList = new ArrayList();
        JSONArray ucidList = data.getJSONArray("ucid");
        int size = ucidList.length();
        for (int i = 0; i < size; i++)
        {
          // Example: {"ucid":[11,12],"totalCount":5} gives two entries with ucids 11 and 12 and a
          // total of 5, because the total is copied as sent, not counted from the array.
          int ucid = ucidList.getInt(i);
          UCFriendInfo friendInfo = new UCFriendInfo();
          friendInfo.setUcid(ucid);
          friendList.add(friendInfo);
        }

        int totalCount = data.getInt("totalCount");
        UCFriendList lst = new UCFriendList();
        lst.setEntityList(friendList);
        lst.setTotalCount(totalCount);
        lst.setStatus(0);
        listener.callback(statusCode, lst);
      } catch (JSONException e) {
        e.printStackTrace();
        listener.callback(UCGameSDKStatusCode.GETFRINDS_FAIL, null);
      }
      break;
    default:
      listener.callback(statusCode, null);
    }
  }
}
