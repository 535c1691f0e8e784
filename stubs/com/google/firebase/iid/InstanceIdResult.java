// Stand-in for Firebase Instance ID (a hosted service, not available here): the result holding the token.
package com.google.firebase.iid;

public interface InstanceIdResult {
  String getToken();
}
