// Stand-in for Google Play services' SettingsClient (com.google.android.gms.location), not served as a jar:
// the device's location settings are taken as they are.
package com.google.android.gms.location;

import com.google.android.gms.tasks.Task;

public class SettingsClient {
    public Task<Void> checkLocationSettings(LocationSettingsRequest request) {
        return new Task<>(null, null);
    }
}
