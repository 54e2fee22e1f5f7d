/*
 * Holds the server's reply to a preview code check: a success flag plus data with the app domain
 * id and a list of splash options. The fields are only read through getters, so they are filled in
 * when the response is parsed.
 */
package com.zenvevia.amp.preview.transfer;

import java.util.List;

public class PreviewCodeResponseTO { 
	
	private boolean success;
	private PreviewCodeDataTO data;
	
	public boolean isSuccess() {
		return success;
	}

	public PreviewCodeDataTO getData() {
		return data;
	}
	
	@Override
	public String toString() {
		return "PreviewCodeResponseTO [success=" + success + ", data=" + data
				+ "]";
	}

	public class PreviewCodeDataTO {
		private int appDomainId;
		private List<PreviewCodeSplashTO> splashScreenUrls;
		
		public int getAppDomainId() {
			return appDomainId;
		}
		public List<PreviewCodeSplashTO> getSplashScreenUrls() {
			return splashScreenUrls;
		}
		@Override
		public String toString() {
			return "PreviewCodeDataTO [appDomainId=" + appDomainId
					+ ", splashScreenUrls=" + splashScreenUrls + "]";
		}
	}
	
	/**
	 * The key's text after its last "x" is read as a height, and the value is the image path that
	 * gets saved.
	 */
	public class PreviewCodeSplashTO {
		private String key;
		private String value;
		
		public String getKey() {
			return key;
		}
		public String getValue() {
			return value;
		}
		@Override
		public String toString() {
			return "PreviewCodeSplashTO [key=" + key + ", value=" + value + "]";
		}
	}
}
