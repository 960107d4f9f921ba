package com.veldato.oxygen.oxygenlive.util;

import java.util.LinkedList;

/**
 * This class extends LinkedList with an upper limit in the number of elements it can have.
 * @param <V> Value
 */
public class ESLinkedList<V> extends LinkedList<V> {
	
	private static final long serialVersionUID = 1L;
	private static final int DEFAULT_SIZE = 100;
	
	private int mMaxSize;
	
	public ESLinkedList() {
		this(DEFAULT_SIZE);
	}
	
	public ESLinkedList(int maxSize) {
		mMaxSize = maxSize;
	}
	
	/** 
	 * Removes first element if the list has reached the maximum number of elements it can have. 
	 */
	@Override
	public boolean add(V object) {
		// Only this add(V) evicts: it drops the oldest element so size stays at mMaxSize. Other
		// inherited insertion methods ignore the cap.
		if (size() == mMaxSize) {
			removeFirst();
		}
		return super.add(object);
	}

}
