package com.galnodex.android.apps.projectlawn;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galnodex.android.alerter.pro.utils.CommonUtil;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts to the alert server as the user's Google account, signed with the account's auth token.
 */
public class AppEngineClient {
	private static final String AUTH_TOKEN_TYPE = "ah";

	private final Context mContext;
	private final String mAccountName;

	public AppEngineClient(Context context, String accountName) {
		mContext = context;
		mAccountName = accountName;
	}

	/**
	 * Throws PendingAuthException, after starting the consent screen, while the user has not yet let this app use
	 * the account; no request is made then, nor without the account or its token.
	 */
	public HttpResponse makeRequest(String urlPath, List<NameValuePair> params) throws Exception {
		String authToken = getAuthToken();
		HttpPost post = new HttpPost(CommonUtil.SERVER_URL + urlPath);
		post.setHeader("Authorization", "GoogleLogin auth=" + authToken);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return new DefaultHttpClient().execute(post);
	}

	@SuppressWarnings("deprecation")
	private String getAuthToken() throws Exception {
		AccountManager accountManager = AccountManager.get(mContext);
		for (Account account : accountManager.getAccountsByType("com.google")) {
			if (account.name.equals(mAccountName)) {
				Bundle result = accountManager.getAuthToken(account, AUTH_TOKEN_TYPE, false, null, null).getResult();
				Intent consent = (Intent) result.get(AccountManager.KEY_INTENT);
				if (consent != null) {
					consent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(consent);
					throw new PendingAuthException(mAccountName);
				}
				String authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
				if (authToken != null) {
					return authToken;
				}
			}
		}
		throw new Exception("No auth token for account " + mAccountName);
	}

	public static class PendingAuthException extends Exception {
		private static final long serialVersionUID = 1L;

		public PendingAuthException(String accountName) {
			super("Waiting for the user to allow account " + accountName);
		}
	}
}
