/*
 * Callback that receives shop resources and their total count.
 */
package com.melnetor.filter.ui;

import com.melnetor.base.ResourceInfo;

import java.util.List;

public interface IRecommendResource
{
	public void onShopResourceInfoAttached(final List<ResourceInfo> sresList, final int totalCount);
}
