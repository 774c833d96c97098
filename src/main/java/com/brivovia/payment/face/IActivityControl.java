/*
 * Declares the Activity-like operations the payment code relies on: posting to the UI thread,
 * finishing, reading assets and system services, content queries and broadcast receiver
 * registration, plus a listener hook. Callers can then work through this abstraction instead of a
 * concrete Activity.
 */
package com.brivovia.payment.face;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.brivovia.payment.face.listener.CallbackListener;

public interface IActivityControl {
	
	public boolean isFinishing();
	
	public void runOnUiThread(Runnable action);
	
	public AssetManager getAssets();
	
	public String getPackageName();
	
	public Object getSystemService(String name);
	
	public void finish();
	
	public void setListener(CallbackListener<Boolean, Bundle> listener);
	
	public ContentResolver getContentResolver();
	
	public Cursor managedQuery(Uri uri,String[] projection, String selection,String[] selectionArgs, String sortOrder) ;
	
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter);
	
	
	/**
	 * Must be given the same receiver instance that was passed to registerReceiver.
	 */
	public void unregisterReceiver(BroadcastReceiver receiver);

}
