/*
 * Reply whose data Gson reads as a list of campaign statuses.
 */
package com.belbeza.yaya.bean;

import java.util.ArrayList;

public class MarketCampaignStatusData extends ResponseBean<ArrayList<MarketCampaignStatusItemData>> {
}
