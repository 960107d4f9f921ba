/*
 * HookScript variant whose only change is the type "post_hook".
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

public class PostHookScript extends HookScript
{
	@Override
	public String getType()
	{
		return "post_hook";
	}
}
