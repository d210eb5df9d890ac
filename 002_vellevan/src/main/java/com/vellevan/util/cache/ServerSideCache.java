/*
 * Holds one string payload and an expiry flag that starts as expired. loadData() forwards null to
 * loadData(String[]), which does nothing here. getData ignores its argument and returns the stored
 * string. Callers fill and flag it through setData and setExpired.
 */
package com.vellevan.util.cache;

import com.vellevan.constant.ConstantsErrorMessage;
import com.vellevan.constant.ConstantsVariable;

public class ServerSideCache implements ConstantsVariable, ConstantsErrorMessage {
    
	private String data = null;

    private boolean expired = true;

    public int getExpireTime() {
        return -1;
    }

    public void loadData() {
        loadData(null);
    }

    public void loadData(String[] inQueue) {
    	
    }

    public Object getData(String[] inQueue) {
        return data;
    }


    public void setData(String data) {
		this.data = data;
	}

	public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

}
