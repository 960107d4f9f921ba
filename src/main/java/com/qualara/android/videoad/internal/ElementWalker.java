package com.qualara.android.videoad.internal;

import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
 * Base class for iterators over EPG structures. Traversal uses different list
 * of elements exposed by each Element.
 */
public class ElementWalker implements Iterator<Element> {
	private final String LOGCLASS = "rhythm.android.epg.AbstractWalker";

	public static int MAX_DEPTH = 16;

	/**
	 * Depth-first, pre-order walk: an included element is returned before its subtree.
	 */
	protected final Element mRoot;
	/**
	 * Each entry pairs an element with its scan position; the top entry is the current element.
	 */
	protected final Stack<Position> mStack;

	/** Constructs iterator starting at given element. Can be null. */
	protected ElementWalker(Element root) {
		mRoot = root;
		mStack = new Stack<Position>();
		reset();
	}

	/** Tells whether iterator should consider this element */
	protected boolean includeElement(Element e) {
		return true;
	}

	/** Tells whether iterator should trim given subtree */
	protected boolean trimSubTree(Element e) {
		return false;
	}

	/** Gets current iterator's depth */
	protected final int getDepth() {
		return mStack.size();
	}

	// Implementation of Iterator<Element>

	public boolean hasNext() {

		// hasNext does the advancing. It stops on a Position at index -1, so calling it again
		// without next() returns true without moving.
		while (!mStack.empty()) {
			Position top = mStack.peek(); // stack top contains "current"
											// element
			if (top.index == -1) { // top of stack is ready to be returned
				return true;
			}

			// if this subtree is to be trimmed, discard it
			if (trimSubTree(top.element)) {
				mStack.pop();
				continue;
			}

			// get all elements under current element and add first matching one
			// to stack
			List<Element> elements = top.element.getElements();
			while (top.index < elements.size()) {
				Element element = elements.get(top.index);
				// Advanced before the push so that, once the child's subtree is exhausted,
				// scanning resumes at the next sibling.
				top.index++; // for next time
				mStack.push(new Position(element));
				if (includeElement(element)) {
					return true;
				} else if (trimSubTree(element)) {
					// subtree was trimmed, continue scanning
					mStack.pop();
				} else {
					// this element does not match, but its subtree may contain
					// it
					mStack.peek().index = 0;
					break;
				}
			}

			// if all sub-elements of the top element are exhausted, pop it
			top = mStack.peek();
			if (top.index >= top.element.getElements().size())
				mStack.pop();
		}

		return false;
	}

	public final Element next() {
		if (!hasNext()) {
			Log.e(LOGCLASS, "next() called without any next element!");
			throw new NoSuchElementException("No element to return");
		}

		// Advance iterator position by one
		mStack.peek().index += 1;

		return mStack.peek().element;
	}

	public final void remove() {
		throw new UnsupportedOperationException("Cannot remove index entry");
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Resets this iterator, i.e., scanning resumes from the beginning of index
	 * element
	 */
	protected final void reset() {
		mStack.removeAllElements();
		if (mRoot != null) {
			mStack.push(new Position(mRoot));
			// An excluded root is never returned; hasNext moves to the first included element
			// below it.
			if (!includeElement(mRoot)) {
				// The root itself is not returned; start scanning its
				// subtree instead.
				mStack.peek().index = 0;
				hasNext();
			}
		} else {
			// With a null root the stack stays empty and hasNext always returns false.
			Log.e(LOGCLASS, "Null root element");
		}
	}

	protected EpgEntity getRoot() {
		return mRoot;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////

	/** Element plus iterator position */
	protected static class Position {
		public final Element element;

		/**
		 * Iterator position.
		 * 
		 * &gt;=0 - current element's subelement pointer
		 * 
		 * -1 - element itself is ready to be returned
		 */
		public int index;

		public Position(Element e) {
			element = e;
			index = -1;
		}
	}

}
