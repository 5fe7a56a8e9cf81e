/*
 * Supplies the downloader service with its licensing public key, salt and alarm receiver class.
 * The key and salt are created on first request and cached for the life of the service instance.
 */
package com.google.example.expansion.downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import jp.co.valtavel.AllianceWarsBuildSetting;

public class SampleDownloaderService extends DownloaderService {
    // You must use the public key belonging to your publisher account
	private String				_pkey = null;
    // You should also modify this salt
    private byte[] 		_salt = null;
    
    @Override
    public String getPublicKey() {

    	if(_pkey == null){
    		_pkey = "YOUR_BASE64_PUBLIC_KEY";
    	}

    	return _pkey;
    }

    @Override
    public byte[] getSALT() {
    	
    	if(_salt == null){
    		// Cloning the shared build-setting array means later changes to the cached salt cannot
    		// reach that static array.
    		_salt = (byte[]) AllianceWarsBuildSetting.salt.clone();
    	}

    	return _salt;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return SampleAlarmReceiver.class.getName();
    }

}
