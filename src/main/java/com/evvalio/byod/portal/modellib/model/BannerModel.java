/*
 * Holds two public string lists, tips and imgs, with no logic.
 */
package com.evvalio.byod.portal.modellib.model;

import java.util.List;

public class BannerModel
{
	public List<String> tips;
	public List<String> imgs;
}
