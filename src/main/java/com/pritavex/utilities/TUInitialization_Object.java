/*
 * Carries the inputs and outcome of one initialization request: the application, deployment key,
 * key, referrer and flags set at construction.
 */
package com.pritavex.utilities;

import android.app.Application;

import java.io.Serializable;

public class TUInitialization_Object implements Serializable {
	
	private static final long serialVersionUID = 1L; 

	private Application app = null;
	/**
	 * success starts false and only setWasSuccessFull changes it; the other three flags are fixed
	 * by the constructor.
	 */
	private boolean fromService = false, fromCreate = false,
	success = false,
	shouldBroadcast = false;
	private String dKey = null,
	key = null;
	private String referrer = null;

	public TUInitialization_Object(Application app, String dKey, String key, boolean fromService, boolean fromCreate, boolean shouldBroadcast, String referrer) {
		this.app = app;
		this.dKey = dKey;
		this.key = key;
		this.fromService = fromService;
		this.fromCreate = fromCreate;
		this.shouldBroadcast = shouldBroadcast;
		this.referrer = referrer;
	}
	
	public Application getApplication () {
		return this.app;
	}
	
	public String getDeploymentKey() {
		return this.dKey;
	}
	
	public boolean getIfFromService() {
		return this.fromService;
	}
	
	public String getKey() {
		return this.key;
	}
	
	public String getReferrer() {
		return this.referrer;
	}
	
	public boolean isFromCreate() {
		return fromCreate;
	}
	
	/**
	 * Keys can be replaced after construction, unlike the application and referrer.
	 */
	public void setDepKey(String dKey){
		this.dKey = dKey;
	}
	
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Passing null throws NullPointerException when the Boolean is unboxed into the field.
	 */
	public void setWasSuccessFull(Boolean success) {
		this.success = success;
	}

	public boolean shouldBroadcast() {
		return shouldBroadcast;
	}
	
	public Boolean wasSuccessFull() {
		return success;
	}
	
}
