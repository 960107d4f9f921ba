/*
 * Ad block that exposes its ad type, publisher id and site id as expanded attributes, without
 * blank substitution.
 */
package com.veldato.oxygen.oxygenlive.models.blocks;

import com.veldato.oxygen.oxygenlive.AppResource;

public class AdMarvelAdBlock extends Block {

	@Override
	public String getType() {
		return Block.AD_MARVEL_AD;
	}

	@Override
	public Class getSettingClass() {
		return null;
	}

	@Override
	public int getDefaultHeight() {
		// Fixed at 50 scaled units, so flexibleHeight has no effect here.
		return AppResource.getInstance().getScaledDimension(50);
	}

	public String getAdType() {
		return expandKey("adType");
	}

	public String getPublisherId() {
		return expandKey("publisherId");
	}

	public String getSiteId() {
		return expandKey("siteId");
	}
}
