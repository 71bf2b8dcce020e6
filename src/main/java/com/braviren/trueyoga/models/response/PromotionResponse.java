/*
 * Gson target for a promotions reply: the list under the JSON key json_response becomes the
 * promotions field.
 */
package com.braviren.trueyoga.models.response;

import com.braviren.trueyoga.models.HomePromotion;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PromotionResponse {

  @SerializedName("json_response")
  private List<HomePromotion> promotions;

  public List<HomePromotion> getPromotions() {
    return promotions;
  }

}
