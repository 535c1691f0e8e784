// Stand-in for Firebase Cloud Messaging (a hosted service, not available here): a push message, made
// by the host's part (a test, the start) instead of the messaging service.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
  private final Notification notification;
  private final Map<String, String> data;

  public RemoteMessage(String title, String body, Map<String, String> data) {
    this.notification = title == null && body == null ? null : new Notification(title, body);
    this.data = data;
  }

  public Notification getNotification() {
    return notification;
  }

  public Map<String, String> getData() {
    return data;
  }

  public static class Notification {
    private final String title;
    private final String body;

    Notification(String title, String body) {
      this.title = title;
      this.body = body;
    }

    public String getTitle() {
      return title;
    }

    public String getBody() {
      return body;
    }
  }
}
