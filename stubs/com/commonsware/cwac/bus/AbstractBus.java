/*
 * Stand-in for the CWAC "bus" library (com.commonsware.cwac.bus), which no package registry serves.
 * Written from this app's callers only (ImageCache, ImageCacheBaseAdapter, AppResource): a small
 * message bus that hands each message to the receivers registered under the message's key.
 */
package com.commonsware.cwac.bus;

import java.util.ArrayList;
import java.util.List;

/**
 * Receivers register under a string key; send() hands a message to every receiver registered
 * under that message's key, on the sending thread. Safe to use from several threads.
 *
 * @param <M> the message type
 */
public abstract class AbstractBus<M> {

	/** Gets the messages sent under the key it was registered with. */
	public interface Receiver<M> {
		void onReceive(M message);
	}

	private static final class Registration<M> {
		final String key;
		final Receiver<M> receiver;

		Registration(String key, Receiver<M> receiver) {
			this.key = key;
			this.receiver = receiver;
		}
	}

	private final List<Registration<M>> mRegistrations = new ArrayList<Registration<M>>();

	/** The key a message is delivered under. */
	protected abstract String getKey(M message);

	public void register(String key, Receiver<M> receiver) {
		synchronized (mRegistrations) {
			mRegistrations.add(new Registration<M>(key, receiver));
		}
	}

	/** Removes every registration of this receiver, under any key. */
	public void unregister(Receiver<M> receiver) {
		synchronized (mRegistrations) {
			for (int i = mRegistrations.size() - 1; i >= 0; i--) {
				if (mRegistrations.get(i).receiver == receiver) {
					mRegistrations.remove(i);
				}
			}
		}
	}

	/** Delivers the message to the receivers registered under its key; other receivers do not see it. */
	public void send(M message) {
		String key = getKey(message);
		List<Receiver<M>> targets = new ArrayList<Receiver<M>>();
		synchronized (mRegistrations) {
			for (Registration<M> registration : mRegistrations) {
				if (registration.key == null ? key == null : registration.key.equals(key)) {
					targets.add(registration.receiver);
				}
			}
		}
		// Receivers run outside the lock, so one may register or unregister from onReceive.
		for (Receiver<M> receiver : targets) {
			receiver.onReceive(message);
		}
	}
}
