/*
 * Parses one product-details JSON string into fields; the constructor throws JSONException when
 * the text is not a JSON object, while a missing key just yields an empty string from optString.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails
{
	public String productId;
	
	private String type;
	private String price;
	private String title;
	private String description;
	private String json;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		this.json = jsonSkuDetails;
		JSONObject object = new JSONObject(json);
		this.productId = object.optString("productId");
		this.type = object.optString("type");
		this.price = object.optString("price");
		this.title = object.optString("title");
		this.description = object.optString("description");
	}

	@Override
	public final String toString()
	{
		return "SkuDetails:" + json;
	}
}
