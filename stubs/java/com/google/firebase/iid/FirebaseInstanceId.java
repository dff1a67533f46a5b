// Stand-in for Firebase's FirebaseInstanceId: there is no messaging server, so asking for an id fails.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    /**
     * Works without setup, unlike Firebase, which throws IllegalStateException when the default
     * FirebaseApp is not initialized.
     */
    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IOException("no messaging server"));
    }
}
