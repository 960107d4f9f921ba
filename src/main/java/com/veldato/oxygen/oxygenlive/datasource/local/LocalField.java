package com.veldato.oxygen.oxygenlive.datasource.local;

import com.veldato.oxygen.oxygenlive.datasource.Field;

import java.util.HashMap;

/**
 * Local version of the field class, which is a column of
 * a local database.
 *
 */
public class LocalField extends Field {

	/**
	 * Adds nothing to Field. Every attribute is handled by the base constructor.
	 */
	public LocalField(HashMap<String, String> attributeMap)
	{
		super(attributeMap);
	}
}
