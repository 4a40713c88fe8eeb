/*
 * Adapts a raw JSON order result for the caller's listener. Status 0 turns the JSONObject into an
 * OrderInfo, and any other status forwards null as the data, always keeping the status code
 * unchanged.
 */
package cn.uc.gamesdk;

import cn.uc.gamesdk.info.OrderInfo;

import org.json.JSONObject;

class OrderResultAdapter
  implements UCCallbackListener
{
  final UCGameSDK owner;
  final UCCallbackListener listener;

  OrderResultAdapter(UCGameSDK paramUCGameSDK, UCCallbackListener paramUCCallbackListener)
  {
    owner = paramUCGameSDK;
    listener = paramUCCallbackListener;
  }

  /**
   * The payload is cast to JSONObject, so any other non-null type throws ClassCastException here.
   */
  public void callback(int statusCode, Object data) {
    callback(statusCode, (JSONObject)data);
  }
  public void callback(int statusCode, JSONObject data) {
    switch (statusCode)
    {
    case 0:
      OrderInfo orderInfo = OrderInfo.Create(data);
      listener.callback(statusCode, orderInfo);
      break;
    default:
      listener.callback(statusCode, null);
    }
  }
}
