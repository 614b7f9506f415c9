/*
 * Holds the version-check endpoint address and returns it through a static getter.
 */
package com.cydanex.idcardauth.update;

public class GetServerUrl {
	static String url = "http://10.8.3.232:8080/version/checkVersion";
	
	public GetServerUrl() {
	}
	
	public static String getUrl(){
		return url;
	}
}
