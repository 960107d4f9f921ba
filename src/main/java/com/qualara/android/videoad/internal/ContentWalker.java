/*
 * Element walker that accepts only elements named content, ignoring case.
 */
package com.qualara.android.videoad.internal;

public class ContentWalker extends ElementWalker {

	public ContentWalker(Element root) {
		super(root);
	}

	@Override
	protected boolean includeElement(Element e) {
		return "content".equalsIgnoreCase(e.getElementName());
	}

}
