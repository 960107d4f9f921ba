/*
 * HookScript variant whose only change is the type "pre_hook".
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

public class PreHookScript extends HookScript
{
	@Override
	public String getType()
	{
		return "pre_hook";
	}
}
