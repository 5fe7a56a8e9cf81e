package com.norratro;

/**
 * Answer of GgeeUser.getOnUser, called on the main thread.
 */
public interface GgeeUserOnUserListener {

    /** @param errorCode -1: the user could not be got (no answer, HTTP error, refusal, bad answer) */
    void onFailure(int errorCode);

    /** @param requestCode GgeeUser.REQUEST_ON_USER; users holds count entries */
    void onSuccess(int requestCode, int count, GgeeUser[] users);
}
