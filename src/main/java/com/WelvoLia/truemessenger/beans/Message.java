package com.WelvoLia.truemessenger.beans;

import java.text.DateFormat;
import java.util.Date;

/**
 * One SMS: the sender's contact name, the sender's number, the body, and the date as the SMS
 * provider gives it (milliseconds since 1970, as text).
 */
public class Message {
	private String			person;
	private final String	address;
	private final String	body;
	private final String	date;

	public Message(final String person, final String address, final String body, final String date) {
		this.person = person;
		this.address = address;
		this.body = body;
		this.date = date;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(final String person) {
		this.person = person;
	}

	public String getAddress() {
		return address;
	}

	public String getBody() {
		return body;
	}

	/** The date and time of the message, in the device's short format. */
	public String getStringDate() {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
				.format(new Date(Long.parseLong(date)));
	}
}
