/*
 * Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase, not served here): what
 * FirebaseInstanceId.getInstanceId() hands back.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
