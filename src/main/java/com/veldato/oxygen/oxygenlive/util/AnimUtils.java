package com.veldato.oxygen.oxygenlive.util;

public class AnimUtils {
	/**
	 * No transition animation.
	 */
	public static final String TRANSITION_NONE = "none";
	
	// Returns 0 for any transition type other than "none", -1 for none or null.
	public static int getTransitionResId(String transition, boolean isPopView) {
		// isPopView has no effect; only the transition string decides the result.
		if (transition != null && !TRANSITION_NONE.equals(transition)) {
			return 0;
		}
		return -1;
	}
	
}
