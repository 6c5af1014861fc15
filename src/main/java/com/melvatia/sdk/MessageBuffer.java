/*
 * Collects event, URL and error strings in three Vector lists, ignoring null or empty strings and
 * any string added while closed is set. reset clears all three lists after the parent's reset. The
 * getters return the live lists, not copies.
 */
package com.melvatia.sdk;

import android.text.TextUtils;

import java.util.List;
import java.util.Vector;

public class MessageBuffer extends ResettableComponent {

	public MessageBuffer() {
		super();
		closed = false;
	}

	private List<String> urls = new Vector<String>();
	private List<String> errors = new Vector<String>();
	private List<String> events = new Vector<String>();

	public void addEvent(final String event) {

		try {

			if(!closed && !TextUtils.isEmpty(event)) {
				events.add(event);
			}
		} catch (Throwable ignored) {
		}
	}
	
	public void addUrl(final String url) {
		try {
			if(!closed && !TextUtils.isEmpty(url)) {
				urls.add(url);			
			}
		}catch(Throwable ignored) {			
		}
	}
	
	public void addError(final String error) {
		
		try {
			if(!closed && !TextUtils.isEmpty(error)) {
				errors.add(error);
			}
		}catch(Throwable ignored) {
		}
	}
	
	public List<String> getErrors() {
		return errors;
	}

	@Override
	public void reset() {

		try {

			// If the parent's reset throws, the lists are not cleared, because the catch skips the
			// remaining steps.
			super.reset();
			urls.clear();
			errors.clear();
			events.clear();
		} catch (Throwable ignored) {
		}
	}

	public List<String> getEvents() {
		return events;
	}

	public List<String> getUrls() {
		return urls;
	}
}
