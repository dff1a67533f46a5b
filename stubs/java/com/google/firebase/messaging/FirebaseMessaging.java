// Stand-in for Firebase's FirebaseMessaging: there is no messaging server, so a subscription fails.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // The topic name is not checked here, unlike Firebase, which throws
        // IllegalArgumentException for an invalid topic name.
        return Tasks.forException(new IOException("no messaging server to subscribe to " + topic));
    }
}
