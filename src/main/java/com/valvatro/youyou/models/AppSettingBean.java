/*
 * Mutable holder for two boolean settings, message reminders and notification sounds, each read
 * and written through its own accessor pair.
 */
package com.valvatro.youyou.models;

public class AppSettingBean {
	private boolean messageRemind;
	private boolean notificationSounds;

	public boolean isMessageRemind() {
		return messageRemind;
	}

	public void setMessageRemind(boolean messageRemind) {
		this.messageRemind = messageRemind;
	}

	public boolean isNotificationSounds() {
		return notificationSounds;
	}

	public void setNotificationSounds(boolean notificationSounds) {
		this.notificationSounds = notificationSounds;
	}

	public AppSettingBean(boolean messageRemind, boolean notificationSounds) {
		super();
		this.messageRemind = messageRemind;
		this.notificationSounds = notificationSounds;
	}

	/**
	 * Leaves both flags at Java's default of false.
	 */
	public AppSettingBean() {

	}

	/**
	 * For example, "AppSettingBean [messageRemind=true, notificationSounds=false]".
	 */
	@Override
	public String toString() {
		return "AppSettingBean [messageRemind=" + messageRemind
				+ ", notificationSounds=" + notificationSounds + "]";
	}

}
