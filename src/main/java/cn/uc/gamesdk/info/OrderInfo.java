/*
 * Payment order record with an id, an amount, a pay way code and a pay way name. Create builds it
 * from JSON and getJsonObject writes it back. getPayType/setPayType and getAmount/setAmount read
 * and write the same payWay and orderAmount fields as the other accessors.
 */
package cn.uc.gamesdk.info;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo implements Serializable {

	private static final long serialVersionUID = 4600708995969626505L;
	private String orderId;
	private int payWay;
	private String payWayName;
	private float orderAmount;
	
	/**
	 * A missing key falls back to 0 or an empty string, so a partial object still yields an order.
	 * A present key of the wrong type throws JSONException, which is caught: fields read before
	 * that key keep their parsed values, later ones keep their defaults, and the order is still
	 * returned. A null json throws NullPointerException, which is not caught.
	 */
	public static OrderInfo Create(JSONObject json) {
		OrderInfo info = new OrderInfo();
		
		float orderAmount = 0.00f;
		String orderId = "";
		int payWay = 0;
		String payWayName = "";
		try {
			// The double is narrowed to float, so an amount like 12.34 is held as the nearest
			// float value.
			orderAmount = (float)(json.has("orderAmount") ? json.getDouble("orderAmount") : 0.00);
			orderId = json.has("orderId") ? json.getString("orderId") : "";
			payWay = json.has("payWay") ? json.getInt("payWay") : 0;
			payWayName = json.has("payWayName") ? json.getString("payWayName") : "";
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		info.setOrderAmount(orderAmount);		
		info.setOrderId(orderId);			
		info.setPayWay(payWay);				
		info.setPayWayName(payWayName);			
		
		return info;
	}
	
	public float getAmount() {
		return orderAmount;
	}
	
	public JSONObject getJsonObject(){
		JSONObject ret = new JSONObject();
		
		try {
			ret.put("orderId", orderId);
			// The float is widened to double when stored, so it can print with extra digits, e.g.
			// 0.1f becomes 0.10000000149011612.
			ret.put("orderAmount", orderAmount);
			ret.put("payWay", payWay);
			ret.put("payWayName", payWayName);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public float getOrderAmount() {
		return orderAmount;
	}
	
	public String getOrderId() {
		return orderId;
	}
	
	public int getPayType(){
		return payWay;
	}
	
	public String getPayTypeName(){
		return payWayName;
	}
	
	public int getPayWay() {
		return payWay;
	}
	
	public String getPayWayName() {
		return payWayName;
	}
	
	public void setAmount(float amount) {
		this.orderAmount = amount;
	}

	public void setOrderAmount(float orderAmount) {
		this.orderAmount = orderAmount;
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public void setPayType(int payType) {
		this.payWay = payType;
	}
	
	public void setPayTypeName(String payTypeName) {
		this.payWayName = payTypeName;
	}
	
	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}
	
	public void setPayWayName(String payWayName) {
		this.payWayName = payWayName;
	}

}
